/*
 * XML message carrying what is needed to export one recording: the recording with its visit and
 * patient, medications, recording files, the latest interpretation, an optional work item,
 * measurements, and export bookkeeping such as the file name, a counter and flags. It is filled
 * either from a Recording or from a WorkItem. On the receiving side, getEntireRecordingTree
 * rebuilds the linked model graph. getExportRoot turns the content into a string-keyed map with
 * measurement sets flattened into nested maps, and finalyzeExport stores a content string supplied
 * afterwards.
 */
package ch.schiller.metadata.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.InterpretationDTO;
import ch.schiller.ecg.pdms.dto.v1.MedicationDTO;
import ch.schiller.ecg.pdms.dto.v1.PatientDTO;
import ch.schiller.ecg.pdms.dto.v1.RecordingDTO;
import ch.schiller.ecg.pdms.dto.v1.RecordingFileDTO;
import ch.schiller.ecg.pdms.dto.v1.VisitDTO;
import ch.schiller.ecg.pdms.dto.v1.WorkItemDTO;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "recordingmetadata")
@XmlAccessorType( XmlAccessType.FIELD )
public class RecordingMetadataDTO implements ISchillerDTO {
  private static final long serialVersionUID = 1L;

  private String exportFileName;

  private String recordingOID;

  private long exportCounter;

  /**
   * The three flags are kept as bytes. The accessors write true as 1 and false as 0 and read any
   * positive value as true, so a negative value coming from XML reads as false.
   */
  private byte billing;

  private byte reassign;

  private byte delete;

  private Long filePrefixRandom;

  private Integer filePrefixIndex;

  private String content;

  private EWorkItemState previousWorkitemState;

  private WorkItemDTO workItem;

  private PatientDTO patient;

  private VisitDTO visit;

  private RecordingDTO recording;

  private InterpretationDTO interpretation;

  private Set<RecordingFileDTO> recordingFile;

  private Set<MedicationDTO> medication;

  /**
   * Wrapped in a measurements element whose children are the subclass elements named by the
   * references, so each set, number or description keeps its type across a round trip.
   */
  @XmlElementRefs( value = {
      @XmlElementRef( type = MeasurementNumberDTO.class ),
      @XmlElementRef( type = MeasurementSetDTO.class ),
      @XmlElementRef( type = MeasurementDescDTO.class )
      } )
  @XmlElementWrapper( name = "measurements" )
  private Set<MeasurementDTO> measurements;


  public RecordingMetadataDTO() {
  }

  public RecordingMetadataDTO( Recording recording ) {
    setEntireRecordingTree( recording );
  }

  /**
   * Filling from a work item leaves recording, medications, files and interpretation null, so
   * getEntireRecordingTree returns null for such an object.
   */
  public RecordingMetadataDTO( WorkItem workItem ) {
    setEntireWorkitemTree( workItem );
  }

  public String getExportFileName() {
    return exportFileName;
  }

  public void setExportFileName( String exportFileName ) {
    this.exportFileName = exportFileName;
  }

  public String getRecordingOID() {
    return recordingOID;
  }

  public void setRecordingOID( String recordingOID ) {
    this.recordingOID = recordingOID;
  }

  public long getExportCounter() {
    return exportCounter;
  }

  public void setExportCounter( long exportCounter ) {
    this.exportCounter = exportCounter;
  }

  public boolean isBilling() {
    return billing > 0;
  }

  public void setBilling( boolean billing ) {
    this.billing = billing ? (byte)1 : (byte)0;
  }

  public boolean isReassign() {
    return reassign > 0;
  }

  public void setReassign( boolean reassign ) {
    this.reassign = reassign ? (byte)1 : (byte)0;
  }

  public boolean isDelete() {
    return delete > 0;
  }

  public void setDelete( boolean delete ) {
    this.delete = delete ? (byte)1 : (byte)0;
  }

  public Long getFilePrefixRandom() {
    return filePrefixRandom;
  }

  public void setFilePrefixRandom( Long filePrefixRandom ) {
    this.filePrefixRandom = filePrefixRandom;
  }

  public Integer getFilePrefixIndex() {
    return filePrefixIndex;
  }

  public void setFilePrefixIndex( Integer filePrefixIndex ) {
    this.filePrefixIndex = filePrefixIndex;
  }

  public String getContent() {
    return content;
  }

  public void setContent( String content ) {
    this.content = content;
  }

  public EWorkItemState getPreviousWorkitemState() {
    return previousWorkitemState;
  }

  public void setPreviousWorkitemState( EWorkItemState previousWorkitemState ) {
    this.previousWorkitemState = previousWorkitemState;
  }

  public WorkItem getWorkItem() {
    return workItem != null ? workItem.getWorkItem() : null;
  }

  /**
   * Unlike setEntireWorkitemTree, this sets only the work item and not its visit or patient.
   */
  public void setWorkItem( WorkItem workItem ) {
    this.workItem = new WorkItemDTO( workItem, false );
  }

  public Patient getPatient() {
    return patient != null ? patient.getPatient() : null;
  }

  public Visit getVisit() {
    return visit != null ? visit.getVisit() : null;
  }

  public Recording getRecording() {
    return recording != null ? recording.getRecording() : null;
  }

