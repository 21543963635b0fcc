package ch.schiller.utils;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

/**
 * Helper methods for {@link Recording}s
 *
 */
public final class Recordings {

    private Recordings(){/* Prevent instantiation */}

    /**
     * Tells if the given recording is an emergency recording
     * @param recording the recording to check
     * @return {@code true} when this is an emergency recording otherwise {@code false}
     */
    public static boolean isEmergencyRecording(final Recording recording){
        Visit visit = recording.getVisit();

        // Any non-blank visit id or patient id makes the recording non-emergency; only a recording
        // with neither counts as emergency, including one with no visit at all.
        if (visit != null && Strings.isNotBlank(visit.getVisitId())){
            return false;
        }

        Patient patient = visit != null ? visit.getPatient() : null;
        if (patient != null && Strings.isNotBlank(patient.getPatientId())){
            return false;
        }

        return true;
    }

    /**
     * Fills the fields of the given recording with emergency info.
     * <p>
     * This will fill patient name (lastname is a translated emergency name, firstname = formatted
     * {@link Recording#getStartTime()}), patient id ({@link Recording#getId()}) and set the emergency flag
     * @param recording the recording to fill with emergency info
     */
    public static void fillEmergencyInfo(final Recording recording){
        Visit visit = recording.getVisit();
        // Missing visit and patient are created and linked so that the filled fields have
        // somewhere to go.
        if (visit == null) {
            visit = new Visit();
            visit.addRecording(recording);
        }

        Patient patient = visit.getPatient();
        if (patient == null) {
            patient = new Patient();
            patient.addVisit(visit);
        }

        if (Strings.isBlank(patient.getPatientId())) {
            // Braces are stripped from the recording id, so "{abc-1}" becomes "abc-1"; a null id
            // throws NullPointerException.
            patient.setPatientId(recording.getId().replaceAll("[{}]", ""));
        }

        if (Strings.isBlank(patient.getLastname())) {
            patient.setLastname(I18N.translate(Recordings.class, "Recording.Emergency.Lastname"));
        }

        if (Strings.isBlank(patient.getFirstname())) {
            // Without a start time the current time is used, so the first name depends on when
            // this runs.
            ZonedDateTime startTime = Optional.ofNullable(recording.getStartTime()).orElse(ZonedDateTime.now());
            patient.setFirstname(startTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        }

        // Existing non-blank id and names are kept; only the flag is always set.
        recording.setEmergency((byte) 1);
    }
}
