/*
 * Holds a fixed set of signals and answers lookups by numeric id or by technical name. The
 * constructor builds both lookup maps once from the given collection, so later calls only read
 * them.
 */
package ch.schiller.ecg.data;

import ch.schiller.ecg.utils.IntMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractSignalProvider<T extends ISignal> implements ISignalProvider<T> {

	private final Set<T> signalList;
	private final IntMap<T> idLookupMap;
	private final Map<String, T> nameLookupMap;

	public AbstractSignalProvider(Collection<T> signalList) {
		super();
		// The set is copied from the argument, so later changes to the caller's collection do not
		// reach getSignals. Entries that are equal collapse into one.
		this.signalList = Collections.unmodifiableSet(new HashSet<>(signalList));
		this.idLookupMap = new IntMap<>(signalList.size());
		this.nameLookupMap = new HashMap<>(signalList.size());
		for (T signal : signalList) {
			this.idLookupMap.put(signal.getId(), signal);
			// If two signals share a name, the one iterated later replaces the earlier one in the
			// name map.
			this.nameLookupMap.put(signal.getName(), signal);
		}
	}

	@Override
	@Nonnull
	public Set<T> getSignals() {
		return signalList;
	}

	@Override
	@Nullable
	public T lookupSignal(int id) {
		return idLookupMap.get(id);
	}

	@Override
	@Nullable
	public T lookupSignal(String technicalName) {
		return nameLookupMap.get(technicalName);
	}

}
