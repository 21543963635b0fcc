package ch.schiller.ecg.data.sample;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for a functional object, which is able to load a {@link IImmutableSampleList2D} with a lambda expression.
 */
@FunctionalInterface
@ParametersAreNonnullByDefault
public interface ISampleList2DLoader {
	/**
	 * Load data
	 * @return loaded samples
	 * @throws IOException, if IO error occurs
	 */
	@Nonnull
	IImmutableSampleList2D loadData() throws IOException;
}
