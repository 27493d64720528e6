/*
 * Describes one input field of a mobile form: its type and input source, length and value bounds,
 * date and time formatting strings, and an optional list of choices. It crosses Android component
 * boundaries as a Parcelable. writeToParcel flattens every field into one 24-entry Object array.
 * The Parcel constructor reads that array back by position, so both methods must keep the same
 * order. A null input source is replaced with ALL before writing, but the field type gets no such
 * default.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.ABean;

import java.util.List;

public class MobileViewFormField extends ABean{
	
	/**
	 * Constants are parcelled by name() and restored with valueOf, so renaming a constant changes
	 * what is written and read.
	 */
	public enum MobileViewFiledTypes {
    	STRING,
		DATE,
		TIME,
		FLOAT,
		LIST,
		HIDDEN,
		DURATION,
		INTEGER,
		BADGE,
		BUTTON,
		READONLY
	}
    
	/**
	 * A null value never reaches the parcel: writeToParcel substitutes ALL first.
	 */
	public enum MobileViewFieldInputSource {
		ALL,
		READERONLY,
		KEYONLY
	}
    
    private int maxlength;
    private int minlength;
    private String name;
    private String value;
    private String prompt;
    private MobileViewFiledTypes mobileviewFieldType;
    private MobileViewFieldInputSource mobileviewFieldInputSource;
    private boolean required;
    private String delimiter;
    private String format;
    private String timeDelimiter;
    private String amString;
    private String pmString;
    private String min;
    private String max;
	private int exactlen;
	private boolean readonly;
	/**
	 * Parcelled as a single array entry (index 21), so each element must be parcelable, such as
	 * MobileViewFormFieldData; a null list survives as null.
	 */
	public List<MobileViewFormFieldData> formData;
	/**
	 * Carried through the parcel at index 22 like any other field.
	 */
	public String savedInstanceData;
	private boolean autoSubmit = false;
	
	private String fieldSign;
	/**
	 * Boxed so it can stay null when never set; the null then passes through the parcel unchanged
	 * at index 18.
	 */
	private Integer fieldPrecision;
	private String minValue;
	private String maxValue;
	
	
	public MobileViewFormField () {
		
	}
	
	public MobileViewFormField(Parcel in) {	
		// The class loader lets the Parcel rebuild nested objects inside the array, such as the
		// formData elements.
		Object[] objs = in.readArray(getClass().getClassLoader());
		// Indices mirror writeToParcel; the casts to Integer and Boolean unbox, which works
		// because those entries are always written from primitives.
		maxlength = (Integer)objs[0];
		minlength = (Integer)objs[1];
		name = (String)objs[2];
		value = (String)objs[3];
		prompt = (String)objs[4];
		// writeToParcel stores the constant's name, for example "DATE", and valueOf turns it back
		// into DATE.
		mobileviewFieldType = MobileViewFiledTypes.valueOf((String) objs[5]);
		mobileviewFieldInputSource = MobileViewFieldInputSource.valueOf((String)objs[6]);
		required = (Boolean)objs[7];
		delimiter = (String)objs[8];
		format = (String)objs[9];
		timeDelimiter = (String)objs[10];
		amString = (String)objs[11];
		pmString = (String)objs[12];
		min = (String)objs[13];
		max = (String)objs[14];
		exactlen = (Integer)objs[15];
		readonly = (Boolean)objs[16];
		fieldSign = (String)objs[17];
		fieldPrecision = (Integer)objs[18];
		minValue = (String)objs[19];
		maxValue = (String)objs[20];
		// Unchecked cast; the list's elements come back as whatever parcelable type was written.
		formData = (List<MobileViewFormFieldData>)objs[21];
		savedInstanceData = (String)objs[22];		
		// Index 23 is the last entry; a new field has to be appended here and in writeToParcel at
		// the same position.
		autoSubmit = (Boolean)objs[23];
	}
	 
	public int getMaxlength()
	{
		return maxlength;
	}
	public void setMaxlength(int maxlength)
	{
		this.maxlength = maxlength;
	}
	public int getMinlength()
	{
		return minlength;
	}
	public void setMinlength(int minlength)
	{
		this.minlength = minlength;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDelimiter() {
		return delimiter;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getTimeDelimiter() {
		return timeDelimiter;
	}

	public void setTimeDelimiter(String timeDelimiter) {
		this.timeDelimiter = timeDelimiter;
	}
	public String getAmString() {
		return amString;
	}

	public void setAmString(String amString) {
		this.amString = amString;
	}

	public String getPmString() {
		return pmString;
	}

	public void setPmString(String pmString) {
		this.pmString = pmString;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public int getExactlen() {
		return exactlen;
	}

	public void setExactlen(int exactlen) {
		this.exactlen = exactlen;
	}
	
	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	public boolean isAutoSubmit() {
        return autoSubmit;
    }
	
	public void setAutoSubmit(boolean autosubmit) {
        this.autoSubmit = autosubmit;
    }
	
	public MobileViewFiledTypes getMobileviewFieldType() {
		return mobileviewFieldType;
	}
	
	public void setMobileviewFieldType(MobileViewFiledTypes mobileviewFieldType) {
		this.mobileviewFieldType = mobileviewFieldType;
	}
	
	public String getPrompt() {
		return prompt;
	}
	
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	
	public String getFieldSign() {
		return fieldSign;
	}

	public void setFieldSign(String fieldSign) {
		this.fieldSign = fieldSign;
	}

	public Integer getFieldPrecision() {
		return fieldPrecision;
	}

	/**
	 * Takes a primitive that is boxed on assignment, so this setter cannot clear the value back to
	 * null.
	 */
	public void setFieldPrecision(int fieldPrecision) {
		this.fieldPrecision = fieldPrecision;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}
	
	public MobileViewFieldInputSource getMobileViewFieldInputSource() {
		return mobileviewFieldInputSource;
	}

	public void setMobileviewFieldInputSource(MobileViewFieldInputSource mobileviewFieldInputSource) {
		this.mobileviewFieldInputSource = mobileviewFieldInputSource;
	}

	//Parcelable methods
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The default is assigned to the object itself, so a null source stays ALL after
		// parcelling.
		if (mobileviewFieldInputSource == null) {
			mobileviewFieldInputSource = MobileViewFieldInputSource.ALL;
		}
		// mobileviewFieldType.name() requires a non-null type; the array order here defines the
		// indices read by the Parcel constructor.
		dest.writeArray(new Object[]{maxlength, minlength, name, value, prompt, mobileviewFieldType.name(), mobileviewFieldInputSource.name(),
				required, delimiter, format, timeDelimiter, amString, pmString, min, max, exactlen, readonly, fieldSign, fieldPrecision, 
				minValue, maxValue, formData, savedInstanceData, autoSubmit});	
	}
	
	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<MobileViewFormField> CREATOR = new Parcelable.Creator<MobileViewFormField>() {

        public MobileViewFormField createFromParcel(Parcel in) {

            return new MobileViewFormField(in);
        }

        public MobileViewFormField[] newArray(int size) {

            return new MobileViewFormField[size];
        }
    };
}
