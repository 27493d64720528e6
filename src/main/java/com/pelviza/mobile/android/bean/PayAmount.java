/*
 * Represents one pay code amount together with its pay code id, name and account, with typed
 * subclasses for days, hours, money and free text. fromPayRecord chooses the subclass from the
 * wage record's pay code type and converts the record's string fields, passing zero as the
 * fallback value. Each subclass parcels by first writing the shared three-field array through
 * super.writeToParcel and then its own value, and its Parcel constructor reads them back in the
 * same order. isNull and isZero work on every subclass through the abstract getValue.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parsed pay summary amount, which can contain either numeric or text value.
 */
public abstract class PayAmount<T extends Number> implements Parcelable {

	/**
	 * Text which holds an amount that is convertible to Number (using parse* method)
	 */
	private static class NumericText extends Number {

		private static final long serialVersionUID = -2106428886396865172L;
		private java.lang.Double number;
		private String text;

		public double doubleValue() {
			return number.doubleValue();
		}

		public float floatValue() {
			return number.floatValue();
		}

		public int intValue() {
			return number.intValue();
		}

		public long longValue() {
			return number.longValue();
		}

		public String toString() {
			return text;
		}

		/**
		 * Keeps the original text for toString, then tries three parsers in turn: parseDoubleOr
		 * with 0.0 as the fallback, then parseDecimal on NumberFormatException, then parseIntValue
		 * if that also throws. An exception from the last parser escapes the constructor.
		 */
		private NumericText(String _text) {
			this.text = _text;
			try {
				this.number = Double
						.valueOf(DateTimeFormatHelper.parseDoubleOr(_text, 0.0));
			} catch (NumberFormatException e) {
				try {
					this.number = Double.valueOf(DateTimeFormatHelper.parseDecimal(_text));
				} catch (Exception e2) {
					this.number = Double.valueOf(DateTimeFormatHelper.parseIntValue(_text));
				}
			}
		}
	}

	/**
	 * Amount when Number is substituted by a textual representation
	 */
	public static final class TextAmount extends PayAmount<NumericText> {

		NumericText value;

		public NumericText getValue() {
			return value;
		}

		public void writeToParcel(Parcel output, int flags) {
			super.writeToParcel(output, flags);
			// Only the text is written. When the value is read back, the number is derived again
			// by the NumericText constructor.
			output.writeString(value.text);
		}

		public TextAmount(Parcel in) {
			super(in);
			value = new NumericText(in.readString());
		}

		/**
		 * A default TextAmount holds the text "0".
		 */
		public TextAmount() {
			value = new NumericText("0");
		}

		public TextAmount(String text) {
			value = new NumericText(text);
		}

		public TextAmount(NumericText val) {
			value = val;
		}

		public static final Parcelable.Creator<TextAmount> CREATOR = new Parcelable.Creator<TextAmount>() {
			public TextAmount createFromParcel(final Parcel in) {
				return new TextAmount(in);
			}

			public TextAmount[] newArray(final int size) {
				return new TextAmount[size];
			}
		};

	}

	public static final class DayAmount extends PayAmount<Double> {

		Double days;

		public Double getValue() {
			return days;
		}

		public void writeToParcel(Parcel output, int flags) {
			super.writeToParcel(output, flags);
			// writeDouble unboxes days, so days must be non-null when the object is parcelled. The
			// same holds for hours and amount in the other subclasses.
			output.writeDouble(days);
		}

		public DayAmount(Parcel in) {
			super(in);
			days = in.readDouble();
		}

		public DayAmount(Double v) {
			this.days = v;
		}

		public static final Parcelable.Creator<DayAmount> CREATOR = new Parcelable.Creator<DayAmount>() {
			public DayAmount createFromParcel(final Parcel in) {
				return new DayAmount(in);
			}

			public DayAmount[] newArray(final int size) {
				return new DayAmount[size];
			}
		};
	}

	public static final class HourAmount extends PayAmount<Integer> {

		Integer hours;

		public Integer getValue() {
			return hours;
		}

