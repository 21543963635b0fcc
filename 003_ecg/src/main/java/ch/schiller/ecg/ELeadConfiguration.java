/*
 * Catalogues the supported ECG lead configurations as enum constants. Each constant ties a numeric
 * id and a lead group to an electrode-to-position mapping and to its recorded signals, listed once
 * in standard order and once in Cabrera order. The constructor freezes both lists and derives a
 * merged list, which getSignals() exposes and fromSignals() matches against, while fromId and
 * fromLeadGroup search the constants in declaration order. The nested ElectrodeMapping is built by
 * chained map calls while each constant is constructed and is afterwards only read, answering
 * lookups in both directions. Unknown ids or signal sets fall back to UNDEFINED.
 */
package ch.schiller.ecg;

import static ch.schiller.ecg.data.EECGSignal.*;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;

/**
 * Defines known lead configurations. The configuration has data about the mapping of the
 * electrodes and the underlying signals.
 */
public enum ELeadConfiguration {
    /**
     * Id 0 with an empty mapping and empty lists; fromId and fromSignals return it when nothing
     * else matches. Because it is declared first and its merged list is empty, fromSignals with an
     * empty collection also lands here.
     */
    UNDEFINED(
            0, // id
            ELeadGroup.LeadGroup_NoLeads,
            new ElectrodeMapping(),
            Collections.<ISignal>emptyList(),
            Collections.<ISignal>emptyList()),
    MIT_TEST(
            61,
            ELeadGroup.LeadGroup_NoLeads,
            new ElectrodeMapping(),
            Arrays.<EECGSignal>asList(ECG_I, ECG_II),
            Arrays.<EECGSignal>asList(ECG_I, ECG_II)),
    /**
     * The helpers give a standard list of 12 signals (six limb leads, then V1..V6) and a Cabrera
     * list of 12. Merging adds only the Cabrera-only ECG_NaVR, so getSignals() returns 13 signals
     * and fromSignals needs all 13 to pick this constant.
     */
    Standard12(
            1,
            ELeadGroup.LeadGroup_12,
            ElectrodeMapping.createStandardMapping(),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6)),
    /**
     * With no extra leads both lists hold just the six limb signals. The merged list is I, II,
     * III, aVR, aVL, aVF, NaVR, seven entries, over a four-electrode limb mapping.
     */
    Standard3(
            4,
            ELeadGroup.LeadGroup_06,
            ElectrodeMapping.createLimbMapping(),
            createStandardLeadList(),
            createCabreraLeadList()),
    /**
     * Extends the limb mapping by one chest electrode, so getElectrodePositions() yields L, R, F,
     * N, C1 in that order.
     */
    Limb_V1(
            5,
            ELeadGroup.LeadGroup_07,
            ElectrodeMapping.createLimbMapping().map(EElectrode.C1, EElectrodePosition.C1),
            createStandardLeadList(ECG_V1),
            createCabreraLeadList(ECG_V1)),
    /**
     * The chest electrodes keep their enum names, but four are placed at other positions; for
     * example getElectrode(NAX) returns C2 and getElectrodePosition(C4) returns NAP.
     */
    Nehb_Chest(
            19,
            ELeadGroup.LeadGroup_09,
            ElectrodeMapping.createLimbMapping()
                .map(EElectrode.C1, EElectrodePosition.NST)
                .map(EElectrode.C2, EElectrodePosition.NAX)
                .map(EElectrode.C3, EElectrodePosition.C3)
                .map(EElectrode.C4, EElectrodePosition.NAP)
                .map(EElectrode.C5, EElectrodePosition.C5)
                .map(EElectrode.C6, EElectrodePosition.C6),
            createStandardLeadList(ECG_D, ECG_A, ECG_J),
            createCabreraLeadList(ECG_D, ECG_A, ECG_J)),
    /**
     * The XYZ mapping puts the six chest electrodes on FRANK positions, so asking this constant
     * for position C1 throws NoSuchElementException.
     */
    XYZ_Frank_Bipolar(
            20,
            ELeadGroup.LeadGroup_09,
            ElectrodeMapping.createXYZMapping(),
            createStandardLeadList(ECG_X_BIPOLAR, ECG_Y_BIPOLAR, ECG_Z_BIPOLAR),
            createCabreraLeadList(ECG_X_BIPOLAR, ECG_Y_BIPOLAR, ECG_Z_BIPOLAR)),
    XYZ_Frank_Orthogonal(
            21,
            ELeadGroup.LeadGroup_09,
            ElectrodeMapping.createXYZMapping(),
            createStandardLeadList(ECG_X_FRANK, ECG_Y_FRANK, ECG_Z_FRANK),
            createCabreraLeadList(ECG_X_FRANK, ECG_Y_FRANK, ECG_Z_FRANK)),
    /**
     * Uses the plain standard electrode mapping, as Standard12 does; the extra X, Y, Z signals are
     * listed without any added electrode pairs.
     */
    Standard12_XYZ_Derived(
            22,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.createStandardMapping(), createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5,
                    ECG_V6, ECG_X_STD_ECG, ECG_Y_STD_ECG, ECG_Z_STD_ECG),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X_STD_ECG, ECG_Y_STD_ECG,
                    ECG_Z_STD_ECG)),
    /**
     * The FRANK pairs are appended after C1..C6 of the standard mapping, so each chest electrode
     * appears twice; see addXYZMapping for how lookups then resolve.
     */
    Standard12_XYZ_Frank_Bipolar(
            23,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.addXYZMapping(ElectrodeMapping.createStandardMapping()),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X_BIPOLAR, ECG_Y_BIPOLAR,
                    ECG_Z_BIPOLAR),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X_BIPOLAR, ECG_Y_BIPOLAR,
                    ECG_Z_BIPOLAR)),
    Standard12_XYZ_Frank_Orthogonal(
            24,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.addXYZMapping(ElectrodeMapping.createStandardMapping()),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X_FRANK, ECG_Y_FRANK,
                    ECG_Z_FRANK),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X_FRANK, ECG_Y_FRANK,
                    ECG_Z_FRANK)),
    Standard12_CMH(
            25,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.createStandardMapping(),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_A1, ECG_V5R, ECG_A3),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_A1, ECG_V5R, ECG_A3)),
    Standard_Nehb(
            26,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.createStandardMapping(),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_D, ECG_A, ECG_J),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_D, ECG_A, ECG_J)),
    /**
     * Adds auxiliary electrodes A2..A4 after the ten standard pairs, giving 13 positions. A1 is
     * left unmapped, so getElectrodePosition(A1) throws.
     */
    Standard12_Right_Precordials(
            27,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A2, EElectrodePosition.C5R)
                .map(EElectrode.A3, EElectrodePosition.C4R)
                .map(EElectrode.A4, EElectrodePosition.C3R),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R)),
    /**
     * Compared with Standard12_Right_Precordials, A1 goes to C7 instead of A2 to C5R, and the lead
     * lists end with V7 in place of V5R.
     */
    Standard12_Pediatric(
            28,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.C7)
                .map(EElectrode.A3, EElectrodePosition.C4R)
                .map(EElectrode.A4, EElectrodePosition.C3R),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V7),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V7)),
    Standard12_Left_Posterior(
            29,
            ELeadGroup.LeadGroup_15,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.C7)
                .map(EElectrode.A2, EElectrodePosition.C8)
                .map(EElectrode.A3, EElectrodePosition.C9),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9)),
    /**
     * The extra leads start with V4R and V3R before V1, and that order is kept in both lists and
     * therefore in the merged list.
     */
    Standard12_Balanced(
            30,
            ELeadGroup.LeadGroup_16,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.C8)
                .map(EElectrode.A2, EElectrodePosition.C9)
                .map(EElectrode.A3, EElectrodePosition.C4R)
                .map(EElectrode.A4, EElectrodePosition.C3R),
            createStandardLeadList(ECG_V4R, ECG_V3R, ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V8, ECG_V9),
            createCabreraLeadList(ECG_V4R, ECG_V3R, ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V8, ECG_V9)),
    /**
     * ECG_EXTERN is appended as a tenth extra lead while the mapping stays the plain standard one.
     * The Right_Precordials, Pediatric and Left_Posterior _EX4 variants instead place an auxiliary
     * electrode at EX4.
     */
    Standard12_CMH_EX4(
            33,
            ELeadGroup.LeadGroup_16,
            ElectrodeMapping.createStandardMapping(),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_A1, ECG_V5R, ECG_A3,
                    ECG_EXTERN),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_A1, ECG_V5R, ECG_A3,
                    ECG_EXTERN)),
    Standard12_Nehb_EX4(
            34,
            ELeadGroup.LeadGroup_16,
            ElectrodeMapping.createStandardMapping(),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_D, ECG_A, ECG_J, ECG_EXTERN),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_D, ECG_A, ECG_J, ECG_EXTERN)),
    /**
     * Maps all four auxiliary electrodes, with A1 at EX4, so this mapping has 14 pairs.
     */
    Standard12_Right_Precordials_EX4(
            35,
            ELeadGroup.LeadGroup_16,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.EX4)
                .map(EElectrode.A2, EElectrodePosition.C5R)
                .map(EElectrode.A3, EElectrodePosition.C4R)
                .map(EElectrode.A4, EElectrodePosition.C3R),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R,
                    ECG_EXTERN),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R,
                    ECG_EXTERN)),
    Standard12_Pediatric_EX4(
            36,
            ELeadGroup.LeadGroup_16,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.C7)
                .map(EElectrode.A2, EElectrodePosition.EX4)
                .map(EElectrode.A3, EElectrodePosition.C4R)
                .map(EElectrode.A4, EElectrodePosition.C3R),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V7,
                    ECG_EXTERN),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V7,
                    ECG_EXTERN)),
    Standard12_Left_Posterior_EX4(
            37,
            ELeadGroup.LeadGroup_16,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.C7)
                .map(EElectrode.A2, EElectrodePosition.C8)
                .map(EElectrode.A3, EElectrodePosition.C9)
                .map(EElectrode.A4, EElectrodePosition.EX4),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9,
                    ECG_EXTERN),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9,
                    ECG_EXTERN)),
    /**
     * Built from the limb mapping rather than the standard one so that C4 can sit at C4R. Chaining
     * map onto createStandardMapping would add a second C4 pair that getElectrodePosition never
     * returns, because lookups take the first match.
     */
    Standard12_with_C4r(
            38,
            ELeadGroup.LeadGroup_12,
            ElectrodeMapping.createLimbMapping()
                .map(EElectrode.C1, EElectrodePosition.C1)
                .map(EElectrode.C2, EElectrodePosition.C2)
                .map(EElectrode.C3, EElectrodePosition.C3)
                .map(EElectrode.C4, EElectrodePosition.C4R)
                .map(EElectrode.C5, EElectrodePosition.C5)
                .map(EElectrode.C6, EElectrodePosition.C6),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4R, ECG_V5, ECG_V6),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4R, ECG_V5, ECG_V6)),
    Pediatric(
            39,
            ELeadGroup.LeadGroup_12,
            ElectrodeMapping.createLimbMapping()
                .map(EElectrode.C1, EElectrodePosition.C7)
                .map(EElectrode.C2, EElectrodePosition.C2)
                .map(EElectrode.C3, EElectrodePosition.C3R)
                .map(EElectrode.C4, EElectrodePosition.C4R)
                .map(EElectrode.C5, EElectrodePosition.C5)
                .map(EElectrode.C6, EElectrodePosition.C6),
            createStandardLeadList(ECG_V7, ECG_V2, ECG_V3R, ECG_V4R, ECG_V5, ECG_V6),
            createCabreraLeadList(ECG_V7, ECG_V2, ECG_V3R, ECG_V4R, ECG_V5, ECG_V6)),
    Right_Precordials(
            40,
            ELeadGroup.LeadGroup_12,
            ElectrodeMapping.createLimbMapping()
                .map(EElectrode.C1, EElectrodePosition.C1)
                .map(EElectrode.C2, EElectrodePosition.C2)
                .map(EElectrode.C3, EElectrodePosition.C3R)
                .map(EElectrode.C4, EElectrodePosition.C4R)
                .map(EElectrode.C5, EElectrodePosition.C5R)
                .map(EElectrode.C6, EElectrodePosition.C6R),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3R, ECG_V4R, ECG_V5R, ECG_V6R),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3R, ECG_V4R, ECG_V5R, ECG_V6R)),
    Left_Posterior(
            41,
            ELeadGroup.LeadGroup_12,
            ElectrodeMapping.createLimbMapping().map(EElectrode.C1, EElectrodePosition.C7)
                    .map(EElectrode.C2, EElectrodePosition.C8).map(EElectrode.C3, EElectrodePosition.C9)
                    .map(EElectrode.C4, EElectrodePosition.C4).map(EElectrode.C5, EElectrodePosition.C5)
                    .map(EElectrode.C6, EElectrodePosition.C6),
            createStandardLeadList(ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9),
            createCabreraLeadList(ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9)),
    /**
     * Uses neither the limb mapping nor the helper lists: the limb electrodes R, L, F go to NST,
     * NAX, NAP. The merged list is only D, A, J, so fromSignals picks this constant only for
     * exactly those three signals.
     */
    Nehb_Extremities(
            42,
            ELeadGroup.LeadGroup_03,
            new ElectrodeMapping()
                .map(EElectrode.R, EElectrodePosition.NST)
                .map(EElectrode.L, EElectrodePosition.NAX)
                .map(EElectrode.F, EElectrodePosition.NAP)
                .map(EElectrode.N, EElectrodePosition.N),
            Arrays.<EECGSignal>asList(ECG_D, ECG_A, ECG_J),
            Arrays.<EECGSignal>asList(ECG_D, ECG_A, ECG_J)),
    Standard12_Right_PrecordialsFull(
            43, ELeadGroup.LeadGroup_16,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.C6R)
                .map(EElectrode.A2, EElectrodePosition.C5R)
                .map(EElectrode.A3, EElectrodePosition.C4R)
                .map(EElectrode.A4, EElectrodePosition.C3R),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R, ECG_V6R),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R,
                    ECG_V6R)),
    Standard17(
            44,
            ELeadGroup.LeadGroup_17,
            ElectrodeMapping.createStandardMapping()
                .map(EElectrode.A1, EElectrodePosition.C7)
                .map(EElectrode.A2, EElectrodePosition.C8)
                .map(EElectrode.A3, EElectrodePosition.C9)
                .map(EElectrode.A4, EElectrodePosition.C3R),
            createStandardLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6,
                    ECG_V7, ECG_V8, ECG_V9, ECG_V3R, ECG_V4R),
            createCabreraLeadList(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6,
                    ECG_V7, ECG_V8, ECG_V9, ECG_V3R, ECG_V4R)),
    /**
     * Chest electrodes occupy right-sided and posterior positions. The lead lists start with V4R
     * and V3R, so list order does not follow electrode order; for example C2 sits at C3R and C3 at
     * C4R.
     */
    Balanced(
            45,
            ELeadGroup.LeadGroup_12,
            ElectrodeMapping.createLimbMapping()
                .map(EElectrode.C1, EElectrodePosition.C1)
                .map(EElectrode.C2, EElectrodePosition.C3R)
                .map(EElectrode.C3, EElectrodePosition.C4R)
                .map(EElectrode.C4, EElectrodePosition.C7)
                .map(EElectrode.C5, EElectrodePosition.C8)
                .map(EElectrode.C6, EElectrodePosition.C9),
            createStandardLeadList(ECG_V4R, ECG_V3R, ECG_V1, ECG_V7, ECG_V8, ECG_V9),
            createCabreraLeadList(ECG_V4R, ECG_V3R, ECG_V1, ECG_V7, ECG_V8, ECG_V9)),
    /**
     * Id 100 with a single ECG_DEFI signal and an empty mapping. getElectrodePositions() is empty,
     * and every getElectrode or getElectrodePosition call throws NoSuchElementException.
     */
    BasicDefi(
            100,
            ELeadGroup.LeadGroup_01,
            new ElectrodeMapping(),
            Arrays.<EECGSignal>asList(ECG_DEFI),
            Arrays.<EECGSignal>asList(ECG_DEFI));

    /**
     * External identifier that fromId looks up. The shown values are all distinct, so fromId's
     * first match is also the only one.
     */
    private final int id;
    private final ELeadGroup leadGroup;
    /**
     * Private to this constant; map is called only inside the constant initializers, so the
     * mapping does not change after construction.
     */
    private final ElectrodeMapping electrodeMapping;
    /**
     * Both lead lists keep the order given to the constructor, and getSignals(ELeadOrder) hands
     * out these read-only views directly.
     */
    private final List<ISignal> standardLeads;
    private final List<ISignal> cabreraLeads;
    private final List<ISignal> allLeads; // standardLeads + cabreraLeads, standardLeads first

    /**
     * The wildcard parameters accept the List<EECGSignal> built by Arrays.asList as well as the
     * List<ISignal> from the helpers. The wrappers are read-only views over the lists passed in,
     * and each of those lists is created inline in a constant initializer.
     */
    ELeadConfiguration(
            int id,
            ELeadGroup leadGroup,
            ElectrodeMapping electrodeMapping,
            List<? extends ISignal> standardLeads,
            List<? extends ISignal> cabreraLeads) {
        this.id = id;
        this.leadGroup = leadGroup;
        this.electrodeMapping = electrodeMapping;
        this.standardLeads = Collections.<ISignal>unmodifiableList(standardLeads);
        this.cabreraLeads = Collections.<ISignal>unmodifiableList(cabreraLeads);
        // Must run after the two fields above are assigned, because it reads them.
        allLeads = Collections.<ISignal>unmodifiableList(createMergedLeads(this.standardLeads, this.cabreraLeads));
    }

    /**
     * Merges both signal lists: signals1 first, then everything from signals2 that is not in
     * signals1 yet
     */
    private List<ISignal> createMergedLeads(List<ISignal> signals1, List<ISignal> signals2) {
        // Copies signals1 so the merged result is a new list. Duplicates already in signals1 are
        // kept, and repeated entries in signals2 are added at most once. Example for Standard3:
        // the six standard signals plus the Cabrera list aVL, I, NaVR, II, aVF, III add only NaVR,
        // giving seven.
        List<ISignal> temporary = new ArrayList<ISignal>(signals1);
        for (ISignal signal : signals2) {
            if (!temporary.contains(signal)) {
                temporary.add(signal);
            }
        }
        return temporary;
    }

    public int getId() {
        return id;
    }

    public ELeadGroup getLeadGroup() {
        return leadGroup;
    }

    /**
     * Scans the constants in declaration order and returns the first whose id equals the argument.
     * Ids such as 2 or -1 yield UNDEFINED, and so does 0, UNDEFINED's own id, so the result alone
     * does not tell an unknown id from id 0.
     */
    @Nonnull
    public static ELeadConfiguration fromId(int id) {
        for (ELeadConfiguration leadConfiguration : ELeadConfiguration.values()) {
            if (leadConfiguration.getId() == id) {
                return leadConfiguration;
            }
        }
        return UNDEFINED;
    }

    /**
     * Returns a new mutable list in declaration order; for example LeadGroup_09 gives Nehb_Chest,
     * XYZ_Frank_Bipolar, XYZ_Frank_Orthogonal. A group no constant uses, or null, yields an empty
     * list.
     */
    @Nonnull
    public static List<ELeadConfiguration> fromLeadGroup(ELeadGroup leadGroup) {
        List<ELeadConfiguration> leadConfigurations = new ArrayList<ELeadConfiguration>();
        for (ELeadConfiguration leadConfiguration : values()) {
            if (leadConfiguration.getLeadGroup() == leadGroup) {
                leadConfigurations.add(leadConfiguration);
            }
        }
        return leadConfigurations;
    }

    /**
     * Matches against each merged list, ignoring order: a configuration qualifies when the sizes
     * are equal and it contains every given signal, and the first match in declaration order wins.
     * For Standard12 the caller must therefore supply all 13 signals including ECG_NaVR; the 12
     * standard-order signals alone match no constant.
     */
    @Nonnull
    public static ELeadConfiguration fromSignals(@Nonnull Collection<? extends ISignal> signals) {
        for (ELeadConfiguration leadConfiguration : ELeadConfiguration.values()) {
            List<ISignal> thisSignals = leadConfiguration.getSignals();
            if (thisSignals.size() == signals.size() && thisSignals.containsAll(signals)) {
                return leadConfiguration;
            }
        }
        // return UNDEFINED if no signals were found.
        return UNDEFINED;
    }

    /**
     * Returns the positions in the order they were mapped, as a read-only view; an electrode
     * mapped twice contributes both of its positions.
     */
    @Nonnull
    public List<EElectrodePosition> getElectrodePositions() {
        return electrodeMapping.getPositions();
    }

    /**
     * Throws NoSuchElementException instead of returning null when this configuration does not map
     * the position; the first pair naming the position decides the result.
     */
    @Nonnull
    public EElectrode getElectrode(@Nonnull EElectrodePosition position) {
        return electrodeMapping.getElectrode(position);
    }

    @Nonnull
    public EElectrodePosition getElectrodePosition(@Nonnull EElectrode electrode) {
        return electrodeMapping.getPosition(electrode);
    }

    /**
     * Returns the shared, unmodifiable merged list: the standard-order signals followed by any
     * Cabrera-only signals.
     */
    @Nonnull
    public List<ISignal> getSignals() {
        return allLeads;
    }

    /**
     * Returns the stored list for the requested order. Null yields an empty list rather than an
     * exception, and an ELeadOrder constant other than STANDARD or CABRERA throws
     * IllegalArgumentException.
     */
    @Nonnull
    public List<ISignal> getSignals(ELeadOrder leadOrder) {
        if (leadOrder == null) {
            return Collections.emptyList();
        }

        switch (leadOrder) {
            case STANDARD:
                return standardLeads;
            case CABRERA:
                return cabreraLeads;
            default:
                throw new IllegalArgumentException("Unsupported lead order: " + leadOrder);
        }
    }

    /**
     * Only the five constants that carry X, Y, Z signals return a triple, the same three that
     * appear in their lead lists; every other configuration gets an empty list. Each call builds a
     * new fixed-size list.
     */
    @Nonnull
    public List<ISignal> getCorrespondingXyzSignals() {
        switch (this) {
            case XYZ_Frank_Bipolar:
            case Standard12_XYZ_Frank_Bipolar:
                return Arrays.<ISignal>asList(ECG_X_BIPOLAR, ECG_Y_BIPOLAR, ECG_Z_BIPOLAR);
            case XYZ_Frank_Orthogonal:
            case Standard12_XYZ_Frank_Orthogonal:
                return Arrays.<ISignal>asList(ECG_X_FRANK, ECG_Y_FRANK, ECG_Z_FRANK);
            case Standard12_XYZ_Derived:
                return Arrays.<ISignal>asList(ECG_X_STD_ECG, ECG_Y_STD_ECG, ECG_Z_STD_ECG);
            default:
                return Collections.<ISignal>emptyList();
        }
    }

    /**
     * The six limb leads always come first, then the extra leads in the order passed. A new
     * ArrayList per call keeps each constant's list separate.
     */
    @Nonnull
    private static List<ISignal> createStandardLeadList(ISignal... additionalLeads) {
        List<ISignal> standardLeadList = new ArrayList<ISignal>();
        Collections.addAll(standardLeadList, ECG_I, ECG_II, ECG_III, ECG_aVR, ECG_aVL, ECG_aVF);
        standardLeadList.addAll(Arrays.asList(additionalLeads));
        return standardLeadList;
    }

    /**
     * The same limb signals in a different order, with ECG_NaVR where the standard list has
     * ECG_aVR. That substitution is why the merged list of every helper-built configuration gains
     * exactly one extra signal.
     */
    @Nonnull
    private static List<ISignal> createCabreraLeadList(ISignal... additionalLeads) {
        List<ISignal> cabreraLeadList = new ArrayList<ISignal>();
        Collections.addAll(cabreraLeadList, ECG_aVL, ECG_I, ECG_NaVR, ECG_II, ECG_aVF, ECG_III);
        cabreraLeadList.addAll(Arrays.asList(additionalLeads));
        return cabreraLeadList;
    }

    /**
     * Keeps electrodes and positions in two parallel lists, where index i in each forms one pair.
     * Nothing removes or replaces a pair, and both lookups use indexOf, so the earliest pair for
     * an electrode or position wins.
     */
    private static final class ElectrodeMapping {
        private final List<EElectrode> electrodes = new ArrayList<EElectrode>();
        private final List<EElectrodePosition> positions = new ArrayList<EElectrodePosition>();

        @Nonnull
        ElectrodeMapping map(@Nonnull EElectrode electrode, @Nonnull EElectrodePosition position) {
            electrodes.add(electrode);
            positions.add(position);
            return this;
        }

        @Nonnull
        List<EElectrodePosition> getPositions() {
            return Collections.unmodifiableList(positions);
        }

        @Nonnull
        EElectrode getElectrode(@Nonnull EElectrodePosition position) {
            // indexOf compares with equals and returns -1 when the position is absent, which
            // becomes a NoSuchElementException.
            int index = positions.indexOf(position);
            if (index == -1) {
                throw new NoSuchElementException(String.format("Electrode mapping does not contain position %s",
                        position));
            } else {
                return electrodes.get(index);
            }
        }

        @Nonnull
        EElectrodePosition getPosition(@Nonnull EElectrode electrode) {
            // Same lookup from the other side: the electrode's first index selects the position at
            // that index in the parallel list.
            int index = electrodes.indexOf(electrode);
            if (index == -1) {
                throw new NoSuchElementException(String.format("Electrode mapping does not contain electrode %s",
                        electrode));
            } else {
                return positions.get(index);
            }
        }

        /**
         * Four limb pairs, L, R, F, N, in that order. Each call returns a fresh mapping, so no two
         * constants share one.
         */
        @Nonnull
        static ElectrodeMapping createLimbMapping() {
            return new ElectrodeMapping().map(EElectrode.L, EElectrodePosition.L)
                .map(EElectrode.R, EElectrodePosition.R)
                .map(EElectrode.F, EElectrodePosition.F)
                .map(EElectrode.N, EElectrodePosition.N);
        }

        /**
         * Ten pairs: the limb pairs first, then C1..C6 on their like-named positions.
         */
        @Nonnull
        static ElectrodeMapping createStandardMapping() {
            return createLimbMapping()
                .map(EElectrode.C1, EElectrodePosition.C1)
                .map(EElectrode.C2, EElectrodePosition.C2)
                .map(EElectrode.C3, EElectrodePosition.C3)
                .map(EElectrode.C4, EElectrodePosition.C4)
                .map(EElectrode.C5, EElectrodePosition.C5)
                .map(EElectrode.C6, EElectrodePosition.C6);
        }

        @Nonnull
        static ElectrodeMapping createXYZMapping() {
            // Ten pairs with no repeats: the four limb pairs, then the six chest electrodes on
            // FRANK positions.
            return addXYZMapping(createLimbMapping());
        }

        /**
         * Mutates and returns the given mapping by appending C1..C6 on FRANK positions. Applied to
         * createStandardMapping, each chest electrode appears twice. getElectrodePosition(C1) then
         * returns C1 from the first pair, getElectrode(FRANK_I) still returns C1, and
         * getElectrodePositions lists all sixteen positions.
         */
        @Nonnull
        static ElectrodeMapping addXYZMapping(ElectrodeMapping mapping) {
            return mapping.map(EElectrode.C1, EElectrodePosition.FRANK_I).map(EElectrode.C2, EElectrodePosition.FRANK_E)
                    .map(EElectrode.C3, EElectrodePosition.FRANK_C).map(EElectrode.C4, EElectrodePosition.FRANK_A)
                    .map(EElectrode.C5, EElectrodePosition.FRANK_M).map(EElectrode.C6, EElectrodePosition.FRANK_H);
        }
    }
}
