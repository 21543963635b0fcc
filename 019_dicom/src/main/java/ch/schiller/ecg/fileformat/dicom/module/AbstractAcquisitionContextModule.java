package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomValueType;
import ch.schiller.ecg.fileformat.dicom.entity.ICodeSequenceMacro;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;

/**
 * helper class to reduce code duplication. Tags used: (0040,A040) Value Type, (0040,A043) Concept
 * Name Code Sequence, (0040,A168) Concept Code Sequence, (0040,A30A) Numeric Value, (0040,08EA)
 * Measurement Units Code Sequence, (0040,A160) Text Value
 */
public abstract class AbstractAcquisitionContextModule implements IModule {
  /**
   * Decimal values are written with one fraction digit, rounded half up.
   */
  protected static final String DEC_PATTERN = "0.0"; // one digit behind dot;

  @Override
  public abstract DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recording)
      throws DicomException;

  /**
   * Encodes the acquisition context with a concept code
   *
   * @param name of the context
   * @param code of the context
   * @param acquisitionContextSequence the sequence to be written to
   */
  protected final void addCode(
      ICodeSequenceMacro name,
      ICodeSequenceMacro code,
      DicomElement acquisitionContextSequence) {
    // A null code adds nothing, so callers can pass optional codes unchecked.
    if (code != null) {
      DicomObject acquisitionContextSequenceItem =
          DicomHelper.createItem(acquisitionContextSequence);
      // Value Type is the enum's name, so enum constants must match the DICOM value-type spelling.
      acquisitionContextSequenceItem.putString(
          4235328, null, EDicomValueType.CODE.name());
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4235331),
          name);
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4235624),
          code);
    }
  }

  /**
   * Encodes the acquisition context with a decimal numeric value
   *
   * @param name of the context
   * @param unit of the context
   * @param measurement to be added
   * @param acquisitionContextSequence the sequence to be written to
   */
  protected final void addNumericDecimal(
      ICodeSequenceMacro name,
      ICodeSequenceMacro unit,
      Measurement measurement,
      DicomElement acquisitionContextSequence) {
    if (measurement != null) {
      // Converted to centi units then divided by 100, e.g. 1234 centi becomes 12.34 and is written
      // as "12.3".
      double measurementValue = measurement.convert(EResolution.CENTI).getValue() / 100.0;
      DicomObject acquisitionContextSequenceItem =
          DicomHelper.createItem(acquisitionContextSequence);
      acquisitionContextSequenceItem.putString(
          4235328, null, EDicomValueType.NUMERIC.name());
      acquisitionContextSequenceItem.putString(
          4236042, null, DicomHelper.formatDecimal(measurementValue, DEC_PATTERN));
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4235331),
          name);
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4196586),
          unit);
    }
  }

  /**
   * Encodes the acquisition context with a numeric value
   *
   * @param name of the context
   * @param unit of the context
   * @param measurement to be added
   * @param acquisitionContextSequence the sequence to be written to
   */
  protected final void addNumeric(
      ICodeSequenceMacro name,
      ICodeSequenceMacro unit,
      Measurement measurement,
      DicomElement acquisitionContextSequence) {
    if (measurement != null) {
      // Resolution NONE writes whole units; any fraction is not carried over.
      Integer measurementValue = measurement.convert(EResolution.NONE).getValue();
      DicomObject acquisitionContextSequenceItem =
          DicomHelper.createItem(acquisitionContextSequence);
      acquisitionContextSequenceItem.putString(
          4235328, null, EDicomValueType.NUMERIC.name());
      acquisitionContextSequenceItem.putString(
          4236042, null, String.valueOf(measurementValue));
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4235331),
          name);
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4196586),
          unit);
    }
  }

  /**
   * Encodes the acquisition context with a numeric value
   *
   * @param name of the context
   * @param unit of the context
   * @param value to be added
   * @param acquisitionContextSequence the sequence to be written to
   */
  protected final void addNumeric(
      ICodeSequenceMacro name,
      ICodeSequenceMacro unit,
      Integer value,
      DicomElement acquisitionContextSequence) {
    if (value != null) {
      DicomObject acquisitionContextSequenceItem =
          DicomHelper.createItem(acquisitionContextSequence);
      acquisitionContextSequenceItem.putString(
          4235328, null, EDicomValueType.NUMERIC.name());
      acquisitionContextSequenceItem.putString(
          4236042, null, String.valueOf(value));
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4235331),
          name);
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4196586),
          unit);
    }
  }

  /**
   * Encodes the acquisition context with a numeric value given as string
   *
   * @param name of the context
   * @param unit of the context
   * @param value to be added
   * @param acquisitionContextSequence the sequence to be written to
   */
  protected final void addNumeric(
      ICodeSequenceMacro name,
      ICodeSequenceMacro unit,
      String value,
      DicomElement acquisitionContextSequence) {
    // The string is written unchanged, so the caller must supply a valid decimal string.
    if (value != null) {
      DicomObject acquisitionContextSequenceItem =
          DicomHelper.createItem(acquisitionContextSequence);
      acquisitionContextSequenceItem.putString(
          4235328, null, EDicomValueType.NUMERIC.name());
      acquisitionContextSequenceItem.putString(
          4236042, null, value);
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4235331),
          name);
      DicomHelper.createCodeSequenceMacro(
          acquisitionContextSequenceItem.putSequence(4196586),
          unit);
    }
  }

  /**
   * Encodes the acquisition context with a String value
   *
   * @param value of the context
   * @param name of the context
   * @param acquisitionContextSequence the sequence to be written to
   */
  protected final void addText(
      String value, ICodeSequenceMacro name, DicomElement acquisitionContextSequence) {

    // Unlike the numeric helpers this always adds an item, even when value is null.
    DicomObject acquisitionContextSequenceItem = DicomHelper.createItem(acquisitionContextSequence);
    acquisitionContextSequenceItem.putString(
        4235328, null, EDicomValueType.TEXT.name());
    acquisitionContextSequenceItem.putString(4235616, null, value);
    DicomHelper.createCodeSequenceMacro(
        acquisitionContextSequenceItem.putSequence(4235331),
        name);
  }
}
