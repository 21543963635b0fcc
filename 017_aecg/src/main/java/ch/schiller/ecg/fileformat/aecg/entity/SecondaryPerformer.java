/*
 * JAXB-mapped secondaryPerformer element that wraps one optional seriesPerformer child, bound by
 * field. The child stays null, and is left out of the output, until it is set.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "secondaryPerformer")
@XmlAccessorType(XmlAccessType.FIELD)
public class SecondaryPerformer {
	
	@XmlElement
	private SeriesPerformer seriesPerformer;


	public SecondaryPerformer() {
	}


	public SeriesPerformer getSeriesPerformer() {
		return this.seriesPerformer;
	}
	
	public void setSeriesPerformer(final SeriesPerformer seriesPerformer) {
		this.seriesPerformer = seriesPerformer;
	}
}
