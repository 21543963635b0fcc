package ch.schiller.ecg;

import java.util.NoSuchElementException;

/**
 * The Groups of lead sets that can be recorded with the ECG module. {@link #getNumberOfLeads()}
 * and {@link #fromNumberOfLeads(int)} can be used to translate group into a number of leads and
 * the other way round!
 */
public enum ELeadGroup
{
  /**
   * The number of leads is unique per constant, which lets fromNumberOfLeads map back without
   * ambiguity.
   */
  LeadGroup_NoLeads(0),
  LeadGroup_01(1),
  LeadGroup_03(3),
  LeadGroup_06(6),
  LeadGroup_07(7),
  LeadGroup_09(9),
  LeadGroup_12(12),
  LeadGroup_15(15),
  LeadGroup_16(16),
  LeadGroup_17(17);

  private final int numberOfLeads;

  /**
   * assigns a lead group with a specific number of recordable leads
   *
   * @param numberOfLeads The number of leads that is covered by this lead group
   */
  private ELeadGroup(final int numberOfLeads)
  {
    this.numberOfLeads = numberOfLeads;
  }

  /**
   * Returns the number of leads covered by this group
   *
   * @return number of leads covered by this group
   */
  public int getNumberOfLeads()
  {
    return numberOfLeads;
  }

  /**
   * Returns the lead group representing the indicated number of leads
   *
   * @param numberOfLeads The number of leads to get the lead group for
   * @throws NoSuchElementException If no lead group with indicated number of leads exists
   * @return lead group representing the indicated number of leads
   */
  public static ELeadGroup fromNumberOfLeads(final int numberOfLeads)
  {
    // Only the listed counts are valid; for example 2 or 5 leads throws.
    for (ELeadGroup value : ELeadGroup.values())
    {
      if (value.getNumberOfLeads() == numberOfLeads)
      {
        return value;
      }
    }

    throw new NoSuchElementException(String.format("No lead group with %d leads", numberOfLeads));
  }
}
