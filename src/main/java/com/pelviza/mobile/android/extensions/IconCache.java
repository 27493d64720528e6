/*
 * Keeps a file cache of extension icons fetched by URL in the app's files directory, with each
 * file named by its URL-encoded source URL. A static initializer creates the cache directory and
 * deletes entries unused for 15 days, using a properties file that maps file names to last-access
 * times. reqeustIcon serves a hit at once. On a miss, it downloads in an AsyncTask, writes the
 * file, records the access time and reports to the listener on the main thread. Access-time
 * updates rewrite the shared properties file under a lock on the class.
 */
package com.pelviza.mobile.android.extensions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class IconCache implements IconCacheIF {


    private static final String ICON_DIRNAME = "remote-icons";
    private static final String LAST_ACCESS_FILENAME = "last-access.properties";
    private static Context context;
    private static File iconDir;
    private static String lastAccessFilename;
    private static final long MS_PER_DAY = 24 * 60 * 60 * 1000;
    private static final long DAYS_TO_CACHE = 15;
    /**
     * Entries idle longer than this are purged: 15 days is 1,296,000,000 ms.
     */
    private static final long EXPIRATION_PERIOD_MS = DAYS_TO_CACHE * MS_PER_DAY;

    static {
        // Runs once when the class loads, so the app singleton must already exist. Paths are fixed
        // here, and the purge runs before any request is served.
        context = KronosMobile.getInstance();

        File fd = context.getFilesDir();
        iconDir = new File(fd.getAbsolutePath() + File.separator + ICON_DIRNAME);
        // The access-time file lives inside the icon directory, next to the icons it tracks.
        lastAccessFilename = fd.getAbsolutePath() + File.separator + ICON_DIRNAME + File.separator + LAST_ACCESS_FILENAME;
        
        if(! iconDir.exists() ) {
            iconDir.mkdirs();
        }
        
        //remove any old icons.
        clearOldIcons();
    }
   
    /*
     * @see com.pelviza.mobile.android.extensions.IconCacheIF#reqeustIcon(java.lang.String, com.pelviza.mobile.android.extensions.IconCacheListener)
     */
    public synchronized void reqeustIcon(final String iconURL, final IconCacheListener listener) {
        // The cache check and task creation are serialized per instance, but the download and file
        // write run later on the task's thread, outside that lock. The listener is called directly
        // on a hit, or from onPostExecute on a miss with the downloaded drawable, which is null
        // when the download failed.
        log("Request for icon: " + iconURL);
        Drawable d = getIconFromCache(iconURL);
        //if the icon is NOT already in the cache then we need to download and store it (in the background)
        if ( d == null ) {
            log("icon not found - will download");
            AsyncTask<Void, Void, Drawable> getIcon = new AsyncTask<Void, Void, Drawable>() {

                @Override
                protected Drawable doInBackground(Void... params) {
                    Drawable ret = drawableFromURL(iconURL);
                    log("icon downloaded - will store in cache.");
                    // The file write is attempted on the background thread before onPostExecute
                    // runs, so it has finished by the time the listener is called.
                    storeIconInCache(iconURL, ret);
                    return ret;
                }

                @Override
                protected void onPostExecute(Drawable result) {
                    listener.onIconReady(result);
                }
            };
            getIcon.execute();
        }
        //...otherwise, just return what's in the cache
        else {
            log("icon retrieved from cache.");
            listener.onIconReady(d);
        }
    }

    /**
     * Fetches a Drawable from a URL (or, in the case of local assets, a specified asset name)
     */
    private Drawable drawableFromURL(String name) {
        Drawable drawable = null;
        try {
            
            InputStream is = null;
            //icon is located on the device, not on the server
            if(name.startsWith("file:///android_asset/")) {
                String assetName = name.replace("file:///android_asset/", "");
                is = context.getAssets().open(assetName);
            }
            else {
                URL url = new URL(name);
                is = (InputStream) url.getContent();
            }
            
            drawable = Drawable.createFromStream(is, null);
            is.close();
            
        } catch (Exception e) {
           AppLog.error("KronosMobile", "Error downloading icon: " + name);
           e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Store an icon in the local cache.  Used when used has already requested and downloaded an icon for the first time.
     */
    private void storeIconInCache(String iconURL, Drawable d) {
        // The stored file name is the encoded URL, the same name getIconFromCache looks for. The
        // access time is recorded under that name so clearOldIcons can expire it.
        String filename = getIconFilename(iconURL);
        saveIconToFile(iconURL, iconDir.getAbsolutePath() + File.separator + filename);
        updateLastAccessTime(filename);
    }
    
    /**
     * Downloads the raw data for an icon and stores it in a file.
     * @param absolutePath
     */
    private void saveIconToFile(String iconURL, String absolutePath) {
        
        // A download failure is rethrown to the outer catch, which only logs it. A write failure
        // deletes the partly written file, because getIconFromCache treats any existing file as a
        // hit. Both streams are closed in finally blocks whatever the outcome.
        log("saving icon to cache file: " + absolutePath);
        
        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            try {
                URL url = new URL(iconURL);
                is = (InputStream) url.getContent();
            } catch (Exception e) {
               AppLog.error("KronosMobile", "Error downloading icon: " + iconURL);
               throw e;
            }
            
            try {
                file = new File(absolutePath);
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                for (int count = is.read(buf); count != -1; count = is.read(buf)) {
                    fos.write(buf, 0, count);
                }
                fos.flush();
                
            }catch (Exception e) {
                //probably not much we can do about it?
                AppLog.error("KronosMobile", "Error attempting to write local icon file: " + absolutePath + "; cause: " + e.getMessage());
                if (file != null) {
                    file.delete();
                }
            }
            finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            AppLog.error("KronosMobile", "Error attempting to write local icon file: " + absolutePath + "; cause: " + e.getMessage());
        } finally {
            try {
                if ( is != null ) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
       
    }
    
    /**
     * If the icon is currently in the cache then it will be returned.  If not then null will be returned.
     * @param iconURL
     * @return
     */
    private Drawable getIconFromCache(String iconURL) {
        // A hit is decided by file existence alone. Reading an icon also refreshes its access
        // time, so icons in use are not purged.
        String filename = getIconFilename(iconURL);
        String absolutePath = iconDir.getAbsolutePath() + File.separator + filename;
        log("checking cache for icon file: " + absolutePath);

        Drawable d = null;
        File localFile = new File(absolutePath);
        //the icon is in the cache, create an return it
        if (localFile.exists() ) {
            log("found icon in cache.");
            d = createDrawableFromFile(absolutePath);

            //touch up the last access time for this file
            updateLastAccessTime(filename);
        }
        return d;
    }

    /**
     * Reads the raw icon content from the local cache and returns it as a drawable.
     */
    private Drawable createDrawableFromFile(String absolutePath) {
        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(absolutePath));
        } catch (FileNotFoundException e) {
            AppLog.error("KronosMobile", "Error attempting to read icon from local file: " + absolutePath);
        }

        // Decodes the stream against the app's Resources; the stream is closed afterwards whether
        // or not decoding produced a drawable.
        Drawable d = Drawable.createFromResourceStream(context.getResources(), null, is, "src name", null);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return d;

    }
    
    /**
     * Checks for old cached icons and deletes them.
     */
    private static void clearOldIcons() {
        // Loads name-to-millisecond timestamps and marks entries older than EXPIRATION_PERIOD_MS;
        // an entry touched 16 days ago is 1,382,400,000 ms old and is removed. Names are collected
        // first and removed after the loop, because removing from props while iterating its key
        // set would break the iteration. The file is rewritten only when something was removed.
        log("checking cache for expired entries.");
        long now = System.currentTimeMillis();
        try {
            Properties props = new Properties();
            File propsF = new File(lastAccessFilename);
            if(propsF.exists()) {
                Set<String> toRemove = new HashSet<String>();
                
                FileInputStream input = new FileInputStream(lastAccessFilename);
                try {
                    props.load(input);
                } finally {
                    input.close();
                }
                for(Object oname : props.keySet()) {
                    String name = (String)oname;
                    long ts = Long.parseLong(props.getProperty(name));
                    long age = now - ts;
                    log("  icon " + name + " last accessed " + age + " ms ago.");
                    if(age > EXPIRATION_PERIOD_MS) {
                        log("      will delete icon file.");
                        toRemove.add(name);
                    }
                }
                
                for(String name : toRemove) {
                    deleteCacheFile(name);
                    props.remove(name);
                }
                
                if(toRemove.size() > 0) {
                    log("saving last-access file");
                    OutputStream output = new FileOutputStream(propsF);
                    props.store(output, "Last access time for cahce entries.");
                    output.close();
                }
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteCacheFile(String name) {
        // Resolves the name inside the icon directory and deletes the file only if it exists. The
        // caller still drops the entry from the properties when the file is already gone.
        String fname = iconDir.getAbsolutePath() + File.separator + name;
        File toDelete = new File(fname);
        if(toDelete.exists()) {
            log("Deleting file: " + fname);
            toDelete.delete();
        }
        
    }

    /**
     * Performs a read-modify-write of the whole properties file: load it if present, set this name
     * to now, then store it back. The class lock stops concurrent updates from the caller thread
     * and background tasks from overwriting each other's entries.
     */
    private void updateLastAccessTime(String filename) {
        long now = System.currentTimeMillis();
        String sNow = Long.toString(now);
        Properties props = new Properties();
        synchronized (IconCache.class) {
            try {
                log("updating icon access time: " + sNow);
                File propsF = new File(lastAccessFilename);
                if(propsF.exists()) {
                    FileInputStream input = new FileInputStream(lastAccessFilename);
                    try {
                        props.load(input);
                    } finally {
                        input.close();
                    }
                }
                
                log("saving last-access file");
                props.setProperty(filename , sNow);
                OutputStream output = new FileOutputStream(propsF);
                props.store(output, "Last access time for cahce entries.");
                output.close();
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        
    }
    
    /**
     * Encodes the entire URL into one flat file name; "a/b.png" becomes "a%2Fb.png". Null is
     * returned only if UTF-8 encoding throws.
     */
    private String getIconFilename(String iconURL) {
        String encodedName = null;
        try {
            encodedName = URLEncoder.encode(iconURL, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return encodedName;
    }
    
    /**
     * Every message goes to the info log with the "IconCache::" prefix.
     */
    private static void log(String m) {
        AppLog.info("KronosMobile", "IconCache::" + m);
    }
}
