/*
 * Names device errors, each identified by an error type plus a numeric code, so the same number
 * can appear under both types. For example, code 1 is AUTOTEST_ADC under ERROR_AUTOTEST and
 * DEFI_CPU under ERROR_DEFIBRILLATEUR. fromId needs both parts to pick a constant and throws
 * NoSuchElementException when the pair is unknown.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum ECriticalError {
    AUTOTEST_ADC			(EErrorType.ERROR_AUTOTEST,  1),
    AUTOTEST_DEFI1			(EErrorType.ERROR_AUTOTEST,  2),
    AUTOTEST_DEFI2			(EErrorType.ERROR_AUTOTEST,  3),
    AUTOTEST_EEPROM		    (EErrorType.ERROR_AUTOTEST,  4),
    AUTOTEST_RTC			(EErrorType.ERROR_AUTOTEST,  5),
    AUTOTEST_BATTERY		(EErrorType.ERROR_AUTOTEST,  6),
    AUTOTEST_LCD			(EErrorType.ERROR_AUTOTEST,  7),
    AUTOTEST_OKI			(EErrorType.ERROR_AUTOTEST,  8),
    AUTOTEST_DSP			(EErrorType.ERROR_AUTOTEST,  9),
    AUTOTEST_ECGCHAIN		(EErrorType.ERROR_AUTOTEST, 10),
    AUTOTEST_FREDDATA		(EErrorType.ERROR_AUTOTEST, 11),
    AUTOTEST_BATBAK			(EErrorType.ERROR_AUTOTEST, 12),
    AUTOTEST_RTCDATA		(EErrorType.ERROR_AUTOTEST, 13),
    AUTOTEST_CHOC_K	        (EErrorType.ERROR_AUTOTEST, 14),
    AUTOTEST_BATTERY_LOW	(EErrorType.ERROR_AUTOTEST, 15),
    AUTOTEST_BATTERY_EMPTY	(EErrorType.ERROR_AUTOTEST, 16),
    AUTOTEST_150J_CHARGE	(EErrorType.ERROR_AUTOTEST, 17),
    AUTOTEST_SPARE_18	    (EErrorType.ERROR_AUTOTEST, 18),
    AUTOTEST_SPARE_19	    (EErrorType.ERROR_AUTOTEST, 19),
    AUTOTEST_SPARE_20	    (EErrorType.ERROR_AUTOTEST, 20),
	
    /**
     * The self-test no-error code is 99, outside the 1 to 20 run, so fromId(ERROR_AUTOTEST, 99)
     * maps here.
     */
    AUTOTEST_NO_ERROR		(EErrorType.ERROR_AUTOTEST, 99),

    DEFI_CPU				(EErrorType.ERROR_DEFIBRILLATEUR,  1),
    DEFI_PROGRAM_INTEGRITY	(EErrorType.ERROR_DEFIBRILLATEUR,  2),
    DEFI_DETECTOR			(EErrorType.ERROR_DEFIBRILLATEUR,  3),
    DEFI_REFERENCE_VOLTAGE	(EErrorType.ERROR_DEFIBRILLATEUR,  4),
    DEFI_ADC	            (EErrorType.ERROR_DEFIBRILLATEUR,  5),
    DEFI_CHARGE_TRANSISTOR	(EErrorType.ERROR_DEFIBRILLATEUR,  6),
    DEFI_SECURITY_DISCHARGE	(EErrorType.ERROR_DEFIBRILLATEUR,  7),
    DEFI_SPARE_08	(EErrorType.ERROR_DEFIBRILLATEUR,  8),
    DEFI_SPARE_09	(EErrorType.ERROR_DEFIBRILLATEUR,  9),
    DEFI_SPARE_10	(EErrorType.ERROR_DEFIBRILLATEUR, 10),
    DEFI_SPARE_11	(EErrorType.ERROR_DEFIBRILLATEUR, 11),
    DEFI_EPROM	            (EErrorType.ERROR_DEFIBRILLATEUR, 12),
    DEFI_SHOCK_BUTTON	    (EErrorType.ERROR_DEFIBRILLATEUR, 13),
    DEFI_SPARE_14	(EErrorType.ERROR_DEFIBRILLATEUR, 14),
    DEFI_SPARE_15	(EErrorType.ERROR_DEFIBRILLATEUR, 15),
    DEFI_SPARE_16	(EErrorType.ERROR_DEFIBRILLATEUR, 16),
    DEFI_SPARE_17	(EErrorType.ERROR_DEFIBRILLATEUR, 17),
    DEFI_SPARE_18	(EErrorType.ERROR_DEFIBRILLATEUR, 18),
    DEFI_SPARE_19	(EErrorType.ERROR_DEFIBRILLATEUR, 19),
    DEFI_SPARE_20	(EErrorType.ERROR_DEFIBRILLATEUR, 20),

    /**
     * 0xFE and 0xFF are 254 and 255. Both fit in a short unchanged, so the constructor's cast
     * keeps them positive.
     */
    DEFI_COMMUNICATION      (EErrorType.ERROR_DEFIBRILLATEUR, 0xFE),
    DEFI_NO_ERROR			(EErrorType.ERROR_DEFIBRILLATEUR, 0xFF);
    
    private final EErrorType type;
    private final short code;
    
    /**
     * The int code is narrowed to short, and every code declared here lies between 1 and 255, so
     * no value changes.
     */
    ECriticalError(EErrorType type, int code) {
        this.type = type;
        this.code = (short) code;
    }
    
    public EErrorType getType() {
        return type;
    }
    
    public short getCode() {
        return code;
    }

    /**
     * Takes the code as an int, and each constant's short code widens for the comparison. So
     * fromId(ERROR_DEFIBRILLATEUR, 255) returns DEFI_NO_ERROR, while fromId(ERROR_AUTOTEST, 255)
     * throws.
     */
    public static ECriticalError fromId(EErrorType type, int code) {
        for (ECriticalError error : ECriticalError.values()) {
            if (error.getType() == type && error.getCode() == code) {
                return error;
            }
        }
        throw new NoSuchElementException("Undefined Error Code. Type: " + type.getId() + ", Code: " + code);
    }
}
