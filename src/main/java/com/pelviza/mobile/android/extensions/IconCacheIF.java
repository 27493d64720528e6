/*
 * Lets callers request an icon by URL and receive it through a listener.
 */
package com.pelviza.mobile.android.extensions;

public interface IconCacheIF {
    void reqeustIcon(String iconURL, IconCacheListener listener);
}
