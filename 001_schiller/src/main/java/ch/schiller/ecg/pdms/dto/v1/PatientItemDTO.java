/*
 * Bundles a patient with an optional visit, an optional recording and that recording's
 * medications, recording files and interpretations into one XML item. The constructors chain
 * upward, Recording to its visit to that visit's patient, so a deeper item always fills the levels
 * above it. The get methods convert each part back into new model objects on every call, and the
 * getEntire methods link those objects through addVisit, addRecording and the add methods of
 * Recording. Objects from separate calls are therefore never connected to each other.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.Visit;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "patientitem")
@XmlAccessorType(XmlAccessType.FIELD)
public class PatientItemDTO implements ISchillerDTO {
    private static final long serialVersionUID = 1L;
    private PatientDTO patient;
    private VisitDTO visit;
    private RecordingDTO recording;
    /**
     * The no-argument constructor starts these sets empty; the getters still treat null as empty.
     */
    private Set<MedicationDTO> medication;
    private Set<RecordingFileDTO> recordingFile;
    private Set<InterpretationDTO> interpretation;
    private AuditMessageDTO auditMessage;

    public PatientItemDTO() {
        this.medication = new HashSet<>();
        this.recordingFile = new HashSet<>();
        this.interpretation = new HashSet<>();
    }

    public PatientItemDTO(Patient patient) {
        this();
        // The patient must not be null, because PatientDTO reads it at once.
        this.patient = new PatientDTO(patient);
    }

    public PatientItemDTO(Visit visit) {
        // The visit's patient must not be null.
        this(visit.getPatient());
        this.visit = new VisitDTO(visit);
    }

    public PatientItemDTO(Recording recording) {
        // Fills the visit and patient levels from the recording's visit before the recording's own
        // parts are added.
        this(recording.getVisit());
        this.recording = new RecordingDTO(recording);
        for (Medication med : recording.getMedications()) {
            this.medication.add(new MedicationDTO(med));
        }
        for (RecordingFile recFile : recording.getRecordingFiles()) {
            this.recordingFile.add(new RecordingFileDTO(recFile));
        }
        for (Interpretation interp : recording.getInterpretations()) {
            this.interpretation.add(new InterpretationDTO(interp));
        }
    }

    public PatientDTO getPatientDTO() {
        return this.patient;
    }

    public Patient getPatient() {
        // Converts afresh on each call, so two calls give two distinct Patient objects.
        return this.patient == null ? null : this.patient.getPatient();
    }

    public Visit getVisit() {
        return this.visit == null ? null : this.visit.getVisit();
    }

    public Recording getRecording() {
        return this.recording == null ? null : this.recording.getRecording();
    }

    public Set<Medication> getMedications() {
        // Builds a new set on each call; with no medications it returns an empty set, never null.
        Set<Medication> med = new HashSet<>();
        if (this.medication != null) {
            for (MedicationDTO medicationDTO : this.medication) {
                med.add(medicationDTO.getMedication());
            }
        }
        return med;
    }

    public Set<RecordingFile> getRecordingFiles() {
        Set<RecordingFile> recfile = new HashSet<>();
        if (this.recordingFile != null) {
            for (RecordingFileDTO recordingFileDTO : this.recordingFile) {
                recfile.add(recordingFileDTO.getRecordingFile());
            }
        }
        return recfile;
    }

    public Set<Interpretation> getInterpretations() {
        Set<Interpretation> interp = new HashSet<>();
        if (this.interpretation != null) {
            for (InterpretationDTO interpretationDTO : this.interpretation) {
                interp.add(interpretationDTO.getInterpretation());
            }
        }
        return interp;
    }

    /**
     * puts all items together so that they are connected
     *
     * @return the patient with its visit and recording attached
     */
    public Patient getEntirePatient() {
        // A visit without a patient fails here because addVisit is called on pat; with neither of
        // them the result is null.
        Patient pat = this.getPatient();
        Visit vi = this.getVisit();
        // A patient-only item returns just the patient; the recording and its parts are attached
        // only inside a present visit.
        if (vi != null) {
            pat.addVisit(vi);
            Recording rec = this.getRecording();
            if (rec != null) {
                vi.addRecording(rec);
                for (Medication med : this.getMedications()) {
                    rec.addMedication(med);
                }
                for (RecordingFile recFile : this.getRecordingFiles()) {
                    rec.addRecordingFile(recFile);
                }
                for (Interpretation interpr : this.getInterpretations()) {
                    rec.addInterpretation(interpr);
                }
            }
        }
        return pat;
    }

    /**
     * Returns null when the patient or the visit is missing; otherwise it attaches the visit to a
     * new patient and leaves the recording out.
     */
    public Visit getEntireVisit() {
        Patient pat = this.getPatient();
        if (pat == null) {
            return null;
        }
        Visit vi = this.getVisit();
        if (vi == null) {
            return null;
        }
        pat.addVisit(vi);
        return vi;
    }

    /**
     * Links the same chain as getEntirePatient but returns the recording, which is null when the
     * patient, the visit or the recording is missing.
     */
    public Recording getEntireRecording() {
        Patient pat = this.getPatient();
        if (pat == null) {
            return null;
        }
        Visit vi = this.getVisit();
        if (vi == null) {
            return null;
        }
        pat.addVisit(vi);
        Recording rec = this.getRecording();
        if (rec != null) {
            vi.addRecording(rec);
            for (Medication med : this.getMedications()) {
                rec.addMedication(med);
            }
            for (RecordingFile recFile : this.getRecordingFiles()) {
                rec.addRecordingFile(recFile);
            }
            for (Interpretation interpr : this.getInterpretations()) {
                rec.addInterpretation(interpr);
            }
        }
        return rec;
    }

    /**
     * @return the auditMessage
     */
    public AuditMessage getAuditMessage() {
        return this.auditMessage == null ? null : this.auditMessage.getAuditMessage();
    }

    /**
     * @param auditMessage the auditMessage to set
     */
    public void setAuditMessage(AuditMessage auditMessage) {
        // A null argument keeps any audit message already set instead of clearing it.
        if (auditMessage != null) {
            this.auditMessage = new AuditMessageDTO(auditMessage);
        }
    }

}
