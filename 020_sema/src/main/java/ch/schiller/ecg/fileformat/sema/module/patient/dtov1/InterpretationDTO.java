/*
 * Mirrors an Interpretation as the XML element interpretation. The constructor copies from the
 * model and toInterpretation copies back into a new instance. JAXB binds the private fields
 * directly. Both date-times go through AdapterDateTime, and both documents go through
 * TextBlockDocumentDTO. Empty responsible persons and absent documents stay null, so JAXB leaves
 * their elements out of the XML.
 */
package ch.schiller.ecg.fileformat.sema.module.patient.dtov1;

import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EInterpretationMode;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * @see Interpretation
 */
@XmlRootElement(name = "interpretation")
@XmlAccessorType(XmlAccessType.FIELD)
public class InterpretationDTO {

	private EInterpretationMode mode;
	private EInterpretationCategory category;
	private ResponsiblePerson describedBy;
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime describedDateTime;
	/**
	 * A primitive byte, so a file without this element reads back as 0.
	 */
	private byte validated;
	private ResponsiblePerson validatedBy;
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime validatedDateTime;
	private String displayedFilter;
	private TextBlockDocumentDTO textblockDocument;
	private TextBlockDocumentDTO alternateDocument;

	/**
	 * Used by JAXB
	 */
	public InterpretationDTO() {
		super();
	}

	public InterpretationDTO(Interpretation i) {
		mode = i.getMode();
		category = i.getCategory();
		// A person whose isEmpty is true is not copied. After a round trip the interpretation
		// therefore keeps a new Interpretation's default instead of an empty person.
		if (i.getDescribedBy() != null && !i.getDescribedBy().isEmpty()) {
			describedBy = i.getDescribedBy();
		}
		describedDateTime = i.getDescribedDateTime();
		validated = i.getValidated();
		if (i.getValidatedBy() != null && !i.getValidatedBy().isEmpty()) {
			validatedBy = i.getValidatedBy();
		}
		validatedDateTime = i.getValidatedDateTime();
		displayedFilter = i.getDisplayedFilter();
		if (i.getDocument() != null) {
			textblockDocument = new TextBlockDocumentDTO(i.getDocument());
		}
		if (i.getAlternateDocument() != null) {
			alternateDocument = new TextBlockDocumentDTO(i.getAlternateDocument());
		}
	}

	public Interpretation toInterpretation() {
		final Interpretation i = new Interpretation();
		// Mode, category, persons and describedDateTime are set only when present, so a missing
		// element keeps the default of a new Interpretation. validatedDateTime and displayedFilter
		// below are set even when null.
		if (mode != null) {
			i.setMode(mode);
		}
		if (category != null) {
			i.setCategory(category);
		}
		if (describedBy != null) {
			i.setDescribedBy(describedBy);
		}
		if (describedDateTime != null) {
			i.setDescribedDateTime(describedDateTime);
		}
		i.setValidated(validated);
		if (validatedBy != null) {
			i.setValidatedBy(validatedBy);
		}
		i.setValidatedDateTime(validatedDateTime);
		i.setDisplayedFilter(displayedFilter);
		// Each document is rebuilt through its own DTO conversion only when the element was
		// present.
		if (textblockDocument != null) {
			i.setDocument(textblockDocument.toTextBlockDocument());
		}
		if (alternateDocument != null) {
			i.setAlternateDocument(alternateDocument.toTextBlockDocument());
		}
		return i;
	}
}
