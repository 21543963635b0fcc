package ch.schiller.ecg.dataprocessor.spi.device;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Serial port accessed directly through libc via JNA in non-blocking mode; reads poll with a
 * timeout so thread interruption is noticed.
 */
public final class LinuxSerialPort implements AutoCloseable {

  /**
   * Size of the c_cc array; it must match the native termios layout for tcsetattr to read the
   * structure correctly.
   */
  private static final int NCCS = 32;

  static {
    // Binds the native methods declared below to the C library by name.
    Native.register(Platform.C_LIBRARY_NAME);
  }

  /**
   * File opening mode.
   */
  private static final int O_RDWR = 0x00002;
  private static final int O_NOCTTY = 0x00100;
  private static final int O_NONBLOCK = 0x00800;
  private static final int O_NDELAY = 0x00800;
  private static final int O_DIRECT = 0x80000; // - -> Applications should use caution in using
                                               // this flag, and
                                               // carefully check all results.

  /*
   * see <asm-generic/termbits.h>
   */

  /**
   * Baud rates.
   */
  private static final int B2400 = 0000013;
  private static final int B4800 = 0000014;
  private static final int B9600 = 0000015;
  private static final int B57600 = 0010001;
  private static final int B115200 = 0010002;
  private static final int B460800 = 0010004;
  private static final int B921600 = 0010007;



  /**
   * cflag: c_cflag.
   */
  private static final int CSIZE = 0000060;
  private static final int CS8 = 0000060;
  private static final int CREAD = 0000200;
  private static final int CLOCAL = 0004000;
  private static final int CRTSCTS = 0x80000000;
  private static final int CSTOPB = 0000100;
  private static final int PARENB = 0000400;
  private static final int PARODD = 0001000;

  /**
   * c_oflag: termios.
   */
  private static final int OPOST = 0x000001;

  /**
   * c_lflag: termios.
   */
  private static final int ISIG = 0000001;
  private static final int ICANON = 0000002;
  private static final int ECHO = 0000010;
  private static final int ECHOE = 0000020;

  /**
   * c_iflag
   */
  private static final int IGNBRK = 0000001;

  private static final int TCSANOW = 0;

  private static final int TCIOFLUSH = 2; // flush both input and output queues

  /**
   * errno value returned when a non-blocking call would block.
   */
  private static final int NAGAIN = 11;

  private static final int POLL_TIMEOUT = 250; // every 250 ms, we check for interruptions

  private static final short POLLIN = (short) 0x0001; // There is data to read.
  private static final short POLLOUT = (short) 0x0004; // Writing now will not block.
  private static final short POLLERR = (short) 0x0008; // Error condition.
  private static final short POLLHUP = (short) 0x0010; // Hung up (writing end of pipe).
  private static final short POLLNVAL = (short) 0x0020; // Invalid polling request.
  /**
   * Any of these bits in revents makes a read fail instead of reading.
   */
  private static final short POLL_ERROR_MASK = (short) (POLLHUP | POLLERR | POLLNVAL);

  public static final class Termios extends Structure {

    /**
     * JNA maps fields in this order, so it must match the C struct termios layout exactly.
     */
    private static final List<String> FIELDS = createFieldsOrder("c_iflag", "c_oflag", "c_cflag",
        "c_lflag", "c_line", "c_cc", "c_ispeed", "c_ospeed");
    // These are flag values used by various terminal functions.
    public int c_iflag; // flags for input
    public int c_oflag; // flags for output
    public int c_cflag; // flags for control
    public int c_lflag; // local flags
    public byte c_line; // line discipline identifier
    public byte[] c_cc = new byte[NCCS]; // special characters
    public int c_ispeed; // input speed
    public int c_ospeed; // output speed

    public Termios() {
      super();
    }

    public Termios(Pointer pointer) {
      super(pointer);
    }

    @Override
    protected List<String> getFieldOrder() {
      return FIELDS;
    }
  }


  /**
   * JNA mapping of struct pollfd; field order and types (int, short, short) must match the native
   * layout.
   */
  public static class PollFileDescriptor extends Structure {

