/*
 * Reports a signal that could not be found, keeps a signal object describing what was searched
 * for, and appends that signal's name and id to the message.
 */
package ch.schiller.ecg.data;

import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NoSuchSignalException extends NoSuchElementException {

	private final ISignal signal;

	public NoSuchSignalException(String message, int signalId) {
		super(message);
		// Only the id is known, so a placeholder carries it under the name <unknown>.
		this.signal = new DummySignal(signalId, "<unknown>");
	}

	public NoSuchSignalException(String message, String technicalSignalName) {
		super(message);
		// Only the name is known, so the id is set to -1.
		this.signal = new DummySignal(-1, technicalSignalName);
	}

	public NoSuchSignalException(String message, ISignal signal) {
		super(message);
		this.signal = signal;
	}

	@Nonnull
	public ISignal getSignal() {
		return signal;
	}

	@Override
	public String getMessage() {
		// For example, a failed lookup of id 5000 ends its message with "(Name: <unknown>, Id:
		// 5000)".
		return String.format("%s (Name: %s, Id: %s)", super.getMessage(), signal.getName(), signal.getId());
	}

}
