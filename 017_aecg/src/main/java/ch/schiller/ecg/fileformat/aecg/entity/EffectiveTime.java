/*
 * JAXB-mapped effectiveTime element with field access and three optional DatetimeValue children:
 * low, center and high. The two-argument constructor fills only low and high, and the one-argument
 * constructor fills only center. Any field left null produces no element when marshalled. The
 * setters let callers mix the two shapes afterwards.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.ecg.fileformat.aecg.entity.datetime.DatetimeValue;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "effectiveTime")
@XmlAccessorType(XmlAccessType.FIELD)
public class EffectiveTime {

	public EffectiveTime() {
	}

	// Absolute time: interval given by low and high
	public EffectiveTime(ZonedDateTime low, ZonedDateTime high) {
		this.low = new DatetimeValue(low);
		this.high = new DatetimeValue(high);
	}

	// Relative time: single center value
	public EffectiveTime(ZonedDateTime center) {
		this.center = new DatetimeValue(center);
	}

	
	@XmlElement
	private DatetimeValue low;
	@XmlElement
	private DatetimeValue center;
	@XmlElement
	private DatetimeValue high;

	public DatetimeValue getLow() {
		return this.low;
	}

	public void setLow(final DatetimeValue low) {
		this.low = low;
	}

	public DatetimeValue getCenter() {
		return this.center;
	}

	public void setCenter(final DatetimeValue center) {
		this.center = center;
	}

	public DatetimeValue getHigh() {
		return this.high;
	}

	public void setHigh(final DatetimeValue high) {
		this.high = high;
	}
	
}
