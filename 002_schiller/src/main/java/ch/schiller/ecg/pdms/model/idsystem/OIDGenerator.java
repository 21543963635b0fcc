package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.Recording;

/**
 * Generates recording OIDs from the recording ID and the recording start time.
 */
public final class OIDGenerator {
    /**
     * OID root of the organisation.
     */
    private static final String OID_ORG_ROOT = "2.16.756.5.25";
    /**
     * The delimiter between OID parts.
     */
    private static final char OID_DELIMITER = '.';

    /**
     * Generates a new recording OID.
     *
     * @param recording  the recording model.
     * @param applPrefix the application prefix (typically the file type prefix).
     * @return the new OID (not null).
     */
    public String generateRecordingOID(final Recording recording, final String applPrefix) {
        // The start time is cut to whole seconds first, so the last part always ends in "000".
        return OID_ORG_ROOT + OID_DELIMITER + applPrefix
                + OID_DELIMITER + transformUuidToOid(recording.getId())
                + OID_DELIMITER + recording.getStartTime().withNano(0).toInstant().toEpochMilli();
    }

    /**
     * Transforms the last 12 characters of a UUID value to an OID value part by converting hex letters to their
     * decimal values. A leading '0' is replaced by "16".
     *
     * @param uuid the UUID value (not null).
     * @return the OID value part (not null).
     */
    private String transformUuidToOid(final String uuid) {
        // Takes the last 12 characters of a 36-character UUID; a shorter id throws
        // StringIndexOutOfBoundsException.
        String shortedUUID = uuid.substring(24, 36);
        StringBuilder digits = new StringBuilder();
        for (int index = 0; index < shortedUUID.length(); index++) {
            char character = shortedUUID.charAt(index);
            if (Character.isDigit(character)) {
                // A leading '0' becomes "16" so the OID part never starts with zero; other digits
                // are kept as they are.
                digits.append((index > 0) ? character : ((character == '0') ? "16" : character));
            } else {
                // Hex letters become 10 to 15, e.g. "a1" becomes "101".
                digits.append(Integer.parseInt(String.valueOf(character), 16));
            }
        }
        return digits.toString();
    }
}
