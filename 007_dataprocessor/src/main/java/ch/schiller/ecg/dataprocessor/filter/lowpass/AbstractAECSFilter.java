/*
 * Base class that builds three AlgorithmFECAM instances for subclasses to use. Each instance gets
 * its own table of lengths and the same error limit. The output metadata is tagged with the
 * _25HZ_AECSF myogram filter, and its upper band edge is replaced by the STDiagnostic cutoff while
 * the bits and the lower edge are kept.
 */
package ch.schiller.ecg.dataprocessor.filter.lowpass;

import ch.schiller.ecg.data.sample.meta.EMyogramFilter;
import ch.schiller.ecg.data.sample.meta.ISignalBandwidth;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmFECAM;

abstract class AbstractAECSFilter extends AbstractSignalFilter {

    /**
     * Each table is passed to one AlgorithmFECAM as its lengths; every entry in all three tables
     * is odd, and each table starts at 1.
     */
    protected static final int[] FECAM1_FILTER_LENGTHS = new int[]{1, 23, 45, 67, 89};
    protected static final int[] FECAM2_FILTER_LENGTHS = new int[]{1, 9, 15, 21, 27};
    protected static final int[] FECAM3_FILTER_LENGTHS = new int[]{1, 3, 5};
    /**
     * This must equal both the size of fecamFilter and the number of length tables, because the
     * constructor fills indices 0 to 2.
     */
    protected static final int FILTER_COUNT = 3;

    protected static final int AECSF_MAX_ERROR = 12;

    /**
     * Index 0 uses the FECAM1 table, 1 uses FECAM2 and 2 uses FECAM3.
     */
    protected final AlgorithmFECAM[] fecamFilter = new AlgorithmFECAM[FILTER_COUNT];

    public AbstractAECSFilter(SignalMetaData2D inputMetaData) {
        super(inputMetaData, predictOutputMetaData(inputMetaData));

        fecamFilter[0] = new AlgorithmFECAM(FECAM1_FILTER_LENGTHS, AECSF_MAX_ERROR);
        fecamFilter[1] = new AlgorithmFECAM(FECAM2_FILTER_LENGTHS, AECSF_MAX_ERROR);
        fecamFilter[2] = new AlgorithmFECAM(FECAM3_FILTER_LENGTHS, AECSF_MAX_ERROR);
    }

    private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
        final ISignalBandwidth signalBandwidth = inputMetaData.getSignalBandwidth();
        final ISignalBandwidth newBandwidth = SignalBandwidthFactory.create(signalBandwidth.getBits(),
                signalBandwidth.getFilterLowFrequency(), EMyogramConfiguration.STDiagnostic.getCutoffFrequency());
        return inputMetaData.deriveAdditionalInfo(EMyogramFilter._25HZ_AECSF)
                .derive(newBandwidth);
    }

}
