/*
 * Opens the USB serial gadget port /dev/ttyGS0 for reading and writing and, in an endless loop,
 * answers each newline byte it reads with 64 'Z' bytes.
 */
package ch.schiller.ecg.device.streamer;

import java.io.RandomAccessFile;
import java.util.Arrays;

public class ServerApp {

  public static void main(String... args) throws Exception {
    byte[] data = new byte[64];
    Arrays.fill(data, (byte) 'Z');

    try (RandomAccessFile mem = new RandomAccessFile("/dev/ttyGS0", "rw")) {
      while (true) {
        int i = mem.read();
        if (i == '\n')
        {
          mem.write(data);
        }
      }
    }
  }
}
