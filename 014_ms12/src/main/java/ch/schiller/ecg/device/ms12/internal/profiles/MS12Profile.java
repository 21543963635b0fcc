/*
 * Turns MS12 device messages into a wave stream of ECG samples and a numeric stream of electrode
 * offsets and quality. processDataMessage sorts messages by type. ECG channel frames with the same
 * tick fill columns of one shared 4-row sample list; a frame with a newer tick closes that list,
 * runs the lead calculators on it, writes it to the wave buffer and pads gaps with rows of the
 * default state. Leads and LeadsOffset messages update electrode and channel state, which decides
 * whether samples are written and which state bits they carry. Calibration messages replace the
 * per-channel conversion values, and checkForMissingSamples pads the wave stream when no frames
 * arrive between two calls.
 */
package ch.schiller.ecg.device.ms12.internal.profiles;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.calc.GoldbergLeadCalculator;
import ch.schiller.ecg.data.sample.calc.ILeadCalculator;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.BoundedChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;
import ch.schiller.ecg.dataprocessor.spi.device.IDeviceProfile;
import ch.schiller.ecg.device.ms12.internal.EMS12MsgType;
import ch.schiller.ecg.device.ms12.internal.MS12Message;
import ch.schiller.ecg.device.ms12.internal.MS12blueConnectionCheckTimer;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@linkplain MS12Profile} represents a specific {@linkplain ELeadConfiguration} and {@linkplain SamplingFrequency}.
 * 
 */
public abstract class MS12Profile implements IDeviceProfile<MS12Message>
{
   private static final Logger LOG = LoggerFactory.getLogger(MS12Profile.class);

   /**
    * Compared with the tick of the previous frame, not with a sample count: while that tick is
    * below 40, including the initial Long.MIN_VALUE, written samples get state 0x01 instead of a
    * valid state.
    */
   private static final int FIRST_INVALID_SAMPLE_COUNT = 40;

   /**
    * Both buffers call the abstract metadata getters from field initializers, before any subclass
    * constructor body or instance field exists.
    */
   private final IChannelBuffer ecgDataSource = new BoundedChannelBuffer(getWaveChannelMetaData(), 1000);
   private final IChannelBuffer numericDataSource = new BoundedChannelBuffer(getNumericChannelMetaData(), 10);
   private final ILeadCalculator leadConfigSpecificCalculator;
   private final boolean isSimulation;

   private IErrorHandler errorHandler;

   /**
    * One entry per channel; updateCalibrationInfo changes these objects in place, so new values
    * apply to every later frame of that channel.
    */
   private final Map<EMS12EcgChannel, LeadCalibrationInfo> leadCalibrationInfos;

   /**
    * Tick of the last ECG frame; Long.MIN_VALUE means no frame yet, and several checks rely on
    * that sentinel.
    */
   private long currentTick = Long.MIN_VALUE;
   private long lastConnectionLossCheckTick = Long.MIN_VALUE;
   /**
    * Frame under construction; it is handed to the wave buffer without a copy, so a new list must
    * be created after every write.
    */
   private IMutableSampleList2D sampleList;

   private final ElectrodeStateMap electrodeState = new ElectrodeStateMap();
   /**
    * Holds 0, 0x03 (an electrode is off) or 0x04 (an electrode is weak) per channel; it stays
    * empty until the first Leads message, and isLeadOff and isLeadWeak treat a missing entry as
    * neither.
    */
   private final Map<EMS12EcgChannel, Integer> channelStateMap = new EnumMap<>(EMS12EcgChannel.class);

   /**
    * At most one pending trigger tick; a newer PMProtection message overwrites an unplaced one.
    */
   private long nextPmProtectionTick = Long.MIN_VALUE;

   private final GoldbergLeadCalculator goldbergCalculator;

   /**
    * Creates a {@linkplain MS12Profile} instance.
    */
   public MS12Profile(IErrorHandler errorHandler, boolean isSimulation)
   {
      // With no extra calculator, prepareDataForSend runs only the Goldberg calculation.
      this(errorHandler, isSimulation, null);
   }

