/*
 * Runs an adaptive low-pass stage, an exercise stage and a myogram stage one after another over a
 * whole recording, as one filter. The first stage reads the input and writes the output list; the
 * other two then filter that output list in place, so the order of the three calls is fixed. Each
 * stage is built from the previous stage's output meta data, while the composite predicts its own
 * output meta data and checks the lists once itself.
 */
package ch.schiller.ecg.dataprocessor.filter.rnsf2;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.exercise.OfflineExerciseFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.EMyogramConfiguration;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineAdaptiveLPFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineMyogramFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

public class OfflineRNSF2Filter extends AbstractSignalFilter implements IOfflineSignalFilter {
	private final OfflineAdaptiveLPFilter falpFilter;
	private final OfflineExerciseFilter exerciseFilter;
	private final OfflineMyogramFilter myogramFilter;

	public OfflineRNSF2Filter(SignalMetaData2D inputMetaData) {
		// Output meta data keeps the input's except for an undefined bandwidth and an added RNSF2
		// filter marker.
		super(inputMetaData, predictOutputMetaData(inputMetaData));
		falpFilter = new OfflineAdaptiveLPFilter(inputMetaData);
		// Stage checks are switched off; processOffline checks the lists once against this
		// composite's meta data instead.
		falpFilter.setSkipMetaDataCheck(true);
		exerciseFilter = new OfflineExerciseFilter(falpFilter.getOutputMetaData(), false);
		exerciseFilter.setSkipMetaDataCheck(true);
		myogramFilter = new OfflineMyogramFilter(exerciseFilter.getOutputMetaData(), EMyogramConfiguration.STDiagnostic);
		myogramFilter.setSkipMetaDataCheck(true);
	}

	private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
		return inputMetaData.derive(SignalBandwidthFactory.UNDEFINED).deriveAdditionalInfo(new RNSF2FilterType());
	}

	@Override
	public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
		checkMetaData(inputData, outputData, supportsInPlaceFiltering());

		// first, operate the falp filter
		falpFilter.processOffline(inputData, outputData);

		// next, operate the exercise filter
		exerciseFilter.processOffline(outputData, outputData);

		// next, operate the myogram filter
		myogramFilter.processOffline(outputData, outputData);

		// in-place filtering: update the meta data, otherwise copy the markers
		if (inputData == outputData) {
			// The same list was filtered in place, so its meta data is replaced; a separate output
			// list instead receives the input's marker values over every sample.
			outputData.setMetaData(getOutputMetaData());
		} else {
			// copy the marker values
			SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
		}
	}

	@Override
	public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
		// Signals are only filtered together, matching supportsFilteringSignalsIndependently
		// returning false.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsInPlaceFiltering() {
		return true;
	}

	public boolean supportsFilteringSignalsIndependently() {
		return false;
	}
}
