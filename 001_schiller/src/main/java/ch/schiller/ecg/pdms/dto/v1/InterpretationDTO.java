/*
 * Carries an interpretation between the Interpretation model and XML, including who described and
 * validated it, both timestamps through AdapterDateTime, and the main and alternate documents as
 * TextBlockDocumentDTO. Building from the model records the parent recording's id and can ask the
 * documents for plain-text conversion; getInterpretation builds a new model from the fields. An
 * audit message travels alongside and is reached only through its own getter and setter.
 */
package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EInterpretationMode;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "interpretation")
@XmlAccessorType(XmlAccessType.FIELD)
public class InterpretationDTO implements ISchillerDTO {

	private static final long serialVersionUID = 1L;

	private String uid;
	/**
	 * Id of the interpretation's recording, filled only by the model constructor and not applied
	 * back by getInterpretation.
	 */
	private String parentUid;
	private EInterpretationMode mode;
	private EInterpretationCategory category;
	private ResponsiblePerson describedBy;
	@XmlJavaTypeAdapter(value = AdapterDateTime.class)
	private ZonedDateTime describedDateTime;
	private byte validated;
	private ResponsiblePerson validatedBy;
	@XmlJavaTypeAdapter(value = AdapterDateTime.class)
	private ZonedDateTime validatedDateTime;
	private String displayedFilter;
	private TextBlockDocumentDTO textblockDocument;
	private TextBlockDocumentDTO alternateDocument;
	private AuditMessageDTO auditMessage;

	public InterpretationDTO() {
	}

	public InterpretationDTO(Interpretation interpretation) {
		// Passes false for convertToPlainText, so the documents are taken as they are.
		this(interpretation, false);
	}

	public InterpretationDTO(Interpretation interpretation, boolean convertToPlainText) {
		uid = interpretation.getId();
		if (interpretation.getRecording() != null) {
			parentUid = interpretation.getRecording().getId();
		}
		mode = interpretation.getMode();
		category = interpretation.getCategory();
		// A describer or validator is copied only when present and its isEmpty() reports false, so
		// an empty person writes no element to the XML.
		if ((interpretation.getDescribedBy() != null) && (!interpretation.getDescribedBy().isEmpty())) {
			describedBy = interpretation.getDescribedBy();
		}
		describedDateTime = interpretation.getDescribedDateTime();
		validated = interpretation.getValidated();
		if ((interpretation.getValidatedBy() != null) && (!interpretation.getValidatedBy().isEmpty())) {
			validatedBy = interpretation.getValidatedBy();
		}
		validatedDateTime = interpretation.getValidatedDateTime();
		displayedFilter = interpretation.getDisplayedFilter();
		if (interpretation.getDocument() != null) {
			textblockDocument = new TextBlockDocumentDTO(interpretation.getDocument(), convertToPlainText);
		}
		if (interpretation.getAlternateDocument() != null) {
			alternateDocument = new TextBlockDocumentDTO(interpretation.getAlternateDocument(), convertToPlainText);
		}
	}

	public Interpretation getInterpretation() {
		Interpretation interpretation = new Interpretation();
		if (uid != null) {
			interpretation.setId(uid);
		}
		if (mode != null) {
			interpretation.setMode(mode);
		}
		if (category != null) {
			interpretation.setCategory(category);
		}
		if (describedBy != null) {
			interpretation.setDescribedBy(describedBy);
		}
		if (describedDateTime != null) {
			interpretation.setDescribedDateTime(describedDateTime);
		}
		// The validated byte, validation time and displayed filter are copied even when zero or
		// null, unlike the fields guarded above.
		interpretation.setValidated(validated);
		if (validatedBy != null) {
			interpretation.setValidatedBy(validatedBy);
		}
		interpretation.setValidatedDateTime(validatedDateTime);
		interpretation.setDisplayedFilter(displayedFilter);
		// Each document is rebuilt from its DTO only when it was present in the XML.
		if (textblockDocument != null) {
			interpretation.setDocument(textblockDocument.getTextBlockDocument());
		}
		if (alternateDocument != null) {
			interpretation.setAlternateDocument(alternateDocument.getTextBlockDocument());
		}
		return interpretation;
	}

    public String getId() {
		return uid;
	}

	public String getParentUid() {
		return parentUid;
	}

	/**
	 * Builds a fresh AuditMessage from the stored DTO on every call, or returns null when none was
	 * set.
	 */
	public AuditMessage getAuditMessage() {
		return (auditMessage == null ? null : auditMessage.getAuditMessage());
	}

	public void setAuditMessage(AuditMessage auditMessage) {
		// Passing null leaves any earlier audit message in place.
		if (auditMessage != null) {
			this.auditMessage = new AuditMessageDTO(auditMessage);
		}
	}
}
