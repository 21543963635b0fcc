/*
 * Lists the kinds of zone in a file, each bound to the reader class that handles it.
 * createZoneObject builds a new reader from that class on every call.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

public enum EZoneType {

	/**
	 * Schiller-Identifier
	 */
	Specification(SpecificationZone.class),

	/**
	 * Events, Annotations
	 */
	Event(EventZone.class),

	/**
	 * Virtual => no file format specifications
	 */
	SpecifiationAndEvent(SpecifiationAndEventZone.class),

	/**
	 * DeltaZ-DataOffset
	 * Sampling rate of DZ, DGZ
	 */
	ExtendedSpecification(ExtendedSpecificationZone.class),

	/**
	 * Save-zone
	 */
	Save(SaveZone.class),
	
	/**
	 * ECG-Data
	 */
	Ecg(EcgZone.class),

	/**
	 * Sound data
	 */
	Sound(SoundZone.class),

	/**
	 * DeltaZ-Data
	 */
	DeltaZ(DeltaZZone.class),

	/**
	 * DeltaZ2/DGZ-Data
	 */
	DeltaZ2(DeltaZ2Zone.class);


	/**
	 * Each reader class must have an accessible no-argument constructor, because it is
	 * instantiated reflectively.
	 */
	private final Class<? extends AbstractZone> zoneReaderClass;

	EZoneType(Class<? extends AbstractZone> zoneReaderClass) {
		this.zoneReaderClass = zoneReaderClass;
	}

	public AbstractZone createZoneObject() {
		try {
			// Class.newInstance also propagates any exception the constructor throws. The two
			// reflective failures are rethrown as an unchecked exception.
			return zoneReaderClass.newInstance();
		}catch(InstantiationException | IllegalAccessException ex) {
			throw new UnsupportedOperationException("Error while createing zone reader object", ex);
		}
	}
	
}
