/*
 * Round-trips service DTOs from several modules through XML and back, and checks that the domain
 * objects read back are equal to the originals or keep the fields each test names. Each test
 * builds a small model graph, wraps it in its DTO and passes it to roundTrip. It then unwraps the
 * result with the DTO's getter. The roundTrip, patientTree and START helpers are shared statically
 * from PatientTreeDTOTest. Some tests also inspect the marshalled text directly through
 * DTOMarshaller.marshal. The last test hands DTOUnmarshaller a document that declares an external
 * entity and expects the document to be refused.
 */
package ch.schiller.dto;

import ch.schiller.cro.model.ClinicalTrial;
import ch.schiller.cro.model.ClinicalTrialDeviceConfig;
import ch.schiller.cro.model.ClinicalTrialSite;
import ch.schiller.cro.model.ClinicalTrialSponsor;
import ch.schiller.cro.model.ClinicalTrialVisitCode;
import ch.schiller.cro.model.TrialAssignment;
import ch.schiller.cro.model.dto.v1.ClinicalTrialDTO;
import ch.schiller.cro.model.dto.v1.ClinicalTrialDeviceConfigDTO;
import ch.schiller.cro.model.dto.v1.ClinicalTrialSponsorDTO;
import ch.schiller.cro.model.dto.v1.TrialAssignmentDTO;
import ch.schiller.devicemanagement.dto.v2.DeviceCommandSetDTO;
import ch.schiller.devicemanagement.dto.v2.DeviceMessageDTO;
import ch.schiller.devicemanagement.model.Device;
import ch.schiller.devicemanagement.model.DeviceCommand;
import ch.schiller.devicemanagement.model.DeviceMessage;
import ch.schiller.devicemanagement.model.EDeviceCommand;
import ch.schiller.devicemanagement.model.EMessageSubject;
import ch.schiller.devicemanagement.model.Location;
import ch.schiller.ecg.pdms.dto.v1.IdentifierDTO;
import ch.schiller.ecg.pdms.dto.v1.QuickSearchDTO;
import ch.schiller.ecg.pdms.dto.v1.VisitDTO;
import ch.schiller.ecg.pdms.dto.v1.WorkItemStateDTO;
import ch.schiller.ecg.pdms.measurement.dto.v1.MeasurementGenericDTO;
import ch.schiller.ecg.pdms.model.EMessageLevel;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.ecg.pdms.model.measurement.MeasurementGeneric;
import ch.schiller.ecg.pdms.update.dto.v1.PatientMergeDTO;
import ch.schiller.ecg.pdms.update.dto.v1.VisitChangeDTO;
import ch.schiller.ecg.pdms.update.dto.v1.VisitMergeDTO;
import ch.schiller.ecg.pdms.update.dto.v1.VisitMoveDTO;
import ch.schiller.metadata.dto.v1.MeasurementDescDTO;
import ch.schiller.metadata.dto.v1.MeasurementDTO;
import ch.schiller.metadata.dto.v1.MeasurementNumberDTO;
import ch.schiller.metadata.dto.v1.MeasurementSetDTO;
import ch.schiller.metadata.dto.v1.RecordingMetadataDTO;
import ch.schiller.notificator.dto.v1.ENotificationAction;
import ch.schiller.notificator.dto.v1.NotificatorActionDTO;
import ch.schiller.server.dto.v1.ServerInfoDTO;
import ch.schiller.server.dto.v2.ServerLicenseDTO;
import ch.schiller.server.dto.v2.ServerTimeDTO;
import ch.schiller.settings.dto.v1.SettingsDTO;
import ch.schiller.usermanagement.dto.v1.InstituteDTO;
import ch.schiller.usermanagement.dto.v1.LoginDTO;
import ch.schiller.usermanagement.dto.v1.UserDTO;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.ERealmType;
import ch.schiller.usermanagement.model.Institute;
import ch.schiller.usermanagement.model.Permission;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static ch.schiller.dto.PatientTreeDTOTest.START;
import static ch.schiller.dto.PatientTreeDTOTest.patientTree;
import static ch.schiller.dto.PatientTreeDTOTest.roundTrip;
import static org.junit.jupiter.api.Assertions.*;

class ServiceDTOTest {

