package ch.schiller.ecg.fileformat.dicom.helper;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedureType;
import ch.schiller.ecg.fileformat.dicom.entity.ELeadSystem;
import ch.schiller.ecg.fileformat.dicom.entity.ICodeSequenceMacro;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;

/**
 * Static factory helper class to build content of IHE EP conformal DICOM files with dcm4che2
 * library
 *
 */
public final class DicomHelper {

  private DicomHelper() {}

  /**
   * Creates a new item and adds it to the sequence
   *
   * @param sequence to append the item to
   * @return the newly created item
   */
  public static DicomObject createItem(DicomElement sequence) {
    // The item is appended to the sequence before the caller fills it, so it is already in the
    // sequence even if filling fails.
    DicomObject item = new BasicDicomObject();
    sequence.addDicomObject(item);
    return item;
  }

  /**
   * Creates a new code sequence item in the given sequence
   *
   * @param sequence to append the item to
   * @param codeSequenceMacro code to write
   * @return the newly created item
   */
  public static DicomObject createCodeSequenceMacro(
      DicomElement sequence, ICodeSequenceMacro codeSequenceMacro) {
    // The tag integers are group and element packed as 0xGGGGEEEE, e.g. 0x00080100 = 524544.
    DicomObject item = createItem(sequence);
    // (0008,0100) Code Value
    item.putString(524544, null, codeSequenceMacro.getCodeValue());
    // (0008,0102) Coding Scheme Designator
    item.putString(
        524546,
        null,
        codeSequenceMacro.getCodingSchemeDesignator().getCodingSchemeName());
    // Coding Scheme Version is optional and is written only when set.
    if (codeSequenceMacro.getCodingSchemeVersion() != null) {
      // (0008,0103) Coding Scheme Version
      item.putString(
          524547, null, codeSequenceMacro.getCodingSchemeVersion());
    }
    // (0008,0104) Code Meaning
    item.putString(524548, null, codeSequenceMacro.getCodeMeaning());
    return item;
  }

  /**
   * Retrieves all standard leads which are present in given sample list 2D
   *
   * @param sampleList2D with metadata
   * @param leadConfiguration configuration for leads
   * @return a list of available signals
   */
  public static List<ISignal> getStandardChannels(
      ISampleList2D sampleList2D, ELeadConfiguration leadConfiguration) {
    List<ISignal> signalList = new ArrayList<>();

    // Iterating the configuration's standard order, not the sample list, fixes the channel order
    // used by the waveform writer.
    for (ISignal signal : leadConfiguration.getSignals(ELeadOrder.STANDARD)) {
      // Leads absent from the recording are skipped, so the result may be shorter than the
      // configuration or empty.
      if (sampleList2D.getMetaData().containsSignal(signal)) {
        signalList.add(signal);
      }
    }

    return signalList;
  }

  /**
   * Adds text into a textblock of the structured report, one item per line
   *
   * @param sequence with the text items
   * @param groupId text group id
   * @param combinedText combined as string
   */
  public static void createTextblock(DicomElement sequence, int groupId, String combinedText) {
    if (combinedText == null) {
      return;
    }

    // Splits on CRLF, CR or LF; String.split drops trailing empty lines, but blank lines inside
    // the text still become items.
    String[] textArray = combinedText.split("\r\n|\r|\n");
    for (String value : textArray) {
      DicomObject interpretationItem = createItem(sequence);
      // (0070,0006) Unformatted Text Value
      interpretationItem.putString(7340038, null, value.trim());
      // (0040,A0B0) Referenced Waveform Channels
      interpretationItem.putInts(4235440, null, new int[] {1, 0});
      // (0040,A180) Annotation Group Number
      interpretationItem.putInt(4235648, null, groupId);
    }
  }

  /**
   * Adds text into a textblock of the structured report
   *
   * @param sequence with the text items
   * @param groupId text group id
   * @param textList list of text lines
   */
  public static void createTextblock(DicomElement sequence, int groupId, List<String> textList) {
    if (textList == null) {
      return;
    }

    // A null element in the list throws a NullPointerException on trim.
    for (String value : textList) {
      DicomObject interpretationItem = createItem(sequence);
      // (0070,0006) Unformatted Text Value
      interpretationItem.putString(7340038, null, value.trim());
      // (0040,A0B0) Referenced Waveform Channels
      interpretationItem.putInts(4235440, null, new int[] {1, 0});
      // (0040,A180) Annotation Group Number
      interpretationItem.putInt(4235648, null, groupId);
    }
  }


  /**
   * Creates the protocol information
   *
   * @param dicomObject object to add protocol information
   * @param protocolName a string which uniquely identifies the Protocol
   * @param seriesDescription description of the ECG
   * @param dicomProcedureType procedure type of ECG
   * @param leadSystem of the ECG
   */
  public static void createProtocolInfo(
      DicomObject dicomObject,
      String protocolName,
      String seriesDescription,
      EDicomProcedureType dicomProcedureType,
      ELeadSystem leadSystem) {
    // (0018,1030) Protocol Name
    dicomObject.putString(1577008, null, protocolName);
    // (0008,103E) Series Description
    dicomObject.putString(528446, null, seriesDescription);

    // procedure information, (0040,0260) Performed Protocol Code Sequence
    final DicomElement performedProtocolCodeSequence =
        dicomObject.putSequence(4194912);

    // Item order in the sequence is procedure type first, then lead system.
    createCodeSequenceMacro(performedProtocolCodeSequence, dicomProcedureType);
    createCodeSequenceMacro(performedProtocolCodeSequence, leadSystem);
  }

  /**
   * Format a decimal number to string using the given pattern, rounding half up
   *
   * @param value number to format
   * @param pattern pattern to use for formatting
   * @return formatted number as string
   */
  public static String formatDecimal(double value, String pattern) {
    // English symbols force a '.' decimal separator whatever the default locale.
    DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    // HALF_UP rounds 0.05 with pattern "0.0" to "0.1" instead of the banker's "0.0".
    df.setRoundingMode(RoundingMode.HALF_UP);
    return df.format(value);
  }
}
