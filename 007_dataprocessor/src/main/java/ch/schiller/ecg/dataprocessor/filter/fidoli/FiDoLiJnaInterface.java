/*
 * Wraps a native filter library through JNA direct mapping. The static initializer extracts the
 * library from the classpath and registers this class's native methods against it, and the
 * constructor obtains an opaque handle that every later native call passes back. Setters forward
 * configuration to that handle, and each native status code goes through check, which throws on
 * any non-zero value. Processing copies a window of samples, per-sample states and markers into a
 * natively allocated EcgDataStruct, runs the online or offline pass on it, and copies the same
 * window back out. The struct is reallocated whenever a call's sample or lead count differs from
 * the previous call's, and close releases both the handle and the struct.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.commons.platform.LibraryExtractor;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.ELowPassFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.util.List;

final class FiDoLiJnaInterface {

  /**
   * Kept only so that FiDoLiNativeException can report the configuration that was in effect when a
   * native call failed.
   */
  private final FiDoLiConfig config;

  /**
   * Opaque native instance passed to every FiDoLi_ call. It is null after close, so a second close
   * skips the destroy step.
   */
  private Pointer fidoliHandle;

  /**
   * Native buffer shared by fillEcgData, the native process call and readEcgData. It is created by
   * the first process call and is null before that and after releaseEcgBuffer.
   */
  private EcgDataStruct.ByReference pEcgData;
  /**
   * Per-lead pointers read from the struct once at allocation, so the copy loops do not re-read
   * the native pointer arrays. They are valid only as long as pEcgData is.
   */
  private Pointer[] leadDataList;
  private Pointer[] stateDataList;

  static {
    try {
      // Native.register binds every native method of this class to the extracted library. Any
      // failure becomes an ExceptionInInitializerError, so the class cannot be initialized at all.
      Native.register(LibraryExtractor.extractNativeLibraryFromJar(FiDoLiJnaInterface.class.getClassLoader(), "ch/schiller/ecg/dataprocessor/fidoli", "FiDoLi"));
    } catch (Exception ex) {
      throw new ExceptionInInitializerError(ex);
    }

  }

  FiDoLiJnaInterface(FiDoLiConfig config) {
    this.config = config;
    PointerByReference pHandle = new PointerByReference();
    // FiDoLi_Create writes the new handle into pHandle. If it fails, check throws before
    // fidoliHandle is assigned, so it stays null.
    check(FiDoLi_Create(pHandle));
    fidoliHandle = pHandle.getValue();
  }

  /**
   * Every int-returning native call is routed through here. Status 0 means success; any other
   * value becomes a FiDoLiNativeException carrying that code and the config.
   */
  private void check(int errorCode) {
    if (errorCode != 0) {
      throw new FiDoLiNativeException("Error while calling Dll", errorCode, config);
    }
  }

  /**
   * EcgDataStruct FDLED_Create( int MaxNbrOfLeads, int MaxNbrOfSamples);
   *
   * Allocates an EcgDataStruct for the required amount of leads and samples.
   */
  private static native EcgDataStruct.ByReference FDLED_Create(int numberOfLeads, int numberOfSamples);

  /**
   * The argument wraps the struct reference in a one-field Structure, so the native side receives
   * the address of a slot that holds the struct pointer.
   */
  private static native void FDLED_Destroy(EcgDataStructPointer pointer);

  /**
   * The handle is destroyed first and is set to null only after check passes. A failing destroy
   * throws out of close before the buffer is released.
   */
  void close() {
    if (fidoliHandle != null) {
      PointerByReference pHandle = new PointerByReference(fidoliHandle);
      check(FiDoLi_Destroy(pHandle));
      fidoliHandle = null;
    }
    if (pEcgData != null) {
      releaseEcgBuffer();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // Falls back to close when the object is collected. Both parts of close are guarded by null
    // checks, so an instance that was already closed does nothing here.
    close();
    super.finalize();
  }

  String getVersion() {
    // The native side fills this fixed 256-byte buffer. String.trim strips every char up to
    // U+0020, including the NUL bytes left unused at the end.
    byte[] versionString = new byte[256];
    check(FiDoLi_GetVersion(versionString));
    return new String(versionString, Charset.forName("US-ASCII")).trim();
  }

  private native int FiDoLi_GetVersion(byte[] versionString);

  private native int FiDoLi_Create(PointerByReference handle);

  private native int FiDoLi_Destroy(PointerByReference handle);

  void reset() {
    check(FiDoLi_Reset(fidoliHandle));
  }

  private native int FiDoLi_Reset(Pointer handle);

  void resetFilterStates() {
    check(FiDoLi_ResetFilterStates(fidoliHandle));
  }

  private native int FiDoLi_ResetFilterStates(Pointer handle);

  void setNumberOfLeads(int numberOfLeads) {
    check(FiDoLi_SetNbrOfLeads(fidoliHandle, numberOfLeads));
  }

  private native int FiDoLi_SetNbrOfLeads(Pointer handle, int numberOfLeads);

  void setNumberOfInputSamples(int numberOfSamples) {
    check(FiDoLi_SetNbrOfInpSmpls(fidoliHandle, numberOfSamples));
  }

  private native int FiDoLi_SetNbrOfInpSmpls(Pointer handle, int numberOfSamples);

  void setInputFrequency(SamplingFrequency frequency) {
    // Hertz are converted to integer millihertz, e.g. 500 Hz becomes 500000. The cast truncates,
    // so 250.0004 Hz becomes 250000.
    int milliHertz = (int) (frequency.getHertz() * 1000.0);
    check(FiDoLi_SetInpFreq(fidoliHandle, milliHertz));
  }

  private native int FiDoLi_SetInpFreq(Pointer handle, int milliHertz);

  void setInputResolution(Resolution resolution) {
    // Expresses one raw sample step of this resolution in ONE_NANO units, which is the integer the
    // native setter takes.
    int resolutionInNano = resolution.convertIntToResolution(1, Resolution.ONE_NANO);
    check(FiDoLi_SetInpRes(fidoliHandle, resolutionInNano));
  }

  private native int FiDoLi_SetInpRes(Pointer handle, int resolutionInNano);

  void setOutputFrequency(SamplingFrequency frequency) {
    int milliHertz = (int) (frequency.getHertz() * 1000.0);
    check(FiDoLi_SetOutpFreq(fidoliHandle, milliHertz));
  }

  private native int FiDoLi_SetOutpFreq(Pointer handle, int milliHertz);

  void setOutputResolution(Resolution resolution) {
    int resolutionInNano = resolution.convertIntToResolution(1, Resolution.ONE_NANO);
    check(FiDoLi_SetOutpRes(fidoliHandle, resolutionInNano));
  }

  private native int FiDoLi_SetOutpRes(Pointer handle, int resolutionInNano);

  void setSignalIds(List<? extends ISignal> signals) {
    // Signal ids are passed in list order, together with the list size as the count.
    int[] pIDs = new int[signals.size()];
    for (int index = 0; index < signals.size(); index++) {
      pIDs[index] = signals.get(index).getId();
    }
    check(FiDoLi_SetSignalIDs(fidoliHandle, pIDs, signals.size()));
  }

  private native int FiDoLi_SetSignalIDs(Pointer handle, int[] signalIds, int signalCount);

  void setAfPowerline(EPowerlineFilter powerlineFilter) {
    check(FiDoLi_AfPowerline(fidoliHandle, FilterConfigNativeMapping.getPowerlineId(powerlineFilter)));
  }

  private native int FiDoLi_AfPowerline(Pointer handle, int filterId);

  void setAf004HP(boolean limitTo16Bit) {
    // The boolean is passed as a native int, 1 or 0.
    check(FiDoLi_Af004HP(fidoliHandle, limitTo16Bit ? 1 : 0));
  }

  private native int FiDoLi_Af004HP(Pointer handle, int limitTo16Bit);

  void setAfLowpass(ELowPassFilter lowpassFilter) {
    check(FiDoLi_AfLowpass(fidoliHandle, FilterConfigNativeMapping.getLowpassId(lowpassFilter)));
  }

  private native int FiDoLi_AfLowpass(Pointer handle, int filterId);

  void setAfARBA() {
    check(FiDoLi_AfARBA(fidoliHandle));
  }

  private native int FiDoLi_AfARBA(Pointer handle);

  void setAfRNST(ERNSFStrength strength) {
    check(FiDoLi_AfRNSF(fidoliHandle, FilterConfigNativeMapping.getRNSFId(strength)));
  }

  private native int FiDoLi_AfRNSF(Pointer handle, int filterId);

  void init() {
    check(FiDoLi_Init(fidoliHandle));
  }

  private native int FiDoLi_Init(Pointer handle);

  int getDelay(int type) {
    IntByReference delay = new IntByReference();
    // The native call writes the delay into the IntByReference. Its value is returned only after
    // check has passed.
    check(FiDoLi_GetDelay(fidoliHandle, type, delay));
    return delay.getValue();
  }

  private native int FiDoLi_GetDelay(Pointer handle, int type, IntByReference delay);

  /**
   * The same window of sampleCount samples and signalCount signals is used both ways. Input
   * signals from signalOffset are written back to the same signal indices of the output, starting
   * at outputOffset.
   */
  void processOnline(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int sampleCount, int signalOffset, int signalCount) {
    fillEcgData(inputData, inputOffset, sampleCount, signalOffset, signalCount);
    check(FiDoLi_ProcessOnline(fidoliHandle, pEcgData));
    readEcgData(outputData, outputOffset, sampleCount, signalOffset, signalCount);
  }

  private native int FiDoLi_ProcessOnline(Pointer handle, EcgDataStruct.ByReference ecgData);

  void processOffline(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int sampleCount, int signalOffset, int signalCount) {
    fillEcgData(inputData, inputOffset, sampleCount, signalOffset, signalCount);
    check(FiDoLi_ProcessOffline(fidoliHandle, pEcgData));
    readEcgData(outputData, outputOffset, sampleCount, signalOffset, signalCount);
  }

  private native int FiDoLi_ProcessOffline(Pointer handle, EcgDataStruct.ByReference ecgData);

  private void fillEcgData(ISampleList2D data, int sampleOffset, int sampleCount, int signalOffset, int signalCount) {
    // The buffer is reallocated only when the counts change. With 12 leads fed in blocks of 100,
    // every call reuses the buffer, while a final block of 40 triggers reallocation and init.
    if ((pEcgData == null) || (pEcgData.nbrOfSmpls != sampleCount) || (pEcgData.nbrOfLeads != signalCount)) {
      reallocateEcgBuffer(sampleCount, signalCount);
    }
    // The rate and resolution in the struct come from the input's metadata on every call, using
    // the same millihertz and ONE_NANO conversions as the setters.
    pEcgData.fs_mHz = (int) (data.getMetaData().getSamplingFrequency().getHertz() * 1000.0);
    pEcgData.resolution_nV = data.getMetaData().getResolution().convertIntToResolution(1, Resolution.ONE_NANO);

    // lead samples are native ints (4 bytes each)
    for (int sourceSignalIdx = signalOffset, targetSignalIdx = 0; sourceSignalIdx < signalOffset + signalCount; sourceSignalIdx++, targetSignalIdx++) {
      Pointer leadData = leadDataList[targetSignalIdx];
      Pointer stateData = stateDataList[targetSignalIdx];
      for (int sourceSampleIdx = sampleOffset, targetSampleIdx = 0; sourceSampleIdx < sampleOffset + sampleCount; sourceSampleIdx++, targetSampleIdx++) {
        leadData.setInt(targetSampleIdx * 4L, data.getValue(sourceSampleIdx, sourceSignalIdx));
        // States take one byte per sample, so the sample index is also the byte offset.
        stateData.setByte(targetSampleIdx, data.getState(sourceSampleIdx, sourceSignalIdx));
      }
    }
    // Markers are stored once per sample, not per lead. Only their low 8 bits are kept, so 0x1FF
    // is stored as 0xFF.
    for (int sourceSampleIdx = sampleOffset, targetSampleIdx = 0; sourceSampleIdx < sampleOffset + sampleCount; sourceSampleIdx++, targetSampleIdx++) {
      pEcgData.globEvts.setByte(targetSampleIdx, (byte) (data.getMarkerValue(sourceSampleIdx) & 0xFF));
    }
  }

  private void readEcgData(IMutableSampleList2D output, int sampleOffset, int sampleCount, int signalOffset, int signalCount) {
    // Reverses the packing done by fillEcgData: lead i is written to output signal signalOffset+i.
    for (int sourceSignalIdx = 0, targetSignalIdx = signalOffset; sourceSignalIdx < signalCount; sourceSignalIdx++, targetSignalIdx++) {
      Pointer leadData = leadDataList[sourceSignalIdx];
      Pointer stateData = stateDataList[sourceSignalIdx];
      for (int sourceSampleIdx = 0, targetSampleIdx = sampleOffset; sourceSampleIdx < sampleCount; sourceSampleIdx++, targetSampleIdx++) {
        output.setValue(targetSampleIdx, targetSignalIdx, leadData.getInt(sourceSampleIdx * 4L));
        output.setState(targetSampleIdx, targetSignalIdx, stateData.getByte(sourceSampleIdx));
      }
    }
    for (int sourceSampleIdx = 0, targetSampleIdx = sampleOffset; sourceSampleIdx < sampleCount; sourceSampleIdx++, targetSampleIdx++) {
      // Masking reads the byte as unsigned, so a stored byte of -1 becomes marker value 255.
      output.setMarkerValue(targetSampleIdx, pEcgData.globEvts.getByte(sourceSampleIdx) & 0xFF);
    }
  }

  /**
   * The old buffer is freed before the new one is created. The native instance then receives the
   * new sample and lead counts, and init runs last so the processing calls after it use those
   * counts.
   */
  private void reallocateEcgBuffer(int sampleCount, int signalCount) {
    if (pEcgData != null) {
      releaseEcgBuffer();
    }
    pEcgData = FDLED_Create(signalCount, sampleCount);
    // Reads maxNbrOfLeads pointers, as reported by the struct itself, from the start of the native
    // ecg and leadEvts pointer arrays.
    leadDataList = pEcgData.ecg.getPointerArray(0, pEcgData.maxNbrOfLeads);
    stateDataList = pEcgData.leadEvts.getPointerArray(0, pEcgData.maxNbrOfLeads);
    pEcgData.nbrOfLeads = signalCount;
    pEcgData.nbrOfSmpls = sampleCount;
    setNumberOfInputSamples(sampleCount);
    setNumberOfLeads(signalCount);

    init();
  }

  private void releaseEcgBuffer() {
    // All three buffer fields are set to null afterwards, so the next fillEcgData sees null and
    // reallocates.
    EcgDataStructPointer pp = new EcgDataStructPointer();
    pp.struct[0] = pEcgData;
    FDLED_Destroy(pp);
    pEcgData = null;
    leadDataList = null;
    stateDataList = null;
  }

  /**
   * One-field Structure holding a single EcgDataStruct reference, used only as the argument of
   * FDLED_Destroy. FIELDS gives JNA the field order that getFieldOrder must supply.
   */
  public static class EcgDataStructPointer extends Structure implements Structure.ByReference {

    private final static List<String> FIELDS = createFieldsOrder("struct");
    public EcgDataStruct.ByReference[] struct = new EcgDataStruct.ByReference[1];

    @Override
    protected List<String> getFieldOrder() {
      return FIELDS;
    }
  }

}
