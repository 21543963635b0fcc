package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomLead;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.util.List;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.VR;

/** helper class to reduce some code duplication */
public abstract class AbstractWaveformModule implements IModule {

  /**
   * Trailing zeros are dropped: 500.0 gives "500", 0.05 gives "0.05".
   */
  private static final String FREQ_PATTERN = "#0.##"; // up to two decimal places;

  @Override
  public abstract DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData)
      throws DicomException;

  /**
   * Creates a waveform sequence for each available standard lead define in Dicom file including
   * channel definitions.
   *
   * @param recordingData - provides the lead configuration
   * @param sampleList2D - provides sample values and metadata for ECG signal
   * @param sequence to be written to
   * @param multiplexGroupLabel - uniquely identifying each multiplex group in all WaveformSequence
   *     items
   * @param waveformOriginality - originality of the waveform data
   */
  protected final void createWaveformData(
      RecordingData recordingData,
      ISampleList2D sampleList2D,
      DicomElement sequence,
      String multiplexGroupLabel,
      String waveformOriginality) {

    // One waveform sequence item per call, i.e. one multiplex group.
    DicomObject waveformSequenceItem = DicomHelper.createItem(sequence);
    List<ISignal> signalList = DicomHelper.getStandardChannels(sampleList2D, recordingData.getLeadConfig());

    // (0018,1068) Multiplex Group Time Offset
    waveformSequenceItem.putString(1577064, null, "0");
    // (0018,1069) Trigger Time Offset
    waveformSequenceItem.putString(1577065, null, "0");
    // (003A,0004) Waveform Originality
    waveformSequenceItem.putString(3801092, null, waveformOriginality);
    // (003A,0005) Number of Waveform Channels
    waveformSequenceItem.putInt(3801093, null, signalList.size());
    // (003A,0010) Number of Waveform Samples
    waveformSequenceItem.putInt(3801104, null, sampleList2D.getSampleCount());
    // (003A,001A) Sampling Frequency
    waveformSequenceItem.putString(
        3801114,
        null,
        DicomHelper.formatDecimal(sampleList2D.getMetaData().getSamplingFrequency().getHertz(), FREQ_PATTERN));
    // (003A,0020) Multiplex Group Label
    waveformSequenceItem.putString(3801120, null, multiplexGroupLabel);

    // (003A,0200) Channel Definition Sequence
    DicomElement channelDefinitionSequence =
        waveformSequenceItem.putSequence(3801600);
    // Sensitivity is the value of one sample step in microvolts.
    double sensitivity =
        sampleList2D
            .getMetaData()
            .getResolution()
            .convertDoubleToResolution(1.0, Resolution.ONE_MICRO);
    // Channel definitions must follow signalList order, because the sample data below is
    // interleaved in this same order.
    for (ISignal signal : signalList) {
      createLeadItem(
          channelDefinitionSequence, EDicomLead.getFromSignal(signal), (float) sensitivity, sampleList2D.getMetaData().getSignalBandwidth(), sampleList2D.getMetaData().getPowerlineFilter());
    }

    // (5400,1004) Waveform Bits Allocated
    waveformSequenceItem.putInt(1409290244, null, 16);
    // (5400,1006) Waveform Sample Interpretation
    waveformSequenceItem.putString(1409290246, null, "SS");
    int index = 0;
    // Size is channels times samples; with 12 leads and 5000 samples that is 60000 shorts.
    short[] data = new short[signalList.size() * sampleList2D.getSampleCount()];
    // As specified in the DICOM standard, the order of channel samples at any given time point MUST
    // be equal to the order in which the channel definitions occur in the Channel Definition
    // Sequence
    for (int sampleIdx = 0; sampleIdx < sampleList2D.getSampleCount(); sampleIdx++) {
      for (ISignal signal : signalList) {
        // The cast truncates to 16 bits, so values outside -32768..32767 wrap around.
        short nAmp = (short) sampleList2D.getSampleList(signal).getValue(sampleIdx);
        data[index++] = nAmp;
      }
    }
    // (5400,1010) Waveform Data
    waveformSequenceItem.putShorts(1409290256, VR.OW, data);
  }

  /**
   * Creates a new lead sequence item and adds it to the channel definition sequence
   *
   * @param sequence to add the item to
   * @param lead the lead which is to be added
   * @param sensitivity the resolution / sensitivity of the lead
   * @param bandwidth filter bandwidth of the signal
   * @param powerlineFilter applied powerline filter
   * @return the lead as channel
   */
  private DicomObject createLeadItem(
      DicomElement sequence,
      EDicomLead lead,
      float sensitivity,
      ISignalBandwidth bandwidth,
      EPowerlineFilter powerlineFilter) {
    // Channel Label uses the enum constant name, so renaming a constant changes the file output.
    DicomObject leadItem = DicomHelper.createItem(sequence);
    // (003A,0203) Channel Label
    leadItem.putString(3801603, null, lead.name());
    // (003A,0205) Channel Status
    leadItem.putString(3801605, null, "OK");

    // (003A,0208) Channel Source Sequence
    DicomHelper.createCodeSequenceMacro(
        leadItem.putSequence(3801608), lead);

    // (003A,0210) Channel Sensitivity
    leadItem.putString(3801616, null, String.valueOf(sensitivity));
    // (003A,0211) Channel Sensitivity Units Sequence
    DicomHelper.createCodeSequenceMacro(
        leadItem.putSequence(3801617),
        lead.getLeadUnit());
    // (003A,0212) Channel Sensitivity Correction Factor
    leadItem.putString(3801618, null, "1");
    // (003A,0213) Channel Baseline
    leadItem.putString(3801619, null, "0");
    // (003A,0215) Channel Sample Skew
    leadItem.putString(3801621, null, "0");
    // (003A,021A) Waveform Bits Stored
    leadItem.putInt(3801626, null, 16);

    // -1 means the filter frequency is not set; stored values are divided by 1000 to get hertz.
    if (bandwidth.getFilterLowFrequency() != -1) {
      // (003A,0220) Filter Low Frequency
      leadItem.putString(
          3801632,
          null,
          DicomHelper.formatDecimal(bandwidth.getFilterLowFrequency() / 1000.0, FREQ_PATTERN));
    }
    if (bandwidth.getFilterHighFrequency() != -1) {
      // (003A,0221) Filter High Frequency
      leadItem.putString(3801633,
          null,
          DicomHelper.formatDecimal(bandwidth.getFilterHighFrequency() / 1000.0, FREQ_PATTERN));
    }
    // Notch frequency is written only for 50 or 60 Hz filters.
    if (getPowerlineFilter(powerlineFilter) != null) {
      // (003A,0222) Notch Filter Frequency
      leadItem.putString(3801634, null, getPowerlineFilter(powerlineFilter));
    }

    return leadItem;
  }

  private String getPowerlineFilter(EPowerlineFilter powerlineFilter) {
    // A null argument throws a NullPointerException in the switch.
    switch (powerlineFilter) {
      case _60HZ_NOTCH:
        return "60";

      case _50HZ_NOTCH:
        return "50";

      default:
        return null;
    }
  }
}
