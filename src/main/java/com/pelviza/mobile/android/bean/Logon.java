package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.autocontext.LocationMapping;
import com.pelviza.mobile.android.logon.LogonMode;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

/**
 * Logon Restlet bean.
 * 
 */
public class Logon extends ABean {

    public String apiversion;
    public int timeout;
    public boolean rememberpassword;
    public boolean usepin;
    public boolean manager;
    public String firstname;
    public String lastname;
    public String personId;
    public String authenticationType;
    public String authToken;
    public List<String> licenses; // See the inner enum "License".
    public boolean offlineAllowed;
    public boolean warnUserOfPendingTimeout;
    public int timeoutWarningPeriod = -1;
    public long facpBitmap = -1;
    public long serverTimeMS = -1;
    public String userName;
    public ModuleContext contextParams = null;
    public LocationMapping locationMapping = null;
    public LogonException logonException = null;
    public int logonModeVal = LogonMode.UNKNOWN.ordinal();
    public boolean hourDurationsInColonFormat = true;
    public boolean dayDurationsInColonFormat = false;
    public String badgeNumber;
    public String primaryServerID;
    public String secondaryServerID;
    public boolean showLogonQuestion;

    // indicates max supported api version from server
    public static final String MAX_SUPPORTED_API_LEVEL = "1.0";

    /**
     * Converts the given dotted apiVersion into a comparable number.
     * 
     * @return the apiversion level
     */
    public static int getApiVersionLevel(String apiVersion) {

        // A null or empty version gives level 0. Because create treats level 0 as failure, a
        // response without an apiversion attribute yields no bean.
        if (apiVersion == null || apiVersion.length() == 0) {
            return 0;
        }

        // Each dotted part is one base-100 digit, so "1.0" gives 100 and "2.1.3" gives 20103. The
        // part count matters: "1" gives only 1. A part that is not an integer throws
        // NumberFormatException.
        String[] parts = apiVersion.split("\\.");

        int versionNumber = 0;

        for (String level : parts) {
            versionNumber = (versionNumber * 100) + Integer.parseInt(level);
        }

        return versionNumber;
    }

    /**
     * Creates a new bean from the given XML, filling just the AuthenticationMode enum
     * 
     * @param xml - XML returned from the server
     * @return the newly populated bean or NULL if the xml content does not contain the Authentication Mode
     */
    public static Logon createLightWeightBean(Context context, String xml) {

        // A mutable holder lets the anonymous listener report whether a Logon root element was
        // actually seen.
        final BooleanWrapper found = new BooleanWrapper(false);
        final Logon retVal = new Logon();

        RootElement root = new RootElement("Logon");
        root.setStartElementListener(new StartElementListener() {

            public void start(Attributes attrs) {

                found.val = true;

                readAuthMode(retVal, attrs);
            }
        });

        try {
            parse(context, root, xml, null);
        }
        catch (Exception e) {
            // Any parse failure gives null, even if the root element had already been read.
            found.val = false;
        }

        // The result is null when the XML has no Logon root. Otherwise only logonModeVal is
        // filled.
        return (found.val ? retVal : null);
    }

