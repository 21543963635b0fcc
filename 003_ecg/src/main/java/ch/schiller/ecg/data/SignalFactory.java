package ch.schiller.ecg.data;

import java.util.ArrayList;
import java.util.List;

public final class SignalFactory {

	private static SignalFactory instance;

	/**
	 * The first provider whose lookup matches wins, so if two providers share an id or name, the
	 * order of these add calls decides the result.
	 */
	private final List<ISignalProvider> signalProviderList;

	private SignalFactory() {
		super();
		this.signalProviderList = new ArrayList<>();
		this.signalProviderList.add(new CalculatedSignalProvider());
		this.signalProviderList.add(new ECGSignalProvider());
		this.signalProviderList.add(new NumericSignalProvider());
	}

	/**
	 * Get the instance of the Signal factory
	 * 
	 * @return instance of the singleton
	 */
	public static synchronized SignalFactory getInstance() {
		if (instance == null) {
			instance = new SignalFactory();
		}
		return instance;
	}

	/**
	 * Gets a signal based on its id.
	 * 
	 * @param id
	 * @return Signal enum
	 * @throws NoSuchSignalException
	 */
	public ISignal lookupSignal(int id) {
		for (ISignalProvider signalProvider : signalProviderList) {
			ISignal signal = signalProvider.lookupSignal(id);
			if (signal != null) {
				return signal;
			}
		}
		throw new NoSuchSignalException("Signal with given id not found in system", id);
	}

	/**
	 * Gets a signal based on its id, or creates a dummy signal with the id and
	 * name "UNKNOWN".
	 * 
	 * @param id
	 * @return Signal enum
	 */
	public ISignal lookupSignalOrUnknown(int id) {
		for (ISignalProvider signalProvider : signalProviderList) {
			ISignal signal = signalProvider.lookupSignal(id);
			if (signal != null) {
				return signal;
			}
		}
		return new DummySignal(id, "UNKNOWN");
	}

	/**
	 * Gets a signal based on its name.
	 * 
	 * @param technicalName
	 * @return Signal enum
	 * @throws NoSuchSignalException
	 */
	public ISignal lookupSignal(String technicalName) {
		// The match is an exact, case-sensitive HashMap lookup on the enum constant name.
		for (ISignalProvider signalProvider : signalProviderList) {
			ISignal signal = signalProvider.lookupSignal(technicalName);
			if (signal != null) {
				return signal;
			}
		}
		throw new NoSuchSignalException("Signal with given name not found in system", technicalName);
	}

}