		public void writeToParcel(Parcel output, int flags) {
			super.writeToParcel(output, flags);
			output.writeInt(hours);
		}

		public HourAmount(Parcel in) {
			super(in);
			hours = in.readInt();
		}

		/**
		 * This constructor truncates through intValue, so 2.9 becomes 2. The Double and Float
		 * constructors below round instead, so 2.9 becomes 3 and 2.5 becomes 3.
		 */
		public HourAmount(Number number) {
			this.hours = number.intValue();
		}

		public HourAmount(Double v) {
			this.hours = (int) Math.round(v.doubleValue());
		}

		public HourAmount(Float h) {
			this.hours = Math.round(h.floatValue());
		}

		public static final Parcelable.Creator<HourAmount> CREATOR = new Parcelable.Creator<HourAmount>() {
			public HourAmount createFromParcel(final Parcel in) {
				return new HourAmount(in);
			}

			public HourAmount[] newArray(final int size) {
				return new HourAmount[size];
			}
		};
	}

	public static final class MoneyAmount extends PayAmount<Double> {

		Double amount;

		public Double getValue() {
			return amount;
		}

		public void writeToParcel(Parcel output, int flags) {
			super.writeToParcel(output, flags);
			output.writeDouble(amount);
		}

		public MoneyAmount(Parcel in) {
			super(in);
			amount = in.readDouble();
		}

		public MoneyAmount(Double money) {
			this.amount = money;
		}

		public static final Parcelable.Creator<MoneyAmount> CREATOR = new Parcelable.Creator<MoneyAmount>() {
			public MoneyAmount createFromParcel(final Parcel in) {
				return new MoneyAmount(in);
			}

			public MoneyAmount[] newArray(final int size) {
				return new MoneyAmount[size];
			}
		};
	}

	public String payCodeId;
	public String payCodeName;
	public String account;

	public abstract T getValue();
	public boolean isNull(){
		return getValue() == null;
	}

	public boolean isZero() {
		T v = getValue();
		// A null value counts as zero. The comparison uses doubleValue, so a TextAmount is judged
		// by its parsed number, not by its text.
		return (v == null || v.doubleValue() == 0);
	}

	public void writeToParcel(Parcel output, int flags) {
		// Slot order is account, payCodeId, payCodeName, which the protected Parcel constructor
		// reads at indexes 0 to 2.
		output.writeArray(new Object[] { this.account, this.payCodeId,
				this.payCodeName });
	}

	protected PayAmount() {
	}

	protected PayAmount(Parcel in) {
		Object[] obj = in.readArray(this.getClass().getClassLoader());

		this.account = (String) obj[0];
		this.payCodeId = (String) obj[1];
		this.payCodeName = (String) obj[2];
	}

	public static PayAmount<?> fromPayRecord(
			com.pelviza.mobile.android.bean.xml.WageSummary wr) {
		PayAmount<?> result;
		switch (wr.payCode.type) {
		case DAY:
			result = new DayAmount(DateTimeFormatHelper.parseDoubleOr(
					wr.days, 0D));
			break;
		case MONEY:
			result = new MoneyAmount(DateTimeFormatHelper.parseDoubleOr(
					wr.wages, 0D));
			break;
		case TIME: {
			// in minutes!
			float h = DateTimeFormatHelper.parseFloatOr(wr.hours,
					0);
			// Minutes are divided by 60 as floats and then rounded by the Float constructor. For
			// example, 90 minutes gives 1.5 and then 2 hours, and 89 minutes gives about 1.48 and
			// then 1 hour.
			result = new HourAmount(Float.valueOf(h / 60));
			break;
		}
		default: 
			// Any other pay code type gets a TextAmount of "0", whatever the record's numeric
			// fields contain.
			result = new TextAmount();
		}
		result.account = wr.account;
		result.payCodeId = wr.payCode.id;
		result.payCodeName = wr.payCode.name;
		return result;
	}

	public static PayAmount<?> fromText(String text) {
		// The value keeps the given text as its display string and also carries the number parsed
		// from it.
		return new TextAmount(new NumericText(text));
	}
	
	public int describeContents() {
		return 0;
	}

}
