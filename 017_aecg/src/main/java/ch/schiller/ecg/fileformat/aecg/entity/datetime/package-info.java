/**
 * Entities of the HL7 v3 annotated ECG, in the namespace that its schema names.
 */
@XmlSchema(namespace = "urn:hl7-org:v3", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.schiller.ecg.fileformat.aecg.entity.datetime;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
