/*
 * Marker interface adding no methods; cloneReadOnly results carry this type.
 */
package ch.schiller.ecg.data.measurement;

public interface IImmutableMeasurementSet extends IMeasurementSet {
}
