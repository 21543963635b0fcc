package ch.schiller.ecg.pdms.model.idsystem;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Base class for patient ID formats. Provides general logic for patient ID checking.
 */
abstract class AbstractPatientIdFormat implements IPatientIdFormat {
    /**
     * Checks the date string strictly (non-lenient) against the given format.
     */
    protected final boolean isDateStringValid(String dateString, String format) {
        // A new instance per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat(format);
        df.setLenient(false);
        // Parsing with a position does not throw; null means no match, and trailing characters
        // would still be accepted.
        return df.parse(dateString, new ParsePosition(0)) != null;
    }
}
