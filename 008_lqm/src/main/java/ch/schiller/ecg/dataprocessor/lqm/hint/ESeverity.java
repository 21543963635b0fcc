package ch.schiller.ecg.dataprocessor.lqm.hint;

/**
 * Severity indicates if no, low or high level measurement error occurred.
 */
public enum ESeverity
{
    /**
     * Ordered from least to most severe.
     */
    None, Warning, Error
}
