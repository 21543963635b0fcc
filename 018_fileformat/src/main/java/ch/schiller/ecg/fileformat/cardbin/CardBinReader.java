/*
 * Turns a card binary file into one RescueData per recording listed in a shared CardBinContext.
 * The file is buffered in memory, and seven zone readers parse it in a fixed order, each filling
 * the same context from the same stream. process then builds, for each recording, the metadata
 * Recording, a corrected event list, an ECG slice and an optional delta-Z slice. In both slices,
 * samples that fall inside electrode-failure ranges are marked with state 2. Chest-compression
 * events are computed from the delta-Z data and added before the event list is migrated, and
 * recordings under a minute can be dropped.
 */
package ch.schiller.ecg.fileformat.cardbin;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinRecording;
import ch.schiller.ecg.fileformat.cardbin.migrator.EventListMigrator;
import ch.schiller.ecg.fileformat.cardbin.zone.AbstractZone;
import ch.schiller.ecg.fileformat.cardbin.zone.DeltaZ2Zone;
import ch.schiller.ecg.fileformat.cardbin.zone.DeltaZZone;
import ch.schiller.ecg.fileformat.cardbin.zone.EcgZone;
import ch.schiller.ecg.fileformat.cardbin.zone.ExtendedSpecificationZone;
import ch.schiller.ecg.fileformat.cardbin.zone.SaveZone;
import ch.schiller.ecg.fileformat.cardbin.zone.SoundZone;
import ch.schiller.ecg.fileformat.cardbin.zone.SpecifiationAndEventZone;
import ch.schiller.ecg.fileformat.ccbox.CCBox;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class CardBinReader
{
	/**
	 * Calling with false keeps every recording, however short.
	 */
	public List<RescueData> readData(final Path cardBin) throws IOException {
		return readData(cardBin, false);
	}

	public List<RescueData> readData(final Path cardBin, final boolean skipShortRecordings) throws IOException
	{
		CardBinContext cardBinContext = new CardBinContext();
		// This name later becomes the Recording's comment.
		cardBinContext.setOriginName(cardBin.getFileName().toString());
		// All zones share one stream and one context, so the order of this list decides which
		// bytes each zone sees and what earlier zones have already stored.
		List<AbstractZone> zones = Arrays.asList(new SpecifiationAndEventZone(), new SaveZone(),
												 new EcgZone(), new SoundZone(), new ExtendedSpecificationZone(),
												 new DeltaZZone(), new DeltaZ2Zone());

		// the whole file is read into memory and the zones are parsed from a ByteArrayInputStream
        try (InputStream inputStream = new ByteArrayInputStream(getCardbinData(cardBin))) {
            for(int i = 0; i < zones.size(); ++i)
                zones.get(i).readZone(cardBinContext, inputStream);
        }
		return process(cardBinContext, skipShortRecordings);
	}
	
	private List<RescueData> process(final CardBinContext cardBinContext, final boolean skipShortRecordings)
	{
		EventListMigrator eventListMigrator = new EventListMigrator();
		final List<RescueData> rescueDataList = new ArrayList<>();

		// Each recording yields its own Patient, Visit and Recording and its own sample slices cut
		// from the context's shared data.
		for(CardBinRecording cardBinRecording : cardBinContext.getCardBinRecordings())
		{
			final RescueData rescueData = new RescueData();
			rescueData.setLeadConfig(ELeadConfiguration.BasicDefi);
			rescueData.setAnonymous(false);
			rescueData.setRecording(generateRecording(cardBinContext, cardBinRecording));
			IEventList originEvents = cardBinRecording.createCardBinEvents();
			IMutableEventList correctedEvents = cardBinRecording.transformCardBinListToSEMA3(originEvents);
			final List<IImmutableSampleList2D> sampleLists = new ArrayList<>();
			sampleLists.add(generateEcgList(cardBinContext, cardBinRecording, correctedEvents));
			// The delta-Z list is added only when the context has delta-Z data; without it,
			// generateCCEvents finds no delta-Z list and adds no compression events.
			if(cardBinContext.getDeltaZData().hasData())
				sampleLists.add(generateDeltaZData(cardBinContext, cardBinRecording, correctedEvents));
			rescueData.setWaveDataLists(sampleLists);
			// This must run after setWaveDataLists, because it looks up the delta-Z list through
			// rescueData. It must also run before migrateEventList, because its result is the
			// compression events it adds to correctedEvents, which are migrated next.
			generateCCEvents(rescueData, correctedEvents);
			rescueData.setOriginEventList(originEvents);
			rescueData.setEventList(eventListMigrator.migrateEventList(correctedEvents));
			// The check comes after all processing, so a skipped recording has still been fully
			// built and is simply not added.
			if(skipShortRecordings && isShortDuration(rescueData)) {
				// recordings shorter than one minute are skipped
				continue;
			}
			rescueDataList.add(rescueData);
		}
		return rescueDataList;
	}
	
	/**
	 * Reads in 8192-byte chunks until read returns -1, so the entire file has to fit into one byte
	 * array.
	 */
	private byte[] getCardbinData(final Path cardBin) throws IOException
	{
		final byte[] buffer = new byte[8192];
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try(final InputStream inputStream = Files.newInputStream(cardBin, StandardOpenOption.READ)) {
			int read = 0;
			while((read = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, read);
		}
		return outputStream.toByteArray();
	}
	
	/**
	 * Only the first wave list is measured, which process fills with the ECG slice. An absent list
	 * counts as short. 59,999 ms is short, while exactly 60,000 ms is kept.
	 */
	private boolean isShortDuration(final RescueData rescueData) {
		if(rescueData.getWaveDataLists().isEmpty())
			return true;
		final ISampleList2D anyWaveData = rescueData.getWaveDataLists().get(0);
		final long duration = anyWaveData.getMetaData()
				.getSamplingFrequency().getMillisecondsForSamples(anyWaveData.getSampleCount());
		return duration < (1000 * 60);
	}

	/**
	 * Slices the shared ECG data by the recording's sample index and count, then marks the
	 * ECG_DEFI signal with state 2 from each failure start (inclusive) to its end (exclusive).
	 * Unlike the delta-Z variant, the ranges are not clamped here, so failure ends must lie within
	 * the slice's sample count.
	 */
	private IImmutableSampleList2D generateEcgList(final CardBinContext cardBinContext, final CardBinRecording cardBinRecording,
												   final IEventList eventList)
	{
		final IImmutableSampleList2D completeSampleData = cardBinContext.getEcgData().getSampleData();
		final IMutableSampleList2D sampleData = completeSampleData.getSubList(cardBinRecording.getSampleIdx(), cardBinRecording.getSampleCount())
			.cloneMutable();
		final List<Pair<Integer, Integer>> electrodeSampleFailures = getFailureSampleIndexes(eventList,
				sampleData.getMetaData().getSamplingFrequency());
		for (Pair<Integer, Integer> failureCycle : electrodeSampleFailures)
		{
			for (int sampleIdx = failureCycle.getKey(); sampleIdx < failureCycle.getValue(); sampleIdx++)
			{
				int signalIdx = sampleData.getMetaData().getSignalIdx(EECGSignal.ECG_DEFI);
				sampleData.setState(sampleIdx, signalIdx, (byte) 2);
			}
		}
		return sampleData.cloneReadOnly();
	}

	/**
	 * Pairs each ELECTRODES_FAILURE_END with the latest preceding START, converting both
	 * timestamps to sample indexes at the given frequency. The start begins at 0, so an END with
	 * no earlier START yields a range starting at 0. With two STARTs before one END, the later
	 * START wins, and a START never closed adds no range.
	 */
	private List<Pair<Integer, Integer>> getFailureSampleIndexes(IEventList eventList, SamplingFrequency samplingFrequency)
	{
		final List<Pair<Integer, Integer>> electrodeSampleFailures = new ArrayList<>();
		int failureStartSampleIdx = 0;
		for(Event event : eventList.getAllEvents())
		{
			switch (event.getEventType())
			{
				case ELECTRODES_FAILURE_START:
					failureStartSampleIdx = (int) samplingFrequency.getSamplesForMilliseconds(event.getTimestamp());
					break;
				case ELECTRODES_FAILURE_END:
					int failureEndSampleIdx = (int) samplingFrequency.getSamplesForMilliseconds(event.getTimestamp());
					electrodeSampleFailures.add(Pair.of(failureStartSampleIdx, failureEndSampleIdx));
				default:
					break;
			}
		}
		return electrodeSampleFailures;
	}

	private IImmutableSampleList2D generateDeltaZData(final CardBinContext context, final CardBinRecording cardBinRecording,
													  final IEventList eventList)
	{
		final IImmutableSampleList2D completeSampleData = context.getDeltaZData().getSampleData();
		// The recording's position is given in ECG samples, so start and length go through
		// milliseconds at the ECG rate and back to samples at the delta-Z rate.
		long startMs = context.getEcgData().getFrequency().getMillisecondsForSamples(cardBinRecording.getSampleIdx());
		int startSampleIdx = (int) completeSampleData.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(startMs);
		long lengthMs = context.getEcgData().getFrequency().getMillisecondsForSamples(cardBinRecording.getSampleCount());
		int sampleCount = (int) completeSampleData.getMetaData().getSamplingFrequency().getSamplesForMilliseconds(lengthMs);
		// The count is clamped to what remains after the start. With 1,000 delta-Z samples, start
		// 900 and a computed count of 150, the slice takes min(150, 100) = 100 samples.
		final IMutableSampleList2D sampleData = completeSampleData.getSubList(startSampleIdx, Math.min(sampleCount, completeSampleData.getSampleCount() - startSampleIdx))
				.cloneMutable();

		final List<Pair<Integer, Integer>> electrodeSampleFailures = getFailureSampleIndexes(eventList,
				sampleData.getMetaData().getSamplingFrequency());

		for (Pair<Integer, Integer> failureCycle : electrodeSampleFailures)
		{
			// Failure ends beyond the slice are cut to its sample count; starts are not clamped.
			for (int sampleIdx = failureCycle.getKey(); sampleIdx < Math.min(failureCycle.getValue(), sampleData.getSampleCount()); sampleIdx++)
			{
				int signalIdx = sampleData.getMetaData().getSignalIdx(EECGSignal.DEFI_DELTA_Z1);
				sampleData.setState(sampleIdx, signalIdx, (byte) 2);
			}
		}
		return sampleData.cloneReadOnly();
	}

	/**
	 * Each call creates a new Patient with a random UUID, so two recordings from one file never
	 * share a patient.
	 */
	private Recording generateRecording(final CardBinContext cardBinContext, final CardBinRecording cardBinRecording)
	{
		final Patient patient = new Patient();
		patient.setPatientId(UUID.randomUUID().toString());
		patient.setDataSourceFlag(EDataSourceFlag.Device.intValue());
		final Visit visit = new Visit();
		visit.setDataSourceFlag(EDataSourceFlag.Device.intValue());
		visit.setStartTime(cardBinRecording.getStartTime());
		visit.setEndTime(cardBinRecording.getEndTime());
		final Recording recording = new Recording();
		recording.setStartTime(cardBinRecording.getStartTime());
		recording.setEndTime(cardBinRecording.getEndTime());
		recording.setRecordingType(ERecordingType.Rescue);
		recording.setDeviceModel(cardBinContext.getDeviceCode().getDescription());
		recording.setApplicationId(cardBinContext.getDeviceCode().getApplicationId());
		recording.setDeviceSerialNr(cardBinContext.getDeviceSerialNr());
		recording.setComment(cardBinContext.getOriginName());
		// Every recording read here is flagged as an emergency with value 1.
		recording.setEmergency((byte) 1);
		patient.addVisit(visit);
		visit.addRecording(recording);
		return recording;
	}


	/**
	 * Packs delta-Z values into bytes for CCBox as value/29 + 128, keeping the low 8 bits, and
	 * turns invalid samples into 0. Integer division truncates, so 290 becomes 138, -30 becomes
	 * 127 and 7424 wraps from 384 to 128.
	 */
	private IEventList generateCCEvents(final RescueData rescueData, final IMutableEventList correctedEvents)
	{
		final ISampleList2D dzSampleList = getDZSampleList(rescueData);
		if (dzSampleList == null)
			return correctedEvents.cloneImmutable();

		final int dzSignalIdx = dzSampleList.getMetaData().getSignalIdx(EECGSignal.DEFI_DELTA_Z1);
		final byte[] dzBytes = new byte[dzSampleList.getSampleCount()];
		for (int sampleIdx = 0; sampleIdx < dzBytes.length; sampleIdx++)
		{
			if (dzSampleList.isSampleValid(sampleIdx, dzSignalIdx))
			{
				short sampleValue = (short) (dzSampleList.getValue(sampleIdx, dzSignalIdx) / 29 + 128);
				dzBytes[sampleIdx] = (byte) (sampleValue & 0xFF);
			}
			else
				dzBytes[sampleIdx] = (byte) 0;
		}
		final CCBox ccBox = new CCBox();
		IEventList ccEvents = ccBox.calculateCCEvents(dzBytes, dzSampleList.getMetaData().getSamplingFrequency());
		if (ccEvents.isEmpty())
			return correctedEvents.cloneImmutable();

		correctedEvents.addAll(ccEvents);
		fixLastUnclosedCCCycle(correctedEvents);
		return correctedEvents.cloneImmutable();
	}

	/**
	 * Returns the first wave list that carries DEFI_DELTA_Z1, or null when none does.
	 */
	private ISampleList2D getDZSampleList(final RescueData rescueData)
	{
		for (ISampleList2D sampleList : rescueData.getWaveDataLists())
		{
			if (sampleList.getMetaData().containsSignal(EECGSignal.DEFI_DELTA_Z1))
				return sampleList;
		}
		return null;
	}

	/**
	 * Walks the events in the order getAllEvents returns them, tracking the last START_CC not yet
	 * followed by END_CC. If one stays open, an END_CC is added at the END_RECORD timestamp with
	 * -1 in its three short fields. When a cycle is open, an END_RECORD event must exist.
	 */
	private void fixLastUnclosedCCCycle(final IMutableEventList eventsToFix)
	{
		Event startCprEvent = null;
		for(Event event : eventsToFix.getAllEvents())
		{
			switch (event.getEventType())
			{
				case START_CC:
					startCprEvent = event;
					break;
				case END_CC:
					startCprEvent = null;
				default:
					break;
			}
		}
		if (startCprEvent != null)
		{
			Event endEvent = eventsToFix.getSingleEvent(EEventType.END_RECORD);
			eventsToFix.add(new EndCCEvent(EEventType.END_CC, endEvent.getTimestamp(), (short) -1, (short) -1, (short) -1));
		}
	}
}
