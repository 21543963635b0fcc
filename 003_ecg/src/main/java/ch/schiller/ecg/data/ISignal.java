/*
 * Defines what every signal exposes: numeric id, technical name, base unit and localized display
 * name.
 */
package ch.schiller.ecg.data;

import java.util.Locale;

import javax.annotation.Nonnull;

public interface ISignal {

	/**
	 * Shared placeholder with id -1 and name <undefined>.
	 */
	public static final ISignal UNDEFINED = new DummySignal(-1, "<undefined>");

	public int getId();

	@Nonnull
	public String getName();

	@Nonnull
	public EUnit getBaseUnit();

	@Nonnull
	public String getDisplayName(Locale locale);

	@Nonnull
	public default String getDisplayName() {
		return getDisplayName(Locale.getDefault());
	}

}
