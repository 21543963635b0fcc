package ch.schiller.ecg.dataprocessor.filter.rnsf2;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.sample.meta.IFilterType;

import java.util.Locale;

/**
 * Marks meta data as processed by RNSF2 and shows a translated name to the user.
 */
final class RNSF2FilterType implements IFilterType {
	public String getDisplayText(Locale locale) {
		return I18N.translate(RNSF2FilterType.class, "RNSF2FilterType.DisplayText");
	}

	public boolean isDisplayToUser() {
		return true;
	}

	/**
	 * All instances mark the same filter, so meta data predicted by one RNSF2 filter equals the meta
	 * data produced by another.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof RNSF2FilterType;
	}

	@Override
	public int hashCode() {
		return RNSF2FilterType.class.getName().hashCode();
	}
}
