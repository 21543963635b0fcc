/*
 * Recording kinds, each with a numeric id, an icon glyph character and a packed RGB color. Lookups
 * resolve a constant from its id, its exact name, its name ignoring case, or a file path's
 * extension, and every lookup falls back to Unknown rather than throwing.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.io.IOUtils;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;

public enum ERecordingType
{
	/**
	 * Colors are packed by rgb when the enum initializes; several kinds share a color, and
	 * PFTCombined reuses the glyph and color of Spirometry, so neither field identifies a kind on
	 * its own.
	 */
	Unknown(0, '\ue9cf', rgb(106, 124, 142)),
	RestingECG(1, '\ue9c2', rgb(85, 189, 85)),
	RestingRhythm(2, '\ue9c3', rgb(203, 164, 47)),
	ExerciseECG(3, '\ue9c4', rgb(47, 155, 156)),
	Monitoring(4, '\ue9e1', rgb(238, 57, 56)),
	SaECG(5, '\ue9c7', rgb(37, 71, 85)),
	Rescue(6, '\ue9c8', rgb(248, 220, 11)),
	Spirometry(7, '\ue9c6', rgb(51, 176, 216)),
	ErgoSpirometry(8, '\ue9c5', rgb(238, 66, 131)),
	HolterECG(9, '\ue9c9', rgb(123, 0, 74)),
	HolterBloodpressure(10, '\ue9ca', rgb(107, 24, 123)),
	Bodyplethysmography(11, '\ue9ce', rgb(243, 153, 0)),
	Diffusion(12, '\ue9cb', rgb(243, 153, 0)),
	Resistance(13, '\ue9cd', rgb(243, 153, 0)),
	Provocation(14, '\ue9cc', rgb(243, 153, 0)),
	VitalSigns(15, '\uea09', rgb(71, 209, 205)),
	PFTCombined(16, '\ue9c6', rgb(51, 176, 216)),
	;

	private final int _id;
	private final char _symbol;
	private final int _color;

	private ERecordingType(int id, char symbol, int color)
	{
		_id = id;
		_symbol = symbol;
		_color = color;
	}

	public int getId()
	{
		return _id;
	}

	public char getSymbol()
	{
		return _symbol;
	}

	public int getColor()
	{
		return _color;
	}

	/**
	 * Linear scan by id: fromId(7) gives Spirometry and fromId(99) gives Unknown.
	 */
	public static ERecordingType fromId(int id)
	{
		for (ERecordingType recordingType : ERecordingType.values())
		{
			if (recordingType.getId() == id)
			{
				return recordingType;
			}
		}
		return Unknown;
	}

	public static ERecordingType fromName(String name)
	{
		for (ERecordingType recordingType : ERecordingType.values())
		{
			if (Objects.equals(recordingType.name(), name))
			{
				return recordingType;
			}
		}
		return Unknown;
	}

	/**
	 * equalsIgnoreCase returns false for a null argument, so null matches nothing and returns
	 * Unknown.
	 */
	public static ERecordingType fromNameIgnoreCase(String name)
	{
		for (ERecordingType recordingType : ERecordingType.values())
		{
			if (recordingType.name().equalsIgnoreCase(name))
			{
				return recordingType;
			}
		}
		return Unknown;
	}

	/**
	 * Whatever IOUtils.getExtension returns for the path is matched against the constant names
	 * ignoring case, and an extension matching no name gives Unknown.
	 */
	public static ERecordingType fromPath(@Nonnull Path path)
	{
		return fromNameIgnoreCase(IOUtils.getExtension(path));
	}

	/**
	 * Packs three channels into 0xRRGGBB with no alpha, masking each to its low 8 bits; rgb(85,
	 * 189, 85) yields 0x55BD55.
	 */
	private static int rgb(int r, int g, int b)
	{
		return ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
	}

}
