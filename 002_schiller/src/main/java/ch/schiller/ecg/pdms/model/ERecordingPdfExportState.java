/*
 * Three states recording whether a PDF export was done or failed.
 */
package ch.schiller.ecg.pdms.model;

public enum ERecordingPdfExportState 
{
	NotExported,
	Exported,
	ExportFailed;
}
