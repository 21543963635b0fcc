package ch.schiller.ecg.dataprocessor.sqdl.impl;

import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;

/**
 * Class to hold the sqdl defines.
 */
@SuppressWarnings("unused")
final class SQDLNativeDefines {

  /**
   * Holds only constants and a static conversion, so no instance is needed.
   */
  private SQDLNativeDefines() {
  }

  // Define the SQDL 07 compatibility number.
  /**
   * The SQDL07 versions define for compatibility with sqdl07.h
   */
  public static final int SQDL07VERSION = 3;

  // Specific value for 24 bit raw format.
  /**
   * Bit 22 of the 24 bit raw format to signal leadon/-off.
   */
  public static final int LEADOFFBITMASKOF24BITRAWFORMAT = 0x400000;
  /**
   * 20 Bits for data values in the 24 bit raw format.
   */
  public static final int DATABITMASKOF24BITRAWFORMAT = 1048575; // (1<<20)-1

  // Specific setting values of the SQDL.

  /**
   * SQDL PARAMETER ID
   */
  public static final short NUMBEROFSAMPLESPERLEAD = 100;
  /**
   * SQDL PARAMETER ID
   */
  public static final short NUMBEROFLEADSPERSIGNALPATH = 101;
  /**
   * SQDL PARAMETER ID
   */
  public static final short INPUTSIGNALSAMPLINGINTERVAL = 110;
  /**
   * <ul><li>Parameter type: int16</li>
   * <li>Function: Unit of resolution for the signals.</li>
   * <li>Compatibility 07:SETUP_INPUTSIGNAL_AMPLITUDERESOFLEAD</li>
   * </ul>
   */
  public static final short INPUTSIGNALRESOLUTION = 120;
  /**
   * The value ({@value Resolution#ONE_NANO}) which need to be set for the
   * {@link #INPUTSIGNALRESOLUTION} property.
   */
  public static final Resolution SQDL_INPUTSIGNAL_RESOLUTION = Resolution.ONE_NANO;
  /**
   * SQDL PARAMETER ID
   */
  public static final short INPUTSIGNAL_BANDWIDTH_PHASE = 130;
  /**
   * <ul><li>Parameter type: int32</li>
   * <li>Function: Usage of different sets of ECG leads.</li>
   * <li>Compatibility 07:SETUP_USE_DATASETID</li>
   * </ul>
   */
  public static final short ECGLEADSYSTEM = 152;
  /**
   * <ul><li>Parameter type: int16</li>
   * <li>Function: Choose the QRS algortithm to apply.</li>
   * <li>Compatibility 07:SETUP_FREQUENCYDOMAINRELATEDDETECTORFLAG</li>
   * <ul><li>compatibility ID 07:0 = time detector (default)</li>
   * <li>compatibility ID 07:1 = geijer</li></ul>
   * </ul>
   */
  public static final short QRSDETECTORALGO = 300;
  /**
   * Parameter type: int32
   * Function: Bpm numberOfIntervals to use for FF hr interpolation.
   */
  public static final short NBROFFFINTERVALSFORHR = 301;
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_16BIT_005_200HZ = 204;
  // Setting values(ID) for the sequence definition
  // SETUP_INPUTSIGNAL_BANDWIDTH (SETUPID = 130)
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_24BIT_ADC = 200;
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_24BIT_WITH_OFFSET = 201;
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_24BIT_WITHOUT_OFFSET = 202;
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_16BIT_WITHOUT_OFFSET = 203;


  // This is here for compatibility reasons with SQDL07
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_24BIT_DC_500HZ = RAW_DATA_24BIT_ADC;
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_24BIT_DC_400HZ = RAW_DATA_24BIT_WITH_OFFSET;
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_24BIT_005_400HZ = RAW_DATA_24BIT_WITHOUT_OFFSET;
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int RAW_DATA_16BIT_005_400HZ = RAW_DATA_16BIT_WITHOUT_OFFSET;

  // SQDL heart beat detection without raster detection.

  // SETUP_QRSDETECTOR_PHASE (SETUPID = 300)
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int HIGHRESOLUTION_BANDWIDTH_PHASE = 300;
  // SQDL monitoring mode with Diagnostic filter.
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int DIAGNOSTIC_BANDWIDTH_PHASE = 301;
  // SQDL lightweight algorithm with monitoring filter
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int MONITORING_BANDWIDTH_PHASE = 302;
  // SQDLMedium algorithms with monitoring filter
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int ARTEFACT_BANDWIDTH_PHASE = 303;
  // SQDL Normal algorithm with user definded filter

  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int USERDEF_005_300HZ_BANDWIDTH_PHASE = 400;
  // SQDL lightweight algorithm with user definded filter
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int USERDEF_005_100HZ_BANDWIDTH_PHASE = 401;
  // This is here for compatibility reasons with SQDL07 (Same as above, just naming!)
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int USERDEF_005_150HZ_BANDWIDTH_PHASE = USERDEF_005_100HZ_BANDWIDTH_PHASE;
  // SQDL Fast algorithms with user definded filter
  // NOT VALID FOR SQDL (ONLY FOR FiDOLI)
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int USERDEF_005_40HZ_BANDWIDTH_PHASE = 402;
  // SQDL Fast algorithms with user definded rawfilter
  // NOT VALID FOR SQDL (ONLY FOR FiDOLI)
  /**
   * SQDL PARAMETER VALUE={@value}
   */
  public static final int USERDEF_067_40HZ_BANDWIDTH_PHASE = 403;

  /**
   * Converts the {@link SignalBandwidthFactory} as required by QRS Detection.
   *
   * @param quality The input signal quality bandwidth which needs be converted.
   * @return The converted bandwidth quality.
   * @throws IllegalArgumentException If an unknown quality is provided.
   * @see #INPUTSIGNAL_BANDWIDTH_PHASE
   */
  public static short convertSignalBandwith(ISignalBandwidth quality) {
    // Only these five bandwidths have a mapping; any other value, including a known but unlisted
    // one, throws.
    if (quality.equals(SignalBandwidthFactory.RAW_DATA_24BIT_DC_500HZ)) {
      // This constant is an int but fits in a short, since every value returned here is at most
      // 301.
      return RAW_DATA_24BIT_DC_500HZ;
    }
    if (quality.equals(SignalBandwidthFactory.RAW_DATA_24BIT_DC_400HZ)) {
      return RAW_DATA_24BIT_DC_400HZ;
    }
    if (quality.equals(SignalBandwidthFactory.RAW_DATA_16BIT_005_400HZ)) {
      return RAW_DATA_16BIT_005_400HZ;
    }
    if (quality.equals(SignalBandwidthFactory.DIAGNOSTIC)) {
      return DIAGNOSTIC_BANDWIDTH_PHASE;
    }
    if (quality.equals(SignalBandwidthFactory.RAW_DATA_16BIT_005_200HZ)) {
      return RAW_DATA_16BIT_005_200HZ;
    }
    throw new IllegalArgumentException("Illegal input signal quality bandwith value: " + quality);
  }
}
