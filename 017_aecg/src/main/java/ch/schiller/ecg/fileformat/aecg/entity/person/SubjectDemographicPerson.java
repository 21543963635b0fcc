/*
 * JAXB root element holding one subject's name, administrative gender code, birth time and race
 * code.
 */
package ch.schiller.ecg.fileformat.aecg.entity.person;

import ch.schiller.ecg.fileformat.aecg.entity.Code;
import ch.schiller.ecg.fileformat.aecg.entity.Name;
import ch.schiller.ecg.fileformat.aecg.entity.datetime.DateValue;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access binds the four private fields directly by their names, without going through the
 * getters and setters. Renaming a field therefore changes the XML element it reads and writes.
 */
@XmlRootElement(name = "subjectDemographicPerson")
@XmlAccessorType(XmlAccessType.FIELD)
public class SubjectDemographicPerson {
    /**
     * An element missing from the input leaves its field null. A null field is left out when
     * writing, so callers must expect null from every getter.
     */
    private Name name;
    private Code administrativeGenderCode;
    private DateValue birthTime;
    private Code raceCode;

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Code getAdministrativeGenderCode() {
        return administrativeGenderCode;
    }

    public void setAdministrativeGenderCode(Code administrativeGenderCode) {
        this.administrativeGenderCode = administrativeGenderCode;
    }

    public DateValue getBirthTime() {
        return birthTime;
    }

    public void setBirthTime(DateValue birthTime) {
        this.birthTime = birthTime;
    }

    public Code getRaceCode() {
        return raceCode;
    }

    public void setRaceCode(Code raceCode) {
        this.raceCode = raceCode;
    }
}