    /**
     * Metadata built from a recording exposes an export root map. After the round trip,
     * measurements sit under exportdata keyed by name. A measurement set becomes its own nested
     * map keyed by member name, so QRS then dur resolves to the number 96.0, while a single
     * description maps straight to its DTO. When the source is a recording, the workitem entry is
     * null. The second half shows the reverse: a work item source gives the visit through the work
     * item and has no recording.
     */
    @Test
    @SuppressWarnings("unchecked")
    void recordingMetadataExportWithRecordingAndWorkItemTrees() {
        final Recording recording = patientTree();
        final RecordingMetadataDTO metadata = new RecordingMetadataDTO(recording);
        metadata.setExportFileName("export.xml");
        final Set<MeasurementDTO> qrs = new HashSet<>();
        qrs.add(new MeasurementNumberDTO("dur", 96.0));
        metadata.addMeasurement(new MeasurementSetDTO("QRS", qrs));
        metadata.addMeasurement(new MeasurementDescDTO("rhythm", "sinus"));

        final RecordingMetadataDTO read = roundTrip(metadata);
        final Map<String, Object> root = read.getExportRoot();
        assertEquals("export.xml", root.get("exportfilename"));
        // The recording read back is a new object, so it is compared field by field with
        // equalsShallow.
        assertTrue(recording.equalsShallow((Recording) root.get("recording")));
        // P-42 and V-1 are the patient and visit ids that patientTree sets on its tree.
        assertEquals("P-42", ((Patient) root.get("patient")).getPatientId());
        final Map<String, Object> data = (Map<String, Object>) root.get("exportdata");
        assertEquals(96.0, ((MeasurementNumberDTO) ((Map<String, Object>) data.get("QRS")).get("dur")).getValue());
        assertEquals("sinus", ((MeasurementDescDTO) data.get("rhythm")).getValue());
        assertNull(root.get("workitem"));

        // The work item carries only job id 9 and the visit of the patient tree.
        final WorkItem workItem = new WorkItem();
        workItem.setJobId(9L);
        workItem.setVisit(recording.getVisit());
        final RecordingMetadataDTO byWorkItem = roundTrip(new RecordingMetadataDTO(workItem));
        assertEquals(9L, byWorkItem.getWorkItem().getJobId());
        assertEquals("V-1", byWorkItem.getVisit().getVisitId());
        assertNull(byWorkItem.getRecording());
    }

    /**
     * Merge DTOs carry a prior and a current object, and the visit merge wraps both visits in
     * VisitDTO. Move and change DTOs carry only ids, and the test reads the third constructor
     * argument back as the other patient id or the other visit id.
     */
    @Test
    void mergeMoveAndChangeRequests() {
        final Visit visit = patientTree().getVisit();
        final Patient prior = new Patient();
        prior.setPatientId("OLD");
        final PatientMergeDTO patientMerge = roundTrip(new PatientMergeDTO(prior, visit.getPatient()));
        assertEquals("OLD", patientMerge.getPriorPatient().getPatientId());
        assertEquals(visit.getPatient(), patientMerge.getPatient());

        // An empty visit stands as the prior side, and it must still come back equal.
        final Visit priorVisit = new Visit();
        final VisitMergeDTO visitMerge = roundTrip(new VisitMergeDTO(new VisitDTO(priorVisit), new VisitDTO(visit)));
        assertEquals(priorVisit, visitMerge.getPriorVisit());
        assertTrue(visit.equalsShallow(visitMerge.getVisit()));

        final VisitMoveDTO move = roundTrip(new VisitMoveDTO("V-1", "P-1", "P-2"));
        assertEquals("P-2", move.getOtherPatientId());
        final VisitChangeDTO change = roundTrip(new VisitChangeDTO("P-1", "V-1", "V-2"));
        assertEquals("V-2", change.getOtherVisitId());
    }

    /**
     * Builds an institute with one department and a role with one permission, and puts a user in
     * both. It then checks that the user and the institute survive their round trips with their
     * links intact.
     */
    @Test
    void userManagementAndLogin() {
        final Institute institute = new Institute();
        institute.setIdent("clinic");
        final Department department = new Department();
        department.setIdent("cardio");
        institute.addDepartment(department);
        final Permission permission = new Permission();
        permission.setName("VALIDATE");
        final Role role = new Role();
        role.setName("physician");
        role.addPermission(permission);
        // values()[0] takes the first realm type, whichever it is. The third argument is the
        // password checked below.
        final User user = new User(ERealmType.values()[0], "jdoe", "secret");
        user.addRole(role, true);
        user.addDepartment(department, true);

        final User read = roundTrip(new UserDTO(user, true)).getUser();
        assertEquals(user, read);
        // The marshalled user DTO must not contain the password text. The login DTO below, by
        // contrast, carries it in a plain password element.
        assertFalse(DTOMarshaller.marshal(new UserDTO(user, true)).contains("secret"));
        assertEquals("jdoe@cardio.clinic", read.getAbsoluteUsername());
        assertTrue(read.hasPermission("VALIDATE"));
        assertEquals("physician", read.getMasterRole().getName());

        final Institute readInstitute = roundTrip(new InstituteDTO(institute, true)).getInstitute();
        assertEquals(institute, readInstitute);
        assertEquals(department, readInstitute.getDepartments().iterator().next());
        // After unmarshalling, the department's back reference must be the very institute instance
        // the DTO returned, not a second copy.
        assertSame(readInstitute, readInstitute.getDepartments().iterator().next().getInstitute());

        final String login = DTOMarshaller.marshal(new LoginDTO("jdoe", "secret"));
        assertTrue(login.contains("<username>jdoe</username>"), login);
        assertTrue(login.contains("<password>secret</password>"), login);
    }

