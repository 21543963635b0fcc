package ch.schiller.ecg.data.sample.meta;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Factory to create the used signal bandwidth for a sampled data record.
 *
 */
public final class SignalBandwidthFactory {

    /**
     * Internal cache for the bandwidth instances. Instances for the
     * bandwidth, once created, are cached. Declared before the constants
     * below because their initialization already uses the cache.
     */
    private static final int MAX_CACHE_SIZE = 50;
    /**
     * Must be initialized before the public constants below, because each of them calls create
     * during class initialization.
     */
    private static final List<ISignalBandwidth> BANDWIDTH_CACHE = new ArrayList<>(MAX_CACHE_SIZE);

    /**
     * The values -1, -1, -1 are a sentinel; a later create with the same numbers returns this
     * instance with its UNDEFINED name.
     */
    public static final ISignalBandwidth UNDEFINED = create(-1, -1, -1, "SignalBandwidthFactory.UNDEFINED.Text"); //NOI18N

    /**
     * <code>RAW_DATA_32BIT</code> is a 'virtual' filter used to signal that
     * the data following:
     * <ul>
     * <li>has an <b>32bit</b> value range</li>
     * <li>requires <b>no filter</b> to be restored to the original ADC input
     * levels (back to <b>24bit</b> values)</li>
     * </ul>
     *
     */
    public static final ISignalBandwidth RAW_DATA_32BIT = create(32, -1, -1, "SignalBandwidthFactory.RAW_DATA_32BIT.Text"); //NOI18N

    /**
     * <code>RAW_DATA_24BIT_DC_500HZ</code> is a 'virtual' filter used to
     * signal that the data following:
     * <ul>
     * <li>has an <b>24bit</b> value range</li>
     * <li>requires <b>no filter</b> to be restored to the original ADC input
     * levels</li>
     * </ul>
     * Nearly equal to {@link #RAW_DATA_24BIT_005_400HZ}
     */
    public static final ISignalBandwidth RAW_DATA_24BIT_DC_500HZ = create(24, 50, 500000, "SignalBandwidthFactory.RAW_DATA_24BIT_DC_500HZ.Text"); //NOI18N
    /**
     * <code>RAW_DATA_24BIT_DC_400HZ</code> is a 'virtual' filter used to
     * signal that the data following:
     * <ul>
     * <li>has an <b>24bit</b> value range</li>
     * <li>requires <b>no filter</b> to be restored to the original ADC input
     * levels</li>
     * </ul>
     * Nearly equal to {@link #RAW_DATA_24BIT_005_400HZ}
     */
    public static final ISignalBandwidth RAW_DATA_24BIT_DC_400HZ = create(24, 50, 400000, "SignalBandwidthFactory.RAW_DATA_24BIT_DC_400HZ.Text");   //NOI18N

    /**
     * <code>RAW_DATA_24BIT_005_400HZ</code> is a 'virtual' filter used to
     * signal that the data following:
     * <ul>
     * <li>has an <b>24bit</b> value range</li>
     * <li>requires <b>no filter</b> to be restored to the original ADC input
     * levels</li>
     * </ul>
     */
    public static final ISignalBandwidth RAW_DATA_24BIT_005_400HZ = create(24, 50, 400000, "SignalBandwidthFactory.RAW_DATA_24BIT_005_400HZ.Text");   //NOI18N

    /**
     * <code>RAW_DATA_16BIT</code> is a 'virtual' filter used to signal that
     * the data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>requires <b>no filter</b> to be restored to the original ADC input
     * levels</li>
     * </ul>
     */
    public static final ISignalBandwidth RAW_DATA_16BIT = create(16, -1, -1, "SignalBandwidthFactory.RAW_DATA_16BIT.Text"); //NOI18N

