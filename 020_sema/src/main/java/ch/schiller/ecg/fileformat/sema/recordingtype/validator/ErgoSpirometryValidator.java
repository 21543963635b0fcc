/*
 * Checks an ergospirometry recording against the rules for its recording type by filling the
 * shared helper validators with allowed events, measurements and trends and then running them. The
 * weak pass first requires the recording, its start time, lead configuration, displayed powerline
 * filter and rhythm sample list. It then checks events, global measurements, trends, step
 * measurements and reference measurements. The strong pass runs the same checks with the flag set
 * to true and an event set without UNKNOWN, and also validates the sample lists. Each helper is
 * built new for every call, receives its addX registrations and is then executed once.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EMultiplicity;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EventValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.LeadSpecificSignalValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.MeasurementValidator;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.TrendValidator;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.ReferenceEvent;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Recording-type validator for ErgoSpirometryData. It keeps no fields, so every check rebuilds its
 * helpers from the data passed in, and instances hold no state between calls.
 */
public final class ErgoSpirometryValidator extends AbstractValidator<ErgoSpirometryData> {
	/**
	 * Identifies which recording type this validator's rule set belongs to.
	 */
	@Override
	public ERecordingType getRecordingType() {
		return ERecordingType.ErgoSpirometry;
	}

	/**
	 * Version of the ErgoSpirometry rule set that these checks describe; a changed set of allowed
	 * signals or events would be paired with a different number here.
	 */
	@Override
	public int getRecordingTypeVersion() {
		return 1;
	}

	/**
	 * Weak pass: the null checks run before any helper is built, because the trend, step and
	 * reference checks below read getLeadConfig() and the events without null guards of their own.
	 */
	@Override
	protected void executeWeak(final ErgoSpirometryData recordingData) {
		// The checks run in order and stop at the first missing item. For example, if both the
		// lead configuration and the filter are null, only "LeadConfiguration is not set" is
		// thrown.
		if (recordingData.getRecording() == null) {
			throw new NoSuchElementException("Recording is not set");
		} else if (recordingData.getRecording().getStartTime() == null) {
			throw new NoSuchElementException("Recording->Starttime is not set");
		} else if (recordingData.getLeadConfig() == null) {
			throw new NoSuchElementException("LeadConfiguration is not set");
		} else if (recordingData.getDisplayedPowerlineFilter() == null) {
			throw new NoSuchElementException("Display PowerlineFilter not set");
		} else if (recordingData.getRhythmSampleList() == null) {
			throw new NoSuchElementException("Rhythm sample list not set");
		}

		// Every helper gets false here, while executeStrong passes true for the same helpers. The
		// reference duplicate check inside validateReferenceMeasurements does not depend on the
		// flag and runs in both passes.
		this.validateEventsWeak(recordingData);
		this.validateGlobalMeasurements(recordingData, false);
		this.validateTrends(recordingData, false);
		this.validateStepMeasurements(recordingData, false);
		this.validateReferenceMeasurements(recordingData, false);
	}

	/**
	 * Strong pass: it does not repeat the presence checks from executeWeak, and it reads the lead
	 * configuration and rhythm sample list directly.
	 */
	@Override
	protected void executeStrong(final ErgoSpirometryData recordingData) {
		this.validateEventsStrong(recordingData);
		this.validateGlobalMeasurements(recordingData, true);
		this.validateTrends(recordingData, true);
		this.validateStepMeasurements(recordingData, true);
		this.validateReferenceMeasurements(recordingData, true);
		// Sample validation runs only in the strong pass and comes last, after every event and
		// measurement rule has passed.
		this.validateSamples(recordingData);
	}

	/**
	 * Weak event rules are the common set plus UNKNOWN, which may appear any number of times. A
	 * recording containing unknown event types can therefore pass the weak check but not the
	 * strong one.
	 */
	private void validateEventsWeak(final ErgoSpirometryData recordingData) {
		final EventValidator eventValidator = this.generateEventValidator(recordingData);
		eventValidator.addEvent(EEventType.UNKNOWN, EMultiplicity.Multi_Optional);
		eventValidator.execute();
	}

