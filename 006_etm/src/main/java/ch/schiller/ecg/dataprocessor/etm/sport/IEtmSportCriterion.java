package ch.schiller.ecg.dataprocessor.etm.sport;

import ch.schiller.ecg.pdms.model.EInterpretationCategory;

/**
 * Criterion for the ETM.
 */
public interface IEtmSportCriterion {
    /**
     * The enum name to identify the criterion class as its Enum.name().
     *
     * @return The id
     */
    String getId();

    /**
     * Get the ID assigned to the acronym of the criterion.
     * Not to be mismatched with the {@link #getDescriptionId()} which identifies the more detailed description.
     *
     * @return The id
     */
    int getAcronymId();

    /**
     * See {@link #getAcronymId()} for details about the difference.
     *
     * @return the id to the description message
     */
    int getDescriptionId();

    /**
     * Getter for the criterion category.
     *
     * @return category the result is assigned to
     */
    EInterpretationCategory getCategory();
}
