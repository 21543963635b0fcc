package ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ISignal;

import java.util.EnumMap;
import java.util.Map;

/**
 * Validates lead specific signals against the supported lead measurements and the lead configuration.
 */
public final class LeadSpecificSignalValidator {

    private final ELeadConfiguration leadConfiguration;
    private final boolean checkSignalsForLeadConfiguration;
    private final Map<ELeadMeasurement, Boolean> optionalLeadMeasurements;

    /**
     * @param leadConfiguration                the leadConfiguration
     * @param checkSignalsForLeadConfiguration the default flag, whether signalgroups musst match the leads
     */
    public LeadSpecificSignalValidator(ELeadConfiguration leadConfiguration, boolean checkSignalsForLeadConfiguration) {
        // The map value is the per-measurement flag that enforces lead configuration. A key that
        // is present but false means the measurement is supported yet unchecked against the leads.
        optionalLeadMeasurements = new EnumMap<>(ELeadMeasurement.class);

        this.leadConfiguration = leadConfiguration;

        this.checkSignalsForLeadConfiguration = checkSignalsForLeadConfiguration;
    }

    /**
     * Adds a optional LeadMeasurement to check for.
     * The default lead measurement check is used.
     *
     * @param leadMeasurement the lead measurement
     */
    public void addOptionalLeadMeasurement(ELeadMeasurement leadMeasurement) {
        optionalLeadMeasurements.put(leadMeasurement, checkSignalsForLeadConfiguration);
    }

    /**
     * Adds a optional LeadMeasurement to check for.
     *
     * @param leadMeasurement                the lead measurement
     * @param checkSignalForLeadConfiguration whether the signal can be in another signalgroup
     */
    public void addOptionalLeadMeasurement(ELeadMeasurement leadMeasurement, boolean checkSignalForLeadConfiguration) {
        optionalLeadMeasurements.put(leadMeasurement, checkSignalForLeadConfiguration);
    }

    /**
     * Validates the given leadSpecificSignal with the signals in a  {@link IImmutableMeasurementSet}.
     *
     * @param signalGroup            the signalgroup of the leadSpecificSignal
     * @param leadSpecificSignal     the leadSpecificSignal
     * @param validateUnsupported Flag to specify if unsupported samples shall be validated
     */
    public void validate(ISignal signalGroup, ISignal leadSpecificSignal, boolean validateUnsupported) {

        // Boolean.TRUE.equals treats a missing key and a false flag the same way. The group check
        // runs only for measurements explicitly flagged true.
        if (Boolean.TRUE.equals(optionalLeadMeasurements.get(ELeadMeasurement.getLeadMeasurement(leadSpecificSignal)))) {
            if (!leadConfiguration.getSignals().contains(signalGroup)) {
                throw new IllegalArgumentException(String.format("Signal group %s is not supported for the lead configuration %s", signalGroup, leadConfiguration));
            }

        }

        if (validateUnsupported) {
            // A missing key means the measurement was never added. That is an error only when
            // unsupported signals are being validated.
            if (!optionalLeadMeasurements.containsKey(ELeadMeasurement.getLeadMeasurement(leadSpecificSignal))) {
                throw new IllegalArgumentException(String.format("Signal %s is not supported", leadSpecificSignal));
            }
        }
    }
}