    /**
     * Creates a new bean from the given XML.
     * 
     * @param xml - XML returned from the server.
     * @return the newly populated bean.
     */
    public static Logon create(final Context context, String xml) {

        final Logon retVal = new Logon();

        RootElement root = new RootElement("Logon");
        root.setStartElementListener(new StartElementListener() {

            public void start(Attributes attrs) {

                retVal.apiversion = attrs.getValue("apiversion");
                // 3600 is the fallback passed to asInt when the timeout attribute is absent.
                retVal.timeout = asInt(attrs.getValue("timeout"), 3600);
                retVal.warnUserOfPendingTimeout = asBoolean(attrs.getValue("warnUserOfPendingTimeout"), false);
                // The warning period is read only when warnings are enabled. Otherwise it stays at
                // -1.
                if (retVal.warnUserOfPendingTimeout) {
                    retVal.timeoutWarningPeriod = asInt(attrs.getValue("timeoutWarningPeriod"), 60);
                }
                retVal.rememberpassword = asBoolean(attrs.getValue("rememberpassword"), false);
                retVal.usepin = asBoolean(attrs.getValue("usepin"), false);
                retVal.manager = asBoolean(attrs.getValue("manager"), false);
                retVal.firstname = attrs.getValue("firstname");
                retVal.lastname = attrs.getValue("lastname");
                retVal.personId = attrs.getValue("personId");
                retVal.facpBitmap = asLong(attrs.getValue("accessControlPoints"), -1);
                retVal.offlineAllowed = asBoolean(attrs.getValue("offlineAllowed"), false);
                retVal.serverTimeMS = asLong(attrs.getValue("utcServerTime"), -1);

                readAuthMode(retVal, attrs);

                retVal.userName = attrs.getValue("username");
                retVal.authenticationType = attrs.getValue("authenticationType");
                // A missing authenticationType falls back to a fixed default string, so the field
                // is never null after parsing.
                if (retVal.authenticationType == null) {
                    retVal.authenticationType = "Kronos";
                }
                retVal.authToken = attrs.getValue("authToken");

                // Both branches default to true. An absent attribute and an unreadable one behave
                // the same.
                if (attrs.getValue("hourDurationsInColonFormat") == null) {
                    retVal.hourDurationsInColonFormat = true; // default
                }
                else {
                    retVal.hourDurationsInColonFormat = asBoolean(attrs.getValue("hourDurationsInColonFormat"), true);
                }

                retVal.dayDurationsInColonFormat = asBoolean(attrs.getValue("dayDurationsInColonFormat"), false);

                // In demo mode the badge number and server IDs are not taken from the response and
                // stay null.
                if (!KronosMobilePreferences.isInDemoMode(context)) {
                    retVal.badgeNumber = attrs.getValue("currentBadgeNumber");
                    retVal.primaryServerID = attrs.getValue("primaryServerID");
                    retVal.secondaryServerID = attrs.getValue("secondaryServerID");
                }

                retVal.showLogonQuestion = asBoolean(attrs.getValue("showLogonQuestion"), false);
            }
        });

        // Stored license flags are cleared before parsing, so only licenses in this response end
        // up set. The clearing happens even if parsing later fails.
        KronosMobilePreferences.clearLicensePrefs(context);

        Element licensesChild = root.getChild("Licenses");
        Element licenseChild = licensesChild.getChild("License");
        // The list is created on the first License element only. With no licenses it stays null,
        // which hasLicense treats as having none.
        licenseChild.setEndTextElementListener(new EndTextElementListener() {

            public void end(String body) {
                if (retVal.licenses == null) {
                    retVal.licenses = new ArrayList<String>();
                }
                String licenseId = body.trim();
                retVal.licenses.add(licenseId);
                // Each trimmed license id is also written to preferences before the parse result
                // is known.
                KronosMobilePreferences.setLicense(context, licenseId, "true");
            }
        });

        createLogonException(root, retVal);

        // The bean is only returned when parsing succeeded and the server reported an api version
        Logon logon = null;
        try {
            // The bean is returned only when parse reports success and apiversion yields a
            // non-zero level. Otherwise the caller gets null, but any license preferences written
            // by the listeners remain.
            if (parse(context, root, xml, null) && (retVal.getServerApiVersionLevel() != 0)) {
                logon = retVal;
            }
        }
        catch (Exception e) {
            // Parse exceptions are printed and swallowed. The caller sees only a null result.
            e.printStackTrace();
        }

        return logon;
    }

    /**
     * Anonymous listeners can only reference effectively final locals, so this wrapper carries a
     * flag they can change.
     */
    static class BooleanWrapper {
        boolean val;

        BooleanWrapper(boolean val) {
            this.val = val;
        }
    }

