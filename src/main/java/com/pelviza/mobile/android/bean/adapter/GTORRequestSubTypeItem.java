/*
 * Adapts a GTOR request subtype bean into a code list item, mapping its id and name to the list's
 * id and text. The nested subType's parameter list supplies the default paycode and comment ids,
 * the paycode display flag and the request type. Each lookup scans subType.parameters in order and
 * stops at the first match.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.GTORRequestSubType;
import com.pelviza.mobile.android.bean.xml.request.IRequestSubTypeItem;
import com.pelviza.mobile.android.bean.xml.request.TimeOffParameter;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

/**
 * Concrete instance of @See com.pelviza.mobile.android.bean.xml.request.GTORRequestSubType
 */
public class GTORRequestSubTypeItem extends GTORRequestSubType implements IRequestSubTypeItem {

    public GTORRequestSubTypeItem() {}

    public GTORRequestSubTypeItem(IdValue id, String s) {
        this.id = id;
        this.name = s;
    }

    @Override
    public String getId() {
        // Reads the wrapped IdValue's value, so id must be non-null before this is called.
        return this.id.value;
    }

    @Override
    public String getText() {
        return this.name;
    }

    @Override
    public void setText(String s) {
        this.name = s;
    }

    @Override
    public CodeListAdapter.Item create(String id, String s) {
        // Wraps the raw id string in a new IdValue and sets only the id and text on the new item.
        return new GTORRequestSubTypeItem(new IdValue(id), s);
    }


    // TODO : THis one only gets the time off paycode
    @Override
    public String getDefaultPaycodeId() {
        // Returns the value of the first parameter that matches any of the three paycode kinds. A
        // null or empty list, or no match, yields null.
        if (subType.parameters == null || subType.parameters.isEmpty()) return null;
        for (TimeOffParameter p : subType.parameters) {
            if (TimeOffParameter.TIME_OFF_PAYCODE.equals(p) || TimeOffParameter.TIME_OFF_HOURS_PAYCODE.equals(p) || TimeOffParameter.GLOBAL_TIME_OFF_PAYCODE.equals(p))
                return p.value;
        }
        return null;
    }


    // TODO : THis one only gets the time off comment
    @Override
    public String getDefaultCommentId() {
        // Uses the same scan as the paycode lookup, but checks the three comment kinds instead.
        if (subType.parameters == null || subType.parameters.isEmpty()) return null;
        for (TimeOffParameter p : subType.parameters) {
            if (TimeOffParameter.TIME_OFF_COMMENT.equals(p) || TimeOffParameter.TIME_OFF_HOURS_COMMENT.equals(p) || TimeOffParameter.GLOBAL_TIME_OFF_COMMENT.equals(p))
                return p.value;
        }
        return null;
    }

    @Override
    public boolean isPaycodeDisplay() {
        if (this.subType.parameters != null) {
            for (TimeOffParameter param : this.subType.parameters) {
                if (TimeOffParameter.GLOBAL_TIME_OFF_DISPLAY_PAYCODE.equals(param)) {
                    // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives
                    // true, while "yes" or null gives false.
                    return Boolean.valueOf(param.value);
                }
            }
        }
        // Paycodes are displayed when there is no such parameter.
        return true;
    }

    @Override
    public TimeOffType getRequestType() {
        return subType.requestType;
    }

    @Override
    public int getItemRequestSubType() {
        return 1;
    }
}
