package com.pelviza.mobile.android.docattach;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;

/**
 * Document attachment for the ESS extension: the files a user attaches are staged in the app's
 * temporary folder, which initialize makes sure exists before the extension starts.
 */
public final class DocAttachManager
{
    private DocAttachManager()
    {
    }

    public static void initialize(Context context)
    {
        KronosMobile.getTempDir();
    }
}
