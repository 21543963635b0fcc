/*
 * Exception raised for non-zero native status codes. It keeps the code and the filter config that
 * was in effect. getMessage appends the code, its readable name looked up in a static table, and
 * the config's string form.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.utils.IntMap;

public class FiDoLiNativeException extends DataProcessorException {

  /**
   * Status codes returned by the native calls. Code 14 has no constant and no table entry, so it
   * is reported as "Unknown return value".
   */
  public static final int OK_RETURN = 0;
  public static final int NULLPOINTER = 1;
  public static final int NOTANULLPOINTER = 2;
  public static final int NOTENOUGHMEMROY = 3;
  public static final int INVALIDDLLSTATUS = 4;
  public static final int UNALLOWEDVALUETYPE = 5;
  public static final int UNALLOWEDSETUPVALUE = 6;
  public static final int UNALLOWEDDATASIZE = 7;
  public static final int UNALLOWEDSETUPCOMBINATION = 8;
  public static final int MISSINGSETUP = 9;
  public static final int UNSUCCESSFUL = 10;
  public static final int UNUSEDOFFLINECONFIGURATION = 11;
  public static final int UNUSEDONLINECONFIGURATION = 12;
  public static final int DONOTUSEDATA = 13;
  public static final int FIDOLIFILTERBUFFERERROR = 15;
  public static final int ECGSAMPLESIZEOVERFLOW = 16;

  private static final long serialVersionUID = 1L;
  /**
   * Filled once in the static initializer and only read after that, by getReturnValueString.
   */
  private static final IntMap<String> RETURNVALUE_MESSAGE_MAP = new IntMap<>(20);

  static {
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
    RETURNVALUE_MESSAGE_MAP.put(UNUSEDOFFLINECONFIGURATION, "Unused Offline Configuration");
    RETURNVALUE_MESSAGE_MAP.put(UNUSEDONLINECONFIGURATION, "Unused Online Configuration");
    RETURNVALUE_MESSAGE_MAP.put(FIDOLIFILTERBUFFERERROR, "FiDoLi filterbuffer error");
    RETURNVALUE_MESSAGE_MAP.put(DONOTUSEDATA, "Do not use data");
  }

  private final int errorCode;
  private final FiDoLiConfig config;

  public FiDoLiNativeException(String message, int errorCode, FiDoLiConfig config) {
    super(message);
    this.errorCode = errorCode;
    this.config = config;
  }

  public FiDoLiConfig getConfig() {
    // Returns a new FiDoLiConfig built from the stored one, or null when none was given.
    return config != null ? new FiDoLiConfig(config) : null;
  }

  public int getErrorCode() {
    return errorCode;
  }

  @Override
  public String getMessage() {
    // With code 9 the message reads "Error while calling Dll", then "ErrorCode: 9 (Missing
    // Setup)", then "Config: " followed by the config, each on its own line.
    StringBuilder errorMsg = new StringBuilder(super.getMessage());
    errorMsg.append("\nErrorCode: ").append(errorCode);
    errorMsg.append(" (").append(getReturnValueString(errorCode)).append(')');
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
    // Any code missing from the table, such as 14 or a negative value, gets this fallback text.
    return returnString != null ? returnString : "Unknown return value";
  }
}
