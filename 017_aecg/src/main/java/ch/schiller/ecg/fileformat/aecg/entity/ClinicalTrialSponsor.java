/*
 * JAXB-bound clinicalTrialSponsor element, referenced from Author, wrapping one optional
 * sponsorOrganization child. The field is bound directly and is left out of the output while null.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "clinicalTrialSponsor")
public class ClinicalTrialSponsor {

    private SponsorOrganization sponsorOrganization;

    public SponsorOrganization getSponsorOrganization() {
        return sponsorOrganization;
    }

    public void setSponsorOrganization(SponsorOrganization sponsorOrganization) {
        this.sponsorOrganization = sponsorOrganization;
    }
}