    /**
     * Both device DTO versions must return an equal device. For version 2 the test also checks the
     * last maintenance time and that a location is present.
     */
    @Test
    void deviceManagementV1AndV2() {
        final Device device = new Device("SN-1", "app", 3L, "dev-1", "127.0.0.1", "AT-102", "1.2");
        device.setLastMaintenance(START);
        device.setMaintenanceCycle(12);
        device.setLocation(new Location());
        // Both versions are named DeviceDTO, so each is written with its full package name.
        final Device v1 = roundTrip(new ch.schiller.devicemanagement.dto.v1.DeviceDTO(device)).getDevice();
        assertEquals(device, v1);
        assertEquals("AT-102", v1.getModel());
        final Device v2 = roundTrip(new ch.schiller.devicemanagement.dto.v2.DeviceDTO(device)).getDevice();
        assertEquals(device, v2);
        // Only the instants are compared, so the time value read back may be written differently
        // as long as it marks the same moment.
        assertEquals(START.toInstant(), v2.getLastMaintenance().toInstant());
        assertNotNull(v2.getLocation());

        final DeviceCommand command = new DeviceCommand();
        command.setName(EDeviceCommand.CmdSetDeviceId);
        command.setValue("dev-2");
        final Set<DeviceCommand> commands = new HashSet<>();
        commands.add(command);
        // The set holds a single command, so iterator().next() returns that command.
        final DeviceCommand readCommand = roundTrip(new DeviceCommandSetDTO(commands)).getDeviceCommandSet().iterator().next();
        assertEquals(command, readCommand);
        assertEquals("dev-2", readCommand.getValue());

        final DeviceMessage message = new DeviceMessage();
        message.setShortMessage("battery low");
        message.setLevel(EMessageLevel.WARN);
        message.setSubject(EMessageSubject.Log);
        message.setLogTime(START);
        message.setDevice(device);
        final DeviceMessage readMessage = roundTrip(new DeviceMessageDTO(message)).getDeviceMessage();
        assertEquals(message, readMessage);
        assertEquals(EMessageLevel.WARN, readMessage.getLevel());
        // The log time is compared as an instant, in the same way as the device's maintenance
        // time.
        assertEquals(START.toInstant(), readMessage.getLogTime().toInstant());
    }

    /**
     * Trial, sponsor, assignment and device configuration are each round-tripped through their own
     * DTO. The sponsor is never linked to the trial.
     */
    @Test
    void clinicalTrials() {
        final ClinicalTrialSponsor sponsor = new ClinicalTrialSponsor();
        sponsor.setName("Pharma");
        final ClinicalTrial trial = new ClinicalTrial();
        trial.setTrialId("T-1");
        trial.setStartDate(LocalDate.of(2024, 1, 1));
        final ClinicalTrialVisitCode code = new ClinicalTrialVisitCode();
        code.setCode("BASELINE");
        code.setOrder(1);
        trial.addVisitCode(code);
        final ClinicalTrialSite site = new ClinicalTrialSite();
        site.setSiteId("S-1");
        final ClinicalTrialDeviceConfig config = new ClinicalTrialDeviceConfig();
        config.setSerialNumber("SN-1");
        final TrialAssignment assignment = new TrialAssignment();
        assignment.setTrial(trial);
        assignment.setSite(site);
        config.addTrialAssignment(assignment);

        final ClinicalTrial readTrial = roundTrip(new ClinicalTrialDTO(trial)).getClinicalTrial();
        assertEquals(trial, readTrial);
        assertEquals("BASELINE", readTrial.getVisitCodes().iterator().next().getCode());
        assertEquals(LocalDate.of(2024, 1, 1), readTrial.getStartDate());
        assertEquals(sponsor, roundTrip(new ClinicalTrialSponsorDTO(sponsor)).getClinicalTrialSponsor());

        final TrialAssignment readAssignment = roundTrip(new TrialAssignmentDTO(assignment)).getTrialAssignment();
        // The assignment is matched by id and by the site id it points to, rather than by full
        // equality.
        assertEquals(assignment.getId(), readAssignment.getId());
        assertEquals("S-1", readAssignment.getSite().getSiteId());
        // The device configuration DTO exposes the configuration through getClinicalTrialDevice.
        final ClinicalTrialDeviceConfig readConfig = roundTrip(new ClinicalTrialDeviceConfigDTO(config)).getClinicalTrialDevice();
        assertEquals("SN-1", readConfig.getSerialNumber());
    }

