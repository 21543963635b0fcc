/*
 * Gives implementing model objects, such as Interpretation and Medication, a String id.
 */
package ch.schiller.ecg.pdms.model;

public interface IUnique {

    String getId();

}
