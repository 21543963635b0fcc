/*
 * Supplies all ENumericSignal constants to the shared id and name lookups.
 */
package ch.schiller.ecg.data;

import java.util.Arrays;

public final class NumericSignalProvider extends AbstractSignalProvider<ENumericSignal> {

	public NumericSignalProvider() {
		super(Arrays.asList(ENumericSignal.values()));
	}

}
