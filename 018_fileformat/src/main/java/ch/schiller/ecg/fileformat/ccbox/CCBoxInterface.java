/*
 * Binds the native CCBoxInterfaceSEMA3_Main function through JNA direct mapping. The static
 * initializer extracts the ccbox library from the jar and registers it. A registration failure
 * becomes an ExceptionInInitializerError, so the class cannot be used afterwards.
 */
package ch.schiller.ecg.fileformat.ccbox;

import ch.schiller.commons.platform.LibraryExtractor;

import com.sun.jna.Native;

final class CCBoxInterface {

    static {
		final String librarypath = LibraryExtractor.extractNativeLibraryFromJar(
				CCBoxInterface.class.getClassLoader(),
				"ch/schiller/ecg/fileformat/ccbox",
				"ccbox");
		try {
			Native.register(librarypath);
		} catch (final Exception ex) {
			throw new ExceptionInInitializerError(ex);
		}
    }
    
    private CCBoxInterface() {
    	// hide constructor
    }
	
	static native int CCBoxInterfaceSEMA3_Main(final byte[] dzbuf, final int dzlen, byte CharKHz, final DetectionResult result);
	
}
