/*
 * Contract for reading a card bin file into a list of RescueData, with or without measurements,
 * and for formatting a card bin at a path.
 */
package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.RescueData;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public interface ICardBinFileHandler {

    List<RescueData> loadFile(Path dataFile, boolean withMeasurements) throws IOException;

    void formatCardBin(Path path) throws IOException;

}
