package ch.schiller.ecg.fileformat.sema.module;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.SignalFactory;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;
import ch.schiller.ecg.fileformat.sema.entity.EItemType;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.spi.FileFormatException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract parent class for all file reader.
 *
 * @param <DataType>
 *            the data read by the reader
 */
public abstract class AbstractFileReader<DataType> implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractFileReader.class);

    /**
     * Input stream, to read data from.
     */
    protected DataInputStream inputStream;

    /**
     * Data of the header block. All tags that were read from the metadata.
     */
    protected List<Item> tagMap;

    /**
     * Type of the file (sema file).
     */
    private final EFileType dataType;

    /**
     * Name of the entry, as retrieved from the compund file entry.
     */
    private final Path entryName;

    /**
     * Byte oder used by the file.
     */
    private EByteOrder byteOrder;

    /**
     * Version the specification, which is implemented by this file.
     */
    private byte specificationVersion;

    /**
     * Version of the implementation, which is implemented by this file.
     */
    private byte implementationVersion;



    /**
     * Constructs sema file with the given values.
     *
     * @param dataType
     *            type of the data (only specific file types supported)
     * @param entryName
     *            name of the entry, according to the compound file it is
     *            contained in
     */
    public AbstractFileReader(EFileType dataType, Path entryName) {
        this.dataType = dataType;
        this.entryName = entryName;

        // Items are kept in file order; duplicates are allowed and lookups return the first match.
        this.tagMap = new ArrayList<>();
        // Default until readHeader reads the real byte order from the file.
        this.byteOrder = EByteOrder.LITTLE_ENDIAN;
    }

    /**
     * Gets the name of the entry.
     *
     * @return name of the entry, according to the compound file it is contained in
     */
    public Path getEntryName() {
        return entryName;
    }

    /**
     * Prepares the reader, i.e. calls {@link #readHeader()} and
     * {@link #readMetaData()} .
     *
     * Subclasses might override {@link #readMetaData()}.
     *
     * @param inputStream
     *            stream to read data from
     *
     * @throws IOException
     *             in case of I/O error
     */
    public final void initialize(DataInputStream inputStream) throws IOException {
        this.inputStream = inputStream;

        readHeader();
        readMetaData();
    }

    /**
     * Reads the file header.
     *
     * @throws IOException
     *             in case of I/O error
     * @throws FileFormatException
     *             in case of invalid data
     */
    protected void readHeader() throws IOException {
        try {
            // The type name occupies 7 bytes, padded; trim removes spaces so e.g. "WAVE   "
            // matches WAVE.
            String dataTypeRead = readString(7);
            if (dataTypeRead != null) {
                dataTypeRead = dataTypeRead.trim();
            }

            if (!dataType.getTypeId().equals(dataTypeRead)) {
                throw new FileFormatException(String.format("Wrong filetype. Expected %s got %s", dataType, dataTypeRead));
            }

            // An unknown id leaves byteOrder null, and later reads then treat the data as little
            // endian.
            byteOrder = EByteOrder.fromId(readByte());

            specificationVersion = readByte();
            // Only an exact specification version is accepted; the implementation version is read
            // but not checked.
            if (specificationVersion != SemaFileDefines.SPECIFICATION_VERSION) {
                throw new FileFormatException(String.format("Unsupported file version %d (expected: %d)",
                        specificationVersion, SemaFileDefines.SPECIFICATION_VERSION));
            }

            implementationVersion = readByte();
            // no error, if it differs

            // reserved field byte [54];
            skip(54);
        } catch (EOFException eofEx) {
            // An early end of stream is turned into a format error naming the entry.
            throw new FileFormatException(String.format("Unexpected end-of-file while reading header of %s file", this.entryName), eofEx);
        }
    }

    /**
     * Reads the meta data from the file. In order to read the data, it is
     * assumed, that {@link #readHeader()} was called successfully.
     *
     * @throws IOException
     *             in case of I/O error
     * @throws FileFormatException
     *             in case of invalid data
     */
    protected void readMetaData() throws IOException {
        // empty default implementation
        // subclasses might override
    }

    // ----------------------------------------------------------------------
    // methods used to access header and meta data data
    // ----------------------------------------------------------------------

    /**
     * Gets the file type of the loaded object.
     *
     * @return type of the loaded object (only specific file types supported)
     */
    public final EFileType getDataType() {
        return dataType;
    }

    /**
     * Gets the byte order.
     *
     * @return used byte order (big endian or little endian)
     */
    public final EByteOrder getByteOrder() {
        return byteOrder;
    }

    /**
     * Gets the version the specification, which is implemented by this file.
     *
     * @return version the specification,
     */
    public final byte getSpecificationVersion() {
        return specificationVersion;
    }

    /**
     * Gets the version of the implementation, which is implemented by this file.
     *
     * @return version of the implementation, which is implemented by this file.
     */
    public final byte getImplementationVersion() {
        return implementationVersion;
    }

    /**
     * Gets the complete list of metadata objects.
     *
     * @return the complete list of metadata objects
     */
    public List<Item> getMetaData() {
        return tagMap;
    }

    /**
     * Gets the (first) metadata item with the given tag. If the tag is not
     * included in the metadata, {@code null} is returned.
     *
     * @param tag
     *            tag of desired metadata item
     * @return corresponding metadata item, or {@code null}
     */
    public Item getMetaDataItem(EMetaDataTag tag) {
        // Linear search; the first item with the tag wins if a tag appears more than once.
        for (Item item : tagMap) {
            if (item.getTag() == tag) {
                return item;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------
    // low level methods used to read data; errors are generally reported by
    // exceptions
    // ----------------------------------------------------------------------

    /**
     * Skips the given number of bytes in the input.
     *
     * @param bytesToSkip
     *            number of bytes to skip
     * @throws IOException
     *             in case of I/O error
     */
    public final void skip(long bytesToSkip) throws IOException {
        // An int counter is used, so skips beyond Integer.MAX_VALUE bytes are not counted
        // correctly.
        int bytesSkipped = 0;
        while (bytesSkipped < bytesToSkip) {
            long skipped = inputStream.skip(bytesToSkip - bytesSkipped);
            // skip may return fewer bytes than asked; a zero or negative result is treated as end
            // of data to avoid looping forever.
            if (skipped <= 0) {
                throw new IOException("Error while skipping bytes in stream");
            }
            bytesSkipped += skipped;
        }
    }

    /**
     * Closes the stream.
     *
     * @throws IOException
     *             in case of I/O error
     */
    @Override
    public final void close() throws IOException {
        if (inputStream != null) {
            // this is a noop, if the input stream was already closed
            inputStream.close();
        }
    }

    /**
     * Reads a byte from the input.
     *
     * @return data read
     * @throws IOException
     *             in case of I/O error
     */
    public final byte readByte() throws IOException {
        return inputStream.readByte();
    }

    /**
     * Reads a short from the input.
     *
     * @return data read
     * @throws IOException
     *             in case of I/O error
     */
    public final short readShort() throws IOException {
        // DataInputStream reads big endian, so the bytes are reversed for little-endian files;
        // e.g. bytes 01 02 give 0x0201.
        short data = inputStream.readShort();
        return byteOrder == EByteOrder.BIG_ENDIAN ? data : Short.reverseBytes(data);
    }

    /**
     * Reads a short array from the input.
     *
     * @param count
     *            number of bytes for the array (a remainder after division by 2 is ignored)
     * @return data read
     * @throws IOException
     *             in case of I/O error
     */
    @Nonnull
    public final short[] readShortArray(int count) throws IOException {
        // Byte count is divided by the element size; e.g. 7 bytes give 3 shorts and one byte stays
        // unread in the stream.
        short[] shortArray = new short[count / EItemType.SHORT_ARRAY.getLength()];
        for (int index = 0; index < shortArray.length; index++) {
            shortArray[index] = readShort();
        }
        return shortArray;
    }

    /**
     * Reads a int from the input.
     *
     * @return data read
     * @throws IOException
     *             in case of I/O error
     */
    public final int readInt() throws IOException {
        int data = inputStream.readInt();
        return byteOrder == EByteOrder.BIG_ENDIAN ? data : Integer.reverseBytes(data);
    }

    /**
     * Reads an int array from the input.
     *
     * @param count
     *            number of bytes for the array (a remainder after division by 4 is ignored)
     * @return data read
     * @throws IOException
     *             in case of I/O error
     */
    @Nonnull
    public final int[] readIntArray(int count) throws IOException {
        // Same rule for ints; e.g. 10 bytes give 2 ints and 2 bytes stay unread.
        int[] intArray = new int[count / EItemType.INT_ARRAY.getLength()];
        for (int index = 0; index < intArray.length; index++) {
            intArray[index] = readInt();
        }
        return intArray;
    }

    /**
     * Reads a long from the input.
     *
     * @return data read
     * @throws IOException
     *             in case of I/O error
     */
    public final long readLong() throws IOException {
        long data = inputStream.readLong();
        return byteOrder == EByteOrder.BIG_ENDIAN ? data : Long.reverseBytes(data);
    }

    /**
     * Reads a fixed length string.
     *
     * @param length
     *            length of the string
     *
     * @return extracted string
     * @throws IOException
     *             in case of I/O error
     */
    @Nullable
    public final String readString(int length) throws IOException {
        byte[] bytes = new byte[length];
        inputStream.readFully(bytes);
        // A length of 0 yields null rather than an empty string.
        return bytes.length == 0 ? null : new String(bytes, SemaFileDefines.DEFAULT_CHARSET);
    }

    /**
     * Reads a string array from the file.
     *
     * The array is delimited by null-terminators (i.e. {@code '\0'}).
     *
     * @param dataLength
     *            length of the array (in bytes)
     * @return string array
     * @throws IOException
     *             in case of I/O error
     */
    @Nonnull
    public final String[] readStringArray(int dataLength) throws IOException {
        byte[] bytes = new byte[dataLength];
        inputStream.readFully(bytes);

        // Trailing empty strings are dropped by split, so a final terminator does not add an empty
        // element.
        return new String(bytes, SemaFileDefines.DEFAULT_CHARSET).split(SemaFileDefines.DEFAULT_STRING_TERMINATOR);
    }

    // ----------------------------------------------------------------------
    // unpacking of data items etc
    // ----------------------------------------------------------------------

    /**
     * Reads an item from the stream.
     *
     * Each item is consists of three header fields (TAG, LENGTH, TYPE) and the
     * value.
     *
     * @return next item from the stream
     * @throws IOException
     *             in case of I/O error
     */
    @Nullable
    protected final Item readItem() throws IOException {
        // available() of 0 is taken as the end of items, so the metadata section must end with the
        // stream or its buffered data.
        if (inputStream.available() == 0) {
            // no more data available
            return null;
        }

        // Each item header is tag (2 bytes), length (2 bytes) and type (1 byte) in file byte
        // order.
        EMetaDataTag itemTag = EMetaDataTag.fromId(readShort());
        short dataLength = readShort();
        EItemType itemDataType = EItemType.fromId(readByte());

        // known tags must have their declared data type
        if (itemTag != EMetaDataTag.UNKNOWN && itemTag.getType() != itemDataType) {
            throw new FileFormatException(
                String.format("Tag %s should have data-type %s, but got %s", itemTag, itemTag.getType(), itemDataType));
        }

        // read data
        return readItem(itemTag, itemDataType, dataLength);
    }

    private Item readItem(EMetaDataTag itemTag, EItemType itemDataType, short dataLength) throws IOException {
        Object value = null;

        // BYTE, UNDEFINED and COMPLEX_ARRAY fall to the default and are skipped by their declared
        // length.
        switch (itemDataType) {
            // SHORT and INT read a fixed size and ignore the declared length.
            case SHORT:
                value = readShort();
                break;

            case INT:
                value = readInt();
                break;

            case STRING:
                value = readString(dataLength);
                break;

            case STRING_ARRAY:
                value = readStringArray(dataLength);
                break;

            case SHORT_ARRAY:
                value = readShortArray(dataLength);
                break;

            case INT_ARRAY:
                value = readIntArray(dataLength);
                break;

            case COMPLEX:
                value = readComplex(itemTag, dataLength);
                break;

            default:
                // unsupported data -> data will not be read
                skip(dataLength);
        }

        return new Item(itemTag, dataLength, itemDataType, value);
    }

    @Nullable
    protected Object readComplex(EMetaDataTag tag, short dataLength) throws IOException {
        // complex data is only required in nested File objects
        // in the general case, this tag is unknown (or may be ignored)

        // skip and drop complex structures for unknown tags
        LOG.warn("Unexpected complex item: {}", tag);
        skip(dataLength);
        return null;
    }

    @Nullable
    public ISignal readSignal() throws IOException {
        short signalId = readShort();
        // Signal id 0 means no signal, matching writeSignalAsShort writing 0 for null.
        if (signalId == 0) {
            // not set
            return null;
        }

        return SignalFactory.getInstance().lookupSignal(signalId);
    }

    /**
     * Method to read the actual sema data.
     *
     * Any exception, which might be thrown by this method, has to be propagated
     * to the caller.
     *
     * @return constructed data objects
     * @throws IOException
     *             in case of I/O error
     */
    public abstract DataType readValue() throws IOException;
}
