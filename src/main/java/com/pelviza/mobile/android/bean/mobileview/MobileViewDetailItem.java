/*
 * Builds the result of a mobile-view request from an XML response whose root element is
 * MobileViewResponse. Both parse methods bind the same handlers to that root, then parse either a
 * string or a Restlet representation. A JSON payload element becomes a view through
 * MobileViewParser, and either a business-exception element or a JSON error fills errorMessage. A
 * result object is returned even when parsing fails, so callers check both view and errorMessage.
 * The object can also be passed in a Parcel together with its update time.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.mobileview.JsonMobileView;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.IOException;

import org.json.JSONException;
import org.restlet.representation.Representation;
import org.xml.sax.SAXException;

public class MobileViewDetailItem extends BaseBean {

    public static final Parcelable.Creator<MobileViewDetailItem> CREATOR = new Creator<MobileViewDetailItem>() {

        @Override
        public MobileViewDetailItem createFromParcel(Parcel source) {
            return new MobileViewDetailItem(source);
        }

        @Override
        public MobileViewDetailItem[] newArray(int size) {
            return new MobileViewDetailItem[size];
        }
    };

    public MobileViewItem view;
    public String errorMessage;

    public MobileViewDetailItem() {
    }

    public static MobileViewDetailItem parseXml(final Context context, final String xml)
    {
        MobileViewDetailItem detail = new MobileViewDetailItem();

        // The handlers write into detail from callbacks while parsing runs, so they must be bound
        // before parsing starts.
        RootElement root = new RootElement("MobileViewResponse");
        MobileViewDetailItem.bindElements(detail, context, root);

        try {
            BaseBean.parseXmlString(context, root, xml, null);

        } catch (SAXException e) {
            e.printStackTrace();
            AppLog.error("UKGMobile",
                    "MobileViewDetailItem SAX exception in parsing " + e);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.error("UKGMobile",
                    "MobileViewDetailItem IOException in parsing " + e);
        }

        return detail;
    }

    public static MobileViewDetailItem parseRepresentation(
            final Context context, Representation r)
    {
        MobileViewDetailItem detail = new MobileViewDetailItem();

        RootElement root = new RootElement("MobileViewResponse");
        MobileViewDetailItem.bindElements(detail, context, root);

        BaseBean.parseXmlRepresentation(context, root, r, null);

        return detail;
    }

    // internal parsing methods

    private static void bindElements(final MobileViewDetailItem detail, final Context context, RootElement root)
    {
        JsonMobileView.parseJson(context, root, new XmlBean.ElementCallback<JsonMobileView>() {

            @Override
            public void onParsed(JsonMobileView jsonView) {

                try {
                    // A payload with no JSON leaves view null and sets no error message.
                    detail.view = jsonView.json != null ?
                            MobileViewParser.parse(context, jsonView.json)
                            : null;

                } catch (JSONException e) {

                    String message = e.getMessage();

                    // A null or empty exception message leaves errorMessage unchanged.
                    if (message != null && message.length() > 0) {
                        detail.errorMessage = message;
                    }
                }
            }
        });

        // If both a JSON error and a business exception appear, whichever callback runs last
        // decides errorMessage.
        BusinessException.parseBusinessExceptionElement(
                root.getChild(BusinessException.BusinessExceptionTag.businessException.name()),
                new XmlBean.ElementCallback<BusinessException>() {

                    @Override
                    public void onParsed(BusinessException bean) {
                        detail.errorMessage = bean.reason;
                    }
                });
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the view, the error message and the update time kept by BaseBean. The Parcel
        // constructor reads them back in this order and restores the time through setTimeUpdated.
        dest.writeArray(
                new Object[] {
                        view, errorMessage, getTimeUpdated()
                }
        );
    }

    // for Parcelable
    public MobileViewDetailItem(Parcel in) {

        Object[] value = in.readArray(getClass().getClassLoader());
        int index = 0;

        view = (MobileViewItem) value[index++];
        errorMessage = (String) value[index++];
        setTimeUpdated(value[index]);
    }
}
