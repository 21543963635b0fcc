/*
 * Holds a fixed catalogue that maps each ECG lead configuration to its ordered signal list and to
 * a set of grid layouts, and looks layouts up by column or row count. Static setup runs once: it
 * fills LAYOUT_SETS with one LayoutSet per signal count (1, 9, 12, 15 and 16). Each set holds
 * several configurations and the layouts they share. The public lookups pick the set that knows
 * the configuration, take its first layout that matches the wanted count, and pair it with the
 * signals, remapped when Cabrera order is asked for.
 */
package ch.schiller.ecg;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Definition of lead sets mapped to column and row count.
 */
public final class LeadSetLayouts {

	/**
	 * Each entry groups configurations that share a signal count, so one layout table serves all
	 * of them; lookups scan this list after the static block has filled it.
	 */
	private static final List<LayoutSet> LAYOUT_SETS = new ArrayList<>();

	static {

		// These calls must stay after the LAYOUT_SETS declaration, because static initialisers run
		// in textual order and each register method adds to that list.
		register1LeadLayouts();
		register9LeadLayouts();
		register12LeadLayouts();
		register15LeadLayouts();
		register16LeadLayouts();

	}

	private LeadSetLayouts() {
		// private Constructor - this class can not be instanced
	}

	/**
	 * Single-signal set: BasicDefi gets only a 1x1 layout, so any lookup other than 1 column or 1
	 * row fails for it.
	 */
	private static void register1LeadLayouts () {
		LayoutSet ls1 = new LayoutSet();
		LAYOUT_SETS.add(ls1);

		// Sets and layouts for BasicDefi
		ls1.register(ELeadConfiguration.BasicDefi, EECGSignal.ECG_DEFI);
		ls1.registerLayout(layout(1,1), new int[][]{
			row(1)
		});
	}

	/**
	 * Nehb_Extremities registers null for its first six positions, so only positions 7 to 9 carry
	 * a signal. Layout order matters: a 1-column lookup finds 1x9 before 1x1, so the trailing 1x1
	 * can only be reached by asking for 1 row.
	 */
	private static void register9LeadLayouts() {
		LayoutSet ls9 = new LayoutSet();
		LAYOUT_SETS.add(ls9);

		// Sets and layouts for Nehb_Chest
		ls9.register(ELeadConfiguration.Nehb_Chest, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_D, EECGSignal.ECG_A, EECGSignal.ECG_J
		);

		// Sets and layouts for XYZ_Frank_Bipolar
		ls9.register(ELeadConfiguration.XYZ_Frank_Bipolar, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_X_BIPOLAR,
			EECGSignal.ECG_Y_BIPOLAR, EECGSignal.ECG_Z_BIPOLAR
		);

		// Sets and layouts for XYZ_Frank_Orthogonal
		ls9.register(ELeadConfiguration.XYZ_Frank_Orthogonal, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_X_FRANK,
			EECGSignal.ECG_Y_FRANK, EECGSignal.ECG_Z_FRANK
		);

		// Sets and layouts for Nehb_Extremities
		ls9.register(ELeadConfiguration.Nehb_Extremities, 
			null, null, null, null, null, null, EECGSignal.ECG_D, EECGSignal.ECG_A, EECGSignal.ECG_J
		);

		// layout 1x9
		ls9.registerLayout(layout(1,9), row(1), row(2),row(3),row(4),row(5),row(6),row(7),row(8),row(9) );
		// layout 2x6
		ls9.registerLayout(layout(2,6), row(1,7), row(2,8), row(3,9), row(4), row(5), row(6) );
		// layout 3x3
		ls9.registerLayout(layout(3,3), row(1,4,7), row(2,5,8), row(3,6,9) );
		// layout 6x2
		ls9.registerLayout(layout(6,2), row(1,2,3,4,5,6), row(7,8,9) );
		// layout 1x1
		ls9.registerLayout(layout(1,1), new int[][]{
			row(1)
		});
	}

