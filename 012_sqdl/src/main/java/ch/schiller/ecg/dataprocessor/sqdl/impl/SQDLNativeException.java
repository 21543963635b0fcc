package ch.schiller.ecg.dataprocessor.sqdl.impl;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.sqdl.config.SQDLConfig;
import ch.schiller.ecg.utils.IntMap;

/**
 * An exception which is thrown as soon as the sqdl_jna library returns an error.
 *
 * @see SQDLNative
 * @see SQDLJnaInterface
 * @see #getConfig()
 */
public class SQDLNativeException extends DataProcessorException {

  /**
   * No error holds the value {@value}
   */
  public static final int OK_RETURN = 0;
  /**
   * NullPointer holds the value {@value}
   */
  public static final int NULLPOINTER = 1;
  /**
   * Not a nullPointer holds the value {@value}
   */
  public static final int NOTANULLPOINTER = 2;
  /**
   * Not enough memory holds the value {@value}
   */
  public static final int NOTENOUGHMEMROY = 3;
  /**
   * Invalid DLL-status holds the value {@value}
   */
  public static final int INVALIDDLLSTATUS = 4;
  /**
   * Unallowed value type holds the value {@value}
   */
  public static final int UNALLOWEDVALUETYPE = 5;
  /**
   * Unallowed setup value holds the value {@value}
   */
  public static final int UNALLOWEDSETUPVALUE = 6;
  /**
   * Unallowed data size holds the value {@value}
   */
  public static final int UNALLOWEDDATASIZE = 7;
  /**
   * Unallowed setup combination holds the value {@value}
   */
  public static final int UNALLOWEDSETUPCOMBINATION = 8;
  /**
   * Missing Setup holds the value {@value}
   */
  public static final int MISSINGSETUP = 9;
  /**
   * unsuccessful holds the value {@value}
   */
  public static final int UNSUCCESSFUL = 10;
  /**
   * Fidoli filter buffer error holds the value {@value}
   */
  public static final int FIDOLIFILTERBUFFERERROR = 15;
  /**
   * ECG sample size overflow holds the value {@value}
   */
  public static final int ECGSAMPLESIZEOVERFLOW = 16;
  /**
   * QRS detector buffer error holds the value {@value}
   */
  public static final int QRS_DETECTOR_BUFFER_ERROR = 17;
  /**
   * Unused configuration holds the value {@value}
   */
  public static final int UNUSED_CONFIGURATION = 18;
  /**
   * Invalid heart rate holds the value {@value}
   */
  public static final int INVALID_HEARTRATE = 19;
  private static final long serialVersionUID = 1L;
  /**
   * Maps native return codes to readable text; codes 11 to 14 have no entry and show as unknown.
   */
  private static final IntMap<String> RETURNVALUE_MESSAGE_MAP = new IntMap<>(20);


  static {
    // OK is listed too, though an exception is only thrown for codes other than OK.
    RETURNVALUE_MESSAGE_MAP.put(OK_RETURN, "OK");
    RETURNVALUE_MESSAGE_MAP.put(NULLPOINTER, "NullPointer");
    RETURNVALUE_MESSAGE_MAP.put(NOTANULLPOINTER, "Not a NullPointer");
    RETURNVALUE_MESSAGE_MAP.put(NOTENOUGHMEMROY, "Not enough Memory");
    RETURNVALUE_MESSAGE_MAP.put(INVALIDDLLSTATUS, "Invalid Dll Status");
    RETURNVALUE_MESSAGE_MAP.put(UNALLOWEDVALUETYPE, "Unallowed Value Type");
    RETURNVALUE_MESSAGE_MAP.put(UNALLOWEDSETUPVALUE, "Unallowed Setup Value");
    RETURNVALUE_MESSAGE_MAP.put(UNALLOWEDDATASIZE, "Unallowed Datasize");
    RETURNVALUE_MESSAGE_MAP.put(UNALLOWEDSETUPCOMBINATION, "Unallowed Setup Combination");
    RETURNVALUE_MESSAGE_MAP.put(MISSINGSETUP, "Missing Setup");
    RETURNVALUE_MESSAGE_MAP.put(UNSUCCESSFUL, "Unsuccessful");
    RETURNVALUE_MESSAGE_MAP.put(ECGSAMPLESIZEOVERFLOW, "Ecg sample size overflow");
    RETURNVALUE_MESSAGE_MAP.put(FIDOLIFILTERBUFFERERROR, "FiDoLi filterbuffer error");
    RETURNVALUE_MESSAGE_MAP.put(QRS_DETECTOR_BUFFER_ERROR, "QRS detector buffer error");
    RETURNVALUE_MESSAGE_MAP.put(UNUSED_CONFIGURATION, "Unused configuration");
    RETURNVALUE_MESSAGE_MAP.put(INVALID_HEARTRATE, "Invalid heartrate");
  }

  private final int errorCode;
  private final SQDLConfig config;

  /**
   * Creates a new {@code SQDLNativeException} with the given {@code message}, {@code errorCode} and {@code config}.
   *
   * @param message   The message of the error.
   * @param errorCode The errorcode returned from the native call.
   * @param config    The config which produces the error.
   */
  public SQDLNativeException(String message, int errorCode, SQDLConfig config) {
    super(message);
    this.errorCode = errorCode;
    // The config may be null, as for the version query, which has no instance config.
    this.config = config;
  }

  /**
   * A copy of the config, which was used to produce this exception.
   *
   * @return A copy of the config, which was used to produce this exception, or {@code null} if none was provided.
   * @see SQDLConfig#createCopy()
   */
  public SQDLConfig getConfig() {
    // A fresh copy is returned on each call so callers cannot change the config held by the
    // exception.
    return config == null ? null : config.createCopy();
  }

  /**
   * The errorCode which was returned by the native method.
   *
   * @return Get the errorCode which was returned by the native method.
   * @see #OK_RETURN
   */
  public int getErrorCode() {
    return errorCode;
  }

  @Override
  public String getMessage() {
    // The message adds the numeric code, its text and the config to the base message; a missing
    // config is shown as "Not Provided".
    StringBuilder errorMsg = new StringBuilder(super.getMessage());
    errorMsg.append("\nErrorCode: ").append(this.errorCode);
    errorMsg.append(" (").append(getReturnValueString(this.errorCode)).append(')');
    errorMsg.append("\nConfig: ");
    if (config == null) {
      errorMsg.append("Not Provided");
    } else {
      errorMsg.append(config);
    }
    return errorMsg.toString();
  }

  private String getReturnValueString(int returnValue) {
    String returnString = RETURNVALUE_MESSAGE_MAP.get(returnValue);
    // Codes the native library may return that are not in the map get a generic text instead of
    // null.
    return (returnString != null) ? returnString : "Unknown return value";
  }
}
