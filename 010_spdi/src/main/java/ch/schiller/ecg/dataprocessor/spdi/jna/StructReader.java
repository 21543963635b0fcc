package ch.schiller.ecg.dataprocessor.spdi.jna;

import ch.schiller.ecg.dataprocessor.spdi.impl.SPDINativeException;
import ch.schiller.ecg.dataprocessor.spdi.model.ESPDIReturnCode;

import com.sun.jna.Structure;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Class for reading JNA structures and checking SPDI return codes.
 *
 * @param <T> the type of structure to be read
 */
public final class StructReader<T extends Structure> {
    /**
     * One instance is reused for every read, so consumers get the same object each time and must
     * not keep it across reads.
     */
    private final T data;
    private final Function<T, Integer> readMethod;

    /**
     * Auto-write is turned off so JNA does not copy Java field values into native memory before
     * the call; the native side alone fills the structure.
     */
    private StructReader(final Class<T> dataClazz, final Function<T, Integer> readMethod) {
        try {
            // Requires an accessible no-argument constructor; otherwise creation fails with
            // IllegalArgumentException.
            this.data = dataClazz.newInstance();
        } catch (final InstantiationException | IllegalAccessException ex) {
            throw new IllegalArgumentException(String.format("Structure class %s cannot be instantiated, no default constructor?", dataClazz.getName()), ex);
        }
        this.data.setAutoWrite(false);
        this.readMethod = readMethod;
    }

    /**
     * Creates a new structure reader.
     *
     * @param dataClazz the structure class, instantiated through its default constructor
     * @param readerMethod the native call filling the structure and returning an SPDI return code
     * @param <X> the type of structure to be read
     * @return the new reader
     */
    public static <X extends Structure> StructReader<X> create(final Class<X> dataClazz, final Function<X, Integer> readerMethod) {
        return new StructReader<>(dataClazz, readerMethod);
    }

    /**
     * Read the whole structure into Java-memory. The provided consumer will operate on it.
     */
    public void readAndProcess(final Consumer<T> consumer) {
        consumer.accept(this.readFromNative());
    }

    /**
     * Read the specified fields from the native structure. The provided consumer will operate on them.
     *
     * @param fields the fields to load
     */
    public <R> R readAndProcess(final Function<T, R> consumer, final String... fields) {
        try {
            this.data.setAutoRead(false);
            this.readFromNative();
            for (String field : fields) {
                this.data.readField(field);
            }
            return consumer.apply(this.data);
        } finally {
            this.data.setAutoRead(true);
        }
    }

    /**
     * Like readAndProcess, but returns the mapped result; the whole structure is read.
     */
    public <V> V readAndMap(final Function<T, V> mapping) {
        return mapping.apply(this.readFromNative());
    }

    /**
     * Any code other than OkReturn throws SPDINativeException. A code absent from ESPDIReturnCode
     * makes fromReturnCode throw NoSuchElementException instead.
     */
    private T readFromNative() {
        final int resultCode = this.readMethod.apply(this.data);
        if (resultCode != ESPDIReturnCode.OkReturn.getCode()) {
            final ESPDIReturnCode returnCode = ESPDIReturnCode.fromReturnCode(resultCode);
            throw new SPDINativeException("Error while calling SPDI", returnCode);
        }
        return this.data;
    }
}
