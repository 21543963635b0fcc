/*
 * Binds a native spirometry processing library to static Java methods through JNA direct mapping,
 * so each declared native method calls the library function of the same name. The static
 * initializer extracts the library and registers it once, when the class first initializes. Most
 * calls take the Pointer produced by SPDI_Create as an instance handle. Named setters pass
 * parameters and patient data, flow samples are loaded or appended, and getters copy results into
 * caller-supplied JNA structures, int buffers or raw memory. The class keeps no Java-side state,
 * and every int status is returned unchanged from the native side.
 */
package ch.schiller.ecg.dataprocessor.spdi.impl;

import ch.schiller.commons.platform.LibraryExtractor;
import ch.schiller.ecg.dataprocessor.spdi.jna.BreathDataStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.CALInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.CALResultStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.FVCInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.FVCMeasurementStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.MVVInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.MVVMeasurementStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.SVCInfoStruct;
import ch.schiller.ecg.dataprocessor.spdi.jna.SVCMeasurementStruct;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.nio.IntBuffer;

import org.slf4j.LoggerFactory;

/**
 * Final with a private constructor and package-private, so it is only used through static calls
 * from classes in this package.
 */
final class SPDINativeInterface {
  static {
    // Runs inside the static initializer, so extraction happens once per class loader, before any
    // native method of this class can run; the returned value is what Native.register binds.
    String lib = LibraryExtractor.extractNativeLibraryFromJar(SPDINativeInterface.class.getClassLoader(),
      "ch/schiller/ecg/dataprocessor/spdi/impl", "SPDI");
    try {
      // Native.register binds each native method declared in this class to the library function
      // with the same name, using JNA's type mapping: int to a 32-bit C int, boolean to a C int,
      // Pointer to a C pointer, and a Structure to a pointer to its memory.
      Native.register(lib);
    } catch (Exception e) {
      // An Exception from registration is logged and not rethrown, so class initialization still
      // completes; calling a native method that was never bound then throws UnsatisfiedLinkError.
      LoggerFactory.getLogger(SPDINativeInterface.class).error("Error while registring native library", e);
    }
  }

  private SPDINativeInterface() {
    // utility class
  }

  /* *******************************************************************************************
   * Initialization
   * ***************************************************************************************** */

  static native int SPDI_Open();

  /**
   * JNA converts the native int result to true when it is non-zero.
   */
  static native boolean SPDI_IsOpen();

  static native void SPDI_Close();

  /**
   * The returned Pointer is the handle passed as first argument to the per-instance calls below
   * and to SPDI_Destroy; a NULL native result arrives as a null Pointer.
   */
  static native Pointer SPDI_Create();

  static native int SPDI_Destroy(Pointer handle);

  static native int SPDI_Init(Pointer handle);

  static native int SPDI_Reset(Pointer handle);

  static native int SPDI_ResetStates(Pointer handle);

  static native int SPDI_ResetFVCExam(Pointer handle, int examidx);

  static native int SPDI_ResetSVCExam(Pointer handle, int examidx);

  static native int SPDI_ResetMVVExam(Pointer handle, int examidx);

  /* *******************************************************************************************
   * Parameters
   * ***************************************************************************************** */

  static native int SPDI_SetFlowSampFreq(Pointer handle, int value); // unit=Hz, size=short

  /**
   * Every setter takes a Java int, while the trailing comment gives the native unit and size, so
   * values are expected to fit that size: a short spans -32768..32767 and a u_char 0..255.
   */
  static native int SPDI_SetFlowAmplReso(Pointer handle, int value); // unit=mV, size=short

  static native int SPDI_SetFlowGainCorr(Pointer handle, int which, int value); // which=0..5, unit=%FS, size=short

  static native int SPDI_SetOutSampFreq(Pointer handle, int value); // unit=Hz, size=short

  static native int SPDI_SetOutAmplReso(Pointer handle, int value); // unit=mms, size=short

  /**
   * Example: a 10 s limit is passed as 10000; the noted range 5000..30000 means 5 to 30 seconds.
   */
  static native int SPDI_SetMaxTestTime(Pointer handle, int value); // unit=ms, size=int32(5000..30000)

  static native int SPDI_SetMaxTestNumber(Pointer handle, int value); // unit=integer, size=u_char(5..30)

