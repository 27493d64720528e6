package com.pelviza.mobile.android.docattach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks and helpers for a document picked for attachment: names, extensions, sizes, and the
 * limits a web page sends as text.
 */
public class AttachmentUtils
{
    private static final double BYTES_PER_MB = 1024.0 * 1024.0;

    /** The current local time, e.g. "2024-03-09T14:05:00". */
    public static String currentTimestamp()
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean fileExists(String path)
    {
        return path != null && new File(path).isFile();
    }

    public static String getFileName(String path)
    {
        return new File(path).getName();
    }

    public static long getFileSizeInBytes(File file, Context context)
    {
        return file.length();
    }

    public static double getFileSizeInMB(File file, Context context)
    {
        return getFileSizeInBytes(file, context) / BYTES_PER_MB;
    }

    /** Extensions are given with their dot, e.g. ".pdf"; case is ignored. */
    public static boolean hasValidExtension(String path, List<String> extensions)
    {
        String name = getFileName(path).toLowerCase(Locale.ROOT);
        for (String extension : extensions)
        {
            if (name.endsWith(extension.toLowerCase(Locale.ROOT)))
            {
                return true;
            }
        }
        return false;
    }

    /** Looks in the file name without its extension, so the dot before the extension counts for nothing. */
    public static boolean containsReservedCharacters(String path, List<String> reservedCharacters)
    {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        for (String reserved : reservedCharacters)
        {
            if (!reserved.isEmpty() && baseName.contains(reserved))
            {
                return true;
            }
        }
        return false;
    }

    /** "pdf, .DOC;png" gives ".pdf", ".doc", ".png". */
    public static String[] parseExtensions(String extensions)
    {
        List<String> result = new ArrayList<String>();
        for (String extension : extensions.split("[,;\\s]+"))
        {
            extension = extension.trim().toLowerCase(Locale.ROOT);
            if (extension.startsWith("."))
            {
                extension = extension.substring(1);
            }
            if (!extension.isEmpty())
            {
                result.add("." + extension);
            }
        }
        return result.toArray(new String[0]);
    }

    /** MIME types of the known extensions, each once; unknown extensions are left out. */
    public static String[] extractMimeTypes(String[] extensions)
    {
        List<String> result = new ArrayList<String>();
        for (String extension : extensions)
        {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (mimeType != null && !result.contains(mimeType))
            {
                result.add(mimeType);
            }
        }
        return result.toArray(new String[0]);
    }

    /** Each character of the text is one reserved character; white space separates them. */
    public static String[] parseReservedCharacters(String characters)
    {
        List<String> result = new ArrayList<String>();
        for (char c : characters.toCharArray())
        {
            if (!Character.isWhitespace(c))
            {
                result.add(String.valueOf(c));
            }
        }
        return result.toArray(new String[0]);
    }

    public static ProgressDialog showProgressDialog(boolean cancelable, Activity activity)
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
