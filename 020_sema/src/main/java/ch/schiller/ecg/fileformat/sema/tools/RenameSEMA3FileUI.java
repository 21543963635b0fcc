/*
 * Puts a JavaFX front end on the archive rename copy. start asks for a source file and then for a
 * destination, runs RenameSEMA3File.copy on the two paths and exits the JavaFX platform. The
 * primary stage is never shown, so Platform.exit is what ends the program.
 */
package ch.schiller.ecg.fileformat.sema.tools;

import ch.schiller.commons.platform.PlatformUtils;

import java.io.File;
import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public final class RenameSEMA3FileUI extends Application {

    public static void main(String[] args) throws IOException {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws IOException {

        FileChooser webSupportDir = new FileChooser();
        webSupportDir.setInitialDirectory(getTempDirectory());
        webSupportDir.setTitle("Select sema file to rename");
        File sourceFile = webSupportDir.showOpenDialog(null);
        
        FileChooser destinationFileChooser = new FileChooser();
        destinationFileChooser.setTitle("Select target file location and name");
        destinationFileChooser.setInitialDirectory(getTempDirectory());
        // The destination name starts out as the source's name. The prefix given to the copied
        // entries comes from whatever name the user finally picks.
        destinationFileChooser.setInitialFileName(sourceFile.getName());
        File destinationFile = destinationFileChooser.showSaveDialog(null);

        RenameSEMA3File copy = new RenameSEMA3File();

        copy.copy(sourceFile.toPath(), destinationFile.toPath());
        Platform.exit();

    }

    /**
     * Both dialogs open in a fixed folder chosen by OS, c:/temp on Windows and /tmp elsewhere, and
     * the folder is not created here if it is missing.
     */
    private File getTempDirectory() {
        if (PlatformUtils.IS_OS_WINDOWS) {
            return new File("c:/temp");
        }
        return new File("/tmp");
    }
}
