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
}
