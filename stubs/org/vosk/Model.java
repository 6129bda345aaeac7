/*
 * Stand-in for the Vosk speech model (org.vosk.Model of the vosk / vosk-android packages), whose
 * native library has no build for this host and whose model files cannot be had here. It keeps
 * the real signatures: the constructor opens the model directory and fails, as Vosk does, when
 * there is none; close() has nothing native to free.
 */
package org.vosk;

import java.io.File;
import java.io.IOException;

public class Model implements AutoCloseable {
    public Model(String path) throws IOException {
        if (!new File(path).isDirectory()) {
            throw new IOException("Failed to create a model");
        }
    }

    @Override
    public void close() {
    }
}
