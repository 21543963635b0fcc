/*
 * Text block document kinds, each bound to a domain identifier; the three RECG variants copy
 * RECG's identifier, which works because RECG is declared and built first.
 */
package ch.schiller.ecg.pdms.model;

public enum ETextblockDocumentMimeType 
{
	RECG("2.16.756.5.25.2.1"),
	RECG_CCAA(RECG.getDomainId()),
	RECG_SPORT(RECG.getDomainId()),
	RECG_SPORT2(RECG.getDomainId()),
	SAECG("2.16.756.5.25.2.19"),
	SPIROMETRY("2.16.756.5.25.2.21");
		
	private final String _domainId;

	private ETextblockDocumentMimeType(String domainId) 
	{
		this._domainId = domainId;
	}

	public String getDomainId() 
	{
		return _domainId;
	}
	
}
