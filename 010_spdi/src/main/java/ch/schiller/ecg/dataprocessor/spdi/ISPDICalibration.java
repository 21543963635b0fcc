package ch.schiller.ecg.dataprocessor.spdi;

/**
 * Daten eines Spirometrie-Kalibrationsvorgangs
 */
public interface ISPDICalibration extends ISPDILibrary {
    /**
     * @return true, der Kalibrations-Vorgang wurde erfolgreich beendet
     */
    boolean isSuccess();

    /**
     * @return in 1e-4, positiv
     */
    int getAverageAbsoluteFlow();

    /**
     * @return in 1e-4 l
     */
    int getAbsInspirationVolume();

    /**
     * @return in 1e-4 l
     */
    int getAbsExpirationVolume();

    /**
     * @return in 1e-4 l
     */
    int getRelInspirationVolume();

    /**
     * @return in 1e-4 l
     */
    int getRelExpirationVolume();

    /**
     * @return in permil
     */
    int getInspirationGainCorrection();

    /**
     * @return in permil
     */
    int getExpirationGainCorrection();

    /**
     * @return in permil
     */
    int getInspirationBTPSGainFactor();

    /**
     * @return in permil
     */
    int getExpirationBTPSGainFactor();
}
