package ch.schiller.ecg.fileformat.sema.module;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.fileformat.sema.entity.EByteOrder;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.spi.FileFormatException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract parent class for all file writer.
 *
 * @param <DataType>
 *            the data written by the writer
 */
public abstract class AbstractFileWriter<DataType> implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractFileWriter.class);

    /**
     * Output-stream, to write data to.
     */
    protected DataOutputStream outputStream;

    /**
     * Data of the header block. All tags that will be written as meta data.
     */
    protected List<Item> tagMap;

    /**
     * Type of the file (sema file).
     */
    private final EFileType dataType;

    /**
     * Constructs sema-file writer for writing the given type of files.
     *
     * @param dataType type of files, that will be written using this writer (only specific file types supported)
     */
    public AbstractFileWriter(EFileType dataType) {
        this.dataType = dataType;

        this.tagMap = new ArrayList<>();
    }

    /**
     * Gets the byte order, used by the current implementation.
     *
     * @return byte order used for writing data to stream
     */
    public EByteOrder getByteOrder() {
        // The writer always emits little endian, so all multi-byte writes reverse bytes.
        return EByteOrder.LITTLE_ENDIAN;
    }

    /**
     * Writes the defined meta data as byte sequence using the output stream.
     * <p>
     * To modify (i.e. add, remove, change) meta data, it is usually required to override this method.
     * <p>
     * In case of derived writer implementations, first {@code super.writeMetaData()} should be called, although this is
     * not required.
     *
     * @throws IOException in case of I/O error
     */
    protected void writeMetaData() throws IOException {
        // The type name is cut or zero-padded to exactly 7 bytes, mirroring readString(7) in the
        // reader.
        writeBytes(Arrays.copyOf(dataType.getTypeId().getBytes(SemaFileDefines.DEFAULT_CHARSET), 7));

        writeByte(getByteOrder().getId());
        writeByte(SemaFileDefines.SPECIFICATION_VERSION);
        writeByte(SemaFileDefines.IMPLEMENTATION_VERSION);

        // 54 zero bytes bring the header to 64 bytes, matching the reader's skip(54).
        writeBytes(new byte[SemaFileDefines.RESERVED_BYTES]);

        for (Item item : tagMap) {
            writeItem(item);
        }
    }

    public final void initialize(DataOutputStream outputStream) throws IOException {
        this.outputStream = outputStream;

        writeMetaData();
    }

    /**
     * Method to write the given object.
     *
     * Any exception, which might be thrown by this method, has to be propagated to the caller.
     *
     * @param value the object, that will be written
     * @throws IOException in case of I/O error
     */
    public abstract void writeValue(DataType value) throws IOException;

    // ----------------------------------------------------------------------
    // low level methods used to write data; errors are generally reported by
    // exceptions
    // ----------------------------------------------------------------------

    @Override
    public final void close() throws IOException {
        // close flushes first and requires initialize to have set the stream.
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Writes a byte into the output.
     *
     * @param data
     *            data to write
     * @throws IOException
     *             in case of I/O error
     */
    public final void writeByte(byte data) throws IOException {
        outputStream.writeByte(data);
    }

    /**
     * Writes a (16 bit) short into the output.
     *
     * This implementation checks that the value of the given integer is inside
     * the boundaries of 16 bit integers ({@code -32768} to {@code 32767}).
     *
     * @param value
     *            data to write
     * @throws IOException
     *             in case of I/O error
     * @throws FileFormatException
     *             if value is outside range of 16 bit
     */
    public final void writeShort(int value) throws IOException {
        // Range is checked on the int before narrowing so out-of-range values fail instead of
        // silently wrapping.
        if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
            throw new FileFormatException("Range error: value must be inside short boundaries: " + value);
        }

        // Reversing then writing big endian yields little-endian bytes on disk; e.g. 0x0102 is
        // written as 02 01.
        outputStream.writeShort(getByteOrder() == EByteOrder.BIG_ENDIAN ? value : (int) Short.reverseBytes((short) value));
    }

    /**
     * Writes an array of 16 bit-integers.
     *
     * @param data
     *            data values to write (16 bit)
     * @throws IOException
     *             in case of I/O error
     */
    public final void writeShortArray(short[] data) throws IOException {
        for (short val : data) {
            writeShort(val);
        }
    }

    /**
     * Writes an integer number into the output.
     *
     * @param data
     *            data to write
     * @throws IOException
     *             in case of I/O error
     */
    public final void writeInt(int data) throws IOException {
        outputStream.writeInt(getByteOrder() == EByteOrder.BIG_ENDIAN ? data : Integer.reverseBytes(data));
    }

    /**
     * Writes an array of integers.
     *
     * @param data
     *            data values to write
     * @throws IOException
     *             in case of I/O error
     */
    public final void writeIntArray(int[] data) throws IOException {
        for (int val : data) {
            writeInt(val);
        }
    }

    /**
     * Writes a long number into the output.
     *
     * @param data
     *            data to write
     * @throws IOException
     *             in case of I/O error
     */
    public final void writeLong(long data) throws IOException {
        outputStream.writeLong(getByteOrder() == EByteOrder.BIG_ENDIAN ? data : Long.reverseBytes(data));
    }

    /**
     * Writes a byte array into the output.
     *
     * @param data the array of bytes to write
     * @throws IOException in case of I/O error when writing data
     */
    public final void writeBytes(byte[] data) throws IOException {
        outputStream.write(data);
    }

    public final void writeBytes(byte[] data, int offset, int length) throws IOException {
        outputStream.write(data, offset, length);
    }

    public final void writeItem(Item item) throws IOException {
        EMetaDataTag tag = item.getTag();

        // The type switch uses the tag's declared type, not the item's own type or length.
        switch (tag.getType()) {

            case SHORT:
                writeHeader(tag.getId(), tag.getType().getLength(), tag.getType().getId());
                // The value must be a Short for SHORT tags and an Integer for INT tags, else the
                // cast fails.
                writeShort(((Short) item.getValue()));
                break;
            case INT:
                writeHeader(tag.getId(), tag.getType().getLength(), tag.getType().getId());
                writeInt(((Integer) item.getValue()));
                break;
            case STRING: {
                byte[] string = ((String) item.getValue()).getBytes(SemaFileDefines.DEFAULT_CHARSET);
                // The header length is the encoded byte count, which can differ from the character
                // count for non-ASCII text.
                writeHeader(tag.getId(), (short) string.length, tag.getType().getId());
                writeBytes(string);
                break;
            }
            case STRING_ARRAY: {
                StringBuilder sb = new StringBuilder();
                for (String str : ((String[]) item.getValue())) {
                    sb.append(str);
                    // Every string, including the last, is followed by a terminator, which the
                    // reader's split drops again.
                    sb.append(SemaFileDefines.DEFAULT_STRING_TERMINATOR);
                }
                byte[] stringArray = sb.toString().getBytes(SemaFileDefines.DEFAULT_CHARSET);
                writeHeader(tag.getId(), (short) stringArray.length, tag.getType().getId());
                writeBytes(stringArray);
                break;
            }
            case SHORT_ARRAY: {
                short[] shortArray = (short[]) item.getValue();
                // Length is element size times count, cast to short; more than 16383 shorts
                // overflow the field.
                writeHeader(tag.getId(), (short) (tag.getType().getLength() * shortArray.length), tag.getType().getId());
                writeShortArray(shortArray);
                break;
            }
            case INT_ARRAY: {
                int[] intArray = (int[]) item.getValue();
                writeHeader(tag.getId(), (short) (tag.getType().getLength() * intArray.length), tag.getType().getId());
                writeIntArray(intArray);
                break;
            }
            case COMPLEX:
                writeComplex(tag, item.getValue());
                break;
            case COMPLEX_ARRAY:
                // automatic size would requires a two pass procedure
                writeHeader(tag.getId(), (short) 0, tag.getType().getId());
                break;
            default:
                // unsupported data -> only the header is written
                writeHeader(tag);
                break;
        }

    }

    /**
     * Writes the header data, i.e. TAG, LEN and TYPE
     *
     * @throws IOException in case of I/O error
     */
    protected final void writeHeader(EMetaDataTag tag) throws IOException {
        writeHeader(tag.getId(), tag.getLen(), tag.getType().getId());
    }

    /**
     * Writes the header data, i.e. TAG, LEN and TYPE
     *
     * @throws IOException in case of I/O error
     */
    protected final void writeHeader(short tag, short len, byte type) throws IOException {
        // Order must match the reader: tag, length, then type.
        writeShort(tag);
        writeShort(len);
        writeByte(type);
    }

    /**
     * Writes only the data-number of the given signal.
     *
     * This implementation is using the {@link ISignal#getId()} method, to retrieve the data number. If the signal is
     * {@code null}, a zero is written.
     *
     * @param signal the signal, which's data-number will be written
     * @throws IOException in case of I/O error
     */
    protected final void writeSignalAsShort(ISignal signal) throws IOException {
        // A null signal writes 0, which readSignal reads back as null.
        writeShort(signal != null ? signal.getId() : 0);
    }

    /**
     * Writes data of a complex (tree) structure.
     * Usually this includes writing the header data as well as the complete content of the item.
     *
     * This implementation logs a warning, and writes the header data (only).
     *
     * @param tag  tag to write as complex item
     * @param value data value to parse and write
     * @throws IOException in case of I/O error
     */
    protected void writeComplex(EMetaDataTag tag, Object value) throws IOException {
        // complex data is only required in nested File objects
        // in the general case, this tag is unknown (or may be ignored)

        // skip and drop complex structures for unknown tags
        LOG.warn("Unexpected complex item: {}", tag);
        writeHeader(tag);
    }

    /**
     * Writes the start tag; not supported by this implementation.
     *
     * @throws IOException in case of I/O error
     */
    protected void writeStartTag() throws IOException {
        throw new UnsupportedOperationException();
    }
}
