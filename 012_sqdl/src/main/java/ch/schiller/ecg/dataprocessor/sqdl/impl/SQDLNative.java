package ch.schiller.ecg.dataprocessor.sqdl.impl;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.sqdl.config.EDelayType;
import ch.schiller.ecg.dataprocessor.sqdl.config.EDetectionMode;
import ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm;
import ch.schiller.ecg.dataprocessor.sqdl.config.SQDLConfig;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.util.List;

/**
 * This class is not threadsafe! You need to synchronize all calls. Alternatively, you can create a
 * new instance for each thread, but this is very memory intense!
 */
public final class SQDLNative implements ISQDLFilter {

  /**
   * Define of the low byte of SED1_leadEvtType to be used to mark invalid samples.
   */
  private static final int SED1_LEADSTATE_LO = 0x0001;

  /**
   * Bitmask of bits in SED1_globalEvtType to signal a detected QRS for a 12-Leads analysis.
   */
  private static final int SED1_GLOBEVTS_QRS_BM = 0x0002;

  private final SQDLConfig config;
  private Pointer pSQDLHandle;
  private EcgDataStruct.ByReference pEcgData;
  private Pointer[] leadDataList;
  private Pointer[] stateDataList;

  /**
   * Creates a QRS detector.
   *
   * @param config The configuration.
   * @throws SQDLNativeException If any native method returns an error.
   * @see SQDLJnaInterface#SQDL_Create(com.sun.jna.ptr.PointerByReference)
   * @see #setNumberOfLeads(int)
   * @see #setAlgorithm(EQRSDetectorAlgorithm, SamplingFrequency, Resolution)
   * @see SQDLJnaInterface#SQDL_SetAverRRIntervals(com.sun.jna.Pointer, int)
   * @see #setDetectionMode(EDetectionMode)
   * @see #reallocateEcgBuffer(int, int)
   */
  public SQDLNative(SQDLConfig config) {
    // The config is copied so later changes by the caller cannot diverge from the settings already
    // pushed into the native instance; exceptions report this copy.
    this.config = config.createCopy();

    // The native create call fills the handle through this reference; every later call needs it,
    // so the following setup steps must come after it.
    final PointerByReference pSQDLHandleRef = new PointerByReference();
    check(SQDLJnaInterface.SQDL_Create(pSQDLHandleRef));
    this.pSQDLHandle = pSQDLHandleRef.getValue();

    // Leads, algorithm, RR averaging and mode are set before the first buffer allocation, because
    // reallocation ends with the native initialize call.
    setNumberOfLeads(config.getDataInfo().getSignalCount());
    setAlgorithm(config.getQrsDetectorAlgorithm(), config.getFrequency(), config.getSampleResolution());
    setAverageRRIntervals(config.getNumberOfIntervalsForHR());
    setDetectionMode(config.getDetectionMode());
    // A one-sample buffer is only a starting size; verifyEcgBuffer reallocates it whenever the
    // sample or channel count of the input differs.
    reallocateEcgBuffer(1, config.getDataInfo().getSignalCount());
  }

  private void check(int state) {
    checkStatic(state, config);
  }

  /**
   * Throws a {@link SQDLNativeException} if the state is not {@linkplain SQDLNativeException#OK_RETURN ok}.
   *
   * @param errorCode The errorCode.
   * @param config    The config associated with this state.
   */
  private static void checkStatic(int errorCode, SQDLConfig config) {
    if (errorCode != SQDLNativeException.OK_RETURN) {
      throw new SQDLNativeException("Error while calling Dll", errorCode, config);
    }
  }

  /**
   * Gets the version of the sqdl dll.
   *
   * @return The version of the sqdl dll.
   */
  public static String getVersion() {
    // The native call writes into this fixed 256-byte array; trim removes the padding left after
    // the text.
    final byte[] versionString = new byte[256];
    checkStatic(SQDLJnaInterface.SQDL_GetVersion(versionString), null);
    return new String(versionString, Charset.forName("US-ASCII")).trim();
  }

  /**
   * Returns the number of points by which the found peak is delayed.
   *
   * @param delayType The delay type to get.
   * @return The number of points by which peak is delayed.
   * @see SQDLJnaInterface#SQDL_GetDelay(com.sun.jna.Pointer, int, com.sun.jna.ptr.IntByReference)
   */
  public int getDelay(EDelayType delayType) {
    IntByReference pBuffer = new IntByReference();
    check(SQDLJnaInterface.SQDL_GetDelay(pSQDLHandle, delayType.getId(), pBuffer));
    return pBuffer.getValue();
  }

