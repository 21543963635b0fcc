package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;

import java.time.Period;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enumeration of all possible quality gradings afer a spirometry test.
 *
 */
public enum ESpirometryQualityGrade {

    Undefined(0),
    A(1),
    B(2),
    C(3),
    D1(4),
    D2(5),
    F(6);

    private final short id;

    private ESpirometryQualityGrade(final int id) {
        this.id = (short) id;
    }

    /**
     * Returns the short number that is used by the PDMS to represent this quality grade.
     *
     * @return id of the quality grade
     */
    public short getId() {
        return this.id;
    }

    /**
     * Returns the current displayName of this quality.
     *
     * @return String with the current displayName of this quality grade
     */
    public String getDisplayName() {
        return EnumTranslator.translate(this, "Text");
    }

    /**
     * Returns the description of this qualification for the given test type and age. For FVC tests the
     * description depends on whether the age is at least six years.
     *
     * @param stepType test type that has to be described
     * @param age age of the patient, may be null
     * @return description text for this grading
     */
    public String getDescription(@Nonnull final ESpirometryStepType stepType, @Nullable final Period age) {
        // A missing age yields an empty string rather than an exception, even for step types that
        // would otherwise throw.
        if (age == null) {
            // return no description if no age is given
            return "";
        }

        switch (stepType) {
            case Pre_FVC:
            case Post_FVC:
                // Whole years come from total months by integer division, e.g. 5 years 11 months
                // gives 71 / 12 = 5, which is below 6 and picks FvcDescription2.
                return EnumTranslator.translate(this, age.toTotalMonths() / 12 >= 6 ? "FvcDescription1" : "FvcDescription2");

            case Pre_SVC:
            case Post_SVC:
                return EnumTranslator.translate(this, "SvcDescription");

            default:
                // Only FVC and SVC steps have descriptions; any other step type with a non-null
                // age throws.
                throw new IllegalStateException("No descriptions available for given step type: " + stepType);
        }
    }

    /** Returns the quality grade that is associated with the {@code id}. */
    public static ESpirometryQualityGrade fromId(final short id) {
        // Unlike the other enums in this package, an unknown id throws NoSuchElementException
        // instead of returning Undefined.
        for (final ESpirometryQualityGrade quality : values()) {
            if (quality.getId() == id) return quality;
        }

        throw new NoSuchElementException("No quality grade found for id: " + id);
    }
}
