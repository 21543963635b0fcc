package ch.schiller.ecg.dataprocessor.filter.fidoli;

/**
 * Pacemaker processing mode for the fidoli configuration.
 */
public enum EPMProcessType {
    /**
    * No pacemaker process.
    */
    PMOFF,
    /**
    * Select all pacemaker leads and leads with complexes created by sample and hold.
    */
    PMSAMPLEANDHOLD,
    /**
    * Select all pacemaker leads and leads with complexes created by dirac pulse.
    */
    PMTTLPULSE
}
