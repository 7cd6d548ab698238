/*
 * Holds an image to display, either as a File or as raw bytes. Each factory fills only one of the
 * two fields, leaving the other null, and starts the process on the activity, so readers must
 * check which field is set.
 */
package com.rensatec.buzz.modules.transaction_attachments_note.processes;

import android.app.Activity;

import com.rensatec.buzz.io.process.BaseLoggedProcess;

import java.io.File;

/**
 * Proceso para la visualización de una imagen, a partir de un fichero o de su contenido.
 *
 */
public class ImageViewerProcess extends BaseLoggedProcess {

    private File file;
    /**
     * Stays null when built from a File, but setContent can fill it later, so both fields may end
     * up set.
     */
    private byte[] content;

    private ImageViewerProcess(final File file) {
        this.file = file;
    }

    private ImageViewerProcess(final byte[] content) {
        this.content = content;
    }

    public static ImageViewerProcess newInstance(final Activity activity, final File file) {
        final ImageViewerProcess process = new ImageViewerProcess(file);
        process.start(activity);
        return process;
    }

    public static ImageViewerProcess newInstance(final Activity activity, final byte[] content) {
        final ImageViewerProcess process = new ImageViewerProcess(content);
        process.start(activity);
        return process;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }


}
