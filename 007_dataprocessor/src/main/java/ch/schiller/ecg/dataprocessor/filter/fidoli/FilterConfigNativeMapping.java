/*
 * Translates the enum filter choices into the integer ids of the native API, with one static
 * switch per choice. Any value without a case throws UnsupportedOperationException, which is why
 * FiDoLiNative skips the native setter when a filter is OFF.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import ch.schiller.ecg.data.sample.meta.ELowPassFilter;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;

final class FilterConfigNativeMapping {

  /**
   * Ids are scoped per filter family and overlap across families. For example, 10 means 50 Hz for
   * powerline and 25 Hz for lowpass, so an id only has meaning for the native function it is
   * passed to.
   */
  public static final int FIDOLI_AFPOWERLINE_50HZ = (10);
  public static final int FIDOLI_AFPOWERLINE_60HZ = (20);

  public static final int FIDOLI_AFLOWPASS_25HZ = (10);
  public static final int FIDOLI_AFLOWPASS_35HZ = (20);
  public static final int FIDOLI_AFLOWPASS_40HZ = (30);
  public static final int FIDOLI_AFLOWPASS_100HZ = (40);
  public static final int FIDOLI_AFLOWPASS_150HZ = (50);

  /**
   * RNSF strengths are signed values centred on 0 for MEDIUM.
   */
  public static final int FIDOLI_AFRNSF_WEAK = (-2);
  public static final int FIDOLI_AFRNSF_MEDIUM = (0);
  public static final int FIDOLI_AFRNSF_STRONG = (2);

  /**
   * Ids for the two pacemaker processing modes, returned by getPmProcessId.
   */
  public static final int FIDOLI_PROCESSPACEMAKER_SH = (1);
  public static final int FIDOLI_PROCESSPACEMAKER_IMPULSE = (2);

  /**
   * The class holds only static members, so it is never instantiated.
   */
  private FilterConfigNativeMapping() {
  }

  /**
   * For example, _60HZ_NOTCH maps to 20, while OFF falls to default and throws.
   */
  public static int getPowerlineId(EPowerlineFilter powerlineFilter) {
    int filterId;
    switch (powerlineFilter) {
      case _50HZ_NOTCH:
        filterId = FIDOLI_AFPOWERLINE_50HZ;
        break;
      case _60HZ_NOTCH:
        filterId = FIDOLI_AFPOWERLINE_60HZ;
        break;
      default:
        throw new UnsupportedOperationException(String.format("Powerline filter %s not supported", powerlineFilter));
    }
    return filterId;

  }

  /**
   * For example, _100HZ maps to 40. Any value without a case, such as OFF, throws.
   */
  public static int getLowpassId(ELowPassFilter lowpassFilter) {
    int filterId;
    switch (lowpassFilter) {
      case _25HZ:
        filterId = FIDOLI_AFLOWPASS_25HZ;
        break;
      case _35HZ:
        filterId = FIDOLI_AFLOWPASS_35HZ;
        break;
      case _40HZ:
        filterId = FIDOLI_AFLOWPASS_40HZ;
        break;
      case _100HZ:
        filterId = FIDOLI_AFLOWPASS_100HZ;
        break;
      case _150HZ:
        filterId = FIDOLI_AFLOWPASS_150HZ;
        break;
      default:
        throw new UnsupportedOperationException(String.format("Lowpass filter %s not supported", lowpassFilter));
    }
    return filterId;
  }

  /**
   * For example, WEAK maps to -2 and STRONG to 2.
   */
  public static int getRNSFId(ERNSFStrength rnsfStrength) {
    int filterId;
    switch (rnsfStrength) {
      case WEAK:
        filterId = FIDOLI_AFRNSF_WEAK;
        break;
      case MEDIUM:
        filterId = FIDOLI_AFRNSF_MEDIUM;
        break;
      case STRONG:
        filterId = FIDOLI_AFRNSF_STRONG;
        break;
      default:
        throw new UnsupportedOperationException(String.format("RNSF filter %s not supported", rnsfStrength));
    }
    return filterId;
  }

  /**
   * PMSAMPLEANDHOLD maps to 1 and PMTTLPULSE to 2. Any other value throws.
   */
  public static int getPmProcessId(EPMProcessType pmProcessType) {
    int filterId;
    switch (pmProcessType) {
      case PMSAMPLEANDHOLD:
        filterId = FIDOLI_PROCESSPACEMAKER_SH;
        break;
      case PMTTLPULSE:
        filterId = FIDOLI_PROCESSPACEMAKER_IMPULSE;
        break;
      default:
        throw new UnsupportedOperationException(String.format("PM process type %s not supported", pmProcessType));
    }
    return filterId;
  }

}
