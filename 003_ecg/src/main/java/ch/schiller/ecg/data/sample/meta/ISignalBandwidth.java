package ch.schiller.ecg.data.sample.meta;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public interface ISignalBandwidth {

    /**
     * The bits per value.
     *
     * @return
     */
    @Nonnegative
    public int getBits();

    /**
     * The high filter border.
     *
     * @return
     */
    @Nonnegative
    public int getFilterHighFrequency();

    /**
     * The low filter border.
     *
     * @return
     */
    @Nonnegative
    public int getFilterLowFrequency();

    /**
     * Returns the human readable name of this instance.
     *
     * @return
     */
    @Nonnull
    public String getDisplayName();
}
