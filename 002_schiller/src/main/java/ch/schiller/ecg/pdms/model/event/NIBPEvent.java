/*
 * Represents a non-invasive blood pressure reading with systolic, mean and diastolic pressure,
 * heart rate and a note, entered manually or taken from a device. The constructor rejects every
 * event type except MANUAL_NIBP and DEVICE_NIBP. The string factories parse a display string of
 * the form systolic/diastolic (mean) into a map of signal values, starting every part at 9999. The
 * update factory also rewrites the old pressures inside the note. Both 9999 and -1 count as
 * missing whenever values are formatted.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NIBPEvent extends Event
{
	/**
	 * Value for an absent reading; the methods below test the literal 9999, and -1 as well, when
	 * deciding a value is missing.
	 */
	public static final int INVALID_VALUE = 9999;
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 300;
	
	/**
	 * Shown in place of a missing systolic or diastolic value, and recognised again by
	 * parseString.
	 */
	private final static String INVALID_VALUE_STRING = "--";

	//set of eventtypes supported by this class
	private final static List<EEventType> SUPPORTED_TYPES = Collections.unmodifiableList(Arrays.asList(
			EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP));

	/**
	 * Pressures and heart rate are plain ints, where 9999 or -1 mean no reading.
	 */
	private final int systolic;
	private final int mean;
	private final int diastolic;
	private final int heartrate;
	private final String note;

	/**
	 * 
	 * @throws IllegalArgumentException if {@code eventType} is not supposed to be used with this class
	 */
	public NIBPEvent(EEventType eventType, int timestamp, int systolic, int mean, int diastolic, int heartrate, String note)
	{
		super(eventType, timestamp);
		this.systolic = systolic;
		this.mean = mean;
		this.diastolic = diastolic;
		this.heartrate = heartrate;
		this.note = note;
		// The type is checked after the fields are set, but the throw means no instance with an
		// unsupported type is ever returned; passing LACTATE, for example, raises
		// IllegalArgumentException.
		if(!SUPPORTED_TYPES.contains(eventType))
			throw new IllegalArgumentException("Unsupported eventtype for NIBPEvent: " + eventType);

	}
	
	/**
	 * Fixes the type to MANUAL_NIBP, so this path cannot hit the constructor's type check.
	 */
	public static NIBPEvent createManualNIBPEvent(int timestamp, int systolic, int mean, int diastolic, int heartrate, String note)
	{
		return new NIBPEvent(EEventType.MANUAL_NIBP, timestamp, systolic, mean, diastolic, heartrate, note);
	}
	
	public static NIBPEvent createDeviceNIBPEvent(int timestamp, int systolic, int mean, int diastolic, int heartrate, String note)
	{
		return new NIBPEvent(EEventType.DEVICE_NIBP, timestamp, systolic, mean, diastolic, heartrate, note);
	}

	public int getDiastolic()
	{
		return diastolic;
	}

	public int getMean()
	{
		return mean;
	}

	public int getHeartrate()
	{
		return heartrate;
	}

	public int getSystolic()
	{
		return systolic;
	}

	public String getNote()
	{
		return note;
	}

	@Override
	public NIBPEvent shiftBy(int millis)
	{
		// The event type is kept, so a device reading stays a device reading after shifting.
		return new NIBPEvent(getEventType(), getTimestamp() + millis, getSystolic(), getMean(), getDiastolic(), getHeartrate(), getNote());
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final NIBPEvent other = (NIBPEvent) obj;
		if(this.systolic != other.systolic)
			return false;
		if(this.mean != other.mean)
			return false;
		if(this.diastolic != other.diastolic)
			return false;
		if(this.heartrate != other.heartrate)
			return false;
		// Null-safe note comparison: two null notes are equal, and a null and a non-null note are
		// not.
		if(this.note == null ? other.note != null : !this.note.equals(other.note))
			return false;
		return super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		hash = 29 * hash + this.systolic;
		hash = 29 * hash + this.mean;
		hash = 29 * hash + this.diastolic;
		hash = 29 * hash + this.heartrate;
		hash = 29 * hash + (this.note != null ? this.note.hashCode() : 0);
		return hash;
	}

	@Override
	public String toString()
	{
		return "NIBPEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ",systolic=" + systolic
				+ ", mean=" + mean + ", diastolic=" + diastolic + ", puls=" + heartrate + ", note=" + note + '}';
	}
	
	/**
	 * Returns a display string including the mean blood pressure as well. If there is no valid mean value,
	 * the string will not have a mean. The result looks like <var>systolic/diastolic (mean)</var>. 
	 * @return the BP string
	 */
	public String getBPDisplayString()
	{
		return getBPDisplayString(true);
	}
	
	/**
	 * Builds systolic/diastolic and appends the mean in parentheses only when showMean is set and
	 * the mean is valid; for example 120, 80 and 93 give 120/80 (93), while a systolic of 9999
	 * gives --/80 (93).
	 */
	public String getBPDisplayString(boolean showMean)
	{
		StringBuilder display = new StringBuilder();
		display.append((getSystolic() == 9999 || getSystolic() == -1 ? INVALID_VALUE_STRING : getSystolic()));
		display.append('/');
		display.append((getDiastolic() == 9999 || getDiastolic() == -1 ? INVALID_VALUE_STRING : getDiastolic()));
		if(showMean && getMean() != 9999 && getMean() != -1)
		{
			display.append(" (");
			display.append(getMean());
			display.append(')');
		}
		return display.toString();
	}
	
	/**
	 * Creates a NIBP event with timestamp 0 from the blood pressure display string of an event.
	 * @param stringToParse the string to parse
	 * @return the generated NIBP event
	 */
	public static NIBPEvent createManualNIBPEventFromString(String stringToParse)
	{
		Map<ISignal, Integer> bloodPressureValues = parseString(stringToParse);
		// The display string carries neither heart rate nor note, so they become 9999 and null.
		return createManualNIBPEvent(0, bloodPressureValues.get(ENumericSignal.NIBP_SYS), bloodPressureValues.get(ENumericSignal.NIBP_MEAN),
				bloodPressureValues.get(ENumericSignal.NIBP_DIA), 9999, null);
	}

	/**
	 * Creates a NIBP event with the specified timestamp from the blood pressure display string of an event.
	 * @param stringToParse the string to parse
	 * @param timeStamp the timeStamp of the event
	 * @return the generated NIBP event
	 */
	public static NIBPEvent createManualNIBPEventFromString(int timeStamp, String stringToParse)
	{
		Map<ISignal, Integer> bloodPressureValues = parseString(stringToParse);
		// Values that parseString could not find arrive here as 9999.
		return createManualNIBPEvent(timeStamp, bloodPressureValues.get(ENumericSignal.NIBP_SYS), bloodPressureValues.get(ENumericSignal.NIBP_MEAN),
				bloodPressureValues.get(ENumericSignal.NIBP_DIA), 9999, null);
	}

	/**
	 * Keeps the event type and timestamp of eventToUpdate, replaces the three pressures with the
	 * parsed ones, resets heart rate to 9999 and rewrites the pressures inside the old note.
	 */
	public static NIBPEvent createUpdatedNIBPEvent(NIBPEvent eventToUpdate, String stringToParse)
	{
		Map<ISignal, Integer> bloodPressureValues = parseString(stringToParse);
		String updatedEventNote = updateNote(eventToUpdate.getNote(), eventToUpdate.getSystolic(), eventToUpdate.getDiastolic(), bloodPressureValues.get(ENumericSignal.NIBP_SYS), bloodPressureValues.get(ENumericSignal.NIBP_DIA));
		return new NIBPEvent(eventToUpdate.getEventType(), eventToUpdate.getTimestamp(), bloodPressureValues.get(ENumericSignal.NIBP_SYS),
				bloodPressureValues.get(ENumericSignal.NIBP_MEAN),
				bloodPressureValues.get(ENumericSignal.NIBP_DIA), 9999, updatedEventNote);
	}
        
	public String getHRDisplayString()
	{
		// A missing heart rate is shown as a single dash, not the -- used for pressures.
		if(heartrate != 9999 && heartrate != -1)
			return String.valueOf(heartrate);
		else
			return "-";
	}

	/**
	 * Every signal starts at 9999, so any part that is not found stays missing. A string without
	 * exactly one slash, such as 120 or 120/, returns all three as 9999. For example 120/80 (93)
	 * splits into 120, then 80 followed by a space, and 93), giving 120, 80 and 93. Text other
	 * than -- that is not a number makes Integer.parseInt throw NumberFormatException, and the
	 * systolic part is not trimmed, so a leading space also throws.
	 */
	private static Map<ISignal, Integer> parseString(String stringToParse)
	{
		Map<ISignal, Integer> bloodPressureValues = new HashMap<>();
		bloodPressureValues.put(ENumericSignal.NIBP_SYS, 9999);
		bloodPressureValues.put(ENumericSignal.NIBP_DIA, 9999);
		bloodPressureValues.put(ENumericSignal.NIBP_MEAN, 9999);
		String[] splitAfterSystolic = stringToParse.split("/");
		if(splitAfterSystolic.length != 2)
			return bloodPressureValues;
		int systolic = splitAfterSystolic[0].contains("--") ? 9999 : Integer.parseInt(splitAfterSystolic[0]);
		bloodPressureValues.put(ENumericSignal.NIBP_SYS, systolic);

		String[] splitAfterDiastolic = splitAfterSystolic[1].split("\\("); //an unescaped parenthesis has special significance in regex
		// Splitting an input such as 120/( yields no elements, so only the systolic is kept and
		// diastolic and mean stay 9999.
		if(splitAfterDiastolic.length == 0)
			return bloodPressureValues;
		int diastolic = splitAfterDiastolic[0].contains("--") ? 9999 : Integer.parseInt(splitAfterDiastolic[0].trim());
		bloodPressureValues.put(ENumericSignal.NIBP_DIA, diastolic);

		// Without a parenthesis, as in 120/80, or with -- as the mean, the mean stays 9999.
		if(splitAfterDiastolic.length == 2 && !splitAfterDiastolic[1].contains("--"))
		{
			String meanBpString = splitAfterDiastolic[1].replace(")", "");
			int mean = Integer.parseInt(meanBpString);
			bloodPressureValues.put(ENumericSignal.NIBP_MEAN, mean);
		}
		return bloodPressureValues;
	}

	/**
	 * Returns null for a null note. Otherwise it replaces the first occurrence of the old
	 * systolic, then of the old diastolic prefixed with a slash; the prefix keeps the diastolic
	 * from matching digits inside the systolic. For example the note 120/80 measured with new
	 * values 130 and 85 becomes 130/85 measured. replaceFirst reads the old text as a regular
	 * expression.
	 */
	private static String updateNote(String originalNote, int oldSystolic, int oldDiastolic, int newSystolic, int newDiastolic)
	{
		if(originalNote == null)
			return null;

		String oldSystolicString = bloodPressureValueToString(oldSystolic);
		String oldDiastolicString = '/' + bloodPressureValueToString(oldDiastolic);

		String newSystolicString = bloodPressureValueToString(newSystolic);
		String newDiastolicString = '/' + bloodPressureValueToString(newDiastolic);

		String withUpdatedSystolicValue = originalNote.replaceFirst(oldSystolicString, newSystolicString);
		return withUpdatedSystolicValue.replaceFirst(oldDiastolicString, newDiastolicString);
	}

	private static String bloodPressureValueToString(int bloodPressureValue)
	{
		// Missing values appear as 0 in notes, not as --.
		return (bloodPressureValue == 9999 || bloodPressureValue == -1) ? "0" : Integer.toString(bloodPressureValue);
	}
}
