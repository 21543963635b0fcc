/*
 * Pairs each supported serial baud rate with a numeric id and looks constants up in either
 * direction. Same carries id 0 and rate 0.
 */
package ch.schiller.ecg.device.ms12.messages;

import java.util.NoSuchElementException;

public enum EBaudRate {
    Same(0x00, 0),
    _9K6(0x27, 9600),
    _19K2(0x4F, 19200),
    _38K4(0x9D, 38400),
    _57K6(0xEC, 57600),
    _115K2(0x1D8, 115200),
    _230K4(0x3B0, 230400),
    _460K8(0x75F, 460800),
    _921K6(0xEBF, 921600),
    _1382K4(0x161E, 1382400);

    private final int id;
    private final int baudrate;

    EBaudRate(int id, int baudrate) {
        this.id = id;
        this.baudrate = baudrate;
    }

    public int getId() {
        return id;
    }

    public int getBaudrate() {
        return baudrate;
    }

    /**
     * Linear scan over the ten constants. The ids are all distinct, so at most one matches. An id
     * outside the table, such as 0x01, throws NoSuchElementException instead of returning null.
     */
    public static EBaudRate fromId(int id) {
        for (EBaudRate rate : EBaudRate.values()) {
            if (rate.getId() == id) {
                return rate;
            }
        }
        throw new NoSuchElementException(String.format("No such BaudRate found: %d", id));
    }

    /**
     * fromBaudrate(115200) returns _115K2 and fromBaudrate(0) returns Same. A rate between
     * entries, such as 100000, throws, because there is no rounding to the nearest rate.
     */
    public static EBaudRate fromBaudrate(int baudrate) {
        for (EBaudRate rate : EBaudRate.values()) {
            if (rate.getBaudrate() == baudrate) {
                return rate;
            }
        }
        throw new NoSuchElementException(String.format("No such BaudRate found: %d", baudrate));
    }
}
