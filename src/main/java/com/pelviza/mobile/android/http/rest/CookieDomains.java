package com.pelviza.mobile.android.http.rest;

import android.content.Context;
import android.net.Uri;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;

import java.net.URI;
import java.net.URISyntaxException;

public class CookieDomains {
    /**
     * Cached for the process lifetime; the base URI is read from resources only once, so the first
     * Context used fixes it.
     */
    private static Uri CLIENT_BASE_URI;

    /**
     * Synchronized so concurrent first calls parse and assign the cached value only once.
     */
    static synchronized Uri getClientBaseURI(final Context context) {
        if (CLIENT_BASE_URI == null) {
            CLIENT_BASE_URI = Uri.parse(context.getString(R.string.host_alias));
        }
        return CLIENT_BASE_URI;
    }

    /**
     * Returns a Uri based on the the full client base URI.
     * 
     * @param appendPath
     *            to append to the base {@link Uri}
     * @return The full service {@link Uri} we're communicating with.
     */
    public static Uri toUri(final Context context, final String appendPath) {
        final Uri baseUri = getClientBaseURI(context);
        // withAppendedPath treats appendPath as already encoded, so callers must encode reserved
        // characters themselves.
        return Uri.withAppendedPath(baseUri, appendPath);
    }

    /**
     * The content Uri for the path of a url: scheme, host and query are dropped.
     */
    public static Uri buildUri(final Context context, final String url) {
        String path = Uri.parse(url).getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return toUri(context, path);
    }

    /**
     * Gets the domain name(i.e. everything exclude the url
     * path,query,fragment,protocol) from a url
     * 
     * @param urlString
     *            - The url we want the top private domain name from
     * @return - The top private domain name, or the host if it has none
     */
    public static String getDomain(final String urlString) {
        String topPrivateDomainName = null;
        try {
            // The query is cut off before parsing, so characters in it that java.net.URI would
            // reject cannot cause a URISyntaxException.
            final int endIndex = urlString.indexOf('?');
            String tempUrl = urlString;
            if (endIndex != -1) {
                tempUrl = urlString.substring(0, endIndex);
            }
            final URI uri = new URI(tempUrl);
            final String domainName = uri.getHost();

            // IP literals have no public suffix, so they are returned as the host unchanged.
            if (domainName != null && !InetAddresses.isInetAddress(domainName)) {
                final InternetDomainName internetDomainName = InternetDomainName
                        .from(domainName);
                if (internetDomainName.hasParent()
                        && internetDomainName.hasPublicSuffix()) {
                    topPrivateDomainName = internetDomainName.topPrivateDomain()
                            .toString();
                } else {
                    topPrivateDomainName = domainName;
                }
            } else {
                topPrivateDomainName = domainName;
            }
        } catch (final URISyntaxException e) {
            // On a parse failure the error is logged and null is returned.
            AppLog.error("KronosMobile",
                    "Error while finding the domain name " + e.getMessage());
        }
        return topPrivateDomainName;
    }

    /**
     * Gets the host(i.e. everything exclude the url path,query,fragment,protocol)
     * from a url
     * 
     * @param urlString
     *            - The url we want the host from
     * @return - The host
     */
    public static String getHost(final String urlString) {
        String host = null;
        try {
            // The host comes before any query or template part ({_queryParams_}), which
            // java.net.URI would reject, so they are cut off first, as getDomain does.
            final int endIndex = urlString.replace('{', '?').indexOf('?');
            final URI uri = new URI(endIndex == -1 ? urlString : urlString.substring(0, endIndex));
            host = uri.getHost();

        } catch (final URISyntaxException e) {
            e.printStackTrace();
        }
        // Null when the URL cannot be parsed or has no host part.
        return host;
    }

    /**
     * Method used to prepend the server name to the path suffix and construct
     * the full URI. It handles whether or not the suffix or the server name
     * contains the query portion.
     * 
     * Example: serverName = https://host:port/path?query1=1&query2=2, suffix =
     * "/mobile" the return will be
     * https://host:port/path/mobile?query1=1&query2=2
     * 
     * @param serverName
     *            Server
     * @param suffix
     *            Path
     * @return serverName and suffix
     */
    public static String joinUrl(final String serverName,
            final String suffix) {
        // Used as is when serverName has no query.
        String fullUri = serverName + suffix;

        // is there a query portion of the url
        if (serverName.contains("?")) {
            // the first token is the server path, the second is the query
            final String[] serverNameTokens = serverName.split("\\?", -1);
            String serverPlusSuffix = serverNameTokens[0] + suffix;

            // if the suffix contains a query portion add a '&' otherwise add a
            // '?'
            if (serverPlusSuffix.contains("?")) {
                serverPlusSuffix += "&";
            } else {
                serverPlusSuffix += "?";
            }

            // add the query portion
            serverPlusSuffix += serverNameTokens[1];

            // assign the combined value
            fullUri = serverPlusSuffix;
        }

        return fullUri;
    }

    public static String toBaseUrl(final String serverName) {
        final String[] tokens = serverName.split("/");
        String url = null;
        if (tokens.length > 0) {
            url = generateWfcMobileWebLogonUrl(serverName, "/"
                    + tokens[tokens.length - 1]);
        }
        return url;
    }

    /**
     * Generates the logon URL used for wfc mobile web
     */
    public static String generateWfcMobileWebLogonUrl(final String serverName,
            final String suffix) {
        // generate the logon url
        final StringBuffer logonUrl = new StringBuffer();
        // The '?' is escaped because split takes a regular expression.
        final String[] serverNameTokens = serverName.split("\\?");

        // add the host path
        final String hostPath = serverNameTokens[0];
        logonUrl.append(hostPath);

        // add the logon path
        logonUrl.append("/logon?");

        // the query follows the logon resource, if there is one
        if (serverNameTokens.length == 2) {
            logonUrl.append(serverNameTokens[1]);
            logonUrl.append("&");
        }

        // finally the return path to complete the URL
        logonUrl.append("returnUrl=").append(suffix).append("/mobile/logon");

        return logonUrl.toString();
    }


    /**
     * The web logon URL of the server, or of the default URL when no server is given.
     */
    public static String buildLogonUrl(final String serverUrl, final String defaultUrl) {
        return toBaseUrl(serverUrl != null && serverUrl.length() > 0 ? serverUrl : defaultUrl);
    }

    /**
     * The domain the mobile cookies are set for: the host of the url.
     */
    public static String getCookieDomain(final String urlString) {
        return getHost(urlString);
    }

    /**
     * The top private domain of the url when it differs from its host, else null.
     */
    public static String getAlternateCookieDomain(final String urlString) {
        final String host = getHost(urlString);
        final String domain = getDomain(urlString);
        return host != null && domain != null && !domain.equals(host) ? domain : null;
    }

    /**
     * The port of the url, -1 when it names none or can't be parsed.
     */
    public static int getPort(final String urlString) {
        try {
            return new URI(urlString).getPort();
        } catch (final URISyntaxException e) {
            return -1;
        }
    }

    /**
     * A name for the server of the url: its host, or the url itself when it has none.
     */
    public static String getServerName(final String urlString) {
        final String host = getHost(urlString);
        return host != null ? host : urlString;
    }
}
