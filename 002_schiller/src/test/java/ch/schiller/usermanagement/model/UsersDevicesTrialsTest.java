/*
 * Exercises user management links and two time-based model checks. A user joined to a department
 * and a role gains a qualified name, that role's permissions and a master role, while the
 * department and role also record the link; a group links roles and departments the same way. A
 * device's alive and maintenance answers are derived from its last timestamps and cycle lengths. A
 * trial device config counts as synced only when its last downloaded change equals its last
 * change.
 */
package ch.schiller.usermanagement.model;

import ch.schiller.cro.model.ClinicalTrialDeviceConfig;
import ch.schiller.devicemanagement.model.Device;

import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UsersDevicesTrialsTest {

    @Test
    void userAndGroupPermissionsAndDepartments() {
        final Institute institute = new Institute();
        institute.setIdent("clinic");
        final Department cardio = new Department();
        cardio.setIdent("cardio");
        institute.addDepartment(cardio);
        final Permission validate = new Permission();
        validate.setName("VALIDATE");
        final Role physician = new Role();
        physician.addPermission(validate);

        // Before any department is added, the absolute username is only the bare name.
        final User user = new User(ERealmType.values()[0], "jdoe", "secret");
        assertEquals("jdoe", user.getAbsoluteUsername());
        user.addDepartment(cardio, true);
        user.addRole(physician, true);
        // Once the department is added, its ident and then the institute ident are appended after
        // an @ sign.
        assertEquals("jdoe@cardio.clinic", user.getAbsoluteUsername());
        assertTrue(user.hasPermission("VALIDATE"));
        assertFalse(user.hasPermission("DELETE"));
        assertSame(physician, user.getMasterRole());
        // addDepartment and addRole are expected to register the link on the department and the
        // role too, one entry each.
        assertEquals(1, cardio.getUserdepartments().size());
        assertEquals(1, physician.getUserroles().size());

        final Group group = new Group("nurses");
        group.addRole(physician);
        group.addDepartment(cardio);
        assertTrue(group.containsRole(physician));
        assertTrue(group.containsDepartment(cardio));
        assertEquals(1, physician.getGrouproles().size());
    }

    @Test
    void deviceKeepAliveAndMaintenance() {
        final Device device = new Device("SN1", "app");
        // A fresh device with no keep-alive data is expected to count as alive.
        assertTrue(device.isAlive());
        device.setKeepAliveCycle(2);
        // A last keep-alive three hours back is expected to exceed a cycle of 2, so the device no
        // longer counts as alive.
        device.setLastKeepAlive(ZonedDateTime.now().minusHours(3));
        assertFalse(device.isAlive());

        // The last maintenance was 11 months and a day ago, against a 12-month cycle. With
        // argument 0 no maintenance is due, with 1 it is due, and a negative argument is rejected
        // with IllegalStateException.
        device.setLastMaintenance(ZonedDateTime.now().minusMonths(11).minusDays(1));
        device.setMaintenanceCycle(12);
        assertFalse(device.isMaintenanceRequired(0));
        assertTrue(device.isMaintenanceRequired(1));
        assertThrows(IllegalStateException.class, () -> device.isMaintenanceRequired(-1));
    }

    @Test
    void trialDeviceConfigSync() {
        final ClinicalTrialDeviceConfig config = new ClinicalTrialDeviceConfig();
        final ZonedDateTime change = ZonedDateTime.now();
        config.setLastChange(change);
        // Only the last change is set and no download has been recorded, so the config is not
        // synced.
        assertFalse(config.isConfigSynced());
        config.setLastDownloadedChange(change);
        assertTrue(config.isConfigSynced());
        // A change one second later than the downloaded one makes the config unsynced again.
        config.setLastChange(change.plusSeconds(1));
        assertFalse(config.isConfigSynced());
    }
}
