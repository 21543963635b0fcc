/*
 * Checks the signal and lead catalogues. The signal factory resolves known ECG signals by id or
 * name to the same enum constants, and either returns an UNKNOWN placeholder or throws for unknown
 * ones. Lead configurations are mapped from ids and from signal lists. Electrodes and positions
 * give names and colours per coding schema.
 */
package ch.schiller.ecg;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.NoSuchSignalException;
import ch.schiller.ecg.data.SignalFactory;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SignalsAndLeadsTest {

    @Test
    void signalLookupsByIdAndName() {
        final SignalFactory factory = SignalFactory.getInstance();
        assertSame(EECGSignal.ECG_V1, factory.lookupSignal(EECGSignal.ECG_V1.getId()));
        assertSame(EECGSignal.ECG_aVL, factory.lookupSignal("ECG_aVL"));

        // An unknown id yields a signal carrying that id, the name UNKNOWN and no unit, instead of
        // an exception.
        final ISignal unknown = factory.lookupSignalOrUnknown(987654);
        assertEquals(987654, unknown.getId());
        assertEquals("UNKNOWN", unknown.getName());
        assertEquals(EUnit.None, unknown.getBaseUnit());

        // The strict lookup throws, and the exception still carries a signal with the requested
        // id; lookup by name puts the name into the message.
        final NoSuchSignalException byId = assertThrows(NoSuchSignalException.class, () -> factory.lookupSignal(987654));
        assertEquals(987654, byId.getSignal().getId());
        final NoSuchSignalException byName = assertThrows(NoSuchSignalException.class, () -> factory.lookupSignal("NO_SUCH"));
        assertTrue(byName.getMessage().contains("NO_SUCH"));
    }

    @Test
    void leadConfigurationsByIdAndSignals() {
        assertSame(ELeadConfiguration.Standard12, ELeadConfiguration.fromId(ELeadConfiguration.Standard12.getId()));
        // An id with no matching configuration falls back to UNDEFINED.
        assertSame(ELeadConfiguration.UNDEFINED, ELeadConfiguration.fromId(-42));

        assertEquals(Arrays.asList(EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR,
                EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2, EECGSignal.ECG_V3,
                EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6), ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD));
        // The configuration's own signals must map back to that configuration, while a list
        // holding only V9 matches none and gives UNDEFINED.
        assertSame(ELeadConfiguration.Standard12, ELeadConfiguration.fromSignals(ELeadConfiguration.Standard12.getSignals()));
        assertSame(ELeadConfiguration.UNDEFINED, ELeadConfiguration.fromSignals(Arrays.asList(EECGSignal.ECG_V9)));

        // In the standard 12-lead setup the C1 position holds the C1 electrode.
        assertEquals(EElectrode.C1, ELeadConfiguration.Standard12.getElectrode(EElectrodePosition.C1));
    }

    @Test
    void electrodeAndPositionNamesAndColours() {
        // AHA names the chest electrode V1 and the right arm RA, while IEC keeps the name C1.
        assertEquals("V1", EElectrode.C1.getName(EElectrodeCodingSchema.AHA));
        assertEquals("C1", EElectrode.C1.getName(EElectrodeCodingSchema.IEC));
        assertEquals("RA", EElectrode.R.getName(EElectrodeCodingSchema.AHA));
        // Colours are 24-bit RGB ints: the IEC right arm is red, and IEC C1 is white with red as
        // its secondary colour.
        assertEquals(0xFF0000, EElectrode.R.getPrimaryColor(EElectrodeCodingSchema.IEC));
        assertEquals(0xFFFFFF, EElectrode.C1.getPrimaryColor(EElectrodeCodingSchema.IEC));
        assertEquals(0xFF0000, EElectrode.C1.getSecondaryColor(EElectrodeCodingSchema.IEC));
        // Every position must have a name in every schema, and the colour getters must not throw
        // for any pair.
        for (EElectrodePosition position : EElectrodePosition.values()) {
            for (EElectrodeCodingSchema schema : EElectrodeCodingSchema.values()) {
                assertNotNull(position.getName(schema), position + " " + schema);
                position.getPrimaryColor(schema);
                position.getSecondaryColor(schema);
            }
        }
        assertEquals("V4R", EElectrodePosition.C4R.getName(EElectrodeCodingSchema.AHA));
    }

    @Test
    void displayNamesAndUnits() {
        assertEquals("aVL", EECGSignal.ECG_aVL.getDisplayName(Locale.ENGLISH));
        // Lead I's base unit has the acronym V, so samples are voltages.
        assertEquals("V", EECGSignal.ECG_I.getBaseUnit().getAcronym(Locale.ENGLISH));
        assertEquals("mmHg", EUnit.MmOfMercury.getAcronym());
        assertEquals("Beats per minute", EUnit.BeatsPerMinute.getName());
        // Measurement display names are readable text rather than constant names.
        assertEquals("QT interval", ELeadMeasurement.QT_INTV.getDisplayName());
    }
}