    private static final List<String> FIELDS = createFieldsOrder("fd", "events", "revents");

    public int fd; // file descriptor
    public short events; // requested events
    public short revents; // returned events

    public PollFileDescriptor() {
      super();
    }

    public PollFileDescriptor(Pointer pointer) {
      super(pointer);
    }

    @Override
    protected List<String> getFieldOrder() {
      return FIELDS;
    }
  }

  public static native int open(String path, int flags);

  public static native int cfsetispeed(final Termios termios, int speed);

  public static native int cfsetospeed(final Termios termios, int speed);

  public static native int tcsetattr(int fd, final int optionalActions, final Termios termios);

  public static native int tcflush(int fd, final int queueSelector);

  public static native int tcdrain(int fd);

  public static native int close(int fd);

  public static native int write(int fd, Buffer buf, final int count);

  public static native int read(int fd, Buffer buf, final int count);

  public static native int poll(PollFileDescriptor fds, final int nfds, int timeout);

  /**
   * Writes through one reusable 1024-byte direct buffer, splitting larger arrays into chunks of at
   * most that size.
   */
  private final class UARTOutputStream extends OutputStream {

    private final ByteBuffer buffer = ByteBuffer.allocateDirect(1024);

    public UARTOutputStream() {}

    @Override
    public void write(int b) throws IOException {
      // Absolute put, then position 0 and limit 1, so exactly one byte is sent.
      buffer.put(0, (byte) b);
      buffer.rewind();
      buffer.limit(1);
      writeBytes(buffer);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      int bytesWritten = 0;
      while (bytesWritten < len) {
        int bytesToWrite = Math.min(buffer.capacity(), len - bytesWritten);
        buffer.rewind();
        buffer.limit(bytesToWrite);
        // Limit is set before the put so the relative put fits exactly bytesToWrite bytes; the
        // rewind afterwards resets position for writeBytes.
        buffer.put(b, off + bytesWritten, bytesToWrite);
        buffer.rewind();
        writeBytes(buffer);
        bytesWritten += bytesToWrite;
      }
    }

    /**
     * Bytes are handed to the kernel inside write, so nothing is left to flush here.
     */
    @Override
    public void flush() {
      // nothing to do.
    }
  }

  /**
   * Reads into a reusable 1024-byte direct buffer; a single read(byte[]) never returns more than
   * one buffer's worth unless split into chunks.
   */
  public final class UARTInputStream extends InputStream {

    private final ByteBuffer buffer = ByteBuffer.allocateDirect(1024);

    public UARTInputStream() {}

    @Override
    public int read() throws IOException {
      int readBytes = 0;

      buffer.rewind();
      buffer.limit(1);
      // readBytes returns 0 on each 250 ms poll timeout, so this loops until one byte arrives;
      // interruption ends it by exception.
      do {
        readBytes = readBytes(buffer);
      } while (readBytes == 0);

      return buffer.get(0) & 0xff;
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
      int bytesRead = 0;
      if (length > buffer.capacity()) {
        // Requests larger than the buffer are split into chunks; this loop finishes once length
        // bytes have been read in total or a chunk returns fewer bytes than requested.
        while (bytesRead < length) {
          int nextByteCount = Math.min(buffer.capacity(), length - bytesRead);
          int chunkBytes = read(b, offset + bytesRead, nextByteCount);
          bytesRead += chunkBytes;
          if (chunkBytes < nextByteCount) {
            break;
          }
        }
      } else {
        buffer.rewind();
        buffer.limit(length);
        // May return 0 after a poll timeout; the caller then gets 0 bytes rather than a block.
        bytesRead = readBytes(buffer);
        buffer.rewind();
        buffer.get(b, offset, bytesRead);
      }

      return bytesRead;

    }

  }

  private final int baudrate;
  private final PollFileDescriptor readPollFd;
  private final PollFileDescriptor writePollFd;
  private int fd;
  private boolean hasError;
  private long overallBytesWritten;


  LinuxSerialPort(String port, final int baudrate) throws IOException {
    this(port, baudrate, true);
  }