   /**
    * Creates a {@linkplain MS12Profile} instance.
    */
   public MS12Profile(IErrorHandler errorHandler, boolean isSimulation, @Nullable ILeadCalculator leadConfigSpecificCalculator)
   {
      this.errorHandler = errorHandler;
      this.isSimulation = isSimulation;
      this.leadConfigSpecificCalculator = leadConfigSpecificCalculator;
      // Default 4-row buffer, so ECG frames can be filled before any flush has happened.
      this.sampleList = createWaveSampleBuffer(4);
      this.leadCalibrationInfos = new EnumMap<EMS12EcgChannel, LeadCalibrationInfo>(EMS12EcgChannel.class);

      // default calibration values, used until a calibration message is received
      for (EMS12EcgChannel channel : EMS12EcgChannel.values())
      {
         // Every channel starts with gain 12500, offset 2016 and resolution 12 (the gain over 1 << 12)
         // so samples can be converted before the first calibration message arrives.
         leadCalibrationInfos.put(channel, new LeadCalibrationInfo(12500L, 2016, 12));
      }

      // Uses the wave sample layout for both input and output, because prepareDataForSend computes
      // the derived signals in place.
      this.goldbergCalculator = new GoldbergLeadCalculator(getWaveChannelMetaData().getSampleDataInfo(), getWaveChannelMetaData().getSampleDataInfo(),
            GoldbergLeadCalculator.ESourceLeads.I_and_II);
   }

   public Set<IChannelBuffer> getDataSources()
   {
      // Builds a new set on every call; the two buffers inside are the same long-lived instances.
      return new HashSet<IChannelBuffer>(Arrays.asList(ecgDataSource, numericDataSource));
   }

   public void setErrorHandler(IErrorHandler errorHandler)
   {
      // Null is accepted; processDataMessage then only logs exceptions.
      this.errorHandler = errorHandler;
   }

