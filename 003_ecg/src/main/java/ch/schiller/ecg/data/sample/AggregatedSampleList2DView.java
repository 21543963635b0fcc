/*
 * Presents chosen signals drawn from several read-only sample lists as one read-only
 * two-dimensional list. The constructor maps each requested signal to a view on the first source
 * that contains it, checks that all views agree on sample count and sampling frequency, and builds
 * the meta data from the views in the same order, so signal index i reads view i. Values and
 * states go to the view for that index, markers are merged across all views, and the sample count
 * is taken from the first view.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.NoSuchSignalException;
import ch.schiller.ecg.data.sample.meta.SignalMetaData;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>
 * Class AggregatedSampleList2DView provides a sample list with source signals from multiple sample lists.
 * </p>
 */
@ParametersAreNonnullByDefault
public final class AggregatedSampleList2DView extends AbstractSampleList2D implements IImmutableSampleList2D {

  // SampleList for input waves.
  @Nonnull
  private final List<SampleListView> sampleListViews;

  /**
   * Creates a new instance of {@link AggregatedSampleList2DView}.
   *
   * @param sourceSampleLists2D List of source sample sources
   * @param signals Signals that should be aggregated.
   */
  public AggregatedSampleList2DView(
      List<IImmutableSampleList2D> sourceSampleLists2D,
      Collection<? extends ISignal> signals
  ) {
    if( signals.isEmpty() || sourceSampleLists2D == null || sourceSampleLists2D.isEmpty() ) {
      throw new IllegalArgumentException(
          "You must create a aggregated list for at least one signal and source for at least one signal!" );
    }
    // The views must exist before the consistency check and the meta data, both of which read
    // them.
    this.sampleListViews = createLookupList( sourceSampleLists2D, signals );
    checkMetaDataConsistency( sampleListViews );

    List<SignalMetaData> signalMetaDatas = new ArrayList<>();
    for( ISampleList sampleList : sampleListViews ) {
      signalMetaDatas.add( sampleList.getSignalMetaData() );
    }
    // Also sets the signal count that checkSignalIndex relies on; until here the inherited meta
    // data is null.
    setMetaData( new SignalMetaData2D( signalMetaDatas ) );
  }

  @Nonnull
  private List<SampleListView> createLookupList(
      List<IImmutableSampleList2D> sampleLists,
      Collection<? extends ISignal> signals
  ) {
    List<SampleListView> lookupList = new ArrayList<>( signals.size() );
    for( ISignal signal : signals ) {
      boolean found = false;
      for( ISampleList2D sampleList : sampleLists ) {
        // The first source containing the signal wins; later sources with the same signal are
        // ignored. A signal listed twice yields two views.
        if( sampleList.getMetaData().containsSignal( signal ) ) {
          lookupList.add( new SampleListView( sampleList, signal ) );
          found = true;
          break;
        }
      }
      if( !found ) {
        throw new NoSuchSignalException( "Signal not found in any of the sample lists", signal );
      }
    }
    return lookupList;
  }

  @Override
  public ISampleList getSampleList( ISignal signal ) {
    int signalIdx = getMetaData().getSignalIdx( signal );
    if( signalIdx == -1 ) {
      throw new NoSuchSignalException( "No such signal in sample list", signal );
    }
    // Returns the cloneMutable result of the view at the signal's index rather than the shared
    // view itself.
    return sampleListViews.get( signalIdx ).cloneMutable();
  }

  private void checkSignalIndex( int signalIdx ) {
    if( signalIdx < 0 || signalIdx >= getSignalCount() ) {
      throw new ArrayIndexOutOfBoundsException( "signalIdx: " + signalIdx );
    }
  }

  @Override
  public int getValue( int sampleIdx, int signalIdx ) {
    checkSignalIndex( signalIdx );
    return sampleListViews.get( signalIdx ).getValue( sampleIdx );
  }

  @Override
  public byte getState( int sampleIdx, int signalIdx ) {
    checkSignalIndex( signalIdx );
    return sampleListViews.get( signalIdx ).getState( sampleIdx );
  }

  @Override
  public int getMarkerValue( int sampleIdx ) {
    // ORs the marker words of all views: markers 0b0001 from one view and 0b0100 from another give
    // 0b0101.
    int marker = 0;
    for( int listIdx = 0; listIdx < sampleListViews.size(); ++listIdx ) {
      marker |= sampleListViews.get( listIdx ).getMarkerValue( sampleIdx );
    }
    return marker;
  }

  private void checkMetaDataConsistency(
      List<? extends ISampleList> sourceSampleLists2D
  ) {
    if( sourceSampleLists2D.isEmpty() ) {
      return;
    }

    SignalMetaData referenceMetaData = sourceSampleLists2D.get( 0 ).getSignalMetaData();
    int referenceSize = sourceSampleLists2D.get( 0 ).getSampleCount();

    for( int index = 1; index < sourceSampleLists2D.size(); ++index ) {
      ISampleList currentSampleList = sourceSampleLists2D.get( index );

      if( currentSampleList.getSampleCount() != referenceSize ) {
        throw new IllegalArgumentException( "All sample lists must have the same number of samples" );
      }

      // Objects.equals lets two null sampling frequencies count as equal.
      if( !Objects.equals(
          currentSampleList.getSignalMetaData().getSamplingFrequency(),
          referenceMetaData.getSamplingFrequency()
      ) ) {
        throw new IllegalArgumentException( "All sample lists must have the same sampling frequency" );
      }
    }
  }

  @Override
  public int getSampleCount() {
    // The constructor's check makes all views equally long, so the first one stands for all.
    return sampleListViews.isEmpty() ? 0 : sampleListViews.get( 0 ).getSampleCount();
  }
}
