/*
 * A device element naming the recording device by id, model name and software name, each set
 * separately and null until set.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The device that recorded a series.
 */
@XmlRootElement(name = "manufacturedSeriesDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class ManufacturedSeriesDevice {
    /**
     * A nested Id element; the model name and the software name are plain string elements and are
     * omitted while null.
     */
    private Id id;
    private String manufacturerModelName;
    private String softwareName;

    public ManufacturedSeriesDevice() {
    }

    public void setId(Id id) {
        this.id = id;
    }

    public void setManufacturerModelName(String manufacturerModelName) {
        this.manufacturerModelName = manufacturerModelName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }
}
