/*
 * Command-line entry point that either validates a recording file or writes a text dump of it.
 * Validation loads the file with SemaFileLoader at weak or strong validation strength, and the
 * dump goes through SemaDump. Options are parsed with Apache Commons CLI and checked in the fixed
 * order h, vw, vs, d, so only the first option present is acted on. main prints nothing after the
 * starting line of a validation and discards the loaded data. Any exception other than
 * ParseException propagates out of main.
 */
package ch.schiller.ecg.fileformat.sema.tools;

import ch.schiller.ecg.fileformat.sema.SemaDump;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper.EValidationStrength;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public final class SemaFileValidator {

    private SemaFileValidator() {
    }

    public static void main(String[] args) throws Exception {
        final Options options = new Options();
        options.addOption("h", false, "print this message");
        options.addOption(Option.builder("vw").desc("use given recordingfile for weak validation").hasArg().argName("recordingfile").build());
        options.addOption(Option.builder("vs").desc("use given recordingfile for strong validation").hasArg().argName("recordingfile").build());
        // hasArgs lets d take several values, and the count is checked only after parsing. For
        // example, -d in.sema out.txt passes, but a single value is rejected below.
        options.addOption(Option.builder("d").desc("generate recordingdump").hasArgs().argName("recordingfile recordingdump").build());
        final DefaultParser parser = new DefaultParser();
        try {
            CommandLine commandLine = parser.parse(options, args);
            if (commandLine.hasOption('h')) {
                printHelp(options);
            } else if (commandLine.hasOption("vw")) {
                String recordingfile = commandLine.getOptionValue("vw");
                Path path = Paths.get(recordingfile);
                System.out.println("Validating file (weak) " + path);

                SemaFileLoader loader = new SemaFileLoader(EValidationStrength.Weak);
                loader.loadFile(path.toUri(), RecordingData.class);

            } else if (commandLine.hasOption("vs")) {
                String recordingfile = commandLine.getOptionValue("vs");
                Path path = Paths.get(recordingfile);
                System.out.println("Validating file (strong) " + path);

                SemaFileLoader loader = new SemaFileLoader(EValidationStrength.Strong);
                loader.loadFile(path.toUri(), RecordingData.class);
            } else if (commandLine.hasOption('d')) {
                // opts[0] is the recording to read, and opts[1] is the dump file, which
                // FileOutputStream creates or truncates.
                String[] opts = commandLine.getOptionValues('d');
                if (opts.length != 2) {
                    throw new IllegalArgumentException("The dump requires an input and an outputfile!");
                }
                System.out.println("Dumping file " + opts[0] + " to " + opts[1]);

                // OutputStreamWriter without a charset encodes with the platform default.
                // try-with-resources flushes and closes it whether dumpInfo returns or throws.
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(opts[1]))) {
                    SemaDump semaDump = new SemaDump(Paths.get(opts[0]), writer);
                    semaDump.dumpInfo();
                }

            } else {
                printHelp(options);
            }
        } catch (ParseException ex) {
            printHelp(options);
            System.out.println();
            System.out.println("Parse Error: " + ex.getMessage());
        }

    }

    private static void printHelp(final Options options) {
        HelpFormatter f = new HelpFormatter();
        // The text is wrapped at 120 columns, and autoUsage is true, so a usage line is generated
        // from the registered options.
        f.printHelp(120, "SemaFileValidator", null, options, null, true);
    }
}
