package ch.schiller.ecg.data.sample.meta;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * <p>
 * Helpful class for the Sampling frequency.
 * </p>
 */
@ParametersAreNonnullByDefault
@Immutable
public final class SamplingFrequency {

    /**
     * Frequency used to display an undetermined frequency.
     */
    public static final SamplingFrequency UNDEFINED = new SamplingFrequency(Duration.ofNanos(-1), Double.NaN);

    /**
     * Low frequency wave (15 sec)
     */
    public static final SamplingFrequency _0_0667HZ = new SamplingFrequency(Duration.ofSeconds(15), 0.0667);

    /**
     * Low frequency wave (10 sec)
     */
    public static final SamplingFrequency _0_1HZ = new SamplingFrequency(Duration.ofSeconds(10), 0.1);

    /**
     * Low frequency wave (2 sec)
     */
    public static final SamplingFrequency _0_5HZ = new SamplingFrequency(Duration.ofSeconds(2), 0.5);

    /**
     * Very low frequency wave
     */
    public static final SamplingFrequency _1HZ = new SamplingFrequency(Duration.ofSeconds(1), 1);

    /**
     * Very low frequency wave
     */
    public static final SamplingFrequency _2HZ = new SamplingFrequency(Duration.ofMillis(500), 2);

    /**
     * Muscle Class frequency
     */
    public static final SamplingFrequency _40HZ = new SamplingFrequency(Duration.ofMillis(25), 40);

    /**
     * EKG Class frequency
     */
    public static final SamplingFrequency _50HZ = new SamplingFrequency(Duration.ofMillis(20), 50);

    /**
     * EKG Class frequency
     */
    public static final SamplingFrequency _62_5HZ = new SamplingFrequency(Duration.ofMillis(16), 62.5);

    /**
     * EKG and respiration Class frequency
     */
    public static final SamplingFrequency _125HZ = new SamplingFrequency(Duration.ofMillis(8), 125);

    /**
     * EKG and respiration Class frequency
     */
    public static final SamplingFrequency _250HZ = new SamplingFrequency(Duration.ofMillis(4), 250);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _360HZ = new SamplingFrequency(Duration.ofNanos(2777778), 360);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _400HZ = new SamplingFrequency(Duration.ofNanos(2500000), 400);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _500HZ = new SamplingFrequency(Duration.ofMillis(2), 500);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _800HZ = new SamplingFrequency(Duration.ofNanos(1250000), 800);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _1000HZ = new SamplingFrequency(Duration.ofMillis(1), 1000);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _2000HZ = new SamplingFrequency(Duration.ofNanos(500000), 2000);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _4000HZ = new SamplingFrequency(Duration.ofNanos(250000), 4000);

    /**
     * Respiration Class frequency
     */
    public static final SamplingFrequency _8000HZ = new SamplingFrequency(Duration.ofNanos(125000), 8000);
    public static final SamplingFrequency _16000HZ = new SamplingFrequency(Duration.ofNanos(62500), 16000);

    /**
     * Unmodifiable list for the allowed ECG wave frequency.
     */
    public static final List<SamplingFrequency> ALLOWED_ECG_WAVE_FREQ = Collections
	    .unmodifiableList(Arrays.asList(
		    _0_0667HZ,
		    _0_1HZ,
		    _0_5HZ,
		    _1HZ,
		    _2HZ,
		    _40HZ,
		    _50HZ,
		    _62_5HZ,
		    _125HZ,
		    _250HZ,
		    _360HZ,
		    _400HZ,
		    _500HZ,
		    _800HZ,
		    _1000HZ,
		    _2000HZ,
		    _4000HZ,
		    _8000HZ
	    ));

    /**
     * Tolerance in Hz used both by fromHertz matching and by equals.
     */
    private static final double EQUAL_ALLOWED_DELTA = 0.001;

    /**
     * The fixed sample duration.
     */
    private final Duration sampleDuration;
    /**
     * The frequency in Hertz
     */
    @Nonnegative
    private final double frequency;

    /**
     * Primary constructor.
     *
     * @param sampleTime
     * @param frequency
     */
    public SamplingFrequency(final Duration sampleTime, @Nonnegative final double frequency) {
	this.sampleDuration = sampleTime;
	this.frequency = frequency;
    }

    /**
     * The sample duration. This is Inverse to the frequency.
     *
     * @return
     */
    @Nonnull
    public Duration getSampleDuration() {
	return sampleDuration;
    }

    /**
     * Returns the fixed frequency in Hertz.
     *
     * @return
     */
    @Nonnegative
    public double getHertz() {
	return frequency;
    }

