/*
 * Wipes or loads a card binary file. loadFile checks that the path exists and hands it to a new
 * CardBinReader. formatCardBin runs in two passes: a stream read of the specification zone fills a
 * CardBinContext with zone offsets and lengths, then a RandomAccessFile overwrites the extended
 * specification, event and save zones with 0xFF and finally the leading 512-byte specification
 * block. All offsets come from that context, so the read pass must finish before any write.
 */
package ch.schiller.ecg.fileformat.cardbin;

import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;
import ch.schiller.ecg.fileformat.cardbin.zone.EZoneType;
import ch.schiller.ecg.fileformat.cardbin.zone.SpecificationZone;
import ch.schiller.ecg.fileformat.spi.ICardBinFileHandler;
import ch.schiller.ecg.fileformat.spi.model.RescueData;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

public final class CardBinFileHandler implements ICardBinFileHandler
{
	public List<RescueData> loadFile(final Path cardBinPath, final boolean skipShortRecordings) throws IOException
	{
		// The explicit check gives callers a NoSuchFileException carrying the absolute path,
		// before any reader or stream is created.
		if(!Files.exists(cardBinPath))
			throw new NoSuchFileException(cardBinPath.toAbsolutePath().toString());
		final CardBinReader cardBinReader = new CardBinReader();
		return cardBinReader.readData(cardBinPath, skipShortRecordings);
	}
	
	public void formatCardBin(final Path cardBinPath) throws IOException
	{
		if(!Files.exists(cardBinPath))
			throw new NoSuchFileException(cardBinPath.toAbsolutePath().toString());
		final CardBinContext cardBinContext = new CardBinContext();

		final SpecificationZone specifZone = new SpecificationZone();
		// The read stream is closed by try-with-resources before the file is reopened for writing,
		// so the two handles never overlap.
		try(final InputStream inputStream = Files.newInputStream(cardBinPath, StandardOpenOption.READ)) {
			specifZone.readZone(cardBinContext, inputStream);
		}
		
		// In "rws" mode every write goes synchronously to the storage device, content and metadata
		// alike, before the call returns.
		try(final RandomAccessFile raf = new RandomAccessFile(cardBinPath.toFile(), "rws")){
			clearExtSpezifZone(cardBinContext, raf);
			clearEventZone(cardBinContext, raf);
			clearSaveZone(cardBinContext, raf);
			clearSpezifZone(raf);
		}
	}

	/**
	 * Always overwrites the first 512 bytes with 0xFF, a fixed size that does not depend on the
	 * context.
	 */
	private void clearSpezifZone(RandomAccessFile raf) throws IOException
	{
		byte[] clearArray = new byte[512];
		for(int i = 0; i < clearArray.length; ++i)
			clearArray[i] = (byte)0xFF;

		raf.seek(0L);
		raf.write(clearArray);
	}

	/**
	 * An offset of -1 means the context holds no such zone, and nothing is written; otherwise the
	 * zone's length from the context sizes the fill, and a length of 0 writes nothing.
	 */
	private void clearExtSpezifZone(CardBinContext cardBinContext, RandomAccessFile raf) throws IOException
	{
		final int extSpezifStartAddress = cardBinContext.getZoneOffset(EZoneType.ExtendedSpecification);
		if(extSpezifStartAddress == -1)
			return;
		final int extSpezifLenght = cardBinContext.getZoneLength(EZoneType.ExtendedSpecification);
		final byte[] clearArray = new byte[extSpezifLenght];
		for(int i = 0; i < clearArray.length; ++i)
			clearArray[i] = (byte)0xFF;

		raf.seek(extSpezifStartAddress);
		raf.write(clearArray);
	}

	/**
	 * Follows the same offset-and-length rule as the extended specification zone, here for the
	 * event zone.
	 */
	private void clearEventZone(CardBinContext cardBinContext, RandomAccessFile raf) throws IOException
	{
		final int eventZoneStartAddress = cardBinContext.getZoneOffset(EZoneType.Event);
		if(eventZoneStartAddress == -1)
			return;
		final int eventZoneLenght = cardBinContext.getZoneLength(EZoneType.Event);
		final byte[] clearArray = new byte[eventZoneLenght];
		for(int i = 0; i < clearArray.length; ++i)
			clearArray[i] = (byte)0xFF;
		
		raf.seek(eventZoneStartAddress);
		raf.write(clearArray);
	}

	/**
	 * Follows the same rule for the save zone.
	 */
	private void clearSaveZone(CardBinContext cardBinContext, RandomAccessFile raf) throws IOException
	{
		final int saveZoneStartAddress = cardBinContext.getZoneOffset(EZoneType.Save);
		if(saveZoneStartAddress == -1)
			return;
		final int saveZoneLenght = cardBinContext.getZoneLength(EZoneType.Save);
		final byte[] clearArray = new byte[saveZoneLenght];
		for(int i = 0; i < clearArray.length; ++i)
			clearArray[i] = (byte)0xFF;
		
		raf.seek(saveZoneStartAddress);
		raf.write(clearArray);
	}
}
