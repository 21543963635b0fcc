/*
 * Exposes a serial number whole, plus its sequence number and number group.
 */
package ch.schiller.deviceinfo;

public interface ISerialNumber {
    String getAsString();

    String getSequenceNumberAsString();
    
    int getSequenceNumber();

    String getNumberGroupAsString();
    
    int getNumberGroup();
}
