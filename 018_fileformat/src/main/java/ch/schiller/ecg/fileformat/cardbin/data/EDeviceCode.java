/*
 * Lists the known device codes, each pairing the numeric code stored in the file with an
 * application id string and a readable description. fromId maps a code read from the file back to
 * its constant by scanning all values in declaration order. Codes run 0 to 15 without gaps, plus
 * 255. Several constants share the undefined application id taken from EApplicationId.
 */
package ch.schiller.ecg.fileformat.cardbin.data;

import ch.schiller.deviceinfo.EApplicationId;

import java.util.NoSuchElementException;

public enum EDeviceCode {
	DEVICE_CODE_FRED_1(0, EApplicationId.SCHILLER_UNDEFINED.getId(), "FRED (First Generation)"),
	DEVICE_CODE_FRED_2(1, EApplicationId.SCHILLER_UNDEFINED.getId(), "FRED (New Generation Host V02.00)"),
	DEVICE_CODE_TM910(2, EApplicationId.SCHILLER_UNDEFINED.getId(), "TM 910"),
	DEVICE_CODE_TM510(3, EApplicationId.SCHILLER_UNDEFINED.getId(), "TM 510"),
	DEVICE_CODE_MLIFE(4, EApplicationId.SCHILLER_UNDEFINED.getId(), "Maglife"),
	DEVICE_CODE_MSCREEN(5, EApplicationId.SCHILLER_UNDEFINED.getId(), "Magscreen"),
	DEVICE_CODE_2004(6, EApplicationId.SCHILLER_UNDEFINED.getId(), "2004 (DG 6002)"),
	DEVICE_CODE_FRED_EASY(7, "2.16.756.5.25.4.6.3.1", "FRED EASY"),
	DEVICE_CODE_EASYPORT_2(8, "2.16.756.5.25.4.6.4.1", "EASYPORT, ARGUSPRO LIFECARE, AT101+"),
	DEVICE_CODE_DG5000(9, "2.16.756.5.25.4.6.5.1", "DG 5000"),
	DEVICE_CODE_DG4000(10, "2.16.756.5.25.4.6.6.1", "DG 4000"),
	DEVICE_CODE_APLC2(11, "2.16.756.5.25.4.2.7.1", "APLC2"),
	DEVICE_CODE_SMART_STATION(12, EApplicationId.SCHILLER_UNDEFINED.getId(), "SMART STATION"),
	DEVICE_CODE_FRED_EASY_3G(13, EApplicationId.SCHILLER_UNDEFINED.getId(), "FRED EASY 3G"),
	DEVICE_CODE_PAD_12(14, "2.16.756.5.25.4.6.2.1", "FRED PA-1"),
	DEVICE_CODE_PRO_12(15, "2.16.756.5.25.4.6.1.1", "PRO12"),
	DEVICE_CODE_100X(255, EApplicationId.SCHILLER_UNDEFINED.getId(), "100X");

	private final int id;
	/**
	 * Not unique across constants, so it cannot serve as a reverse lookup key the way id does.
	 */
	private final String applicationId;
	private final String description;


	EDeviceCode(final int id, final String applicationId, final String description) {
		this.id = id;
		this.applicationId = applicationId;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * For example, fromId(255) returns DEVICE_CODE_100X, while fromId(16) finds no match and
	 * throws NoSuchElementException instead of returning null, so callers must handle unknown
	 * codes themselves.
	 */
	public static EDeviceCode fromId(final int id) {

		for (EDeviceCode deviceCode : EDeviceCode.values()) {
			if (deviceCode.id == id) {
				return deviceCode;
			}
		}

		throw new NoSuchElementException("No device specified with code: " + id);
	}
}
