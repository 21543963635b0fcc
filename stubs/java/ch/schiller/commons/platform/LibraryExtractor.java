/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Copies a native library from the class path to a temporary file that JNA can load. */
public final class LibraryExtractor {

    private LibraryExtractor() {
    }

    /**
     * Finds {@code System.mapLibraryName(baseName)} under resourceFolder on the class path and
     * returns the absolute path of a temporary copy. A missing library gives the bare base name, so
     * that the caller's registration fails as for any library not installed.
     */
    public static String extractNativeLibraryFromJar(ClassLoader loader, String resourceFolder, String baseName) {
        final String fileName = System.mapLibraryName(baseName);
        try (InputStream in = loader.getResourceAsStream(resourceFolder + '/' + fileName)) {
            if (in == null) {
                return baseName;
            }
            final Path dir = Files.createTempDirectory("native");
            // deleteOnExit works in reverse order of registration: the folder first, so it is
            // deleted after the library in it
            dir.toFile().deleteOnExit();
            final Path target = dir.resolve(fileName);
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            target.toFile().deleteOnExit();
            return target.toAbsolutePath().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