  LinuxSerialPort(String port, final int baudrate, final boolean hwFlowCtrl) throws IOException {
    this.baudrate = baudrate;
    // O_NONBLOCK makes reads and writes return immediately, so blocking is emulated with poll and
    // sleep; O_NOCTTY keeps the port from becoming the controlling terminal.
    this.fd = open(port, O_RDWR | O_NOCTTY | O_NONBLOCK | O_DIRECT);
    if (fd == -1) {
      throw new IOException(
          String.format("Error while opening serial port '%s': %d", port, Native.getLastError()));
    }

    // The return value is ignored, so a rejected configuration does not fail the constructor.
    tcsetattr(fd, TCSANOW, createSerialConfig(baudrate, hwFlowCtrl));

    // Create read poll descriptor
    readPollFd = new PollFileDescriptor();
    readPollFd.fd = fd;
    readPollFd.events = POLLIN;

    // Create write poll descriptor
    writePollFd = new PollFileDescriptor();
    writePollFd.fd = fd;
    writePollFd.events = POLLOUT;

    // Discards stale bytes that were received before opening, so the first read starts with new
    // data.
    flushUART();
  }

  /**
   * Flushes both queues repeatedly while input keeps arriving within 50 ms, at most 20 times
   * (about one second), then stops even if data still flows.
   */
  private void flushUART() {
    int cycle = 0;

    do {
      tcflush(fd, TCIOFLUSH);
      cycle++;

      // Wait until no data is available anymore - but check for data availability every 50 ms - 20
      // times
    } while (poll(readPollFd, 1, 50) > 0 && cycle < 20);
  }

  /**
   * Maps a numeric baud rate to its termios constant; any rate not listed throws
   * IllegalArgumentException.
   */
  private int translateBaudrate(int baudrate) {
    switch (baudrate) {
      case 2400:
        return B2400;
      case 4800:
        return B4800;
      case 9600:
        return B9600;

      case 57600:
        return B57600;
      case 115200:
        return B115200;
      case 460800:
        return B460800;
      case 921600:
        return B921600;

      default:
        throw new IllegalArgumentException(String.format("Unsupported baudrate: %d", baudrate));
    }
  }


  /**
   * Builds an 8N1 raw-mode configuration: no parity, one stop bit, 8 data bits, modem lines
   * ignored, receiver on, and optional RTS/CTS flow control.
   */
  private Termios createSerialConfig(int baudrate, boolean hwFlowCtrl) throws IOException {
    // Starts from a zeroed structure, so the clear operations only document intent and every unset
    // flag stays off.
    Termios options = new Termios();

    options.c_cflag &= ~(PARENB | PARODD);
    options.c_cflag &= ~(CSTOPB);
    options.c_cflag &= ~CSIZE;
    options.c_cflag |= CS8;
    options.c_cflag |= CLOCAL;
    options.c_cflag |= CREAD;
    if (hwFlowCtrl) {
      options.c_cflag |= CRTSCTS;
    }

    // Assignment rather than OR: every input flag except ignoring break conditions is turned off.
    options.c_iflag = IGNBRK;
    // Disable echoing, make it non-canonical and disable signal chars
    options.c_lflag &= ~(ICANON | ECHO | ECHOE | ISIG);
    // Disable post processing
    options.c_oflag &= ~OPOST;

    int baudrateDefine = translateBaudrate(baudrate);

    if (cfsetispeed(options, baudrateDefine) < 0 || cfsetospeed(options, baudrateDefine) < 0) {
      throw new IOException("Cannot Set Speed");
    }

    return options;
  }

