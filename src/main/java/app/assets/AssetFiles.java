package app.assets;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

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

public class AssetFiles {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * This function gets the specified file from the app file directory
     * 
     * @return handle to File object for specified file name, null if there was issue
     */
    public static File getFileInFilesDir(Context context, String filename) {
        File file;

        // Get handle to the file
        try {
            // The File is not checked for existence; null only if building it throws.
            file = new File(context.getFilesDir(), filename);
        } catch (Exception e) {
            file = null;
        }

        return file;
    }

    /**
     * This function is made to load an asset file from assets to a string
     */
    public static StringBuilder readAssetFile(String filename, AssetManager assetMgr) {
        StringBuilder fileContentsBuilder = new StringBuilder();
        BufferedReader reader = null;

        try {

            // Open a Reader to the file
            reader = new BufferedReader(new InputStreamReader(assetMgr.open(filename)));

            // Read through build the string object
            String tempString;
            // Every line, the last included, ends with LINE_SEPARATOR, so original line endings
            // are replaced.
            while ((tempString = reader.readLine()) != null) {
                fileContentsBuilder.append(tempString);
                fileContentsBuilder.append(LINE_SEPARATOR);
            }
        } catch (IOException e) {
            // Errors are logged, not thrown: the caller gets whatever was read, possibly empty,
            // and cannot tell a failure from an empty file.
            AppLog.errorWithCause("UKGMobile", "Error opening assets file " + filename, e);
        } finally {

            // Close the reader if it is not null
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AppLog.errorWithCause("UKGMobile",
                            "Error attempting to close the BufferedReader for assets file" + filename, e);
                }
            }
        }

        // Return the contents of the file
        return fileContentsBuilder;
    }

    public static boolean unpackZip(Context context, String zipname) throws FileNotFoundException, IOException {

        InputStream is;
        ZipInputStream zis;

        //from assets
        is = KMActivity.getTopActivity().getApplicationContext().getAssets().open(zipname);
        if (is == null) {
            return false;
        }
        zis = new ZipInputStream(new BufferedInputStream(is, 8192));
        try {
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            // Each entry goes flat into the app files directory with mode 0 (private), overwriting
            // any file of that name. A name with a path separator makes openFileOutput throw.
            FileOutputStream fout = context.openFileOutput(ze.getName(), Context.MODE_PRIVATE);
            BufferedOutputStream bufferoutstream = new BufferedOutputStream(fout, 8192);
            try {
            byte[] buffer = new byte[8192];
            int size;
            // read returns -1 at the end of the current entry, so each entry gets its own file.
            while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                bufferoutstream.write(buffer, 0, size);
            }
            bufferoutstream.flush();
            } finally {
                bufferoutstream.close();
            }
        }
        AppLog.verbose("UKGMobile", "UnpackZip: Unpacking Files From Zip " + zipname + " Done");

        } finally {
            zis.close();
        }
        // The flag is set only after every entry is written; an exception leaves it untouched.
        AppPreferences.setDemoFilesUnpacked(context, true);

        return true;
    }

}
