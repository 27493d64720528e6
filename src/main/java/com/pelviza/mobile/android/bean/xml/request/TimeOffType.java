/*
 * Identifies a request type by a symbolic enum value; fromXml reads the symbolicId text into the
 * bean that types.head() returns. Equality treats a local symbol and its GLOBAL_ counterpart as
 * equal, and hashCode strips the GLOBAL_ prefix so that equal pairs share a hash. compareTo, by
 * contrast, follows declaration order.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class TimeOffType extends XmlBean implements Comparable<TimeOffType> {

    public enum RequestTypeTag {
        RequestType
    }

    public enum TimeOffSymbol {
        TIME_OFF (),
        TIME_OFF_HOURS(),
        GLOBAL_TIME_OFF(),
        GLOBAL_TIME_OFF_HOURS(),
        REQUEST_TO_COVER(),
        SHIFT_SWAP(),
        SHIFT_TO_COVER(),
        SWAP_SHIFT(),
        AVAILABILITY(),
        OPEN_SHIFT(),
        GLOBAL_OPEN_SHIFT();

        // Same symbol, or its local/global counterpart
        public boolean isSimilar(TimeOffSymbol other) {
            if(other == null) {
                return false;
            } else {
                // The match goes by explicit local/global pairs, independent of declaration order.
                return this.ordinal() == other.ordinal() || counterpart(this) == other;
            }
       }

        /**
         * Each pair is listed in both directions, so the lookup is symmetric. Symbols with no pair
         * map to null, which leaves isSimilar with only the ordinal test.
         */
        private static TimeOffSymbol counterpart(TimeOffSymbol symbol) {
            switch (symbol) {
                case TIME_OFF: return GLOBAL_TIME_OFF;
                case GLOBAL_TIME_OFF: return TIME_OFF;
                case TIME_OFF_HOURS: return GLOBAL_TIME_OFF_HOURS;
                case GLOBAL_TIME_OFF_HOURS: return TIME_OFF_HOURS;
                case OPEN_SHIFT: return GLOBAL_OPEN_SHIFT;
                case GLOBAL_OPEN_SHIFT: return OPEN_SHIFT;
                default: return null;
            }
        }
    }

    public TimeOffSymbol symbolicId;

    /**
     * Shared instances built from local symbols. Through equals, each one also matches a type
     * parsed with the GLOBAL_ form.
     */
    public static TimeOffType TIME_OFF = new TimeOffType(TimeOffSymbol.TIME_OFF);
    public static TimeOffType TIME_OFF_HOURS = new TimeOffType(TimeOffSymbol.TIME_OFF_HOURS);

    public TimeOffType() {
    }

    public TimeOffType(TimeOffSymbol symbolicId) {
        super();
        this.symbolicId = symbolicId;
    }

    public static BeanList<TimeOffType> fromXml(Element root, ElementCallback<TimeOffType> callback) {
        final BeanList<TimeOffType> types = XmlBean.bindBean(TimeOffType.class, root, callback);
        root.getChild("symbolicId").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The trimmed text must match an enum name exactly. Any other text makes valueOf
                // throw IllegalArgumentException, with no fallback.
                types.head().symbolicId = TimeOffSymbol.valueOf(body.trim());
            }
        });
        return types;
    }

    @Override
    public int compareTo(TimeOffType other) {
        return this.symbolicId.compareTo(other.symbolicId);
    }

    /**
     * symbolicId must be non-null on this object. For example, TIME_OFF_HOURS equals
     * GLOBAL_TIME_OFF_HOURS, but TIME_OFF does not equal TIME_OFF_HOURS.
     */
    @Override
    public boolean equals(Object other) {
        if (other==null) return false;

        if(other instanceof TimeOffType) {
            return this.symbolicId.isSimilar(((TimeOffType) other).symbolicId);
        }

        return false;
      }

    @Override
    public int hashCode() {
        // Stripping GLOBAL_ makes counterparts agree: GLOBAL_OPEN_SHIFT hashes as "OPEN_SHIFT",
        // the same as OPEN_SHIFT.
        return this.symbolicId.name().replace("GLOBAL_", "").hashCode();
    }

    @Override
    public String toString() {
        return this.symbolicId.name();
    }
}