  /**
   * Writes a chunk of bytes to the UART. Returns the number of bytes written. The correct wrapping
   * of a buffer to byte[] is not possible for direct ByteBuffers, so we must implement a version
   * with ByteBuffers
   *
   * @param bytes the byte buffer with source data
   * @return the number of bytes which has been written to the device
   * @throws IOException
   */
  public int writeBytes(Buffer bytes) throws IOException {
    // The return value is the count from the last write call only, not the total written.
    int result = 0;

    while (bytes.remaining() > 0) {
      result = write(fd, bytes, bytes.remaining());
      if (result == -1 && Native.getLastError() == NAGAIN) {
        // Block until the buffer is flushed
        // NAGAIN means: non-blocking operation returns instead of blocking.
        try {
          // Wait an estimated transmission time of the pending bytes before retrying.
          long sleepNs = 1000_000_000L / baudrate * Math.min(2048, bytes.remaining()) * 9 / 2;
          long ms = sleepNs / 1000000;
          // Thread.sleep takes milliseconds plus a 0 to 999999 nanosecond remainder, so the value
          // is split in two.
          sleepNs = sleepNs - (ms * 1000000);
          Thread.sleep(ms, (int) sleepNs);
        } catch (InterruptedException ex) {
          InterruptedIOException iioex = new InterruptedIOException();
          iioex.initCause(ex);
          throw iioex;
        }
        // continue and write the rest of the buffer

      } else {
        if (result < 0) {
          // Makes LinuxSerialConnection reopen the port on its next access.
          hasError = true;
          throw new IOException(String.format("Error while writing data: %d - erro: %d", result,
              Native.getLastError()));
        }
        overallBytesWritten += result;
        // Mark the portion of the buffer as processed
        bytes.position(bytes.position() + result);
      }
    }

    return result;
  }

  /**
   * Reads a chunk of bytes from the UART. Returns the number of bytes read. The correct wrapping of
   * a buffer to byte[] is not possible for direct ByteBuffers, so we must implement a version with
   * ByteBuffers
   *
   * @param bytes the byte buffer receiving the data
   * @throws IOException if we detect an error status in the received PollFileDescriptor
   */
  public int readBytes(Buffer bytes) throws IOException {
    int result = poll(readPollFd, 1, POLL_TIMEOUT);
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedIOException();
    }

    if (result < 0) {
      hasError = true;
      throw new IOException(
          String.format("UART poll failed: %d -> Errno %d", result, Native.getLastError()));
    }
    if (result > 0) {
      if ((readPollFd.revents & POLL_ERROR_MASK) != 0) {
        // A hang-up or invalid descriptor throws without setting hasError, so the connection does
        // not reopen the port for this case.
        throw new IOException("Error while polling, poll error event returned");
      }

      result = read(fd, bytes, bytes.remaining());
      if (result < 0) {
        // A read interrupted by thread interruption is reported as InterruptedIOException, not as
        // a port error.
        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedIOException();
        }
        hasError = true;
        throw new IOException(String.format("Error while reading data: %d -> Errno %d", result,
            Native.getLastError()));
      }
    }
    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedIOException();
    }

    return result;
  }

  public OutputStream getOutputStream() {
    return new UARTOutputStream();
  }

  public InputStream getInputStream() {
    return new UARTInputStream();
  }

  @Override
  public synchronized void close() {
    // fd is -1 once closed, which makes close idempotent.
    if (fd != -1) {
      tcflush(fd, TCIOFLUSH);
      close(fd);
      fd = -1;
    }
  }

  public boolean hasError() {
    return hasError;
  }

  private static final int TIOCOUTQ = 0x5411;

  /**
   * Returns the number of bytes still waiting in the kernel output queue.
   */
  public int getBufferFillSize() throws IOException {
    IntByReference out = new IntByReference();
    int returnCode = ioctl(fd, TIOCOUTQ, out);
    if (returnCode != 0) {
      throw new IOException("Cannot read buffer fill size: " + Native.getLastError());
    }

    return out.getValue();
  }

  private static final int TIOCMGET = 0x5415; /* get all modem bits */

  public int getModemBits() throws IOException {
    IntByReference out = new IntByReference();
    int returnCode = ioctl(fd, TIOCMGET, out);
    if (returnCode != 0) {
      throw new IOException("Cannot read modem bits: " + Native.getLastError());
    }

    return out.getValue();
  }

  public static native int ioctl(final int fd, final int request, IntByReference arg);

  public long getOverallBytesWritten() {
    return overallBytesWritten;
  }
}