	/**
	 * Strong event rules are exactly the common set from generateEventValidator, with nothing
	 * added.
	 */
	private void validateEventsStrong(final ErgoSpirometryData recordingData) {
		final EventValidator eventValidator = this.generateEventValidator(recordingData);
		eventValidator.execute();
	}

	/**
	 * Recording-wide summary values read from getMeasurementMap(). Every entry is Single_Optional,
	 * so each signal may be absent but is listed with at most one occurrence. The list holds no
	 * lead-specific validation.
	 */
	private void validateGlobalMeasurements(final ErgoSpirometryData recordingData, final boolean validateUnsupported) {
		final MeasurementValidator measurementValidator = new MeasurementValidator(recordingData.getMeasurementMap(),
				validateUnsupported);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX_INT, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_METS_MAX_INT, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX_PRESET, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD_MAX_REL, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_PREPHASE, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_WARMUP, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_EXER, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_RECOVER, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_DURATION_RECORDING, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_SPEED_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_ELEVATION_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_BIKESPEED_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_HR_REST, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_HR_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_HR_PRESET, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_HR_REL, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_BPSYS_REST, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_BPDIA_REST, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_BPSYS_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_BPDIA_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_HRXBP_REST, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_HRXBP_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_PWC130, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_PWC150, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_PWC170, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_PWCREL130, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_PWCREL150, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_PWCREL170, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_DOUBLE_PROD_RATIO, EMultiplicity.Single_Optional);
		// ERGO_METS is also registered as a trend and as a step or reference measurement. Removing
		// it here affects only the recording-wide set.
		measurementValidator.addMeasurement(ENumericSignal.ERGO_METS, EMultiplicity.Single_Optional);
		measurementValidator.execute();
	}

	/**
	 * Checks the list returned by getTrendSampleLists() against the allowed trend signals, all
	 * Single_Optional. Lead-bound trends are delegated to a lead-specific validator built from the
	 * recording's lead configuration.
	 */
	private void validateTrends(final ErgoSpirometryData recordingData, final boolean validateUnsupported) {
		final TrendValidator trendValidator = new TrendValidator(recordingData.getTrendSampleLists(),
				validateUnsupported);
		// Lead-specific validation must be activated before execute(); the activation order
		// relative to the addTrend calls is not relied upon here.
		trendValidator.activateLeadSpecificSignalValidation(
				this.createLeadSpecificTrendValidator(recordingData.getLeadConfig()));
		trendValidator.addTrend(ENumericSignal.HR, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_RAOS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_LAOS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C1OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C2OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C3OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C4OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C5OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C6OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ST_NEG_MAX, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C7OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C8OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C9OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_C10OS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_EDI0NOS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_EDI0POS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_EDI1NOS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_EDI1POS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_LLOS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ECG_RLOS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ERGO_SPEED, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ERGO_ELEVATION, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ERGO_LOAD, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ERGO_BIKESPEED, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ERGO_METS, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ERGO_METS_INT, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ARRH_VTACHY, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ARRH_BIGEM, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ARRH_TRIGEM, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ARRH_SVTACHY, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ARRH_VFVTWAVE, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.ARRH_VES_RATE, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.PM_FREQUENCY, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.PM_AV_INTERVAL, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.PM_VV_INTERVAL, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.PM_A_DURATION, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.PM_V_DURATION, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.SPO2_1, EMultiplicity.Single_Optional);
		trendValidator.addTrend(ENumericSignal.NIBP_PULS, EMultiplicity.Single_Optional);
		trendValidator.execute();
	}

	/**
	 * Builds the lead-specific part for trends. It passes false as the second constructor
	 * argument, whereas the measurement variant passes true, and it registers only the J-point
	 * amplitude and slope set.
	 */
	private LeadSpecificSignalValidator createLeadSpecificTrendValidator(final ELeadConfiguration leadConfiguration) {
		final LeadSpecificSignalValidator validator = new LeadSpecificSignalValidator(leadConfiguration, false);

		this.addOptionalStLeadMeasurements(validator);

		return validator;
	}

	/**
	 * Each exercise step gets its own validator over its own measurement map, built with the same
	 * configuration as references. If getStepMap() is empty, the loop does nothing and no step is
	 * checked.
	 */
	private void validateStepMeasurements(final ErgoSpirometryData recordingData, final boolean validateUnsupported) {
		for (final ExerciseStep stepData : recordingData.getStepMap().values()) {
			final MeasurementValidator measurementValidator = this.createStepAndReferenceMeasurementValidator(
					stepData.getMeasurementMap(), recordingData.getLeadConfig(), validateUnsupported);
			measurementValidator.execute();
		}
	}

	/**
	 * Shared by steps and references, so any signal added or removed here changes the rules for
	 * both. Global ECG intervals and axes come from ECalculatedSignal, and exercise load values
	 * come from ENumericSignal, all Single_Optional.
	 */
	private MeasurementValidator createStepAndReferenceMeasurementValidator(
			final IImmutableMeasurementSet immutableMeasurementSet, final ELeadConfiguration leadConfiguration,
			final boolean validateUnsupported) {
		final MeasurementValidator measurementValidator = new MeasurementValidator(immutableMeasurementSet,
				validateUnsupported);
		// Per-lead measurements inside a step or reference map are checked against the lead
		// configuration through this lead-specific validator.
		measurementValidator.activateLeadSpecificSignalValidation(
				this.createLeadSpecificMeasurementValidator(leadConfiguration));

		measurementValidator.addMeasurement(ENumericSignal.HR, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.QRS_ON, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.QRS_OFF, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.ETM_RR, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.P_DUR, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.PQ, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.QRS, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.QT, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.QTC, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.AXIS_P, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.AXIS_QRS, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.AXIS_T, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.ETM_AR, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.ETM_AFL, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_SPEED, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_ELEVATION, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_LOAD, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_BIKESPEED, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_METS, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ERGO_METS_INT, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.EXER_VES_COUNT, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.SPO2_1, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ENumericSignal.ST_NEG_MAX, EMultiplicity.Single_Optional);
		measurementValidator.addMeasurement(ECalculatedSignal.ETM_HR, EMultiplicity.Single_Optional);

		return measurementValidator;
	}

	/**
	 * Lead-specific rules for step and reference maps: wave amplitudes and durations, the ST slope
	 * and integral, and then the J-point set shared with trends. Every entry is optional.
	 */
	private LeadSpecificSignalValidator createLeadSpecificMeasurementValidator(
			final ELeadConfiguration leadConfiguration) {
		final LeadSpecificSignalValidator validator = new LeadSpecificSignalValidator(leadConfiguration, true);

		validator.addOptionalLeadMeasurement(ELeadMeasurement.PPOS_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.Q_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.Q_DUR);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.QT_INTV);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.R_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.R_DUR);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.S_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.S_DUR);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.RPR_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.RPR_DUR);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.SPR_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.SPR_DUR);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.TPOS_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.TNEG_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.ST_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.PNEG_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.ST_INTEG);

		// Appended last so that trends and measurements use one common J-point list; changing
		// addOptionalStLeadMeasurements changes both.
		this.addOptionalStLeadMeasurements(validator);

		return validator;
	}

	/**
	 * Registers the amplitude and slope at ten J-point offsets, J10 to J100, as optional lead
	 * measurements on the given validator. Trend and measurement validators both call it.
	 */
	private void addOptionalStLeadMeasurements(final LeadSpecificSignalValidator validator) {
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J10_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J20_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J30_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J40_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J50_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J60_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J70_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J80_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J90_AMPL);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J100_AMPL);

		validator.addOptionalLeadMeasurement(ELeadMeasurement.J10_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J20_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J30_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J40_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J50_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J60_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J70_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J80_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J90_SLP);
		validator.addOptionalLeadMeasurement(ELeadMeasurement.J100_SLP);
	}

	/**
	 * First enforces one REFERENCE event per file number, then validates each entry of
	 * getReferenceMap() with the step rule set. If a duplicate is found, it throws before any
	 * reference measurement is checked.
	 */
	private void validateReferenceMeasurements(final ErgoSpirometryData recordingData,
			final boolean validateUnsupported) {
		// File numbers seen so far. Set.contains gives the duplicate test; for example, references
		// with file numbers 1, 2, 1 pass the first two and throw on the third, naming 1.
		final Set<Short> referenceEventTypes = new HashSet<>();

		for (final Event event : recordingData.getEventList().getEvents(EEventType.REFERENCE)) {
			// Every REFERENCE event is cast to ReferenceEvent, so an event of that type held in
			// another class would fail here with ClassCastException.
			final ReferenceEvent referenceEvent = (ReferenceEvent) event;
			if (referenceEventTypes.contains(referenceEvent.getFileNumber())) {
				throw new IllegalArgumentException(String.format(
						"Only one reference of each type allowed per recording. Duplicate reference type: %s",
						referenceEvent.getFileNumber()));
			}
			// This is added only after the contains test, so the first occurrence of each file
			// number is accepted and later ones are rejected.
			referenceEventTypes.add(referenceEvent.getFileNumber());
		}

		// Each reference is validated on its own. The reference-map keys are not compared with the
		// event file numbers collected above.
		for (final ExerciseReference reference : recordingData.getReferenceMap().values()) {
			final MeasurementValidator measurementValidator = this.createStepAndReferenceMeasurementValidator(
					reference.getMeasurementMap(), recordingData.getLeadConfig(), validateUnsupported);
			measurementValidator.execute();
		}
	}

	/**
	 * Passes each sample list to the inherited validateSampleList with a label naming its role:
	 * the recording rhythm, every trend list, and each step's rhythm and average lists. Reference
	 * entries have no sample lists checked here.
	 */
	private void validateSamples(final ErgoSpirometryData recordingData) {
		this.validateSampleList("Rhythm", recordingData.getRhythmSampleList());
		// With no trend lists, or an empty step map, the matching loop performs no checks.
		for (final IImmutableSampleList2D trendSampleList : recordingData.getTrendSampleLists()) {
			this.validateSampleList("Trend", trendSampleList);
		}
		for (final ExerciseStep step : recordingData.getStepMap().values()) {
			this.validateSampleList("Step-Rhythm", step.getRhythmSampleList());
			this.validateSampleList("Step-Average", step.getAverageSampleList());
		}
	}

	/**
	 * Common event rules for both passes. START_RECORD and END_RECORD are Multi_Required,
	 * EXERCISE_RECORD_CONFIG is Single_Required, and every other type listed is optional.
	 */
	private EventValidator generateEventValidator(final ErgoSpirometryData recordingData) {
		final EventValidator eventValidator = new EventValidator(recordingData.getEventList());
		eventValidator.addEvent(EEventType.CALCULATE_MEASUREMENTS, EMultiplicity.Single_Optional);
		eventValidator.addEvent(EEventType.EXTERNAL_DEVICETYPE, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.START_RECORD, EMultiplicity.Multi_Required);
		eventValidator.addEvent(EEventType.END_RECORD, EMultiplicity.Multi_Required);
		eventValidator.addEvent(EEventType.START_SUBRECORD, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.END_SUBRECORD, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.DISPLAYED_LEADORDER, EMultiplicity.Single_Optional);
		eventValidator.addEvent(EEventType.DISPLAYED_FILTER, EMultiplicity.Single_Optional);
		// REFERENCE may occur many times at the event level. The one-per-file-number rule is
		// enforced separately in validateReferenceMeasurements.
		eventValidator.addEvent(EEventType.REFERENCE, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.EXERCISE_RECORD_CONFIG, EMultiplicity.Single_Required);
		eventValidator.addEvent(EEventType.MANUAL, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.MANUAL_NIBP, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.DEVICE_NIBP, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON, EMultiplicity.Multi_Optional);
		// The deprecated alarm event types are accepted beside their current counterparts, so
		// recordings that use either form meet the same rules.
		eventValidator.addEvent(EEventType.VITAL_ALARM_LOW_TRIP_ON_DEPRECATED, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.VITAL_ALARM_HIGH_TRIP_ON_DEPRECATED, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.TECHNICAL_ALARM, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.TECHNICAL_ALARM_DEPRECATED, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.ARRHYTHMIA, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.SYMPTOM, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.BORG, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.ABORT_CRITERIA, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.LACTATE, EMultiplicity.Multi_Optional);
		eventValidator.addEvent(EEventType.REINTERPRETATION, EMultiplicity.Multi_Optional);
		return eventValidator;
	}
}
