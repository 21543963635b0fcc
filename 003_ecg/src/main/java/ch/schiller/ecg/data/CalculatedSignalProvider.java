/*
 * Supplies every ECalculatedSignal constant to the shared id and name lookups.
 */
package ch.schiller.ecg.data;

import java.util.Arrays;

public final class CalculatedSignalProvider extends AbstractSignalProvider<ECalculatedSignal> {

	public CalculatedSignalProvider() {
		super(Arrays.asList(ECalculatedSignal.values()));
	}

}
