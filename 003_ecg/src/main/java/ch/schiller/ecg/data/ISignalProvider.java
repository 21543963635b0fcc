/*
 * Contract for listing signals and finding one by id or technical name. A null result lets
 * SignalFactory move on to its next provider.
 */
package ch.schiller.ecg.data;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ISignalProvider<T extends ISignal> {

	@Nonnull
	Set<T> getSignals();

	@Nullable
	T lookupSignal(int id);

	@Nullable
	T lookupSignal(String technicalName);

}