    @Test
    void serverSettingsIdentifiersAndNotifierAction() {
        final ServerInfoDTO info = roundTrip(new ServerInfoDTO("server", "127.0.0.1", "ready"));
        assertEquals("ready", info.getServerMessage());
        final ServerTimeDTO time = roundTrip(new ServerTimeDTO(START));
        assertEquals(START.toInstant(), time.getUtc().toInstant());
        // The read-back flags show the order of the arguments: the third is read as isTrial true
        // and the fourth as isLicensed false.
        final ServerLicenseDTO license = roundTrip(new ServerLicenseDTO("host-1", LocalDate.of(2030, 1, 1), true, false));
        assertEquals(LocalDate.of(2030, 1, 1), license.getExpirationDate());
        assertTrue(license.isTrial());
        assertFalse(license.isLicensed());

        final Properties properties = new Properties();
        properties.setProperty("ecg.speed", "25");
        // Properties round-trip as a whole and must compare equal key by key.
        assertEquals(properties, roundTrip(new SettingsDTO(properties)).getProperties());
        assertEquals("abc", roundTrip(new IdentifierDTO("abc")).getValue());
        // The null arguments must survive marshalling; only the last name and the birth date are
        // read back.
        final QuickSearchDTO search = roundTrip(new QuickSearchDTO("P-1", null, "Smith", null, LocalDate.of(1970, 1, 2)));
        assertEquals("Smith", search.getLastname());
        assertEquals(LocalDate.of(1970, 1, 2), search.getBirthdate());
        final WorkItemStateDTO state = roundTrip(new WorkItemStateDTO("dev-1", 5L, EWorkItemState.Finished));
        assertEquals(EWorkItemState.Finished, state.getWorkItemState());

        final NotificatorActionDTO action = new NotificatorActionDTO();
        action.setAction(ENotificationAction.ShowRecording);
        action.putValue("patientid", "P-1");
        // The date-time value stored under examdatetime is parsed on read, so hasRecordingDateTime
        // holds and the parsed day of the month is 2.
        action.putValue("examdatetime", "20240102 153000");
        final NotificatorActionDTO readAction = roundTrip(action);
        assertEquals(action, readAction);
        assertEquals("P-1", readAction.getPatientId());
        assertTrue(readAction.hasRecordingDateTime());
        assertEquals(2, readAction.getRecordingDateTime().getDayOfMonth());
    }

    /**
     * The content is itself an XML fragment. After the round trip the DTO lists the measurements
     * parsed from it, with name and value kept as the strings FVC and 4.1. The id and the raw
     * content are kept as well.
     */
    @Test
    void genericMeasurementKeepsItsIdAndValues() {
        final MeasurementGeneric generic = new MeasurementGeneric();
        generic.setId("m-1");
        generic.setContent("<measurementGeneric><measurement name=\"FVC\" value=\"4.1\"/></measurementGeneric>");
        final MeasurementGenericDTO dto = new MeasurementGenericDTO(generic);
        assertEquals("m-1", dto.getMeasurementGeneric().getId());
        final MeasurementGenericDTO read = roundTrip(dto);
        assertEquals("m-1", read.getMeasurementGeneric().getId());
        assertEquals("FVC", read.getMeasurements().get(0).getName());
        assertEquals("4.1", read.getMeasurements().get(0).getValue());
        assertTrue(read.getMeasurementGeneric().getContent().contains("name=\"FVC\""));
    }

    /**
     * A DOCTYPE declares a SYSTEM entity, and the value element refers to it. unmarshal must throw
     * IllegalArgumentException rather than resolve the entity.
     */
    @Test
    void unmarshallerRefusesExternalEntities() {
        final String xml = "<?xml version=\"1.0\"?><!DOCTYPE d [<!ENTITY x SYSTEM \"file:///etc/passwd\">]>"
                + "<identifier><value>&x;</value></identifier>";
        assertThrows(IllegalArgumentException.class, () -> DTOUnmarshaller.unmarshal(IdentifierDTO.class, xml));
    }
}