  /**
   * Example: 23.5 degrees C is passed as 235.
   */
  static native int SPDI_SetTemperature(Pointer handle, int value); // unit=0.1 degreeC, size=short

  /**
   * Example: 45 % relative humidity is passed as 450.
   */
  static native int SPDI_SetRelHumidity(Pointer handle, int value); // unit=0.1 %, size=short

  static native int SPDI_SetAltitude(Pointer handle, int value); // unit=m, size=ushort

  static native int SPDI_SetRelPressure(Pointer handle, int value); // unit=hPa, size=ushort

  static native int SPDI_SetAbsPressure(Pointer handle, int value); // unit=hPa, size=ushort

  static native int SPDI_SetRefVolume(Pointer handle, int value); // unit=ml, size=ushort

  static native int SPDI_SetMeasStandard(Pointer handle, int value); // size=u_char

  static native int SPDI_SetPredNorm(Pointer handle, int value); // size=u_char

  static native int SPDI_SetEthnicCorr(Pointer handle, int value); // size=u_char

  static native int SPDI_SetMVVFormula(Pointer handle, int value); // size=u_char

  static native int SPDI_SetPatAge(Pointer handle, int value); // unit=year, size=u_char

  static native int SPDI_SetPatGender(Pointer handle, int value); // size=char(1 = male, 0=female)

  static native int SPDI_SetPatEthnic(Pointer handle, int value); // size=u_char

  static native int SPDI_SetPatHeight(Pointer handle, int value); // unit=cm, size=short

  static native int SPDI_SetPatWeight(Pointer handle, int value); // unit=kg, size=short

  static native int SPDI_SetTimeStamp(Pointer handle, int value); // unit=sec, size=long

  /* *******************************************************************************************
   * Sampled values
   * ***************************************************************************************** */

  static native int SPDI_LoadFlowData(Pointer handle, IntBuffer pFlow, int nSamp, int byteOffs);

  /**
   * pFlow must hold at least nSamp values; unlike SPDI_LoadFlowData no byte offset is given.
   */
  static native int SPDI_AppendFlowData(Pointer handle, IntBuffer pFlow, int nSamp);

  /* *******************************************************************************************
   * Test embedding
   * ***************************************************************************************** */

  static native int SPDI_AddFVCTest2Exam(Pointer handle, int examidx, FVCInfoStruct pFVCI, FVCMeasurementStruct pFVCR);

  /**
   * Both structures are passed by pointer, and JNA writes their Java fields to native memory
   * before the call, so the caller fills the info and measurement fields first.
   */
  static native int SPDI_AddSVCTest2Exam(Pointer handle, int examidx, SVCInfoStruct pSVCI, SVCMeasurementStruct pSVCR);

  static native int SPDI_AddMVVTest2Exam(Pointer handle, int examidx, MVVInfoStruct pMVVI, MVVMeasurementStruct pMVVR);

  /* *******************************************************************************************
   * Common data methods
   * ***************************************************************************************** */

  static native String SPDI_GetVersion();

  /**
   * pFlow and pVolume are int buffers the native side writes into; they must be large enough for
   * the data it returns.
   */
  static native int SPDI_GetOutData(Pointer handle, IntBuffer pFlow, IntBuffer pVolume, int pos);

  static native int SPDI_GetVTGraph(Pointer handle, IntBuffer pVolume, IntBuffer pTime, int nSamp);

  static native int SPDI_GetFVGraph(Pointer handle, IntBuffer pVolume, IntBuffer pFlow, int nSamp);

  static native int SPDI_GetBreathNumber(Pointer handle);

  static native int SPDI_GetMaxBreathIndex(Pointer handle);

  static native int SPDI_GetFVCBreathIndex(Pointer handle);

  static native int SPDI_GetFIVCBreathIndex(Pointer handle);

  /**
   * After the call JNA reads the native struct back into the Java fields, including the nested
   * Insp and Exp BreathPartStruct values, which are laid out inline rather than as pointers.
   */
  static native int SPDI_GetBreathData(Pointer handle, BreathDataStruct pBreath, int breathIdx);

  static native int SPDI_GetFVCTestInfo(Pointer handle, FVCInfoStruct pFVCI);

  static native int SPDI_GetFVCTestResult(Pointer handle, FVCMeasurementStruct pFVCR);

