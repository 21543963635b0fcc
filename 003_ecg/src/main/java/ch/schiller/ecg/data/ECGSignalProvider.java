/*
 * Registers every EECGSignal constant with the shared id and name lookups.
 */
package ch.schiller.ecg.data;

import java.util.Arrays;

public final class ECGSignalProvider extends AbstractSignalProvider<EECGSignal> {

	public ECGSignalProvider() {
		super(Arrays.asList(EECGSignal.values()));
	}

}