  public Interpretation getInterpretation() {
    return interpretation != null ? interpretation.getInterpretation() : null;
  }

  /**
   * Returns null unless the recording, visit and patient are all present. Otherwise it attaches
   * every medication, recording file and the interpretation to the recording, then links the visit
   * under the patient and the recording under the visit. It returns the recording as the entry
   * point to the graph.
   */
  public Recording getEntireRecordingTree() {
    final Recording recordingObj = getRecording();
    final Visit visitObj = getVisit();
    final Patient patientObj = getPatient();
    if( recordingObj == null || visitObj == null || patientObj == null ) {
      return null;
    }
    if( medication != null ) {
      for( MedicationDTO medicationDTO : medication ) {
        recordingObj.addMedication( medicationDTO.getMedication() );
      }
    }
    if( recordingFile != null ) {
      for( RecordingFileDTO recordingFileDTO : recordingFile ) {
        recordingObj.addRecordingFile( recordingFileDTO.getRecordingFile() );
      }
    }
    if( interpretation != null ) {
      recordingObj.addInterpretation( interpretation.getInterpretation() );
    }
    patientObj.addVisit( visitObj );
    visitObj.addRecording( recordingObj );
    return recordingObj;
  }

  /**
   * The recording must have a visit with a patient, because the chained getVisit().getPatient()
   * call throws NullPointerException otherwise. The medication and file sets are replaced on each
   * call. The interpretation field is overwritten only when the recording has a latest
   * interpretation, so an earlier one survives otherwise. A null recording is ignored.
   */
  public final void setEntireRecordingTree( Recording recording ) {
    if( recording != null ) {
      this.recording = new RecordingDTO( recording );
      this.visit = new VisitDTO( recording.getVisit() );
      this.patient = new PatientDTO( recording.getVisit().getPatient() );
      this.medication = new HashSet<MedicationDTO>();

      for( Medication med : recording.getMedications() ) {
        this.medication.add( new MedicationDTO( med ) );
      }

      this.recordingFile = new HashSet<RecordingFileDTO>();

      for( RecordingFile recordingFile : recording.getRecordingFiles() ) {
        this.recordingFile.add( new RecordingFileDTO( recordingFile ) );
      }

      final Interpretation latest = recording.getLatestInterpretation();
      if( latest != null ) {
        this.interpretation = new InterpretationDTO( latest, true );
      }
    }
  }

  /**
   * Same precondition as the recording variant: the work item must have a visit with a patient. A
   * null work item is ignored.
   */
  public final void setEntireWorkitemTree( WorkItem workItem ) {
    if( workItem != null ) {
      this.workItem = new WorkItemDTO( workItem, false );
      this.visit = new VisitDTO( workItem.getVisit() );
      this.patient = new PatientDTO( workItem.getVisit().getPatient() );
    }
  }

  public Set<MeasurementDTO> getMeasurements() {
    return measurements;
  }

  public void setMeasurements( Set<MeasurementDTO> measurements ) {
    this.measurements = measurements;
  }

  /**
   * Creates the set on first use, so measurements can be added without calling setMeasurements
   * first; a later setMeasurements replaces them all.
   */
  public void addMeasurement( MeasurementDTO measurementDataDTO ) {
    if( this.measurements == null ) {
      this.measurements = new HashSet<MeasurementDTO>();
    }
    this.measurements.add( measurementDataDTO );
  }

  /**
   * The keys are fixed strings, and any value may be null when that part is absent. Example: with
   * no measurements, exportdata maps to an empty map rather than null.
   */
  public Map<String, Object> getExportRoot() {
    Map<String, Object> root = new HashMap<String, Object>();

    root.put( "workitem", workItem != null ? workItem.getWorkItem() : null );
    root.put( "patient", getPatient() );
    root.put( "visit", getVisit() );
    root.put( "recording", getRecording() );
    root.put( "interpretation", getInterpretation() );
    root.put( "exportfilename", this.exportFileName );
    root.put( "exportdata", generateExportData( this.measurements ) );

    return root;
  }

  public void finalyzeExport( String content ) {
    this.content = content;
  }

  /**
   * Recursively maps each measurement name to a nested map for sets, or to the measurement object
   * itself otherwise. Example: a set named A holding B and C, next to a number D, gives {A: {B: …,
   * C: …}, D: …}. When measurements share a name at one level, only one entry is kept, chosen by
   * the set's iteration order. Every returned map, nested ones included, is unmodifiable.
   */
  private Map<String, Object> generateExportData( Set<MeasurementDTO> measurements ) {
    if( measurements == null ) {
      return Collections.emptyMap();
    }

    final Map<String, Object> exportData = new HashMap<String, Object>();
    for( MeasurementDTO measurementDTO : measurements ) {
      if( measurementDTO instanceof MeasurementSetDTO ) {
        final MeasurementSetDTO measurementSetDTO = (MeasurementSetDTO)measurementDTO;
        exportData.put( measurementDTO.getName(), generateExportData( measurementSetDTO.getMeasurements() ) );
      }
      else {
        exportData.put( measurementDTO.getName(), measurementDTO );
      }
    }

    return Collections.unmodifiableMap( exportData );
  }
}