   /**
    * Returns true for handled types and false for unlisted types. It also returns false when a
    * handler throws, because the flag is set only after the call returns; the exception is logged
    * and passed to the error handler. Being synchronized, it never interleaves with
    * checkForMissingSamples.
    */
   @Override
   public synchronized boolean processDataMessage(MS12Message message)
   {
      boolean messageProcessed = false;
      try
      {
         EMS12MsgType messageType = message.getMessageType();
         switch (messageType)
         {
            case ECG1 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG1);
               break;
            case ECG2 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG2);
               break;
            case ECG3 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG3);
               break;
            case ECG4 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG4);
               break;
            case ECG5 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG5);
               break;
            case ECG6 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG6);
               break;
            case ECG7 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG7);
               break;
            case ECG8 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG8);
               break;
            case ECG9 :
               messageProcessed = processEcgData(message, EMS12EcgChannel.ECG9);
               break;
            case CalibrationInfo :
               updateCalibrationInfo(message);
               messageProcessed = true;
               break;
            case Leads :
               processLeadsMessage(message);
               messageProcessed = true;
               break;
            case LeadsOffset :
               processLeadsOffsetMessage(message);
               messageProcessed = true;
               break;
            case PMProtection :
               messageProcessed = processPmProtection(message);
               break;
            // These types are acknowledged as processed but carry nothing used here.
            case PMP1 :
            case PMP2 :
            case PMP3 :
            case PMP4 :
            case PMP5 :
            case PMP6 :
            case PMP7 :
            case PMP8 :
            case PMP9 :
            case PMN1 :
            case PMN2 :
            case PMN3 :
            case PMN4 :
            case PMN5 :
            case PMN6 :
            case PMN7 :
            case PMN8 :
            case PMN9 :
            case NP :
            case PP :
               // do nothing
               messageProcessed = true;
               break;
            default :
               // ignore other messages
         }
      }
      catch (Exception ex)
      {
         LOG.error("Error while handling message", ex);
         if (errorHandler != null)
         {
            errorHandler.exception(ex);
         }
      }
      return messageProcessed;
   }

   /**
    * Meant to be called periodically. If a frame has been seen and currentTick has not moved since
    * the previous call, it writes zero rows in default state for the duration of
    * BLUETOOTH_DISCON_BARRIER. It then advances currentTick by 4000/Hz ticks per padded sample;
    * for example, 1000 Hz gives 4 ticks per sample.
    */
   public synchronized void checkForMissingSamples()
   {
      if ((currentTick == lastConnectionLossCheckTick) && (currentTick != Long.MIN_VALUE))
      {
         // no data was received since the last check

         // calculate how many samples we missed
         long missingSampleCount = sampleList.getMetaData().getSamplingFrequency().getSamplesForDuration(MS12blueConnectionCheckTimer.BLUETOOTH_DISCON_BARRIER);
         LOG.info("Compensate missing samples {}", missingSampleCount);

         // fill missing connection loss frames
         IImmutableSampleList2D emptySamples = ImmutableSampleList2D.createWithoutClone(createWaveSampleBuffer((int) missingSampleCount));
         ecgDataSource.writeSamples(emptySamples);

         // add the compensated samples to the current tick counter
         currentTick += missingSampleCount * (4000d / sampleList.getMetaData().getSamplingFrequency().getHertz());
      }
      // The snapshot is taken after the advance, so during a continuing outage each call finds
      // them equal again and pads once more.
      lastConnectionLossCheckTick = currentTick;
   }

   /**
    * Triggers older than the current frame tick are only logged; the method reports success in
    * both cases.
    */
   private boolean processPmProtection(MS12Message message)
   {
      final long pmTick = message.getUnsignedIntValue(0);
      if (pmTick >= currentTick)
      {
         nextPmProtectionTick = pmTick;
      }
      else
      {
         LOG.info("PM trigger from a previous ecg frame was received");
      }
      return true;
   }

   /**
    * A frame with the same tick as the previous one fills another column of the same list. Only a
    * greater tick flushes the list, and the first frame never flushes. currentTick always takes
    * the new tick, even one that is smaller.
    */
   private boolean processEcgData(MS12Message message, EMS12EcgChannel channel)
   {
      // Runs before any flush, so a pending trigger is placed against the list still being built,
      // relative to the previous frame's tick.
      setPMTriggerFlagIfNeeded();

      LeadCalibrationInfo calibrationInfo = leadCalibrationInfos.get(channel);
      final long messageTick = message.getUnsignedIntValue(0);
      if ((currentTick != Long.MIN_VALUE) && (messageTick > currentTick))
      {
         prepareDataForSend(sampleList);
         ecgDataSource.writeSamples(ImmutableSampleList2D.createWithoutClone(sampleList));
         // Gap check at 8 ticks per sample with 4 samples per frame. For example, ticks 1000 then
         // 1032 give 32/8 = 4, which is not above 4, so nothing is added. Ticks 1000 then 1072
         // give 9 - 4 = 5 padding rows, and padding is capped at 5000.
         if ((currentTick != Long.MIN_VALUE) && (((messageTick - currentTick) / 8) > 4))
         {
            LOG.info("Tick {} -> current {}", messageTick, currentTick);
            int missingSampleCount = (int) (((messageTick - currentTick) / 8) - 4);
            missingSampleCount = Math.min(missingSampleCount, 5000); // limit the number of compensated samples
            LOG.warn("Compensate missing samples {}", missingSampleCount);
            IImmutableSampleList2D emptySamples = ImmutableSampleList2D.createWithoutClone(createWaveSampleBuffer(missingSampleCount));
            ecgDataSource.writeSamples(emptySamples);
         }
         // The flushed list now belongs to the buffer, so later frames need a fresh one.
         sampleList = createWaveSampleBuffer(4);
      }

      final int leadIdx = getSignalIdxForChannel(channel);
      // An unmapped channel (-1) or a lead-off channel leaves its column at zero with the default
      // state 0x03.
      if ((leadIdx != -1) && !isLeadOff(channel))
      {
         fillSamples(sampleList, message, leadIdx, calibrationInfo);
         // Only the low six state bits are replaced, so the simulation bit 0x80 survives; & binds
         // tighter than |, giving (state & ~0x3f) | flag.
         if (currentTick < FIRST_INVALID_SAMPLE_COUNT)
         {
            for (int sampleIdx = 0; sampleIdx < sampleList.getSampleCount(); sampleIdx++)
            {
               sampleList.setState(sampleIdx, leadIdx, (byte) (sampleList.getState(sampleIdx, leadIdx) & ~0x3f | 0x01));
            }
         }
         else if (isLeadWeak(channel))
         {
            for (int sampleIdx = 0; sampleIdx < sampleList.getSampleCount(); sampleIdx++)
            {
               sampleList.setState(sampleIdx, leadIdx, (byte) (sampleList.getState(sampleIdx, leadIdx) & ~0x3f | 0x04));
            }
         }
      }

      // Updated even when no samples were written, so lead-off channels still advance the frame
      // clock.
      currentTick = messageTick;

      return true;
   }

   private boolean isLeadOff(EMS12EcgChannel channel)
   {
      final Integer leadOffState = channelStateMap.get(channel);
      // Off only when both low bits are set, matching the 0x03 written by
      // updateChannelLeadOffState.
      return leadOffState != null ? (leadOffState.intValue() & 0x03) == 0x03 : false;
   }

   private boolean isLeadWeak(EMS12EcgChannel channel)
   {
      final Integer leadOffState = channelStateMap.get(channel);
      // Weak state is bit 0x04, which updateChannelLeadOffState sets only when no electrode of the
      // channel is off.
      return leadOffState != null ? (leadOffState.intValue() & 0x04) == 0x04 : false;
   }

   private void setPMTriggerFlagIfNeeded()
   {
      if (nextPmProtectionTick != Long.MIN_VALUE)
      {
         // Example: trigger tick 1016 and current tick 1000 give row (16)/8 = 2. Outside rows 0..3
         // the trigger stays pending and is checked again on the next frame.
         final int sampleIdx = (int) ((nextPmProtectionTick - currentTick) / 8);
         if ((sampleIdx >= 0) && (sampleIdx < sampleList.getSampleCount()))
         {
            sampleList.setMarker(sampleIdx, EMarker.PM_TRIGGER);
            LOG.debug("PM trigger set to sampleIdx {} of this frame", sampleIdx);
            nextPmProtectionTick = Long.MIN_VALUE;
         }
      }
   }

   private IMutableSampleList2D createWaveSampleBuffer(int bufferSize)
   {
      // Rows start with state 0x03, which is not valid; fillSamples clears the low bits of the
      // cells it writes.
      IMutableSampleList2D buffer = MutableSampleArray2D.createFilledArray(getWaveChannelMetaData().getSampleDataInfo(), bufferSize);
      //NOTE: default for valid is 0
      byte defaultState = 0x03;
      if (isSimulation)
      {
         // High bit 0x80 marks simulated data and is kept by every later state update.
         defaultState |= 0x80;
      }
      buffer.fillStates(0, buffer.getSampleCount(), defaultState);

      return buffer;
   }

   /**
    * Expects 12 data bytes: a 4-byte tick followed by four unsigned 16-bit raw values. Any other
    * length is logged and leaves the column untouched.
    */
   private boolean fillSamples(IMutableSampleList2D sample2D, MS12Message msg, int signalIdx, LeadCalibrationInfo calibrationInfo)
   {
      final int dataLength = msg.getDataLength();
      if (dataLength != 12)
      {
         LOG.warn("Invalid data frame length: {}", dataLength);
         return false;
      }

      // each frame carries 4 samples
      final int valueOffset = 4;
      final int valueStep = 2;
      for (int idx = 0; idx < 4; ++idx)
      {
         // Reads raw values at byte offsets 4, 6, 8 and 10 and converts them with the channel's
         // current calibration.
         sample2D.setValue(idx, signalIdx, calibrationInfo.convertTo1uVperBit(msg.getUnsignedShortValue(valueOffset + (idx * valueStep))));
         // Clears the low six bits to mark the cell valid, keeping the high bits.
         sample2D.setState(idx, signalIdx, (byte) (sample2D.getState(idx, signalIdx) & ~0x3F));
      }
      return true;
   }

   private void processLeadsMessage(MS12Message message)
   {
      // A 16-bit bitmask; an electrode counts as off only when every bit of its mask is set.
      final int leadOffInfo = message.getUnsignedShortValue(0);

      // Note: the lead off info is mapped to other bit positions in the message
      setLeadOffValue(EElectrode.N, leadOffInfo, 0x01FF);
      setLeadOffValue(EElectrode.F, leadOffInfo, 0x0080);
      setLeadOffValue(EElectrode.L, leadOffInfo, 0x0008);
      setLeadOffValue(EElectrode.R, leadOffInfo, 0x0100);
      setLeadOffValue(EElectrode.C1, leadOffInfo, 0x0001);
      setLeadOffValue(EElectrode.C2, leadOffInfo, 0x0010);
      setLeadOffValue(EElectrode.C3, leadOffInfo, 0x0004);
      setLeadOffValue(EElectrode.C4, leadOffInfo, 0x0040);
      setLeadOffValue(EElectrode.C5, leadOffInfo, 0x0002);
      setLeadOffValue(EElectrode.C6, leadOffInfo, 0x0020);

      // Channel states are rebuilt only here, so weak state from LeadsOffset messages reaches
      // channels only on the next Leads message.
      updateChannelLeadOffState();
   }

   private void setLeadOffValue(EElectrode electrode, int leadOffInfo, int leadMask)
   {
      electrodeState.setLeadOff(electrode, (leadOffInfo & leadMask) == leadMask);
   }

   private void updateChannelLeadOffState()
   {
      for (EMS12EcgChannel channel : EMS12EcgChannel.values())
      {
         Collection<EElectrode> electrodesForChannel = getElectrodesForChannel(channel);
         int state = 0;
         // Off takes precedence over weak; a channel with neither gets state 0.
         if (isOneOfElectrodesOff(electrodesForChannel))
         {
            state = 0x03;
         }
         else if (isOneOfElectrodesWeak(electrodesForChannel))
         {
            state = 0x04;
         }
         channelStateMap.put(channel, Integer.valueOf(state));
      }
   }

   private boolean isOneOfElectrodesOff(Collection<EElectrode> electrodes)
   {
      for (EElectrode electrode : electrodes)
      {
         if (electrodeState.isLeadOff(electrode))
         {
            return true;
         }
      }
      return false;
   }

   private boolean isOneOfElectrodesWeak(Collection<EElectrode> electrodes)
   {
      for (EElectrode electrode : electrodes)
      {
         if (electrodeState.isSignalWeak(electrode))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Writes one numeric row. Raw values sit at even byte offsets 0..16 in the device order C1, C5,
    * C3, L, C2, C6, C4, F, R.
    */
   private void processLeadsOffsetMessage(MS12Message message)
   {
      final IMutableSampleList2D offsetBuffer = createNumericSampleBuffer(1);

      fillSignalQuality(offsetBuffer, EElectrode.C1, message.getUnsignedShortValue(0));
      fillSignalQuality(offsetBuffer, EElectrode.C5, message.getUnsignedShortValue(2));
      fillSignalQuality(offsetBuffer, EElectrode.C3, message.getUnsignedShortValue(4));
      fillSignalQuality(offsetBuffer, EElectrode.L, message.getUnsignedShortValue(6));
      fillSignalQuality(offsetBuffer, EElectrode.C2, message.getUnsignedShortValue(8));
      fillSignalQuality(offsetBuffer, EElectrode.C6, message.getUnsignedShortValue(10));
      fillSignalQuality(offsetBuffer, EElectrode.C4, message.getUnsignedShortValue(12));
      fillSignalQuality(offsetBuffer, EElectrode.F, message.getUnsignedShortValue(14));
      fillSignalQuality(offsetBuffer, EElectrode.R, message.getUnsignedShortValue(16));

      final boolean isNOff = electrodeState.isLeadOff(EElectrode.N);
      // N has no measured value, so one is synthesized: raw 2000 gives offset 0 and quality 100.
      // Raw 0 gives (0-2000)*0.6103515625 = -1220 after truncation, and quality 100 - min(100,
      // 122000/330) = 0.
      fillSignalQuality(offsetBuffer, EElectrode.N, isNOff ? 0 : 2000); // assume best quality for N, if N lead is ON

      numericDataSource.writeSamples(ImmutableSampleList2D.createWithoutClone(offsetBuffer));
   }

   private void fillSignalQuality(IMutableSampleList2D leadOffBuffer, EElectrode electrode, int ms12LeadOffset)
   {
      final SignalMetaData2D metaData = leadOffBuffer.getMetaData();
      // The raw value is centered at 2000, scaled, and truncated toward zero. For example, raw
      // 2100 gives 61.03 → 61.
      final int leadOffsetInMilliVolt = (int) ((ms12LeadOffset - 2000) * 0.6103515625);
      // Columns are found by signal, so this works whatever order the numeric signals have; each
      // value is also mirrored into electrodeState.
      leadOffBuffer.setValue(0, metaData.getSignalIdx(electrode.getLeadOffsetSignal()), leadOffsetInMilliVolt);
      electrodeState.setLeadOffset(electrode, leadOffsetInMilliVolt);

      // A linear drop that reaches 0 at 330: offset 61 gives 100 - 6100/330 = 100 - 18 = 82, and
      // any offset of 330 or more in magnitude gives 0.
      final int leadQualityInPercent = 100 - Math.min(100, (100 * Math.abs(leadOffsetInMilliVolt)) / 330);
      leadOffBuffer.setValue(0, metaData.getSignalIdx(electrode.getQualitySignal()), leadQualityInPercent);
      electrodeState.setSignalQuality(electrode, leadQualityInPercent);
   }

   private IMutableSampleList2D createNumericSampleBuffer(int bufferSize)
   {
      IMutableSampleList2D buffer = MutableSampleArray2D.createFilledArray(getNumericChannelMetaData().getSampleDataInfo(), bufferSize);
      if (isSimulation)
      {
         // Outside simulation, states keep whatever createFilledArray sets.
         buffer.fillStates(0, buffer.getSampleCount(), (byte) 0x80);
      }
      return buffer;
   }

   private void updateCalibrationInfo(MS12Message message)
   {
      // 72 bytes are nine 8-byte channel blocks. The size is checked before any update, so a wrong
      // size changes nothing, and the exception ends as false in processDataMessage.
      if (message.getDataLength() != 72)
      {
         throw new IllegalArgumentException("Calibration message has wrong size");
      }
      LOG.debug("Process calibration message {}", message);
      updateCalibrationInfo(EMS12EcgChannel.ECG1, message, 0);
      updateCalibrationInfo(EMS12EcgChannel.ECG2, message, 1);
      updateCalibrationInfo(EMS12EcgChannel.ECG3, message, 2);
      updateCalibrationInfo(EMS12EcgChannel.ECG4, message, 3);
      updateCalibrationInfo(EMS12EcgChannel.ECG5, message, 4);
      updateCalibrationInfo(EMS12EcgChannel.ECG6, message, 5);
      updateCalibrationInfo(EMS12EcgChannel.ECG7, message, 6);
      updateCalibrationInfo(EMS12EcgChannel.ECG8, message, 7);
      updateCalibrationInfo(EMS12EcgChannel.ECG9, message, 8);
   }

   private void updateCalibrationInfo(EMS12EcgChannel channel, MS12Message message, int structureIdx)
   {
      LeadCalibrationInfo info = leadCalibrationInfos.get(channel);

      // Each block holds a 4-byte unsigned gain, a 2-byte offset and a 2-byte resolution.
      final int baseByteIdx = structureIdx * 8;
      info.setGain(message.getUnsignedIntValue(baseByteIdx));
      info.setOffset(message.getUnsignedShortValue(baseByteIdx + 4));
      info.setResolution(message.getUnsignedShortValue(baseByteIdx + 6));
   }

   /**
    * Creates a data device profile for MS12 devices.
    * 
    * @param leadConfig
    *           the lead configuration of the profile
    * @param samplingFrequency
    *           the sampling frequency of the profile
    * @return a data device profile for MS12 devices
    */
   protected static DataDeviceProfile createProfile(String name, ELeadConfiguration leadConfig, SamplingFrequency samplingFrequency)
   {
      // Wave metadata takes its signals from the lead configuration, uses Resolution.ONE_MICRO and
      // a fixed bandwidth, and has no powerline filter.
      SignalMetaData2D wavedataMetaData = new SignalMetaData2D(SignalBandwidthFactory.create(32, 50, 150000), EPowerlineFilter.OFF, Resolution.ONE_MICRO,
            samplingFrequency, leadConfig.getSignals());
      ChannelMetaData waveChannel = new ChannelMetaData("wave", EDataType.WAVEDATA, wavedataMetaData, -1);

      // Holds an offset and a quality signal for each of ten electrodes, twenty in all, sampled at
      // 1 Hz.
      List<? extends ISignal> numericSignals = Arrays.asList(ENumericSignal.ECG_RAOS, ENumericSignal.ECG_RA_QUALITY, ENumericSignal.ECG_LAOS,
            ENumericSignal.ECG_LA_QUALITY, ENumericSignal.ECG_LLOS, ENumericSignal.ECG_LL_QUALITY, ENumericSignal.ECG_RLOS, ENumericSignal.ECG_RL_QUALITY,
            ENumericSignal.ECG_C1OS, ENumericSignal.ECG_C1_QUALITY, ENumericSignal.ECG_C2OS, ENumericSignal.ECG_C2_QUALITY, ENumericSignal.ECG_C3OS,
            ENumericSignal.ECG_C3_QUALITY, ENumericSignal.ECG_C4OS, ENumericSignal.ECG_C4_QUALITY, ENumericSignal.ECG_C5OS, ENumericSignal.ECG_C5_QUALITY,
            ENumericSignal.ECG_C6OS, ENumericSignal.ECG_C6_QUALITY);

      SignalMetaData2D numericMetaData = new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_32BIT, EPowerlineFilter.OFF, Resolution.ONE, SamplingFrequency._1HZ,
            (List) numericSignals);
      ChannelMetaData numericChannel = new ChannelMetaData("numeric", EDataType.NUMERIC, numericMetaData, -1);

      return new DataDeviceProfile(name, Arrays.asList(waveChannel, numericChannel), leadConfig);
   }

   /**
    * Called from field initializers and the constructor before subclass instance fields are set,
    * so implementations must depend only on static state.
    */
   protected abstract ChannelMetaData getWaveChannelMetaData();

   protected abstract ChannelMetaData getNumericChannelMetaData();

   /**
    * Returning -1 means the profile has no signal for that channel, and its samples are dropped.
    */
   protected abstract int getSignalIdxForChannel(EMS12EcgChannel channel);

   /**
    * These electrodes' off and weak states decide the channel state stored in channelStateMap.
    */
   protected abstract Collection<EElectrode> getElectrodesForChannel(EMS12EcgChannel channel);

   /**
    * Internal channel definition of the MS12 device
    */
   protected enum EMS12EcgChannel
   {
      /**
       * Nine channels, matching the ECG1..ECG9 message types and the nine calibration blocks.
       */
      ECG1, ECG2, ECG3, ECG4, ECG5, ECG6, ECG7, ECG8, ECG9
   }

   /**
    * Runs on each completed frame before it is written. Both calculators use the same list as
    * source and destination; the optional one runs after the Goldberg pass.
    */
   protected void prepareDataForSend(IMutableSampleList2D sampleList2D)
   {
      goldbergCalculator.calculateSignals(sampleList2D, sampleList2D);
      if (leadConfigSpecificCalculator != null)
      {
         leadConfigSpecificCalculator.calculateSignals(sampleList2D, sampleList2D);
      }
   }
}
