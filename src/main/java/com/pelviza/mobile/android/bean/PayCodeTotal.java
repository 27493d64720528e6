/*
 * Holds one paycode total whose numeric value kind depends on the paycode type, and makes each
 * kind Parcelable. getPCTotal picks the subclass from the paycode type and copies the account and
 * paycode id and name into it. The base class parcels those three strings and each subclass
 * appends its own value after them. Values that are not stored as a plain number are wrapped in
 * UnknownTotal, a Number that keeps its source string and a parsed double.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.Total;

public abstract class PayCodeTotal<T extends Number> implements Parcelable {

    public String account;
    public String payCodeId;
    public String payCodeName;

    /**
     * Returns the subclass's stored value, which isNull and isZero inspect.
     */
    public abstract T getValue();

    /**
     * Wraps an arbitrary string as an Unknown total; account and paycode fields stay null.
     */
    public static PayCodeTotal<?> getPCTotal(String reference) {
        return new Unknown(new UnknownTotal(reference));
    }

    public static PayCodeTotal<?> getPCTotal(Total total) {
        PayCodeTotal<?> pt = null;
        // A type outside TIME, DAY and MONEY gives an Unknown holding "0".
        switch (total.payCode.type) {
        case TIME:
            float hours = Formatting.asFloat(total.hours, 0f);
            // hours / 60f is a float, so boxing selects the Float constructor, which rounds: a
            // parsed 150 gives 2.5, stored as 3.
            pt = new Hours(hours / 60f);
            break;
        case DAY:
            Double days = Formatting.asDouble(total.days, 0d);
            pt = new Days(days);
            break;
        case MONEY:
            Double money = Formatting.asDouble(total.wages, 0d);
            pt = new Money(money);
            break;
        default:
            pt = new Unknown();
        }
        // Set after the switch so that every branch, Unknown included, gets the same identity
        // fields.
        pt.account = total.account;
        pt.payCodeId = total.payCode.id;
        pt.payCodeName = total.payCode.name;
        return pt;
    }

    protected PayCodeTotal()
    {
    }

    /**
     * Reads the three-string array written by writeToParcel; subclasses call this first and then
     * read their own value, so the write order of base fields then value must be kept.
     */
    protected PayCodeTotal(Parcel p)
    {
        Object[] a = p.readArray(getClass().getClassLoader());
        this.account = (String)a[0];
        this.payCodeId = (String)a[1];
        this.payCodeName = (String)a[2];
    }
    
    public boolean isNull() {
        return getValue() == null;
    }

    /**
     * A null value counts as zero too; for Unknown the check uses its parsed double.
     */
    public boolean isZero() {
        T value = getValue();
        return value == null || value.doubleValue() == 0d;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeArray(new Object[] { account, payCodeId, payCodeName });
    }

    public static final class Hours extends PayCodeTotal<Integer> {
        /**
         * Holds the result of whichever constructor built it; getValue returns it boxed.
         */
        Integer minutes;

        public Hours(Parcel p)
        {
            super(p);
            this.minutes = p.readInt();
        }
        /**
         * Truncates through intValue, e.g. a BigDecimal of 2.9 becomes 2, unlike the Double and
         * Float constructors, which round.
         */
        public Hours(Number n)
        {
            this.minutes = n.intValue();
        }
        public Hours(Double d) {
            this.minutes = (int) Math.round(d);
        }

        public Hours(Float f) {
            this.minutes = Math.round(f);
        }

        public Integer getValue() {
            return minutes;
        }
        @Override
        public void writeToParcel(Parcel p, int flags) {
            // Base fields go first, matching the read order in Hours(Parcel).
            super.writeToParcel(p,flags);
               p.writeInt(minutes);
        }
        @Override
        public int describeContents() {
            return 0;
        }
        public static final Parcelable.Creator<Hours> CREATOR = new Parcelable.Creator<Hours>()
        {
            @Override
            public Hours createFromParcel(Parcel p) {
                return new Hours(p);
            }

            @Override
            public Hours[] newArray(int size) {
               return new Hours[size];
            }
        };
    }

    public static final class Days extends PayCodeTotal<Double> {
        Double days;

        public Days(Parcel p)
        {
            super(p);
            this.days = p.readDouble();
        }

        public Days(Double days) {
            this.days = days;
        }

        public Double getValue() {
            return days;
        }
        @Override
        public void writeToParcel(Parcel p, int flags) {
            super.writeToParcel(p,flags);
               p.writeDouble(days);
        }
        @Override
        public int describeContents() {
            return 0;
        }
        public static final Parcelable.Creator<Days> CREATOR = new Parcelable.Creator<Days>()
        {
            @Override
            public Days createFromParcel(Parcel p) {
                return new Days(p);
            }

            @Override
            public Days[] newArray(int size) {
               return new Days[size];
            }
        };
    }

    public static final class Money extends PayCodeTotal<Double> {
        Double money;

        public Money(Parcel p)
        {
            super(p);
            this.money = p.readDouble();
        }

        public Money(Double money) {
            this.money = money;
        }

        @Override
        public Double getValue() {
            return money;
        }
        @Override
        public void writeToParcel(Parcel p, int flags) {
            super.writeToParcel(p,flags);
            p.writeDouble(money);
        }
        @Override
        public int describeContents() {
            return 0;
        }
        public static final Parcelable.Creator<Money> CREATOR = new Parcelable.Creator<Money>()
        {
            @Override
            public Money createFromParcel(Parcel p) {
                return new Money(p);
            }

            @Override
            public Money[] newArray(int size) {
               return new Money[size];
            }
        };
    }

    public static final class Unknown extends PayCodeTotal<UnknownTotal> {
        UnknownTotal value;

        public Unknown(Parcel p)
        {
            super(p);
            // Only the source string is parceled; the numeric value is parsed again from it on
            // arrival.
            this.value = new UnknownTotal(p.readString());
        }

        /**
         * Default value "0", used by getPCTotal for unmapped paycode types.
         */
        public Unknown() {
            this.value = new UnknownTotal("0");
        }

        public Unknown(String value) {
            this.value = new UnknownTotal(value);
        }

        public Unknown(UnknownTotal value) {
            this.value = value;
        }

        @Override
        public UnknownTotal getValue() {
            return value;
        }
        @Override
        public void writeToParcel(Parcel p, int flags) {
            super.writeToParcel(p,flags);
            p.writeString(value.value);
        }
        @Override
        public int describeContents() {
            return 0;
        }
        public static final Parcelable.Creator<Unknown> CREATOR = new Parcelable.Creator<Unknown>()
        {
            @Override
            public Unknown createFromParcel(Parcel p) {
                return new Unknown(p);
            }

            @Override
            public Unknown[] newArray(int size) {
               return new Unknown[size];
            }
        };
    }

    /**
     * A Number backed by a parsed double, with toString returning the exact string it was built
     * from.
     */
    private static class UnknownTotal extends Number {

        /**
         * Number is Serializable, hence the explicit version id.
         */
        private static final long serialVersionUID = -2106428886396865172L;

        private Double numValue;
        private String value;

        private UnknownTotal(String value) {
            this.value = value;
            // Try a plain number first, then a day duration, then a time duration
            try {
                this.numValue = Formatting.asDouble(value, 0d);
            } catch (NumberFormatException e) {
                // Any failure of the day-duration parse falls through to the time-duration parse;
                // an exception from that last parse leaves the constructor.
                try {
                    this.numValue = (double) Formatting.toLocalDayDuration(value);
                } catch (Exception e2) {
                    this.numValue = (double) Formatting.toLocalDuration(value);
                }
            }
        }

        @Override
        public int intValue() {
            return numValue.intValue();
        }

        @Override
        public long longValue() {
            return numValue.longValue();
        }

        @Override
        public float floatValue() {
            return numValue.floatValue();
        }

        @Override
        public double doubleValue() {
            return numValue.doubleValue();
        }

        /**
         * Returns the source string, not the parsed number; this is what Unknown writes to the
         * parcel.
         */
        @Override
        public String toString() {
            return value;
        }

    }
}
