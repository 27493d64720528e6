/*
 * Provides a per-installation identifier: the first call writes a random UUID to a file in the
 * app's files directory, and every call returns the file's contents, cached in a static field.
 * Failures are rethrown as RuntimeException.
 */
package com.pelviza.mobile.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    private static final String INSTALLATION_FILE_NAME = "KronosMobileInstallation";
    private static String cachedId;

    /**
     * Synchronized, so concurrent first calls cannot both create or read the file; later calls
     * return the cached value without touching the disk.
     */
    public static synchronized String getInstallationId() {

        final Context context = KronosMobile.getInstance();
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);
            try {
                if (!installation.exists())
                    writeNewIdFile(installation);
                cachedId = readIdFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    private static String readIdFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file; both writing and reading use the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeNewIdFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);

        String id = UUID.randomUUID().toString();
        boolean written = false;
        try {
            out.write(id.getBytes());
            out.close();
            written = true;
        } finally {
            // After a failed write or close, the file is closed quietly and deleted, so the next
            // lookup generates a new id instead of reading a partial one.
            if (!written) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                installation.delete();
            }
        }
    }

}