	/**
	 * In each table the number of int arrays equals the layout's row count and each array holds at
	 * most its column count of positions, for example 4x3 gives three arrays of four positions
	 * from 1 to 12.
	 */
	private static void register12LeadLayouts () {
		LayoutSet ls12 = new LayoutSet();
		LAYOUT_SETS.add(ls12);

		// Sets and layouts for Standard12
		ls12.register(ELeadConfiguration.Standard12, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6
		);

		// Sets and layouts for Standard12_with_C4r
		ls12.register(ELeadConfiguration.Standard12_with_C4r, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4R, EECGSignal.ECG_V5, EECGSignal.ECG_V6
		);

		// Sets and layouts for Pediatric
		ls12.register(ELeadConfiguration.Pediatric, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V7, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3R, EECGSignal.ECG_V4R, EECGSignal.ECG_V5, EECGSignal.ECG_V6
		);

		// Sets and layouts for Right_Precordials
		ls12.register(ELeadConfiguration.Right_Precordials, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V6R, EECGSignal.ECG_V5R,
			EECGSignal.ECG_V4R, EECGSignal.ECG_V3R, EECGSignal.ECG_V1, EECGSignal.ECG_V2
		);

		// Sets and layouts for Left_Posterior
		ls12.register(ELeadConfiguration.Left_Posterior, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V4, EECGSignal.ECG_V5,
			EECGSignal.ECG_V6, EECGSignal.ECG_V7, EECGSignal.ECG_V8, EECGSignal.ECG_V9
		);

		// Sets and layouts for Standard12_XYZ_Derived
		ls12.register(ELeadConfiguration.Standard12_XYZ_Derived, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6
		);

		// Sets and layouts for Balanced
		ls12.register(ELeadConfiguration.Balanced, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V4R, EECGSignal.ECG_V3R,
			EECGSignal.ECG_V1, EECGSignal.ECG_V7, EECGSignal.ECG_V8, EECGSignal.ECG_V9
		);

		// layout 1x12
		ls12.registerLayout(layout(1,12), row(1), row(2),row(3),row(4),row(5),row(6),row(7),row(8),row(9),row(10),row(11),row(12) );
		// layout 2x6
		ls12.registerLayout(layout(2,6), row(1,7), row(2,8), row(3,9),row(4,10),row(5,11),row(6,12) );
		// layout 4x3
		ls12.registerLayout(layout(4,3), row(1,4,7,10), row(2,5,8,11), row(3,6,9,12) );
		// layout 6x2
		ls12.registerLayout(layout(6,2), row(1,2,3,4,5,6), row(7,8,9,10,11,12) );
		// layout 1x1
		ls12.registerLayout(layout(1,1), new int[][]{
			row(1)
		});
	}

	/**
	 * Rows here may be uneven: in 2x8 the last array holds only position 15, and in 8x2 the second
	 * array holds seven positions, because 15 does not split evenly.
	 */
	private static void register15LeadLayouts () {
		LayoutSet ls15 = new LayoutSet();
		LAYOUT_SETS.add(ls15);

		// Sets and layouts for Standard12_Pediatric
		ls15.register(ELeadConfiguration.Standard12_Pediatric, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V4R, EECGSignal.ECG_V3R, EECGSignal.ECG_V7
		);

		// Sets and layouts for Standard12_Right_Precordials
		ls15.register(ELeadConfiguration.Standard12_Right_Precordials, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V3R, EECGSignal.ECG_V4R, EECGSignal.ECG_V5R
		);

		// Sets and layouts for Standard12_Left_Posterior
		ls15.register(ELeadConfiguration.Standard12_Left_Posterior, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V7, EECGSignal.ECG_V8, EECGSignal.ECG_V9
		);

		// Sets and layouts for Standard_Nehb
		ls15.register(ELeadConfiguration.Standard_Nehb, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_D, EECGSignal.ECG_A, EECGSignal.ECG_J
		);

		// Sets and layouts for Standard12_XYZ_Frank_Bipolar
		ls15.register(ELeadConfiguration.Standard12_XYZ_Frank_Bipolar, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_X_BIPOLAR, EECGSignal.ECG_Y_BIPOLAR, EECGSignal.ECG_Z_BIPOLAR
		);

		// Sets and layouts for Standard12_XYZ_Frank_Orthogonal
		ls15.register(ELeadConfiguration.Standard12_XYZ_Frank_Orthogonal, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_X_FRANK, EECGSignal.ECG_Y_FRANK, EECGSignal.ECG_Z_FRANK
		);

		// layout 1x15
		ls15.registerLayout(layout(1,15), row(1), row(2),row(3),row(4),row(5),row(6),row(7),row(8),row(9),row(10),row(11),row(12),row(13),row(14),row(15) );
		// layout 2x8
		ls15.registerLayout(layout(2,8), row(1,7), row(2,8), row(3,9),row(4,10),row(5,11),row(6,12), row(13,14),row(15) );
		// layout 5x3
		ls15.registerLayout(layout(5,3), row(1,4,7,10,13), row(2,5,8,11,14), row(3,6,9,12,15) );
		// layout 8x2
		ls15.registerLayout(layout(8,2), row(1,2,3,4,5,6,13,14), row(7,8,9,10,11,12,15) );
		// layout 1x1
		ls15.registerLayout(layout(1,1), new int[][]{
			row(1)
		});
	}

