/*
 * Lists the named options as plain enum constants; unlike the floating license options, these
 * carry no numeric id and do not implement ILicenseOption.
 */
package ch.schiller.license.model;

public enum EOption {
  Client, AdvancedSearch, ETMInterpretation, ETMSport, CCAA, VectorEcgCalculation, HL7AEcgExport, DicomBasicExport, DicomExerciseEcgExport,
  RestingRecorder, ExerciseRecorder, SpiroRecorder, ExternalRecorder, Worklist, WorklistManager, ArrhythmiaDetection, SaEcgRecorder,
  _16LeadRecorder, Remeasure, Network, AnalyzeAllRecordingTypes, AdvancedInterpretationEditor, RescueSearchAndCardBin, InboxSearch, ExternalAnalyzer,
  ReassignRecordings, VisualComparison, CreateRestingFromRhythm, MaintenanceRecordingExport, FT1Streaming
}
