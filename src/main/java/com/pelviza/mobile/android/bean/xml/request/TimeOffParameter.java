/*
 * Time-off parameter identified by a symbolic id, with a parameter id and a string value. The
 * static constants, one per TimeOffSymbol, serve as lookup keys: equals and hashCode look only at
 * symbolicId, so a parsed parameter equals the constant with the same symbol whatever its id or
 * value. parseXml binds the bean and fills parameterId through IdValue.bindIdValue, symbolicId
 * through enum lookup, and value from plain text.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class TimeOffParameter extends XmlBean {
    
    /**
     * Its single constant Parameter names the parameter element.
     */
    public static enum ParameterType {
        Parameter
    }

    public static enum TimeOffSymbol {
        TIME_OFF_PAYCODE,
        TIME_OFF_HOURS_PAYCODE,
        GLOBAL_TIME_OFF_PAYCODE,
        TIME_OFF_COMMENT,
        TIME_OFF_HOURS_COMMENT,
        GLOBAL_TIME_OFF_COMMENT,
        GLOBAL_TIME_OFF_DISPLAY_PAYCODE;
    }
    
    /**
     * Only symbolicId is set on these constants, which is all that equals compares.
     */
    public static final TimeOffParameter TIME_OFF_PAYCODE = new TimeOffParameter(TimeOffSymbol.TIME_OFF_PAYCODE);
    public static final TimeOffParameter TIME_OFF_HOURS_PAYCODE = new TimeOffParameter(TimeOffSymbol.TIME_OFF_HOURS_PAYCODE);
    public static final TimeOffParameter GLOBAL_TIME_OFF_PAYCODE = new TimeOffParameter(TimeOffSymbol.GLOBAL_TIME_OFF_PAYCODE);
    public static final TimeOffParameter TIME_OFF_COMMENT = new TimeOffParameter(TimeOffSymbol.TIME_OFF_COMMENT);
    public static final TimeOffParameter TIME_OFF_HOURS_COMMENT = new TimeOffParameter(TimeOffSymbol.TIME_OFF_HOURS_COMMENT);
    public static final TimeOffParameter GLOBAL_TIME_OFF_COMMENT = new TimeOffParameter(TimeOffSymbol.GLOBAL_TIME_OFF_COMMENT);
    public static final TimeOffParameter GLOBAL_TIME_OFF_DISPLAY_PAYCODE = new TimeOffParameter(TimeOffSymbol.GLOBAL_TIME_OFF_DISPLAY_PAYCODE);

    public IdValue parameterId;
    public TimeOffSymbol symbolicId;
    public String value;

    public TimeOffParameter() {
    }

    public static BeanList<TimeOffParameter> parseXml(Element parent, final ElementCallback<TimeOffParameter> callback) {
        // bind our class within the root element
        final BeanList<TimeOffParameter> beanList = bindBean(TimeOffParameter.class, parent, callback);

        Element parameterIdElement = parent.getChild("parameterId");
        IdValue.bindIdValue(parameterIdElement, new ElementCallback<IdValue>() {
            public void onParsed(IdValue bean) {
                beanList.head().parameterId = bean;
            }
        });

        Element propertyElement = parent.getChild("symbolicId");

        propertyElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                // Text that names no constant leaves symbolicId null instead of failing the parse;
                // "TIME_OFF_COMMENT " is trimmed and matches, while "time_off_comment" becomes
                // null because valueOf is case-sensitive.
                TimeOffSymbol sym = null;
                try {
                    sym = TimeOffSymbol.valueOf(elemBody.trim());
                } catch (Exception e) {
                }
                beanList.head().symbolicId = sym;
            }
        });

        // bind "value"
        Element valueElement = parent.getChild("value");
        valueElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String elemBody) {
                // The value is stored untrimmed.
                beanList.head().value = elemBody;
            }
        });
        return beanList;
    }

    public TimeOffParameter(TimeOffSymbol symId) {
        symbolicId = symId;
    }
    
    public boolean equals(Object object) {
        if (object == null || !(object instanceof TimeOffParameter)) {
            return false;
        }
        
        // Enum identity comparison, so two parameters whose symbols are both null are equal.
        return symbolicId == ((TimeOffParameter)object).symbolicId;
    }
    
    public int hashCode() {
        // Hashes the same field that equals compares, and null gives 0, so equal parameters hash
        // alike.
        return symbolicId == null ? 0 : symbolicId.hashCode();
    }
}