    /**
     * <code>RAW_DATA_16BIT_005_400HZ</code> is a 'virtual' filter used to
     * signal that the data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>requires <b>no linear filter</b> to be used to restore the original
     * ADC input levels</li>
     * <li>requires <b>only the QU 005Hz/400Hz filter (High-res)</b> to be used
     * in order to obtain <b>VECTOR</b> high resolution loop morphology
     * </li>
     * </ul>
     */
    public static final ISignalBandwidth RAW_DATA_16BIT_005_400HZ = create(16, 50, 400000, "SignalBandwidthFactory.RAW_DATA_16BIT_005_400HZ.Text");   //NOI18N
    /**
     * <code>RAW_DATA_16BIT_005_200HZ</code> is a 'virtual' filter used to
     * signal that the data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>requires <b>no linear filter</b> to be used to restore the original
     * ADC input levels</li>
     * <li>requires <b>only the QU 005Hz/200Hz filter (High-res)</b> to be used
     * in order to obtain <b>VECTOR</b> high resolution loop morphology
     * </li>
     * </ul>
     */
    public static final ISignalBandwidth RAW_DATA_16BIT_005_200HZ = create(16, 50, 200000, "SignalBandwidthFactory.RAW_DATA_16BIT_005_200HZ.Text");   //NOI18N
    /**
     * <code>HIGHRESOLUTION</code> is a 'virtual' filter used to signal that
     * the data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>from a high quality ECG Sample a <b>300Hz low pass</b> filter was
     * applied to obtain <b>VECTOR</b> high resolution loop morphology
     * </li>
     * </ul>
     */
    public static final ISignalBandwidth HIGHRESOLUTION = create(16, 50, 300000, "SignalBandwidthFactory.HIGHRESOLUTION.Text");   //NOI18N

    /**
     * <code>DIAGNOSTIC</code> is a 'virtual' filter used to signal that the
     * data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>from a high quality ECG Sample a <b>150Hz low pass</b> filter was
     * applied to obtain <b>VECTOR</b> high resolution loop morphology
     * </li>
     * </ul>
     */
    public static final ISignalBandwidth DIAGNOSTIC = create(16, 50, 150000, "SignalBandwidthFactory.DIAGNOSTIC.Text");   //NOI18N

    /**
     * <code>MONITORING</code> is a 'virtual' filter used to signal that the
     * data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>from a high quality ECG Sample a <b>40Hz low pass</b> filter was
     * applied to obtain <b>VECTOR</b> high resolution loop morphology
     * </li>
     * </ul>
     */
    public static final ISignalBandwidth MONITORING = create(16, 670, 40000, "SignalBandwidthFactory.MONITORING.Text");   //NOI18N

    /**
     * <code>USERDEF_005_40HZ</code> is a 'virtual' filter used to signal that
     * the data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>the data are filtered between <b>0.05Hz to 40Hz</b></li>
     * </ul>
     */
    public static final ISignalBandwidth USERDEF_005_40HZ = create(16, 50, 40000, "SignalBandwidthFactory.USERDEF_005_40HZ.Text");   //NOI18N

    /**
     * <code>ARTEFACT</code> is a 'virtual' filter used to signal that the
     * data following:
     * <ul>
     * <li>has an <b>16bit</b> value range</li>
     * <li>The data were recorded with an artefact detection algorithm
     * </li>
     * </ul>
     */
    public static final ISignalBandwidth ARBA = new SignalBandwith(16, -1, -1, "SignalBandwidthFactory.ARTEFACT.Text"); //NOI18N

    /**
     * Private constructor for the factory.
     */
    private SignalBandwidthFactory() {
    }

    /**
     * Returns an instance of {@link ISignalBandwidth} with the given
     * parameter values, reusing a cached instance if one matches.
     *
     * Frequency values are <strong>always</strong> encoded as <i>mHz</i> whole
     * number.
     *
     * @param bits the value range
     * @param lowFrequency the lower limit of the signal spectrum. If unspecified
     * set this to <i>-1</i>
     * @param highFrequency the higher limit of the signal spectrum. If
     * unspecified set this to <i>-1</i>
     * @return
     */
    public static synchronized ISignalBandwidth create(
	    final int bits,
	    final int lowFrequency,
	    final int highFrequency
    ) {
	// Public entry; a match already in the cache returns that instance with its existing name
	// instead of GENERIC.
	return create(bits, lowFrequency, highFrequency, "SignalBandwidthFactory.GENERIC.Text"); //NOI18N
    }