    /**
     * Matching is case-insensitive against Web, Native and External. A missing or unrecognised
     * authType gives UNKNOWN. The mode is stored as an ordinal, so reordering LogonMode changes
     * what stored and parcelled values mean.
     */
    private static void readAuthMode(Logon retVal, Attributes attrs) {

        String loginModeVal = attrs.getValue("authType");

        LogonMode loginMode = LogonMode.UNKNOWN;
        if (loginModeVal != null && loginModeVal.length() > 0) {
            if (loginModeVal.equalsIgnoreCase("Web")) {
                loginMode = LogonMode.WEB;
            }
            else if (loginModeVal.equalsIgnoreCase("Native")) {
                loginMode = LogonMode.NATIVE;
            }
            else if (loginModeVal.equalsIgnoreCase("External")) {
                loginMode = LogonMode.EXTERNAL;
            }
        }
        retVal.logonModeVal = loginMode.ordinal();
    }

    private static void createLogonException(RootElement root, final Logon retval) {

        // The exception bean is created by whichever child, type or message, ends first. Either
        // field may stay null.
        Element exception = root.getChild("LogonException");

        Element exceptionTypeChild = exception.getChild("type");
        exceptionTypeChild.setEndTextElementListener(new EndTextElementListener() {

            public void end(String body) {
                if (retval.logonException == null) {
                    retval.logonException = new LogonException();
                }
                // valueOf needs the exact constant name. Any other text throws
                // IllegalArgumentException, which makes create return null.
                retval.logonException.type = LogonException.Type.valueOf(body);
            }
        });

        Element exceptionMsgChild = exception.getChild("message");
        exceptionMsgChild.setEndTextElementListener(new EndTextElementListener() {

            public void end(String body) {
                if (retval.logonException == null) {
                    retval.logonException = new LogonException();
                }
                retval.logonException.message = body;
            }
        });
    }

    /**
     * Creates a new representation from the given parameters.
     * 
     * @param username username
     * @param password password
     * @param appVersion application version
     * @return XML representation
     */
    public static Representation create(String username, String password, String appVersion) {

        return create(username, password, appVersion, null);
    }

    /**
     * Creates a new representation of a token.
     * 
     * @param token token
     * @param appVersion application version
     * @return XML representation
     */
    public static Representation create(String token, String appVersion) {

        return create(null, null, appVersion, token);
    }

    /**
     * Convenience method to create a representation of a token.
     * 
     * @param token token
     * @return XML representation
     */
    public static Representation createForToken(String token) {

        return create(null, null, KronosMobilePreferences.getAppVersion(), token);
    }

    /**
     * Creates a new Restlet representation containing the given parameters.
     * 
     * @param username username
     * @param password password
     * @param appVersion application version
     * @param tokenOrOtp token or otp
     * @return XML representation
     */
    public static Representation create(String username, String password, String appVersion, String tokenOrOtp) {

        // Username, password and token are written only when non-null. appversion is always
        // written. A token travels in the "otp" attribute.
        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
        XmlSerializer serializer = Xml.newSerializer();

        try {
            serializer.setOutput(out, CharacterSet.UTF_8.getName());
            serializer.startDocument(CharacterSet.UTF_8.getName(), true);

            serializer.startTag(null, "Logon");

            if (username != null)
                serializer.attribute(null, "username", username);
            if (password != null)
                serializer.attribute(null, "password", password);
            if (tokenOrOtp != null)
                serializer.attribute(null, "otp", tokenOrOtp);

            serializer.attribute(null, "appversion", appVersion);

            serializer.endTag(null, "Logon");

            serializer.endDocument();
        }
        catch (IOException e) {
            // Serializer IOExceptions are rethrown unchecked, so callers need no catch.
            throw new RuntimeException(e);
        }

        return XmlBean.outputRepresentation(out);
    }

    /**
     * Default constructor.
     */
    public Logon() {

    }

