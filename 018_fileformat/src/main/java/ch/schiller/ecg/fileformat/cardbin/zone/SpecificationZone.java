/*
 * Parses the fixed 512-byte specification zone of a card binary stream and fills the shared
 * CardBinContext with zone offsets, device serial number, device code, event length and the ECG,
 * save and sound sampling frequencies. Raw fields are read in one fixed sequence and the zone
 * directory is filled. The stream is then advanced past the rest of the zone. Only after that are
 * the device-dependent values resolved, because the ECG frequency and the event length both depend
 * on the chosen device code.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;
import ch.schiller.ecg.fileformat.cardbin.data.EDeviceCode;
import ch.schiller.ecg.fileformat.cardbin.util.CardBinHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class SpecificationZone extends AbstractZone {

	public static final int SPECIFICATION_ZONE_SIZE = 512;
	public static final short EVENT_BLOCK_SIZE = 512;
	public static final short EVENT_LEGACY_BLOCK_SIZE = 22;
	
	@Override
	public CardBinContext readZone(final CardBinContext cardBinContext, final InputStream inStream)
			throws IOException {
		final ByteBuffer byteBuffer = generateZoneBuffer(inStream, SPECIFICATION_ZONE_SIZE);

		final int eventZoneOffset = byteBuffer.getInt(); // 0
		final int saveZoneOffset = byteBuffer.getInt(); // 4
		final int ecgZoneOffset = byteBuffer.getInt(); // 8
		final int soundZoneOffset = byteBuffer.getInt(); // 12

		// The three skips move the read position from byte 16 to byte 43, where the device code
		// byte sits, so the serial number takes bytes 44 to 51.
		CardBinHelper.skip(byteBuffer, 12);

		CardBinHelper.skip(byteBuffer, 12);

		CardBinHelper.skip(byteBuffer, 3);

		byte deviceCodeId = byteBuffer.get();
		cardBinContext.setDeviceSerialNr(readAsciiString(byteBuffer, 8));
		// Masking makes the length byte unsigned, so 0xFF gives 255 rather than -1.
		short singleEventLength = (short) (byteBuffer.get() & 0xFF);

		short ecgFrequency = byteBuffer.getShort();
		// save and sound frequency, in the order of their zone offsets
		cardBinContext.getSaveData().setFrequency(byteBuffer.getShort());
		cardBinContext.getSoundData().setFrequency(byteBuffer.getShort());

		CardBinHelper.skip(byteBuffer, 1);

		// After the one-byte skip at byte 59, bytes 60 to 63 hold the extended zone offset.
		int extendedZoneOffset = byteBuffer.getInt();

		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.Specification, 0);
		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.Event, eventZoneOffset);
		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.Save, saveZoneOffset);
		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.Ecg, ecgZoneOffset);
		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.Sound, soundZoneOffset);
		cardBinContext.getZoneDirectory().setZoneOffset(EZoneType.ExtendedSpecification, extendedZoneOffset);

		// Only 512 bytes were buffered, so whatever the reported zone length exceeds that is
		// skipped here to leave the stream at the end of the zone.
		IOUtils.skipFully(inStream, cardBinContext.getZoneLength(EZoneType.Specification) - SPECIFICATION_ZONE_SIZE);

		// the device code byte alone is not trusted, the zone layout is checked as well
		final EDeviceCode deviceCode = getDeviceCode(deviceCodeId, eventZoneOffset, singleEventLength);
		cardBinContext.setDeviceCode(deviceCode);
		cardBinContext.getEcgData().setFrequency(getEcgFrequency(deviceCode, ecgFrequency));
		cardBinContext.getEventData().setEventLength(getSingleEventLength(deviceCode, singleEventLength));
		
		return cardBinContext;
	}

	/**
	 * Either layout signal alone is enough. An event zone at offset 64 or a 22-byte event length
	 * gives 100X even if the code byte names another device.
	 */
	private EDeviceCode getDeviceCode(final byte deviceId, final int eventZoneOffset, final short singleEventLength) {
		// legacy layout identifies a 100X device
		if(eventZoneOffset == 64 || singleEventLength == 22) {
			return EDeviceCode.DEVICE_CODE_100X;
		} else {
			return EDeviceCode.fromId(deviceId & 0xFF);
		}
	}
	
	private SamplingFrequency getEcgFrequency(final EDeviceCode deviceCode, final int frequency) {
		if(deviceCode == EDeviceCode.DEVICE_CODE_100X) {
			// no explicit value for this device, 500Hz is assumed
			return SamplingFrequency._500HZ;
		} else {
			return SamplingFrequency.fromHertz(frequency);
		}
	}
	
	private short getSingleEventLength(final EDeviceCode deviceCode, final short singleEventLength) {
		// for known device codes, the event length is determined by the code
		switch (deviceCode)  {
			case DEVICE_CODE_100X:
				return EVENT_LEGACY_BLOCK_SIZE;
			case DEVICE_CODE_2004:
			case DEVICE_CODE_FRED_EASY:		
			case DEVICE_CODE_EASYPORT_2:	
			case DEVICE_CODE_DG5000:
			case DEVICE_CODE_DG4000:
			case DEVICE_CODE_APLC2:
			case DEVICE_CODE_SMART_STATION:
			case DEVICE_CODE_FRED_EASY_3G:
			case DEVICE_CODE_PAD_12:
			case DEVICE_CODE_PRO_12:
				// these devices use 512
				return EVENT_BLOCK_SIZE;	
			// Reached for every code not listed above; the value returned is the masked file byte,
			// in the range 0 to 255.
			default:
				// otherwise trust the length read from the file
				return singleEventLength;
		}
	}
	
}
