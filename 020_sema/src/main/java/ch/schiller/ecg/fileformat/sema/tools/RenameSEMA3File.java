/*
 * Copies every entry of one zip archive into a new zip archive and renames each entry after the
 * output file's base name. main checks for exactly two path arguments and hands them to copy. copy
 * opens both archives as zip file systems and walks the input tree from its root through
 * copyRecursive, which mirrors directories and copies files one level at a time.
 */
package ch.schiller.ecg.fileformat.sema.tools;

import ch.schiller.commons.io.IOUtils;

import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class RenameSEMA3File {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.out.println("Usage:\n\njava ch.schiller.ecg.fileformat.sema.RenameSEMA3File <inputfile> <outputfile>");
            return;
        }

        final Path inputPath = Paths.get(args[0]);
        final Path outputPath = Paths.get(args[1]);

        RenameSEMA3File renameSEMA3File = new RenameSEMA3File();
        renameSEMA3File.copy(inputPath, outputPath);
    }

    public void copy(final Path inputPath, final Path outputPath) throws IOException {
        String filename = outputPath.getFileName().toString();
        // The base name is everything before the first dot, so an output named rec.v2.sema gives
        // the prefix rec. A name without a dot makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        final String prefix = filename.substring(0, filename.indexOf('.'));
        final Map<String, Object> createZipOptions = new HashMap<>();
        // The zip file system provider reads the option create as the string true and makes a new
        // archive when the output file does not exist yet.
        createZipOptions.put("create", Boolean.TRUE.toString());
        // Closing the output file system at the end of this block is what writes the finished
        // archive to disk.
        try (FileSystem inputFileSystem = FileSystems.newFileSystem(inputPath, (ClassLoader) null);
                FileSystem outputFileSystem = FileSystems.newFileSystem(URI.create("jar:" + outputPath.toUri()), createZipOptions, null);) {
            final Path root1 = inputFileSystem.getRootDirectories().iterator().next();
            final Path root2 = outputFileSystem.getRootDirectories().iterator().next();
            copyRecursive(root1, root2, prefix);
        }

    }

    private static void copyRecursive(final Path path1, final Path path2, final String prefix) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(path1)) {
            for (final Path entry1 : ds) {
                // every entry keeps its extension but gets the target file's name as prefix
                final Path entry2 = path2.resolve(prefix + '.' + IOUtils.getExtension(entry1));
                if (Files.isDirectory(entry1)) {
                    Files.createDirectories(entry2);
                    copyRecursive(entry1, entry2, prefix);
                } else {
                    // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if the
                    // target exists. That happens when two entries in one directory share an
                    // extension and so map to the same renamed path.
                    Files.copy(entry1, entry2);
                }
            }
        }

    }

}
