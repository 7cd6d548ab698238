/*
 * Holds one image for a viewer, given either as a File or as raw bytes, and passes that source to
 * the process machinery it inherits. Each factory builds the instance with one source and calls
 * start with the activity before returning it. The getters and setters let callers read or replace
 * either source afterwards.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;

import com.rensatec.buzz.io.process.BaseLoggedProcess;

import java.io.File;

public class ImageViewerProcess extends BaseLoggedProcess
{

    // Properties
    private File file;
    /**
     * Each constructor sets only one of file and content, so the other stays null until its setter
     * assigns it.
     */
    private byte[] content;

    // region Construction
    private ImageViewerProcess(File mediaFile)
    {
        file = mediaFile;
    }

    private ImageViewerProcess(byte[] mediaContent)
    {
        content = mediaContent;
    }
    // endregion

    // region Creation
    public static ImageViewerProcess newInstance(Activity activity, File mediaFile)
    {
        ImageViewerProcess result = new ImageViewerProcess(mediaFile);
        // start is called before the instance is returned, so callers receive an already started
        // process.
        result.start(activity);
        return result;
    }

    public static ImageViewerProcess newInstance(Activity activity, byte[] mediaContent)
    {
        ImageViewerProcess result = new ImageViewerProcess(mediaContent);
        result.start(activity);
        return result;
    }
    // endregion

    // region Properties
    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public byte[] getContent()
    {
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }
    // endregion
}
