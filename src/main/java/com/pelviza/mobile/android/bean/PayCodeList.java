/*
 * Builds a list of Paycode objects from a PayCodes XML document, given either as a Restlet
 * Representation or as a string, and carries that list across Android parcels. Both public
 * factories go through parse, which returns null, not a partial list, when parsing fails or when
 * neither input is given.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;

public class PayCodeList extends BaseBean {
    public List<Paycode> payCodes;

    /*
     * ********************* Creation Methods ********************
     */

    public static PayCodeList fromString(boolean forTimecards, Context ctx,
            String str) {
        return parse(forTimecards, ctx, null, str);
    }

    public static PayCodeList fromRepresentation(boolean forTimecards,
            Context ctx, Representation repr) {
        return parse(forTimecards, ctx, repr, null);
    }

    private static PayCodeList parse(boolean forTimecards, Context ctx,
            Representation repr, String str) {
        final PayCodeList codeList = new PayCodeList();
        // The handler tree is wired before any parsing starts. Each PayCode child under the
        // PayCodes root reaches the callback below, which appends it to codeList in document
        // order.
        final RootElement root = new RootElement("PayCodes");

        Paycode.parsePaycode(forTimecards, root.getChild("PayCode"),
                new ElementCallback<Paycode>() {
                    @Override
                    public void onParsed(Paycode code) {
                        codeList.payCodes.add(code);
                        // Each code is mapped for timecard use right after it is added, whatever
                        // value forTimecards has.
                        code.mapPcTypeForTimecard();
                    }
                });

        boolean success = false;
        try {
            // A representation wins when both inputs are given. With neither, success stays false
            // and the method returns null.
            if (repr != null) {
                success = parseXmlRepresentation(ctx, root, repr, null);
            } else if (str != null) {
                success = parseXmlString(ctx, root, str, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (success) {
            return codeList;
        } else {
            return null;
        }
    }

    /*
     * ********************* Parcelable Methods ********************
     */

    public static final Parcelable.Creator<PayCodeList> CREATOR = new Parcelable.Creator<PayCodeList>() {
        @Override
        public PayCodeList createFromParcel(Parcel source) {
            return new PayCodeList(source);
        }

        @Override
        public PayCodeList[] newArray(int size) {
            return new PayCodeList[size];
        }
    };

    public PayCodeList() {
        payCodes = new ArrayList<Paycode>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list travels as the only element of an Object array, so the Parcel constructor reads
        // it back from index 0.
        dest.writeArray(new Object[] { payCodes });
    }

    public PayCodeList(Parcel source) {
        Object[] array = source.readArray(getClass().getClassLoader());
        payCodes = (List<Paycode>) array[0];
    }

}
