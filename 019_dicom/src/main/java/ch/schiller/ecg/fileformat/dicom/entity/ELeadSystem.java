/*
 * Maps lead configurations to coded ECG lead systems, each exposing its code through the
 * ICodeSequenceMacro getters plus the list of configurations it covers. Several configurations can
 * share one system, such as the five non-standard 12-lead setups, while no configuration is listed
 * under two systems. getFromCodeValue looks a system up by code string and fromLeadConfiguration
 * by configuration. When nothing matches, both throw NoSuchElementException instead of returning
 * null.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.ELeadConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public enum ELeadSystem implements ICodeSequenceMacro {
    /**
     * Because the UNDEFINED configuration has its own entry, even an undefined configuration
     * resolves to a code without throwing.
     */
    UNDEFINED("10:11264", EDicomCodingSchemeDesignator.MDC, null, "Unspecified 12-lead", ELeadConfiguration.UNDEFINED),
    STANDARD12("10:11265", EDicomCodingSchemeDesignator.MDC, null, "Standard 12-lead", ELeadConfiguration.Standard12),
    NONSTANDARD12("10:11270", EDicomCodingSchemeDesignator.MDC, null, "non-standard 12-lead", ELeadConfiguration.Standard12_with_C4r, ELeadConfiguration.Balanced, ELeadConfiguration.Pediatric, ELeadConfiguration.Right_Precordials, ELeadConfiguration.Left_Posterior),
    NEHB("10:11280", EDicomCodingSchemeDesignator.MDC, null, "Nehb", ELeadConfiguration.Nehb_Chest),
    FRANK("10:11274", EDicomCodingSchemeDesignator.MDC, null, "Frank XYZ", ELeadConfiguration.XYZ_Frank_Orthogonal),
    BIPOLAR("10:11277", EDicomCodingSchemeDesignator.MDC, null, "Bipolar XYZ", ELeadConfiguration.XYZ_Frank_Bipolar),
    STANDARD12_NEHB("10:11287", EDicomCodingSchemeDesignator.MDC, null, "Standard 12-lead and Nehb", ELeadConfiguration.Standard_Nehb),
    STANDARD12_XYZ("10:11286", EDicomCodingSchemeDesignator.MDC, null, "Standard 12-lead and XYZ", ELeadConfiguration.Standard12_XYZ_Derived, ELeadConfiguration.Standard12_XYZ_Frank_Orthogonal, ELeadConfiguration.Standard12_XYZ_Frank_Bipolar),
    STANDARD12_EX_RIGHT("10:11291", EDicomCodingSchemeDesignator.MDC, null, "Standard 12-lead Extended Right", ELeadConfiguration.Standard12_Right_Precordials),
    STANDARD12_EX_LEFT("10:11292", EDicomCodingSchemeDesignator.MDC, null, "Standard 12-lead Extended Left", ELeadConfiguration.Standard12_Left_Posterior),
    /**
     * Collects seven extended Standard12 variants, and any of them maps to code 10:11290.
     */
    STANDARD12_EX("10:11290", EDicomCodingSchemeDesignator.MDC, null, "Standard 12-lead Extended",
            ELeadConfiguration.Standard12_Pediatric, ELeadConfiguration.Standard12_Nehb_EX4, ELeadConfiguration.Standard12_Balanced,
            ELeadConfiguration.Standard12_Right_Precordials_EX4, ELeadConfiguration.Standard12_Right_PrecordialsFull, ELeadConfiguration.Standard12_Pediatric_EX4,
            ELeadConfiguration.Standard12_Left_Posterior_EX4);;

    private final String codeValue;
    private final EDicomCodingSchemeDesignator codingSchemeDesignator;
    private final String codingSchemeVersion;
    private final String codeMeaning;
    private final List<ELeadConfiguration> leadConfigurations;

    ELeadSystem(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, ELeadConfiguration... leadConfigurations) {
        this.codeValue = codeValue;
        this.codingSchemeDesignator = codingSchemeDesignator;
        this.codingSchemeVersion = codingSchemeVersion;
        this.codeMeaning = codeMeaning;
        // Arrays.asList wraps the varargs array in a fixed-size list, so elements cannot be added
        // or removed through it.
        this.leadConfigurations = Arrays.asList(leadConfigurations);
    }

    @Override
    public String getCodeValue() {
        return codeValue;
    }

    @Override
    public EDicomCodingSchemeDesignator getCodingSchemeDesignator() {
        return codingSchemeDesignator;
    }

    @Override
    public String getCodingSchemeVersion() {
        return codingSchemeVersion;
    }

    @Override
    public String getCodeMeaning() {
        return codeMeaning;
    }

    public List<ELeadConfiguration> getLeadConfigurations() {
        return leadConfigurations;
    }

    /**
     * Calls equals on the constant's code, so a null argument fails to match and ends in the
     * exception rather than a NullPointerException. For example, "10:11265" returns STANDARD12.
     */
    public static ELeadSystem getFromCodeValue(String codeValue) {
        for (ELeadSystem acquisition : ELeadSystem.values()) {
            if (acquisition.getCodeValue().equals(codeValue)) {
                return acquisition;
            }
        }
        throw new NoSuchElementException("No such code: " + codeValue);
    }

    /**
     * Each configuration appears in only one list, so the first match is the only one. For
     * example, Balanced returns NONSTANDARD12 and thus code 10:11270. A configuration listed under
     * no constant, or null, throws.
     */
    public static ELeadSystem fromLeadConfiguration(ELeadConfiguration leadConfiguration) {
        for (ELeadSystem acquisition : ELeadSystem.values()) {
            if (acquisition.getLeadConfigurations().contains(leadConfiguration)) {
                return acquisition;
            }
        }
        throw new NoSuchElementException("No such lead config: " + leadConfiguration);
    }
}
