/*
 * Reads the server's Logon XML into a response bean and builds the Logon request body. parseLogon
 * binds SAX listeners to the root attributes, to each license text and to the LogonException
 * children, then parses the XML. It accepts the result only when parsing succeeds and an API
 * version was present. parseLogonWithAuthType reads just the auth type. Licenses are also mirrored
 * into AppPreferences, and the whole bean round-trips through a 27-element parcel.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.autocontext.LocationMapping;
import com.pelviza.mobile.android.logon.LogonMode;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class LogonResponse extends BaseBean {

	public static final String VERSION_1_0 = "1.0";
	public String apiVersion;
	public int timeout;
	public boolean warnUserOfPendingTimeout;
	public int timeoutWarningPeriod;
	public boolean rememberPassword;
	public boolean usePin;
	public boolean manager;
    public String firstName;
	public String lastName;
	public String personId;
	/**
	 * -1 stands for a value the server did not send; utcServerTime uses the same marker.
	 */
	public long accessControlPoints = -1;
	public List<String> licenses;
	/**
	 * sessionInfo and autoContext are not filled during parsing here; they are only carried
	 * through the parcel.
	 */
	public MobileContext sessionInfo = null;
	public LocationMapping autoContext = null;
	public LogonError logonError = null;
	public boolean offlineAllowed;
	public long utcServerTime = -1;
	/**
	 * Stores a LogonMode ordinal, so reordering that enum changes how parcelled and stored values
	 * are read back.
	 */
	public int authType;
	public String username;
	public String authenticationType;
	public String authToken;
	public boolean hourDurationsInColonFormat;
    public boolean dayDurationsInColonFormat;
    public String currentBadgeNumber;	
    public String primaryServerId;
	public String secondaryServerId;
	public boolean showLogonQuestion;
	
	public enum Role {
		Workforce_Mobile_Employee,
		Workforce_Mobile_Manager
	}

	public LogonResponse() {
		// -1 stays in place unless the server asks for a timeout warning.
		timeoutWarningPeriod = -1;
		authType = LogonMode.UNKNOWN.ordinal();
		hourDurationsInColonFormat = true;
        dayDurationsInColonFormat = false;
	}

	public int getVersionNumber() {
		return versionToNumber(apiVersion);
	}
	
	// Each dot-separated part adds two decimal digits, e.g. "1.2" -> 102
	public static int versionToNumber(String version) {
		if (version == null || version.length() == 0) {
			return 0;
		}
		// Examples: "1.0" gives 100; "2" gives 2, which is at or below 100 and so counts as
		// legacy; "1.0.1" gives 10001. A part that is not numeric throws NumberFormatException.
		String[] parts = version.split("\\.");
		int number = 0;
		for (int i = 0; i < parts.length; i++) {
			number *= 100;
			number += Integer.parseInt(parts[i]);
		}
		return number;
	}

	public boolean isLegacyVersion() {
		return getVersionNumber() <= versionToNumber(VERSION_1_0);
	}

	public boolean isEmployeeOrManager() {
		return hasRole(Role.Workforce_Mobile_Employee) || hasRole(Role.Workforce_Mobile_Manager);
	}

	public boolean hasRole(Role role) {
		return licenses != null && licenses.contains(role.name());
	}

	/**
	 * A mutable holder, because the anonymous listener can only capture final variables but still
	 * has to report whether the root element was seen.
	 */
	static class AuthFlag {
		boolean success;

		AuthFlag(boolean flag) {
			success = flag;
		}
	}

	private static void readAuthType(LogonResponse logonResponse, Attributes attrs) {
		String authTypeStr = attrs.getValue("authType");
		LogonMode authType = LogonMode.UNKNOWN;
		// Matching ignores case. A missing, empty or unrecognized value leaves UNKNOWN.
		if (authTypeStr != null && authTypeStr.length() > 0) {
			if (authTypeStr.equalsIgnoreCase("Web")) {
				authType = LogonMode.WEB;
			} else if (authTypeStr.equalsIgnoreCase("Native")) {
				authType = LogonMode.NATIVE;
	       } else if (authTypeStr.equalsIgnoreCase("External")) {
			   authType = LogonMode.EXTERNAL;
	       }
		}
		logonResponse.authType = authType.ordinal();
	}

	public static LogonResponse parseLogonWithAuthType(final Context context, String xml) {
		
		final AuthFlag flag = new AuthFlag(false);
		final LogonResponse response = new LogonResponse();

		RootElement rootElement = new RootElement("Logon");
		rootElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				// success becomes true only if a Logon root element starts, so input with a
				// different root yields null.
				flag.success = true;
				readAuthType(response, attrs);
			}
		});

		try {
			parseXmlString(context, rootElement, xml, null);
		} catch (Exception e) {
			// Any parse exception throws away the partly filled response.
			flag.success = false;
		}

		return (flag.success ? response : null);
	}
	
	public static LogonResponse parseLogon(final Context context, String xml) {
		
		final LogonResponse response = new LogonResponse();

		RootElement rootElement = new RootElement("Logon");
		rootElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				response.apiVersion = attrs.getValue("apiversion");
				// Default values are used when an attribute is absent: a 3600 timeout and a 60
				// warning period.
				response.timeout = BaseBean.getIntPref(attrs.getValue("timeout"), 3600);
				response.warnUserOfPendingTimeout = getBooleanPref(attrs.getValue("warnUserOfPendingTimeout"), false);

				if (response.warnUserOfPendingTimeout) {
					response.timeoutWarningPeriod = BaseBean.getIntPref(attrs.getValue("timeoutWarningPeriod"), 60);
				}
				response.rememberPassword = getBooleanPref(attrs.getValue("rememberpassword"), false);
				response.usePin = getBooleanPref(attrs.getValue("usepin"), false);
				response.manager = getBooleanPref(attrs.getValue("manager"), false);
				response.firstName = attrs.getValue("firstname");
				response.lastName = attrs.getValue("lastname");
				response.personId = attrs.getValue("personId");
				response.accessControlPoints = getLongPref(attrs.getValue("accessControlPoints"), -1L);
				response.offlineAllowed = getBooleanPref(attrs.getValue("offlineAllowed"), false);
				response.utcServerTime = BaseBean.getLongPref(attrs.getValue("utcServerTime"), -1);

				readAuthType(response, attrs);

				response.username = attrs.getValue("username");
                response.authenticationType = attrs.getValue("authenticationType");
				if (response.authenticationType == null) {
				    response.authenticationType = "Kronos";
                }
                response.authToken = attrs.getValue("authToken");
                
                // A missing attribute gives true; a present one is read with the same true
                // default.
                if(attrs.getValue("hourDurationsInColonFormat") == null)
                	response.hourDurationsInColonFormat = true;
                else
                	response.hourDurationsInColonFormat = BaseBean.getBooleanPref(attrs.getValue("hourDurationsInColonFormat"), true);
                response.dayDurationsInColonFormat = BaseBean.getBooleanPref(attrs.getValue("dayDurationsInColonFormat"), false);

                // In demo mode the badge number and server ids are never read, so they stay null.
                if (!AppPreferences.isDemoMode(context)) {
                    response.currentBadgeNumber = attrs.getValue("currentBadgeNumber");
                    response.primaryServerId = attrs.getValue("primaryServerID");
                    response.secondaryServerId = attrs.getValue("secondaryServerID");
                }

				response.showLogonQuestion = getBooleanPref(attrs.getValue("showLogonQuestion"), false);
			}
		});

		// Clear the old cache of licenses from AppPreferences
		AppPreferences.clearLicenses(context);
		
		Element licenses = rootElement.getChild("Licenses");
		Element license = licenses.getChild("License");
		
		license.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String lic) {
				if (response.licenses == null) {
					response.licenses = new ArrayList<String>();
				}
				// Each license is trimmed before it is stored, so hasRole matches names even when
				// the XML has whitespace around them.
				lic = lic.trim();
				response.licenses.add(lic);
				AppPreferences.setLicense(context, lic, "true");
			}
		});

		bindLogonErrorListeners(rootElement, response);

		try {
			boolean parseOk = parseXmlString(context, rootElement, xml, null);

			// A response with a missing or empty apiversion has version number 0 and is rejected,
			// even when the XML parsed without error.
			return parseOk && response.getVersionNumber() != 0 ? response : null;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static void bindLogonErrorListeners(RootElement ele, final LogonResponse resp) {

		Element logonExceptionEle = ele.getChild("LogonException");

		logonExceptionEle.getChild("type").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String type) {
				if (resp.logonError == null) {
					resp.logonError = new LogonError();
				}
				// Whichever child arrives first creates the LogonError. A type text that is not
				// one of the enum's names makes valueOf throw IllegalArgumentException.
				resp.logonError.errorType = LogonError.LogonErrorType.valueOf(type);
			}
		});

		logonExceptionEle.getChild("message").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String message) {
				if (resp.logonError == null) {
					resp.logonError = new LogonError();
				}
				resp.logonError.message = message;
			}
		});
	}

	/**
	 * The body carries the username, password and appversion attributes.
	 */
	public static Representation buildLogonWithPassword(String username, String password, String appversion) {
		return buildLogonBody(username, password, appversion, null);
	}

	public static Representation buildLogonWithOtpAndPassword(String username, String password, String appversion) {
		return buildLogonBody(username, password, appversion, null);
	}
	public static Representation buildLogonBody(String username, String password, String appversion, String otp) {

		// The body is written to an in-memory buffer and returned as a representation; an
		// IOException from the serializer is rethrown unchecked.
		ByteArrayOutputStream out = new ByteArrayOutputStream(8192);

		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(out, CharacterSet.UTF_8.getName());
			serializer.startDocument(CharacterSet.UTF_8.getName(), true);
			serializer.startTag(null, "Logon");
			// Null username, password or otp values are left out of the Logon element, so an
			// OTP-only body carries just otp and appversion.
			if (username != null) {
				serializer.attribute(null, "username", username);
			}
			if (password != null) {
				serializer.attribute(null, "password", password);
			}
			if (otp != null) {
				serializer.attribute(null, "otp", otp);
			}
			serializer.attribute(null, "appversion", appversion);
			serializer.endTag(null, "Logon");
			serializer.endDocument();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return XmlBean.outputRepresentation(out);
	}
	
	public static Representation buildLogonWithOtp(String otp) {
		return LogonResponse.buildLogonBody(null, null, AppPreferences.getAppVersion(), otp);
	}

	public LogonResponse(Parcel in) {
		// Each index must match its position in writeToParcel's array; boxed values are unboxed by
		// the casts, so a null in a primitive slot would throw.
		Object[] parcelItems = in.readArray(getClass().getClassLoader());
		apiVersion = (String) parcelItems[0];
		timeout = (Integer) parcelItems[1];
		rememberPassword = (Boolean) parcelItems[2];
		usePin = (Boolean) parcelItems[3];
		manager = (Boolean) parcelItems[4];
		firstName = (String) parcelItems[5];
		lastName = (String) parcelItems[6];
		personId = (String) parcelItems[7];
		accessControlPoints = (Long) parcelItems[8];
		licenses = (List<String>) parcelItems[9];
		sessionInfo = (MobileContext) parcelItems[10];
		autoContext = (LocationMapping) parcelItems[11];
		logonError = (LogonError) parcelItems[12];
		offlineAllowed = (Boolean) parcelItems[13];
		utcServerTime = (Long) parcelItems[14];
		authType = (Integer) parcelItems[15];
		username = (String) parcelItems[16];
		authenticationType = (String) parcelItems[17];
		authToken = (String) parcelItems[18];
		hourDurationsInColonFormat = (Boolean) parcelItems[19];
		currentBadgeNumber = (String) parcelItems[20];
		primaryServerId = (String) parcelItems[21];
		secondaryServerId = (String) parcelItems[22];
		showLogonQuestion = (Boolean) parcelItems[23];
		warnUserOfPendingTimeout = (Boolean) parcelItems[24];
		timeoutWarningPeriod = (Integer) parcelItems[25];
		dayDurationsInColonFormat = (Boolean) parcelItems[26];
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeArray(new Object[] { apiVersion, timeout, rememberPassword, usePin, manager, firstName, lastName, personId,
				accessControlPoints, licenses, sessionInfo, autoContext, logonError, offlineAllowed, utcServerTime, authType,
				username, authenticationType, authToken, hourDurationsInColonFormat, currentBadgeNumber, primaryServerId,
				secondaryServerId, showLogonQuestion, warnUserOfPendingTimeout, timeoutWarningPeriod, dayDurationsInColonFormat });
	}

	public static final Parcelable.Creator<LogonResponse> CREATOR = new Parcelable.Creator<LogonResponse>() {
		public LogonResponse createFromParcel(Parcel in) {
			return new LogonResponse(in);
		}

		public LogonResponse[] newArray(int size) {
			return new LogonResponse[size];
		}
	};

}
