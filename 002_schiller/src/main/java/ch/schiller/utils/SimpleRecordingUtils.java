package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;

import java.util.ArrayList;
import java.util.List;

public final class SimpleRecordingUtils {
    private SimpleRecordingUtils() {
    }

    /**
     * Corrects the tree of patients -> visits -> recordings.<br>
     * The patient -> visit -> recording tree of the given recordings can be incomplete.<br>
     * This method will check all patients, visits and recordings and correct the lists of their children, so that
     * equal visits and patients are linked together.
     *
     * @param unsortedRecordings the list of possibly corrupt recordings
     * @return a list of corrected recordings.
     */
    public static List<SimpleRecording> correctTree(List<SimpleRecording> unsortedRecordings)
    {
        List<SimplePatient> patients = new ArrayList<>();
        List<SimpleVisit> visits = new ArrayList<>();
        List<SimpleRecording> recordings = new ArrayList<>();

        // Recordings are handled in list order, and the first visit or patient seen wins as the
        // shared instance for all later equal ones.
        unsortedRecordings.forEach(recording -> correctTreeForRecording(patients, visits, recordings, recording));

        return recordings;
    }

    private static void correctTreeForRecording(List<SimplePatient> patients, List<SimpleVisit> visits, List<SimpleRecording> recordings, SimpleRecording recording)
    {
        int patientIdx, visitIdx;
        SimpleVisit visit;
        SimplePatient patient;
        // Every recording is returned, even those with no visit or patient.
        recordings.add(recording);

        visit = recording.getVisit();
        if (visit == null)
        {
            // There MUST be a parent visit otherwise we can skip this one
            return;
        }
        // Lookup uses equals, so distinct but equal visits are merged into the first one seen.
        visitIdx = visits.indexOf(visit);
        if (visitIdx > -1)
        {
            visit = visits.get(visitIdx);
            visit.addRecording(recording);
        }
        else
        {
            visits.add(visit);
        }

        patient = visit.getPatient();
        if (patient == null)
        {
            // There MUST be a parent patient otherwise we can skip this one
            return;
        }

        patientIdx = patients.indexOf(patient);
        if (patientIdx > -1)
        {
            patient = patients.get(patientIdx);
            if (!patient.getVisits().contains(visit))
            {
                patient.addVisit(visit);
            }
        }
        else
        {
            patients.add(patient);
        }
    }
}