	/**
	 * Positions 13 to 16 hold the extra leads of each configuration; 4x4 puts them together in the
	 * fourth array.
	 */
	private static void register16LeadLayouts () {
		LayoutSet ls16 = new LayoutSet();
		LAYOUT_SETS.add(ls16);

		// Sets and layouts for Standard12_Balanced
		ls16.register(ELeadConfiguration.Standard12_Balanced, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V4R, EECGSignal.ECG_V3R, EECGSignal.ECG_V8, EECGSignal.ECG_V9
		);

		// Sets and layouts for Standard12_Right_PrecordialsFull
		ls16.register(ELeadConfiguration.Standard12_Right_PrecordialsFull, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V3R, EECGSignal.ECG_V4R, EECGSignal.ECG_V5R, EECGSignal.ECG_V6R
		);

		// Sets and layouts for Standard12_Nehb_EX4
		ls16.register(ELeadConfiguration.Standard12_Nehb_EX4, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_D, EECGSignal.ECG_A, EECGSignal.ECG_J, EECGSignal.ECG_EXTERN
		);

		// Sets and layouts for Standard12_Pediatric_EX4
		ls16.register(ELeadConfiguration.Standard12_Pediatric_EX4, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V4R, EECGSignal.ECG_V3R, EECGSignal.ECG_V7, EECGSignal.ECG_EXTERN
		);

		// Sets and layouts for Standard12_Right_Precordials_EX4
		ls16.register(ELeadConfiguration.Standard12_Right_Precordials_EX4, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V3R, EECGSignal.ECG_V4R, EECGSignal.ECG_V5R, EECGSignal.ECG_EXTERN
		);

		// Sets and layouts for Standard12_Left_Posterior_EX4
		ls16.register(ELeadConfiguration.Standard12_Left_Posterior_EX4, 
			EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR, EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2,
			EECGSignal.ECG_V3, EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6, EECGSignal.ECG_V7, EECGSignal.ECG_V8, EECGSignal.ECG_V9, EECGSignal.ECG_EXTERN
		);

		// layout 1x16
		ls16.registerLayout(layout(1,16), row(1), row(2),row(3),row(4),row(5),row(6),row(7),row(8),row(9),row(10),row(11),row(12),row(13),row(14),row(15),row(16) );
		// layout 2x8
		ls16.registerLayout(layout(2,8), row(1,7), row(2,8), row(3,9),row(4,10),row(5,11),row(6,12), row(13,15),row(14,16) );
		// layout 4x4
		ls16.registerLayout(layout(4,4), row(1,4,7,10), row(2,5,8,11), row(3,6,9,12),row(13,14,15,16) );
		// layout 8x2
		ls16.registerLayout(layout(8,2), row(1,2,3,4,5,6,13,14), row(7,8,9,10,11,12,15,16) );
		// layout 1x1
		ls16.registerLayout(layout(1,1), new int[][]{
			row(1)
		});
	}

	/**
	 * Shorthand so the registration tables read as layout(columns, rows).
	 */
	private static Layout layout(int columns, int rows) {
		return new Layout(columns, rows);
	}

	/**
	 * Returns the varargs array itself, so each call yields a new array of the given positions.
	 */
	private static int[] row(int ... indices) {
		return indices;
	}

	/**
	 * Example: Standard12 with 2 columns matches the 2x6 layout of the 12-signal set. A 16-signal
	 * configuration asked for 3 columns has no match and throws NoSuchElementException.
	 */
	public static LeadSetLayout layoutByColumnCount(ELeadConfiguration leadConfig, ELeadOrder leadOrder, int columns) {
		return getLeadSetLayout(leadConfig, leadOrder, layout -> layout.columns == columns)
				.orElseThrow(() -> new NoSuchElementException(String.format("No layout defined for %s (%d columns)", leadConfig, columns)));
	}

	/**
	 * Example: any 9-signal configuration with 1 row gets the 1x1 layout, since it is the only one
	 * in that set with a single row.
	 */
	public static LeadSetLayout layoutByRowCount(ELeadConfiguration leadConfig, ELeadOrder leadOrder, int rows) {
		return getLeadSetLayout(leadConfig, leadOrder, layout -> layout.rows == rows)
				.orElseThrow(() -> new NoSuchElementException(String.format("No layout defined for %s (%d rows)", leadConfig, rows)));
	}

