/*
 * Builds the XML for a punch request from device data and parses the punch response. The long
 * constructor captures device location, device time, cancel-deduct flag, transfer, geofence status
 * and auto-populated flag. writeXml then emits a SimplePunchRequest element holding only the parts
 * that are set or enabled. On the reading side, bindPunchRequest fills punchDateTime and
 * errorMessage on the head of the bean list, and parseXml runs it over a whole XML string and
 * returns the single parsed bean.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.location.Location;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.restlet.representation.StringRepresentation;
import org.xmlpull.v1.XmlSerializer;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.punch.PunchResult.FenceStatus;
import com.pelviza.mobile.android.transfer.TransferSelection;

public class SimplePunchRequest extends XmlBean {
	private static final String	TAG					= "SimplePunchRequest";

	public static final String	START_TAG			= "<SimplePunchRequest>";
	public static final String	END_TAG				= "</SimplePunchRequest>";

	private static final String	GEOLOCATION_TAG_NAME= "geolocation";
	private static final String	DEVICE_LOCAL_DATETIME_TAG_NAME= "deviceLocalDateTime";
	private static final String	CANCELDEDUCT_TAG_NAME= "cancelDeduct";
	private static final String	AUTOPOPULATED_TRANSFER_TAG_NAME		= "autopopulatedtransfer";
	private static final String	OUTSIDE_GEOFENCE_TAG_NAME= "locationOutsideGeofence";
	private static final String	UNVERIFIED_LOCATION_TAG_NAME= "unverifiedLocation";

	/**
	 * Both upper and mixed case spellings are listed, and isIn and isOut treat each pair as the
	 * same status.
	 */
	public static enum PunchStatus {
		IN,In,
		OUT,Out;
		public boolean isIn() {
			return equals(IN) || equals(In);
		}

		public boolean isOut() {
			return equals(OUT) || equals(Out);
		}
	}


	public boolean											isCancelDeductOn;
	public TransferRecord						punchTransferValue;
	public boolean											isAutoPopulatedTransfer	= false;

	public SimplePunchRequest() {
	}

	public static SimplePunchRequest parseXml(Context context, String xmlString) {
		// A one-slot array lets the anonymous callback hand back the parsed bean; it stays null,
		// and so does the result, if the callback never fires.
		final SimplePunchRequest[] out = new SimplePunchRequest[1];

		// The document root must be named SimplePunchRequest for the bindings to apply.
		RootElement xmlRoot = new RootElement("SimplePunchRequest");

		bindPunchRequest(xmlRoot, new ElementCallback<SimplePunchRequest>() {
			@Override
			public void onParsed(SimplePunchRequest requests) {
				out[0] = requests;
			}
		});

		BaseBean.parseXmlRepresentation(context, xmlRoot, new StringRepresentation(xmlString), null);

		return out[0];

	}

	private String getCommentTag(FenceStatus comment) {
		String tag = "";

		// Maps OUTSIDE_FENCE to locationOutsideGeofence and UNVERIFIED_LOCATION to
		// unverifiedLocation; any other status leaves the tag empty.
		if(comment == FenceStatus.OUTSIDE_FENCE) {
			tag = OUTSIDE_GEOFENCE_TAG_NAME;
		}

		if(comment == FenceStatus.UNVERIFIED_LOCATION) {
			tag = UNVERIFIED_LOCATION_TAG_NAME;
		}

		return tag;
	}
	
	public static BeanList<SimplePunchRequest> bindPunchRequest(Element punchRequestElement, ElementCallback<SimplePunchRequest> callback) {
		final BeanList<SimplePunchRequest> list = bindBean(SimplePunchRequest.class, punchRequestElement, callback);
		Element punchDateElement = punchRequestElement.getChild("punchDateTime");
		punchDateElement.setEndTextElementListener(new EndTextElementListener() {
			public void end(String finalBody) {
				list.head().punchDateTime = DateTimeFormatHelper.parseLocalDateTime(finalBody.trim(), false);
			}
		});
		
		BusinessException.parseBusinessExceptionElement(punchRequestElement.getChild("businessException"), new ElementCallback<BusinessException>() {
			@Override
			public void onParsed(BusinessException bean) {
				// Only a non-empty reason replaces errorMessage, so a business exception without a
				// reason leaves it as it was.
				if (bean.reason != null && bean.reason.length() > 0) {
					list.head().errorMessage = bean.reason;
				}
			}
		});
		
		return list;
	}

	////////////////////////////////////////xml serialization //////////////////////
	public void writeXml(XmlSerializer xmlSerializer, boolean isCancelDeductValid, TransferSelection trans) throws IOException {
		xmlSerializer.startTag(null, "SimplePunchRequest");

		if(geoLocation != null) {
			xmlSerializer.startTag(null, GEOLOCATION_TAG_NAME);
			geoLocation.writeLocation(xmlSerializer);
			xmlSerializer.endTag(null, GEOLOCATION_TAG_NAME);
		}

		if(deviceLocalDateTime != null) {
			xmlSerializer.startTag(null, DEVICE_LOCAL_DATETIME_TAG_NAME);
			xmlSerializer.text(DateTimeFormatHelper.formatDateTime(deviceLocalDateTime, false));
			xmlSerializer.endTag(null, DEVICE_LOCAL_DATETIME_TAG_NAME);
		}
		
		// The cancelDeduct element appears only when the caller marks it valid, and then carries
		// isCancelDeductOn as true or false.
		if(isCancelDeductValid) {
			xmlSerializer.startTag(null, CANCELDEDUCT_TAG_NAME);
			xmlSerializer.text(isCancelDeductOn ? "true" : "false");
			xmlSerializer.endTag(null, CANCELDEDUCT_TAG_NAME);
		}
		if (punchTransferValue != null) {
			punchTransferValue.writeXml(xmlSerializer,trans);
		}
		
		// NONE and null both omit the geofence element; otherwise the mapped tag is written with
		// the text true.
		if(comment != null && comment != FenceStatus.NONE) {
			
			String tagName = getCommentTag(comment);
			 
				xmlSerializer.startTag(null, tagName);
				xmlSerializer.text("true");
				xmlSerializer.endTag(null, tagName);
		}
		
		if (isAutoPopulatedTransfer) {
			xmlSerializer.startTag(null, AUTOPOPULATED_TRANSFER_TAG_NAME);
			xmlSerializer.text("true");
			xmlSerializer.endTag(null, AUTOPOPULATED_TRANSFER_TAG_NAME);
		}
		
		
		xmlSerializer.endTag(null, "SimplePunchRequest");
	}
	/**
	 * other punch data such as punch device time, geolocation, transfer,
	 * @param location
	 * @param punchEpochTime
	 * @param isCancelDeductOn
	 * @param transfer
	 * @param comment
	 * @param isAutoPopulated
	 */
	public SimplePunchRequest(Location location, long punchEpochTime, boolean isCancelDeductOn, TransferRecord transfer, FenceStatus comment, boolean isAutoPopulated) {
		// A null Location leaves geoLocation null, so writeXml skips the geolocation element.
		this.geoLocation = location != null ? new LocationInfo(location) : null;
		// Joda builds the time from epoch milliseconds in the default time zone, so writeXml emits
		// it for any request built here.
		this.deviceLocalDateTime = new DateTime(punchEpochTime);
		this.isCancelDeductOn = isCancelDeductOn;
		this.punchTransferValue = transfer;
		// A null status keeps the field's default of NONE.
		if(comment != null) {
			this.comment = comment;
		}

		this.isAutoPopulatedTransfer = isAutoPopulated;
	}
	
	public SimplePunchRequest(Location location, long punchEpochTime) {
		// Short form with no cancel deduct, no transfer, no geofence status and no auto-populated
		// transfer.
		this(location, punchEpochTime, false, null, null, false);
	}

	public PunchStatus	punchStatus;
	public LocalDateTime	punchDateTime;
	public DateTime	deviceLocalDateTime;
	public LocationInfo geoLocation;
	public String errorMessage;
	
	public FenceStatus comment = FenceStatus.NONE;
}
