package com.pelviza.mobile.android.documentpath;

/**
 * Receives the steps of a DocumentLoader: the picked URI arrived, copying started, progress, and
 * the local file (or the failure) at the end. All calls come on the UI thread.
 */
public interface ContextSelection
{
    void documentOnUriReturned();

    void documentOnStartListener();

    /** @param downloadedSize bytes copied so far */
    void documentOnProgressUpdate(int downloadedSize);

    /**
     * @param path the local copy, or null when it failed
     * @param isLocalFile true when path names a readable local file
     * @param message why it failed, or null
     */
    void documentOnCompleteListener(String path, boolean isGoogleDrive, boolean isUsingDocument, boolean isLocalFile, String message);
}
