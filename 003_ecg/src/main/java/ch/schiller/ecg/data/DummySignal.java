package ch.schiller.ecg.data;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Placeholder for a signal that no provider knows: it keeps the id and the name it was made
 * with, has no unit and shows its name.
 */
@ParametersAreNonnullByDefault
public final class DummySignal implements ISignal {

	private final int id;
	private final String name;

	public DummySignal(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Nonnull
	@Override
	public String getName() {
		return this.name;
	}

	@Nonnull
	@Override
	public EUnit getBaseUnit() {
		return EUnit.None;
	}

	@Nonnull
	@Override
	public String getDisplayName(Locale locale) {
		return this.name;
	}

	@Override
	public boolean equals(@CheckForNull Object obj) {
		// Equal only to another DummySignal with the same id and name. hashCode uses the same two
		// fields.
		if (!(obj instanceof DummySignal)) {
			return false;
		}
		final DummySignal other = (DummySignal) obj;
		return this.id == other.id && this.name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.id, this.name);
	}

	@Override
	public String toString() {
		// Shows the name with the id in brackets, such as "Pulse (42)".
		return this.name + " (" + this.id + ")";
	}
}
