/*
 * Lets a user pick a SEMA file in a JavaFX dialog, writes SemaDump's text dump of it and then
 * exits the JavaFX platform. The primary stage is never shown, so the dialog is the only window.
 */
package ch.schiller.ecg.fileformat.sema.tools;

import ch.schiller.commons.platform.PlatformUtils;
import ch.schiller.ecg.fileformat.sema.SemaDump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class SemaFileValidatorUI extends Application {

    public static void main(String[] args) throws IOException {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws IOException {

        FileChooser webSupportDir = new FileChooser();
        // The start directory is the platform's temp folder: C:/temp on Windows, /tmp elsewhere.
        webSupportDir.setInitialDirectory(new File(PlatformUtils.IS_OS_WINDOWS ? "C:/temp" : "/tmp"));
        webSupportDir.setTitle("Select sema file to dump");
        File sourceFile = webSupportDir.showOpenDialog(null);

        // the dump is written next to the selected file
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(Paths.get(sourceFile.getParent(), "filedump.txt").toFile()))) {
            // The output name is fixed to filedump.txt, and FileOutputStream truncates an existing
            // file, so each run replaces the previous dump in that folder. The writer encodes with
            // the platform default charset.
            SemaDump semaDump = new SemaDump(sourceFile.toPath(), writer);
            semaDump.dumpInfo();
        }
        // Runs only after the try block has closed the writer, so the dump is flushed to disk
        // before the application quits.
        Platform.exit();

    }
}
