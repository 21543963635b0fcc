package ch.schiller.ecg.fileformat.sema;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

/**
 * Opens the ZIP file systems of SEMA files. Each call opens the file system anew; the caller
 * closes it.
 */
public final class SemaFileSystemCache {

    /**
     * Static methods only.
     */
    private SemaFileSystemCache() {
    }

    /**
     * @param zipFile the SEMA file
     * @param env     the settings of the ZIP file system provider (for example "create"), or null
     * @return the opened file system
     */
    public static FileSystem openZipFileSystem(Path zipFile, Map<String, ?> env) throws IOException {
        // A null env becomes an empty map, so the ZIP provider's defaults apply; without a
        // "create" entry, a missing file is not created.
        return FileSystems.newFileSystem(zipFile, env == null ? Collections.emptyMap() : env);
    }
}