    /**
     * Returns the number of samples corresponding to the given milliseconds.
     *
     * @param milliseconds amount of time in milliseconds.
     * @return the number of samples contained in the given milliseconds.
     */
    @Nonnegative
    public long getSamplesForMilliseconds(@Nonnegative final long milliseconds) {
	// Example: 1000 ms at 250 Hz gives 1,000,000,000 / 4,000,000 = 250. Integer division
	// truncates, and a very large milliseconds value overflows the long.
	return milliseconds * 1000000L / sampleDuration.toNanos();
    }

    /**
     * Returns the milliseconds corresponding to the given number of samples.
     *
     * @param sampleCount
     * @return
     */
    @Nonnegative
    public long getMillisecondsForSamples(@Nonnegative final long sampleCount) {
	// Truncates toward zero, so at 360 Hz one sample (2,777,778 ns) gives 2 ms.
	return (sampleCount * sampleDuration.toNanos()) / 1000000L;
    }

    /**
     * Returns the number of samples corresponding to the given duration.
     *
     * @param duration
     * @return
     */
    @Nonnegative
    public long getSamplesForDuration(final Duration duration) {
	// Integer division drops any partial sample, and UNDEFINED's -1 ns duration yields negative
	// counts.
	return duration.toNanos() / sampleDuration.toNanos();
    }

    /**
     * Converts a number of samples into the corresponding duration.
     *
     * @param sampleCount the number of samples to convert.
     * @return the converted duration.
     */
    public Duration getDurationForSamples(@Nonnegative final long sampleCount) {
	return sampleDuration.multipliedBy(sampleCount);
    }

    /**
     * Always returns a <code>SamplingFrequency</code> for the given sample time.
     *
     * @param sampleDuration duration of one sample
     * @return
     */
    public static SamplingFrequency fromSampleDuration(final Duration sampleDuration) {
	// Lookup is by exact Duration equality, so 360 Hz matches only an input of exactly 2,777,778
	// ns.
	for (SamplingFrequency freq : ALLOWED_ECG_WAVE_FREQ) {
	    if (Objects.equals(freq.getSampleDuration(), sampleDuration)) {
		return freq;
	    }

	}
	// Example: 3 ms gives 1e9 / 3e6, about 333.33 Hz. A zero duration gives Infinity.
	double freq = 1000000000d / sampleDuration.toNanos();
	return new SamplingFrequency(sampleDuration, freq);
    }

    /**
     * Always returns a <code>SamplingFrequency</code> for the given Hertz
     * value.
     *
     * @param hertz frequency in Hz.
     * @return
     */
    public static @Nonnull
    SamplingFrequency fromHertz(@Nonnegative final double hertz) {
	for (SamplingFrequency freq : ALLOWED_ECG_WAVE_FREQ) {
	    // A match within 0.001 Hz returns the constant, so 0.0667 matches and 1/15 (about 0.06667)
	    // does too.
	    if (Math.abs(freq.getHertz() - hertz) < EQUAL_ALLOWED_DELTA) {
		return freq;
	    }
	}
	// The duration is truncated to whole ns, so 360 Hz gives 2,777,777 ns, not the 2,777,778 ns of
	// the _360HZ constant.
	Duration sampleTime = Duration.ofNanos((long) (1000000000d / (hertz)));
	return new SamplingFrequency(sampleTime, hertz);
    }

    @Override
    public int hashCode() {
	int hash = 7;
	hash = 11 * hash + this.sampleDuration.hashCode();
	// hashCode uses exact frequency bits while equals allows a delta, so near-equal objects can
	// hash differently.
	hash = 11 * hash + (int) (Double.doubleToLongBits(this.frequency) ^ (Double.doubleToLongBits(this.frequency) >>> 32));
	return hash;
    }

    @Override
    public boolean equals(final Object obj) {
	if (obj == null) {
	    return false;
	}
	if (getClass() != obj.getClass()) {
	    return false;
	}
	final SamplingFrequency other = (SamplingFrequency) obj;
	if (!Objects.equals(this.sampleDuration, other.sampleDuration)) {
	    return false;
	}
	// The 0.001 Hz tolerance makes equals non-transitive across chains of near values.
	if (Math.abs(this.frequency - other.frequency) > EQUAL_ALLOWED_DELTA) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	return "SamplingFrequency{" + "SampleTime[ns]=" + sampleDuration.toNanos() + ", Frequency[Hz]=" + frequency + '}';
    }

}