    /**
     * Custom Parcelable implementation. Restore the bean from Parcel.
     */
    public Logon(Parcel in) {

        // Indices must match the array order in writeToParcel exactly. The boxed values are
        // unboxed into primitives, so a type or position mismatch fails with ClassCastException or
        // NullPointerException.
        Object[] data = in.readArray(getClass().getClassLoader());

        this.apiversion = (String) data[0];
        this.timeout = (Integer) data[1];
        this.rememberpassword = (Boolean) data[2];
        this.usepin = (Boolean) data[3];
        this.manager = (Boolean) data[4];
        this.firstname = (String) data[5];
        this.lastname = (String) data[6];
        this.personId = (String) data[7];
        this.facpBitmap = (Long) data[8];
        this.licenses = (List<String>) data[9];
        this.contextParams = (ModuleContext) data[10];
        this.locationMapping = (LocationMapping) data[11];
        this.logonException = (LogonException) data[12];
        this.offlineAllowed = (Boolean) data[13];
        this.serverTimeMS = (Long) data[14];
        this.logonModeVal = (Integer) data[15];
        this.userName = (String) data[16];
        this.authenticationType = (String) data[17];
        this.authToken = (String) data[18];
        this.hourDurationsInColonFormat = (Boolean) data[19];
        this.badgeNumber = (String) data[20];
        this.primaryServerID = (String) data[21];
        this.secondaryServerID = (String) data[22];
        this.showLogonQuestion = (Boolean) data[23];
        this.warnUserOfPendingTimeout = (Boolean) data[24];
        this.timeoutWarningPeriod = (Integer) data[25];
        this.dayDurationsInColonFormat = (Boolean) data[26];
    }

    /**
     * Custom Parcelable implementation required by the Parcelable interface. Save the bean to Parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Save bean fields into array, which will be serialized by Android.
        out.writeArray(new Object[] {apiversion, timeout, rememberpassword, usepin, manager, firstname, lastname,
                personId, facpBitmap, licenses, contextParams, locationMapping, logonException, offlineAllowed,
                serverTimeMS, logonModeVal, userName, authenticationType, authToken, hourDurationsInColonFormat,
                badgeNumber, primaryServerID, secondaryServerID, showLogonQuestion, warnUserOfPendingTimeout,
                timeoutWarningPeriod, dayDurationsInColonFormat});
    }

    /**
     * Custom Parcelable implementation required by the CREATOR interface. Instantiate a new instance.
     */
    public static final Parcelable.Creator<Logon> CREATOR = new Parcelable.Creator<Logon>() {

        public Logon createFromParcel(Parcel in) {
            return new Logon(in);
        }

        public Logon[] newArray(int size) {
            return new Logon[size];
        }
    };

    public int getServerApiVersionLevel() {
        return Logon.getApiVersionLevel(apiversion);
    }

    public boolean clientSupportsServerApiVersion() {
        // The server level must not exceed that of MAX_SUPPORTED_API_LEVEL, which is 100. A
        // missing server version, level 0, also passes.
        return getServerApiVersionLevel() <= Logon.getApiVersionLevel(Logon.MAX_SUPPORTED_API_LEVEL);
    }

    /**
     * Constant names are compared with the license text from the server, so they must match it
     * exactly.
     */
    public enum License {
        Workforce_Mobile_Employee,
        Workforce_Mobile_Manager
    }

    /**
     * Check to see if this specific {@link Logon} object has the provided {@link License}.
     * 
     * @param l {@link License}
     * @return If the user has the {@link License} provided, true. Otherwise, false.
     */
    public boolean hasLicense(License l) {
        // A null list means no licenses were received.
        return licenses != null && licenses.contains(l.name());
    }

    /**
     * Check to see if this specific {@link Logon} object has any of the WM {@link License}s.
     * 
     * @return If the user has any of them, true. Otherwise, false.
     */
    public boolean hasLicense() {
        return hasLicense(License.Workforce_Mobile_Employee) || hasLicense(License.Workforce_Mobile_Manager);
    }
}
