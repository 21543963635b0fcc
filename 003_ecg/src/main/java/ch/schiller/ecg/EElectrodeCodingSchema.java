package ch.schiller.ecg;

/**
 * Describes the electrode coding schema of the ECG module
 * 
 */
public enum EElectrodeCodingSchema
{
  /**
   * The constant name is part of the resource keys, so renaming it breaks lookups.
   */
  AHA,
  IEC;
}
