/*
 * Copies a document picked as a content URI into the attachments folder under the cache directory
 * and reports each step to the ContextSelection. handleSelectedUri signals that the URI arrived
 * and that copying started on the caller's thread. It then copies on an AsyncTask worker, posting
 * progress through the activity. The path or failure is delivered in onPostExecute.
 */
package com.pelviza.mobile.android.documentpath;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a document picked through the system picker (a content URI) into a local file that can be
 * checked and attached: copies it under the cache directory by its display name, off the UI
 * thread, and reports to the ContextSelection.
 */
public class DocumentLoader
{
    /**
     * Only sets the isGoogleDrive flag passed to the listener; Drive URIs are copied the same way
     * as any other.
     */
    private static final String DRIVE_AUTHORITY = "com.google.android.apps.docs.storage";

    private final Context context;
    private final ContextSelection listener;
    private final Activity activity;

    public DocumentLoader(Context context, ContextSelection listener, Activity activity)
    {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Prefers the provider's DISPLAY_NAME. It falls back to the URI's last path segment when the
     * query gives no cursor, no row or a null name. The finally block closes the cursor even on
     * the early return.
     */
    private String displayName(Uri uri)
    {
        Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst() && !cursor.isNull(0))
                {
                    return cursor.getString(0);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    private File copy(Uri uri) throws IOException
    {
        File dir = new File(context.getCacheDir(), "attachments");
        dir.mkdirs();
        // getName strips any directory parts from the display name, so the copy lands directly in
        // the attachments folder. An existing file with the same name is overwritten.
        File file = new File(dir, new File(displayName(uri)).getName());
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
        {
            throw new IOException("No content at " + uri);
        }
        OutputStream out;
        // Opening the output has its own try because the finally below only runs once both streams
        // exist, so the input must be closed here.
        try
        {
            out = new FileOutputStream(file);
        }
        catch (IOException | RuntimeException e)
        {
            in.close();
            throw e;
        }
        try
        {
            byte[] buffer = new byte[8192];
            int total = 0;
            for (int n; (n = in.read(buffer)) > 0;)
            {
                out.write(buffer, 0, n);
                total += n;
                // The running total is copied into a final local because the Runnable runs later
                // on the UI thread. Each buffer of up to 8192 bytes posts one update, e.g. 20000
                // bytes gives 8192, 16384, 20000.
                final int copied = total;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        listener.documentOnProgressUpdate(copied);
                    }
                });
            }
        }
        finally
        {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * @param sdkVersion the running SDK level
     */
    public void handleSelectedUri(final Uri uri, int sdkVersion)
    {
        final boolean isGoogleDrive = DRIVE_AUTHORITY.equals(uri.getAuthority());
        listener.documentOnUriReturned();
        listener.documentOnStartListener();
        new AsyncTask<Void, Void, Void>() {
            private File file;
            private String failure;

            @Override
            protected Void doInBackground(Void... voids)
            {
                try
                {
                    file = copy(uri);
                }
                catch (IOException | RuntimeException e)
                {
                    // The message can be null, which the listener then receives as the reason.
                    failure = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // A non-null file is the only success signal; isLocalFile mirrors it, while
                // isUsingDocument is true either way.
                if (file != null)
                {
                    listener.documentOnCompleteListener(file.getAbsolutePath(), isGoogleDrive, true, true, null);
                }
                else
                {
                    listener.documentOnCompleteListener(null, isGoogleDrive, true, false, failure);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
