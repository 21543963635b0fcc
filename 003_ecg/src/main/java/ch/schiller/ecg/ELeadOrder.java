package ch.schiller.ecg;

/**
 * The order of leads in leads signals: standard or cabrera lead order.
 * 
 */
public enum ELeadOrder
{
	/**
	 * Standard lead order
	 */
	STANDARD(0),
	/**
	 * Cabrera lead order
	 */
	CABRERA(1);

	/**
	 * Stored as short because getId exposes it that way; values 0 and 1 fit.
	 */
	private final short id;

	/**
	 * Constructor of {@link ELeadOrder} with representing ID.
	 * 
	 * @param anId
	 *            The ID of the lead order
	 */
	private ELeadOrder(final int anId)
	{
		this.id = (short) anId;
	}

	/**
	 * Returns the ID of the lead order constant
	 * 
	 * @return the ID
	 */
	public short getId()
	{
		return this.id;
	}
}
