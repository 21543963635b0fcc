/*
 * Checks two persistence paths. A SettingsMap built from Properties must report its version entry
 * as an int, clone, and turn back into equal Properties. A FloatingLicense must survive a JAXB
 * marshal to an XML string and an unmarshal back, with equal fields and options.
 */
package ch.schiller.settings.model;

import ch.schiller.license.model.floating.EFloatingLicenseOption;
import ch.schiller.license.model.floating.FloatingLicense;

import java.io.StringReader;
import java.io.StringWriter;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Properties;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SettingsAndLicenseTest {

    @Test
    void settingsMapRoundTripThroughProperties() {
        final Properties properties = new Properties();
        properties.setProperty("ecg.speed", "25");
        // The version is read from this key as a number; the later "seven" case expects the
        // constructor itself to fail with NumberFormatException.
        properties.setProperty(SettingsMap.VERSION_KEY, "7");
        final SettingsMap settings = new SettingsMap(properties);
        assertEquals(7, settings.getVersion());
        final SettingsMap copy = settings.clone();
        // The clone's properties must equal the original set, version entry included, so
        // toProperties is expected to write the version back as well.
        assertEquals(properties, copy.toProperties());
        assertTrue(new SettingsMap().toProperties().isEmpty());

        properties.setProperty(SettingsMap.VERSION_KEY, "seven");
        assertThrows(NumberFormatException.class, () -> new SettingsMap(properties));
    }

    @Test
    void floatingLicenseMarshalledAndReadBack() throws Exception {
        final FloatingLicense license = new FloatingLicense("app", "host-1", LocalDate.of(2030, 6, 30), true,
                EnumSet.of(EFloatingLicenseOption.LIC_ETM));
        final JAXBContext context = JAXBContext.newInstance(FloatingLicense.class);
        final StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(license, xml);
        // Marshaller and unmarshaller come from the same context; the string round trip covers the
        // LocalDate expiration and the option set, both of which must be mapped for equals to
        // hold.
        final FloatingLicense read = (FloatingLicense) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertEquals(license, read);
        assertEquals(LocalDate.of(2030, 6, 30), read.getExpirationDate());
        assertTrue(read.isTrial());
        assertTrue(read.hasOption(EFloatingLicenseOption.LIC_ETM));
        // An option that was not in the EnumSet must still read as absent after the round trip.
        assertFalse(read.hasOption(EFloatingLicenseOption.LIC_ADVANCED_SEARCH));
    }
}
