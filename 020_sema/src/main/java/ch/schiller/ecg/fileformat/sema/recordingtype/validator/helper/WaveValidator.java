/*
 * Checks that a set of 2D sample lists carries the right signals: callers register each supported
 * signal with a multiplicity through addWave, then call execute. execute gathers the signal ids
 * from every list's metadata. It first rejects the input if any signal whose multiplicity is
 * required is absent, then rejects any signal that was never registered. The registered set is the
 * only state the two checks share, so every addWave call has to come before execute.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class WaveValidator {

    private final List<IImmutableSampleList2D> immutableSampleLists;
    /**
     * Keyed by signal alone, through WaveWrapper's equals and hashCode. A second addWave for a
     * signal already present is dropped by HashSet.add, so the first multiplicity stays.
     */
    private final Set<WaveWrapper> supportedWaves;

    public WaveValidator(List<IImmutableSampleList2D> immutableSampleLists) {
        this.immutableSampleLists = immutableSampleLists;
        this.supportedWaves = new HashSet<>();
    }

    public void addWave(final ISignal wave, final EMultiplicity multiplicity) {
        this.supportedWaves.add(new WaveWrapper(wave, multiplicity));
    }

    private Set<ISignal> getWavesRequired() {
        Set<ISignal> waves = new HashSet<>();
        for (WaveWrapper waveWrapper : this.supportedWaves) {
            if (waveWrapper.multiplicity.isRequired()) {
                waves.add(waveWrapper.signal);
            }
        }
        return Collections.unmodifiableSet(waves);
    }

    private Set<ISignal> getWavesAllowed() {
        Set<ISignal> waves = new HashSet<>();
        for (WaveWrapper waveWrapper : this.supportedWaves) {
            waves.add(waveWrapper.signal);
        }
        return Collections.unmodifiableSet(waves);
    }

    // fires an IllegalArgumentException if the Validation fails
    public void execute() {
        final Set<ISignal> givenTrends = new HashSet<>();
        for (IImmutableSampleList2D immutableSampleList2D : this.immutableSampleLists) {
            givenTrends.addAll(immutableSampleList2D.getMetaData().getSignalIds());
        }
        // required waves
        for (ISignal wave : getWavesRequired()) {
            if (!givenTrends.contains(wave)) {
                throw new IllegalArgumentException(String.format("Wave %s is required", wave));
            }
        }
        // allowed waves
        for (IImmutableSampleList2D immutableSampleList2D : this.immutableSampleLists) {
            for (ISignal wave : immutableSampleList2D.getMetaData().getSignalIds()) {
                if (!getWavesAllowed().contains(wave)) {
                    throw new IllegalArgumentException(String.format("Wave %s is not supported", wave));
                }
            }
        }

    }

    private static final class WaveWrapper {

        private final ISignal signal;
        private final EMultiplicity multiplicity;

        public WaveWrapper(final ISignal signal, final EMultiplicity multiplicity) {
            this.signal = signal;
            this.multiplicity = multiplicity;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Only the signal feeds the hash, which matches equals ignoring the multiplicity.
            hash = 79 * hash + Objects.hashCode(this.signal);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final WaveWrapper other = (WaveWrapper) obj;
            if (!Objects.equals(this.signal, other.signal)) {
                return false;
            }
            return true;
        }

    }
}
