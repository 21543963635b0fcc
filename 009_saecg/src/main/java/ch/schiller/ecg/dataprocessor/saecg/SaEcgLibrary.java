/*
 * Drives the native SAECG session on a shared background thread and posts its progress to the
 * JavaFX model. The first processSamples batch starts the session; every later result goes to the
 * FX thread, and a RESULT state triggers onFinished. reset queues the stop behind pending batches
 * and clears the model.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaEcgLibrary{
    private static final Logger LOG = LoggerFactory.getLogger(SaEcgLibrary.class);
    
    /**
     * Static, so batches and resets from every instance run one at a time in submission order, and
     * the daemon thread does not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, SaEcgLibrary.class.getSimpleName());
        t.setDaemon(true);
        return t;
    });
    private final ELeadConfiguration leadConfiguration;
    private final SaEcgConfig config;
    private final SaEcgAcquireModel dataModel;
    private SaEcgNative saecgNative = null;
    private final Runnable onFinished;

    public SaEcgLibrary(ELeadConfiguration leadConfiguration, SaEcgConfig config,
            SaEcgAcquireModel dataModel, Runnable onFinished) {
        this.leadConfiguration = leadConfiguration;
        this.config = config;
        this.dataModel = dataModel;
        this.onFinished = onFinished;
    }

    public void processSamples(ISampleList2D samples) {
            EXECUTOR.submit(() -> {
                // Errors are only logged here; the Future returned by submit is discarded, so
                // without this catch they would go unseen.
                try {
                    // A null session means no batch has run since construction or the last reset,
                    // so a session is started first.
                    if(saecgNative == null) {
                        saecgNative = SaEcgNative.getInstance();
                        saecgNative.start(leadConfiguration, config);
                        Platform.runLater(() -> {
                            dataModel.masterleadProperty().set(config.getMasterlead().getMasterlead());
                            dataModel.polarityProperty().set(config.getMasterlead().getPolarity());
                        });
                    }
                    SaEcgProgress result = saecgNative.processSamples(samples);
                    Platform.runLater(() -> {
                        dataModel.fillModelWithSaEcgProgress(result);
                        if(result.getState() == ESaEcgState.RESULT) {
                            onFinished.run();
                        }
                    });
                } catch (Throwable e) {
                    LOG.error("Error running saecg library", e);
                }
            });
    }

    /**
     * The native session is stopped on the executor, after any batch already queued.
     */
    public void reset() {
        EXECUTOR.submit(() -> {
            try {
                if(saecgNative != null) {
                    saecgNative.stop();
                    saecgNative = null;
                }
            } catch (Throwable e) {
                LOG.error("Error stopping saecg library", e);
            }
        });
        // The model is cleared at once on the FX thread, or posted there otherwise, without
        // waiting for the queued stop.
        if(Platform.isFxApplicationThread()) {
            dataModel.reset();
        } else {
            Platform.runLater(() -> {
                dataModel.reset();
            });
        }
    }

    public void manualStop() {
        // Calls the native session directly on the caller's thread, not through the executor.
        saecgNative.manualStop();
    }
}