  @Override
  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }

  @Override
  public void close() {
    // The ECG buffer is released before the handle is destroyed, and each step is guarded so close
    // can run more than once.
    if (pEcgData != null) {
      releaseEcgBuffer();
    }
    if (pSQDLHandle != null) {
      // Destroy takes the handle by reference; the field is cleared afterwards so a second close,
      // or a later finalize, does nothing.
      final PointerByReference pSQDLHandleRef_tmp = new PointerByReference(pSQDLHandle);
      SQDLJnaInterface.SQDL_Destroy(pSQDLHandleRef_tmp);
      pSQDLHandle = null;
    }
  }

  @Override
  public void reset() {
    check(SQDLJnaInterface.SQDL_ResetStates(pSQDLHandle));
  }

  /**
   * Sets the number of leads of the SQDL.
   *
   * @param numberOfLeads The number of leads.
   * @throws SQDLNativeException If the native method returns an error.
   * @see SQDLJnaInterface#SQDL_SetNbrOfLeads(com.sun.jna.Pointer, int)
   */
  private void setNumberOfLeads(int numberOfLeads) {
    check(SQDLJnaInterface.SQDL_SetNbrOfLeads(pSQDLHandle, numberOfLeads));
  }

  private void setNumberOfSamples(int numberOfSamples) {
    check(SQDLJnaInterface.SQDL_SetNbrOfSmpls(pSQDLHandle, numberOfSamples));
  }

  private void setAverageRRIntervals(int averageRRIntervals) {
    check(SQDLJnaInterface.SQDL_SetAverRRIntervals(pSQDLHandle, averageRRIntervals));
  }

  /**
   * Sets the QRS detector algorithm, the sampling frequency and input signal resolution.
   *
   * @param algorithm  The algorithm to use.
   * @param frequency  The sampling frequency to set.
   * @param resolution The resolution of the input signal.
   * @see SQDLJnaInterface#SQDL_SetAlgorithm(com.sun.jna.Pointer, int, int, int)
   */
  private void setAlgorithm(
    EQRSDetectorAlgorithm algorithm,
    SamplingFrequency frequency,
    Resolution resolution) {
    // Frequency is passed in millihertz, so 500 Hz becomes 500000; resolution is passed as the
    // number of nanovolts in one input unit.
    check(SQDLJnaInterface.SQDL_SetAlgorithm(pSQDLHandle, algorithm.getId(),
      (int) (frequency.getHertz() * 1000),
      resolution.convertIntToResolution(1, Resolution.ONE_NANO)));
  }

  /**
   * Sets the detection mode.
   *
   * @param detectionMode The detection mode to use.
   * @see SQDLJnaInterface#SQDL_SetMode(com.sun.jna.Pointer, int)
   */
  private void setDetectionMode(EDetectionMode detectionMode) {
    check(SQDLJnaInterface.SQDL_SetMode(pSQDLHandle, detectionMode.getId()));
  }

  /**
   * Initialize the SQDL instance.
   *
   * @see SQDLJnaInterface#SQDL_Init(com.sun.jna.Pointer)
   */
  private void initialize() {
    check(SQDLJnaInterface.SQDL_Init(pSQDLHandle));
  }

  @Override
  public IImmutableSampleList2D processData(IImmutableSampleList2D inputData) {
    final int numberOfSamples = inputData.getSampleCount();

    fillEcgData(inputData, 0, numberOfSamples);
    // The return code of the online processing call is checked here, like the setup calls.
    check(SQDLJnaInterface.SQDL_ProcessOnline(pSQDLHandle, pEcgData));

    return getProcessedDataWithQRSTriggers(inputData);
  }

  boolean processSample(IMutableSampleList2D inputData, int index) {
    fillEcgData(inputData, index, 1);
    check(SQDLJnaInterface.SQDL_ProcessOnline(pSQDLHandle, pEcgData));

    // Only the first byte of the global event buffer is read, because exactly one sample was
    // filled.
    boolean qrsEvent = (pEcgData.globEvts.getByte(0) & SED1_GLOBEVTS_QRS_BM) != 0;
    if (qrsEvent) {
      inputData.setMarker(index, EMarker.QRS_TRIGGER);
    } else {
      inputData.clearMarker(index, EMarker.QRS_TRIGGER);
    }
    return qrsEvent;
  }

  @Override
  public short getHeartRate() {
    DoubleByReference heartRate = new DoubleByReference();
    check(SQDLJnaInterface.SQDL_GetHR(pSQDLHandle, heartRate));
    // The heart rate is truncated toward zero, not rounded, so 71.9 becomes 71.
    return (short) (int) heartRate.getValue();
  }

  /**
   * Copies startIndex up to startIndex + numberOfSamples into native buffer positions starting at
   * 0, so the native buffer always holds just this block.
   */
  private void fillEcgData(ISampleList2D samplesToProcess, int startIndex, int numberOfSamples) {
    verifyEcgBuffer(samplesToProcess.getMetaData(), numberOfSamples);
    final int numberOfChannels = samplesToProcess.getSignalCount();

    for (int channelIdx = 0; channelIdx < numberOfChannels; channelIdx++) {
      Pointer leadBuffer = leadDataList[channelIdx];
      Pointer stateBuffer = stateDataList[channelIdx];

      for (int i = startIndex, j = 0; i < startIndex + numberOfSamples; i++, j++) {
        // Each lead sample is a 4-byte int, so sample j sits at byte offset j * 4; the state
        // buffer uses one byte per sample.
        leadBuffer.setInt(j * 4L, samplesToProcess.getValue(i, channelIdx));
        // Valid samples get state 0; invalid ones get the low lead-state byte so the detector can
        // skip them.
        byte stateValue = samplesToProcess.isSampleValid(i, channelIdx) ? (byte) 0 : (byte) SED1_LEADSTATE_LO;
        stateBuffer.setByte(j, stateValue);
      }
    }

    // clear QRS events, the SQDL sets them again while processing
    pEcgData.globEvts.setMemory(0, numberOfSamples, (byte) 0);
  }

  /**
   * The input is cloned only when at least one QRS trigger is found; with none, the original
   * instance is returned unchanged.
   */
  private IImmutableSampleList2D getProcessedDataWithQRSTriggers(IImmutableSampleList2D originalData) {
    IMutableSampleList2D result = null;
    final int numberOfSamples = originalData.getSampleCount();

    // Obtain the QRS trigger markers
    for (int sampleIdx = 0; sampleIdx < numberOfSamples; sampleIdx++) {
      int flag = pEcgData.globEvts.getByte(sampleIdx) & 0xFF; // read unsigned byte
      boolean qrsEvent = (flag & SED1_GLOBEVTS_QRS_BM) != 0;
      if (qrsEvent) {
        if (result == null) {
          result = originalData.cloneMutable();
        }
        result.setMarker(sampleIdx, EMarker.QRS_TRIGGER);
      }
    }
    return result == null ? originalData : ImmutableSampleList2D.createWithoutClone(result);
  }

  private void verifyEcgBuffer(SignalMetaData2D sampleMetaData, int numberOfSamples) {
    final int numberOfChannels = sampleMetaData.getSignalCount();

    // Reallocation happens only when the shape changes, since it also reinitializes the native
    // detector and so loses its running state.
    if ((pEcgData == null) || (pEcgData.nbrOfSmpls != numberOfSamples)
      || (pEcgData.nbrOfLeads != numberOfChannels)) {
      reallocateEcgBuffer(numberOfSamples, numberOfChannels);
    }

    final int frequency = (int) (sampleMetaData.getSamplingFrequency().getHertz() * 1000);
    final int resolution = sampleMetaData.getResolution().convertIntToResolution(1, Resolution.ONE_NANO);
    // Frequency and resolution are written to native memory only on change, because auto-sync is
    // off and the struct must be written explicitly.
    if ((pEcgData.fs_mHz != frequency) || (pEcgData.resolution_nV != resolution)) {
      pEcgData.fs_mHz = frequency;
      pEcgData.resolution_nV = resolution;
      pEcgData.write();
    }
  }

  private void reallocateEcgBuffer(int numberOfSamples, int numberOfChannels) {
    if (pEcgData != null) {
      releaseEcgBuffer();
    }

    // The native side allocates the struct; leadDataList and stateDataList are per-lead pointers
    // read from it once, and are valid until the next release.
    pEcgData = SQDLJnaInterface.SQDLED_Create(numberOfChannels, numberOfSamples);

    // Pointer arrays are sized by maxNbrOfLeads, which the native code reports, not by the
    // requested channel count.
    leadDataList = pEcgData.ecg.getPointerArray(0, pEcgData.maxNbrOfLeads);
    stateDataList = pEcgData.leadEvts.getPointerArray(0, pEcgData.maxNbrOfLeads);

    pEcgData.nbrOfLeads = numberOfChannels;
    pEcgData.nbrOfSmpls = numberOfSamples;
    setNumberOfSamples(numberOfSamples);
    setNumberOfLeads(numberOfChannels);

    // Signal ids are written as 4-byte ints in the configured order, one per signal.
    final List<ISignal> signalIdList = config.getDataInfo().getSignalIds();
    for (int i = 0; i < signalIdList.size(); i++) {
      pEcgData.sigIDs.setInt(i * 4L, signalIdList.get(i).getId());
    }

    pEcgData.write();
    // Auto-sync is switched off after the full write so each native call does not copy the whole
    // struct back and forth; fields changed later must be written by hand.
    pEcgData.setAutoSynch(false);
    // Initialize runs last, after samples, leads and signal ids are set, so the detector starts
    // from the new layout.
    initialize();
  }

  private void releaseEcgBuffer() {
    // Destroy takes a pointer to the struct pointer, so the struct is wrapped in a one-element
    // holder first.
    SQDLJnaInterface.EcgDataStructPointer pp = new SQDLJnaInterface.EcgDataStructPointer();
    pp.struct[0] = pEcgData;
    SQDLJnaInterface.SQDLED_Destroy(pp);
    // The Java references are cleared so a later close skips the release and stale lead pointers
    // are never reused.
    pEcgData = null;
    leadDataList = null;
    stateDataList = null;
  }
}
