/*
 * Picks the serial connection class for the running operating system.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.commons.platform.PlatformUtils;

/**
 * Static helper class to create serial connection for a specific operation system
 */
public final class SerialConnectionUtils {

	private SerialConnectionUtils(){
		//util class
	}
	
	/**
	 * Windows and Linux get their own connection classes, and the Linux one receives false as its
	 * third argument; macOS throws UnsupportedOperationException, and any other system throws
	 * IllegalStateException.
	 */
	public static IDeviceConnection createConnection(String portName, int baudrate){
		if (PlatformUtils.IS_OS_WINDOWS) {
			return new WindowsSerialConnection(portName, baudrate);
		} else if (PlatformUtils.IS_OS_MAC_OSX) {
			throw new UnsupportedOperationException("MAC OSX bicycle serial port not implemented");
		} else if (PlatformUtils.IS_OS_LINUX) {
			return new LinuxSerialConnection(portName, baudrate, false);
		} else {
			throw new IllegalStateException("Unknown operation system");
		}
	}
	
}