  /**
   * The same FVCMeasurementStruct type also carries results, predicted and limit values and
   * variability; which one it holds depends only on the call that filled it, so the caller must
   * pick createMeasurementSet or createZScoreSet to match.
   */
  static native int SPDI_GetFVCTestZScore(Pointer handle, FVCMeasurementStruct pFVCZ);

  static native int SPDI_GetSVCTestInfo(Pointer handle, SVCInfoStruct pSVCI);

  static native int SPDI_GetSVCTestResult(Pointer handle, SVCMeasurementStruct pSVCR);

  static native int SPDI_GetSVCTestZScore(Pointer handle, SVCMeasurementStruct pSVCZ);

  static native int SPDI_GetMVVTestInfo(Pointer handle, MVVInfoStruct pMVVI);

  static native int SPDI_GetMVVTestResult(Pointer handle, MVVMeasurementStruct pMVVR);

  static native int SPDI_GetMVVTestZScore(Pointer handle, MVVMeasurementStruct pMVVZ);

  static native int SPDI_GetCALTestInfo(Pointer handle, CALInfoStruct pCALI);

  static native int SPDI_GetCALTestResult(Pointer handle, CALResultStruct pCALR);

  /**
   * Predicted and limit values reuse the measurement struct type, so their fields are read with
   * the same layout as test results.
   */
  static native int SPDI_GetFVCPredValue(Pointer handle, FVCMeasurementStruct pFVCR);

  static native int SPDI_GetFVCLimitValue(Pointer handle, FVCMeasurementStruct pFVCR);

  static native int SPDI_GetSVCPredValue(Pointer handle, SVCMeasurementStruct pSVCR);

  static native int SPDI_GetSVCLimitValue(Pointer handle, SVCMeasurementStruct pSVCR);

  static native int SPDI_GetMVVPredValue(Pointer handle, MVVMeasurementStruct pMVVR);

  static native int SPDI_GetMVVLimitValue(Pointer handle, MVVMeasurementStruct pMVVR);

  static native int SPDI_GetFVCExamStatus(Pointer handle, int examidx);

  static native int SPDI_GetFVCExamQuality(Pointer handle, int examidx);

  static native int SPDI_GetFVCExamResult(Pointer handle, int examidx, FVCMeasurementStruct pFVCR);

  static native int SPDI_GetFVCExamZScore(Pointer handle, int examidx, FVCMeasurementStruct pFVCZ);

  static native int SPDI_GetFVCExamVariability(Pointer handle, int examidx, FVCMeasurementStruct pFVCV);

  static native int SPDI_GetSVCExamStatus(Pointer handle, int examidx);

  static native int SPDI_GetSVCExamQuality(Pointer handle, int examidx);

  static native int SPDI_GetSVCExamResult(Pointer handle, int examidx, SVCMeasurementStruct pSVCR);

  static native int SPDI_GetSVCExamZScore(Pointer handle, int examidx, SVCMeasurementStruct pSVCZ);

  static native int SPDI_GetMVVExamStatus(Pointer handle, int examidx);

  static native int SPDI_GetMVVExamResult(Pointer handle, int examidx, MVVMeasurementStruct pMVVR);

  static native int SPDI_GetMVVExamZScore(Pointer handle, int examidx, MVVMeasurementStruct pMVVZ);

  /**
   * pInterp is raw memory owned by the caller; size tells the library how much it may fill, so it
   * must not exceed the memory behind pInterp.
   */
  static native int SPDI_GetFVCExamIntrp(Pointer handle, int examidx, Pointer pInterp, int size);

  /**
   * Same contract as SPDI_GetFVCExamIntrp: the caller owns pPerf and size must not exceed the
   * memory behind it.
   */
  static native int SPDI_GetPerf(Pointer handle, Pointer pPerf, int size);

  /* *******************************************************************************************
   * Test processing methods
   * ***************************************************************************************** */

  static native int SPDI_ProcessFVCTest(Pointer handle, int testNo);

  static native int SPDI_ProcessSVCTest(Pointer handle, int testNo);

  static native int SPDI_ProcessMVVTest(Pointer handle, int testNo);

  static native int SPDI_ProcessCALTest(Pointer handle, int recover);

  /* *******************************************************************************************
   * Exam data methods
   * ***************************************************************************************** */

  static native int SPDI_ProcessFVCExam(Pointer handle, int recover);

  static native int SPDI_ProcessSVCExam(Pointer handle, int recover);

  static native int SPDI_ProcessMVVExam(Pointer handle, int recover);
}
