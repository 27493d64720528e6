/*
 * Works with files bundled in the app's assets: unpackZipFiles copies every entry of an asset zip
 * archive into the app's private files directory and then records that in preferences.
 * getFileFromFileDir resolves a name inside that same directory, and readFileFromAssets loads a
 * text asset line by line into a StringBuilder.
 */
package com.pelviza.mobile.android.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KronosFileUtils {

    public static final String NEWLINE = System.getProperty("line.separator");

    public KronosFileUtils() {
    }

    public static boolean unpackZipFiles(Context context, String zip) throws FileNotFoundException, IOException {
        final int BUFFER_SIZE = 8192;
        InputStream archiveStream = null;
        ZipInputStream archive = null;

        // The archive is opened through the application context of the current top activity, so a
        // top activity must exist; the entries are written through the context parameter instead.
        Context appContext = KMActivity.getTopActivity().getApplicationContext();
        archiveStream = appContext.getAssets().open(zip);
        if (archiveStream == null) {
            return false;
        }

        int len;
        byte buffer[] = new byte[BUFFER_SIZE];
        String namePrefix = "";

        archive = new ZipInputStream(new BufferedInputStream(archiveStream, BUFFER_SIZE));
        try {
            ZipEntry zipEntry;
            // Each getNextEntry moves the stream to the next entry, and the inner read loop gets
            // -1 at that entry's end, so each pass copies exactly one entry.
            while ((zipEntry = archive.getNextEntry()) != null) {
                FileOutputStream tempOS = null;
                // Entry names become file names in the private files directory, and a name that is
                // already present there is overwritten.
                tempOS = context.openFileOutput(namePrefix + zipEntry.getName(), Context.MODE_PRIVATE);

                BufferedOutputStream destination = new BufferedOutputStream(tempOS, BUFFER_SIZE);
                try {
                    while ((len = archive.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        destination.write(buffer, 0, len);
                    }
                    destination.flush();
                } finally {
                    destination.close();
                }
            }
            AppLog.verbose("KronosMobile", "UnpackZip: Unpacking Files From Zip " + zip + " Done");
        } finally {
            archive.close();
        }
        // Reached only when every entry was copied without an exception, so a failed unpack leaves
        // the flag as it was.
        KronosMobilePreferences.setDemoFilesUnpacked(context, true);
        return true;
    }

    public static File getFileFromFileDir(Context context, String fileName) {
        File file = null;
        try {
            // Only builds the path; the returned File may name a file that does not exist.
            file = new File(context.getFilesDir(), fileName);
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * Never returns null: an open or read failure is logged and whatever was read so far, possibly
     * nothing, is returned.
     */
    public static StringBuilder readFileFromAssets(String path, AssetManager assetManager) {

        StringBuilder contents = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(assetManager.open(path)));

            // do reading, usually loop until end of file reading
            String line = reader.readLine();
            while (line != null) {
                // readLine strips the line terminator, so the platform separator is appended after
                // every line including the last; an asset with lines a and b yields a, separator,
                // b, separator.
                contents.append(line);
                contents.append(NEWLINE);
                line = reader.readLine();
            }
        } catch (IOException e) {
            AppLog.errorWithCause("KronosMobile", "Error opening assets file " + path, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AppLog.errorWithCause("KronosMobile", "Error attempting to close the BufferedReader for assets file" + path, e);
                }
            }
        }

        return contents;
    }
}