    /**
     * The private method is used to design the bandwidth.
     *
     * @param bits the value range
     * @param lowFrequency the lower limit of the signal spectrum. If unspecified
     * set this to <i>-1</i>
     * @param highFrequency the higher limit of the signal spectrum. If
     * unspecified set this to <i>-1</i>
     * @param displayNameKey resource bundle key used for the display name.
     * @return
     */
    private static synchronized ISignalBandwidth create(
	    final int bits,
	    final int lowFrequency,
	    final int highFrequency,
	    final String displayNameKey
    ) {
	// reuse a cached instance with the same values
	for (int i = 0, max = BANDWIDTH_CACHE.size(); i < max; i++) {
	    ISignalBandwidth filter = BANDWIDTH_CACHE.get(i);
	    if (
		    filter.getBits() == bits
		    && filter.getFilterLowFrequency() == lowFrequency
		    && filter.getFilterHighFrequency() == highFrequency
	    ) {
		return filter;
	    }
	}
	final ISignalBandwidth filter = new SignalBandwith(
		bits,
		lowFrequency,
		highFrequency,
		displayNameKey
	);

	// limit cache size, evicting the oldest entry
	if (BANDWIDTH_CACHE.size() >= MAX_CACHE_SIZE) {
	    // FIFO eviction: removing the oldest can later give a new instance equal to, but not
	    // identical with, an earlier one.
	    BANDWIDTH_CACHE.remove(0);
	}
	BANDWIDTH_CACHE.add(filter);
	return filter;
    }

    /**
     * A private, immutable implementation for a {@link ISignalBandwidth}.
     */
    private static final class SignalBandwith implements ISignalBandwidth {

	private final int bits;
	private final int lowFrequency;
	private final int highFrequency;
	private final String displayNameKey;

	/**
	 * Private constructor.
	 *
	 * @param bits
	 * @param lowFrequency
	 * @param highFrequency
	 * @param displayNameKey
	 */
	private SignalBandwith(
		final int bits,
		final int lowFrequency,
		final int highFrequency,
		final String displayNameKey
	) {
	    this.bits = bits;
	    this.lowFrequency = lowFrequency;
	    this.highFrequency = highFrequency;
	    this.displayNameKey = displayNameKey;
	}

	@Override
	public int getBits() {
	    return this.bits;
	}

	@Override
	public int getFilterHighFrequency() {
	    return this.highFrequency;
	}

	@Override
	public int getFilterLowFrequency() {
	    return this.lowFrequency;
	}

	@Override
	public String getDisplayName() {
	    // Resolves the bundle "ch/schiller/ecg/data/sample/meta/Bundle" next to this class; a
	    // missing bundle makes getBundle throw MissingResourceException.
	    final String packageName = getClass().getPackage().getName().replace('.', '/') + "/Bundle"; //NOI18N
	    final ResourceBundle bundle = ResourceBundle.getBundle(packageName);

	    // Fallback pattern: %2$s and %3$s are the low and high frequencies, for example "0.05-150
	    // Hz".
	    String displayName = "%2$s-%3$s Hz"; //NOI18N
	    if (bundle != null && bundle.containsKey(this.displayNameKey)) {
		displayName = bundle.getString(this.displayNameKey);
	    }//get from resourcebundle
	    try (Formatter formatter = new Formatter()) {
		formatter.format(
			displayName,
			String.valueOf(this.bits),
			formatFrequency(this.lowFrequency),
			formatFrequency(this.highFrequency)
		);
		return formatter.toString();
	    }
	}

	private String formatFrequency(final int frequencyInmHz) {
	    // mHz to Hz: 50 becomes 0.05, and an unspecified -1 shows as -0.001.
	    BigDecimal frequencyInHz = new BigDecimal(frequencyInmHz).divide(new BigDecimal(1000));
	    DecimalFormat decimalFormat = new DecimalFormat();
	    // At most three decimals keeps whole mHz exact, so 670 shows as "0.67".
	    decimalFormat.setMaximumFractionDigits(3);
	    decimalFormat.setMinimumFractionDigits(0);
	    decimalFormat.setMinimumIntegerDigits(1);

	    return decimalFormat.format(frequencyInHz);
	}

	@Override
	public boolean equals(final Object obj) {
	    if (obj == null) {
		return false;
	    }
	    if (getClass() != obj.getClass()) {
		return false;
	    }
	    final SignalBandwith other = (SignalBandwith) obj;
	    if (this.bits != other.bits) {
		return false;
	    }
	    if (this.lowFrequency != other.lowFrequency) {
		return false;
	    }
	    if (this.highFrequency != other.highFrequency) {
		return false;
	    }
	    return true;
	}

	@Override
	public int hashCode() {
	    int hash = 5;
	    hash = 89 * hash + this.bits;
	    hash = 89 * hash + this.lowFrequency;
	    hash = 89 * hash + this.highFrequency;
	    return hash;
	}

	@Override
	public String toString() {
	    return "SignalBandwith{"
		    + "bits=" + bits
		    + ", lowfilter=" + lowFrequency + ", highfilter=" + highFrequency
		    + '}';
	}
    }

}