	/**
	 * Only sets that know leadConfig are asked; a set whose layouts all fail the filter returns
	 * null, which is dropped. In the shown tables each configuration is registered in exactly one
	 * set, so findAny sees at most one result.
	 */
	private static Optional<LeadSetLayout> getLeadSetLayout(ELeadConfiguration leadConfig, ELeadOrder leadOrder,
			Predicate<Layout> filter) {
		return LAYOUT_SETS.stream().filter(ls -> ls.supports(leadConfig))
				.map(ls -> ls.getLeadSetLayout(leadConfig, leadOrder, filter))
				.filter(Objects::nonNull)
				.findAny();
	}

	/**
	 * One group of configurations that share a signal count, together with the layouts that apply
	 * to all of them.
	 */
	private static final class LayoutSet {

		/**
		 * Shared by every set; maps a standard limb lead to the lead that takes its position in
		 * Cabrera order. Signals not listed as keys, such as the chest leads, keep their place.
		 */
		private static final Map<ISignal, ISignal> STD2CABRERA = new HashMap<>();

		static {
			STD2CABRERA.put(EECGSignal.ECG_I  , EECGSignal.ECG_aVL);
			STD2CABRERA.put(EECGSignal.ECG_II , EECGSignal.ECG_I  );
			STD2CABRERA.put(EECGSignal.ECG_III, EECGSignal.ECG_NaVR);

			STD2CABRERA.put(EECGSignal.ECG_aVR, EECGSignal.ECG_II);
			STD2CABRERA.put(EECGSignal.ECG_aVL, EECGSignal.ECG_aVF);
			STD2CABRERA.put(EECGSignal.ECG_aVF, EECGSignal.ECG_III);
		}

		/**
		 * One unmodifiable signal list per configuration; a list position counted from one matches
		 * the numbers used in the layout tables.
		 */
		private final Map<ELeadConfiguration, List<ISignal>> signalMap = new EnumMap<>(ELeadConfiguration.class);
		/**
		 * Kept in registration order, which sets which layout wins when several match a filter.
		 */
		private final List<Pair<Layout, int[][]>> layouts = new ArrayList<>();

		/**
		 * Registering the same configuration again replaces its earlier signal list; null entries
		 * are kept.
		 */
		void register(ELeadConfiguration leadSet, ISignal... signals) {
			signalMap.put(leadSet, Collections.unmodifiableList(Arrays.asList(signals)));
		}

		/**
		 * The rows arrays are stored as given and handed unchanged to every LeadSetLayout built
		 * from this entry.
		 */
		void registerLayout(Layout layout, int[] ... rows) {
			layouts.add(Pair.of(layout, rows));
		}

		boolean supports(ELeadConfiguration leadConfig) {
			return signalMap.containsKey(leadConfig);
		}

		/**
		 * Returns the first stored layout that passes the filter, paired with the signals of
		 * leadConfig in the requested order. The callers above only reach this for configurations
		 * that supports accepted.
		 */
		LeadSetLayout getLeadSetLayout(ELeadConfiguration leadConfig, ELeadOrder leadOrder, Predicate<Layout> filter) {
			for (var entry : layouts) {
				if (filter.test(entry.getKey())) {
					return new LeadSetLayout(
						entry.getKey().getColumns(),
						entry.getKey().getRows(),
						entry.getValue(),
						getSignals(leadConfig, leadOrder));
				}
			}
			// Tells the caller this set has no layout for the request, so the caller moves on to
			// other sets or reports absence.
			return null;
		}

		/**
		 * signalMap.get returns null for an unknown configuration, so this relies on the caller
		 * having checked supports first.
		 */
		private List<ISignal> getSignals(ELeadConfiguration leadConfig, ELeadOrder order) {
			List<ISignal> signals = signalMap.get(leadConfig);
			switch (order) {
				case CABRERA:
					// Example for Standard12: positions 1 to 6 become aVL, I, NaVR, II, aVF, III,
					// and V1 to V6 stay as they are. A null entry is not a key in the map, so it
					// passes through unchanged.
					return signals.stream()
							.map(signal -> STD2CABRERA.containsKey(signal) ? STD2CABRERA.get(signal) : signal)
							.collect(Collectors.toList());
				default:
					// Every other order returns the stored unmodifiable list itself rather than a
					// new list.
					return signals;
			}
		}

	}

	/**
	 * Column and row count of one grid; the lookups compare these values directly in their
	 * filters.
	 */
	private static final class Layout {

		private final int columns;
		private final int rows;

		Layout(int columns, int rows) {
			this.columns = columns;
			this.rows = rows;
		}

		int getColumns() {
			return columns;
		}

		int getRows() {
			return rows;
		}

	}
}
