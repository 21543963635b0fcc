/*
 * Contract for series types that hold one Component and accept annotation sets.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

public interface ISeries {
	
	Component getComponent();
	void setComponent(final Component component);

	void addAnnotationSet(final AnnotationSet annotationSet);

}
