/*
 * Describes one input or display field of a mobile view. It holds the field's position, code,
 * label, type and access level, validation hints such as pattern, mask, max length and precision,
 * its current and default value, and any choice options. Values go in through the setters, come
 * out through the getters, and the field passes between components as a Parcelable. writeToParcel
 * and the Parcel constructor share one fixed order of 24 values, with both enums carried by
 * constant name.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.BaseBean;

import java.util.List;

public class MobileViewField extends BaseBean {

    public static final Parcelable.Creator<MobileViewField> CREATOR = new Creator<MobileViewField>() {

        @Override
        public MobileViewField createFromParcel(Parcel source) {
            return new MobileViewField(source);
        }

        @Override
        public MobileViewField[] newArray(int size) {
            return new MobileViewField[size];
        }
    };

    // json payload
    private int sequence;
    private int displayOrder;
    private String code;
    private String label;
    private String tooltip;
    private MobileViewField.FieldType fieldType;
    private MobileViewField.AccessLevel access;
    /**
     * Defaults to false and is written last in the parcel. Nothing in this class ties it to the
     * READONLY field type or the READERONLY access level.
     */
    private boolean readOnly = false;
    private boolean required;
    private String placeholder;
    private String format;
    private String defaultValue;
    private String value;
    private String help;
    private String pattern;
    private String unit;
    private int maxLength;
    private boolean hidden;
    private String choices;
    /**
     * Boxed so that an unset precision stays null, which getPrecision passes on to callers.
     */
    private Integer precision;
    private String mask;
    private String emptyMessage;
    /**
     * Both children and sourceId are public with no setters here, and both travel through the
     * parcel like the other fields.
     */
    public List<ChoiceOption> children;
    public String sourceId;
    /**
     * Parcelled by constant name, so renaming or removing a constant breaks reading a parcel
     * written under the old name.
     */
    public enum FieldType {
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
     * Also parcelled by name; a null access is written as ALL.
     */
    public enum AccessLevel {
        ALL,
        READERONLY,
        KEYONLY
    }

    public MobileViewField() {
        super();
    }

    public String getChoices(){
        return choices;
    }

    public String getCode(){
        return code;
    }

    public Integer getPrecision() {

        return precision;
    }

    public boolean isRequired(){
        return required;
    }

    public String getFormat(){
        return format;
    }

    public String getLabel() {
        return label;
    }

    public String getUnit() {
        return unit;
    }

    public String getEmptyMessage(){
        return emptyMessage;
    }

    public int getSequence(){
        return sequence;
    }

    public String getPattern(){
        return pattern;
    }

    public int getDisplayOrder(){
        return displayOrder;
    }

    public String getDefaultValue(){
        return defaultValue;
    }

    public AccessLevel getAccess(){
        return access;
    }

    public FieldType getFieldType(){
        return fieldType;
    }

    public String getHelp(){
        return help;
    }

    public boolean isReadOnly(){
        return readOnly;
    }

    public String getMask(){
        return mask;
    }

    public String getTooltip(){
        return tooltip;
    }

    public boolean isHidden(){
        return hidden;
    }

    public String getValue(){
        return value;
    }

    public String getPlaceholder(){
        return placeholder;
    }

    public int getMaxLength(){
        return maxLength;
    }

    /*
     * Setters
     */


    public void setReadOnly(boolean readOnly){
        this.readOnly = readOnly;
    }

    public void setPlaceholder(String aPlaceholder){
        placeholder = aPlaceholder;
    }

    public void setMaxLength(int aMaxLength){
        maxLength = aMaxLength;
    }

    /**
     * Autoboxes the int, so after this call getPrecision returns a non-null value.
     */
    public void setPrecision(int aPrecision) {
        this.precision = aPrecision;
    }

    public void setChoices(String aChoices){
        choices = aChoices;
    }

    public void setFormat(String aFormat){
        format = aFormat;
    }

    public void setCode(String aCode){
        this.code = aCode;
    }

    public void setUnit(String aUnit) {
        this.unit = aUnit;
    }

    public void setEmptyMessage(String aMessage){
        emptyMessage = aMessage;
    }

    public void setSequence(int aSequence){
        sequence = aSequence;
    }

    public void setPattern(String aPattern){
        pattern = aPattern;
    }

    public void setDisplayOrder(int aDisplayOrder){
        displayOrder = aDisplayOrder;
    }

    public void setDefaultValue(String aDefaultValue){
        defaultValue = aDefaultValue;
    }

    public void setAccess(AccessLevel aAccess){
        access = aAccess;
    }

    public void setFieldType(FieldType aFieldType){
        fieldType = aFieldType;
    }

    public void setHelp(String aHelp){
        help = aHelp;
    }

    public void setLabel(String aLabel) {
        label = aLabel;
    }

    public void setMask(String aMask){
        mask = aMask;
    }

    public void setTooltip(String aTooltip){
        tooltip = aTooltip;
    }

    public void setHidden(boolean isHidden){
        hidden = isHidden;
    }

    public void setRequired(boolean aRequired){
        required = aRequired;
    }

    public void setValue(String aValue){
        this.value = aValue;
    }

    /*
     * Parcelable
     */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Replaces a null access with ALL before writing, which also changes this object's own
		// field. fieldType gets no such default, so it must be set before parcelling or name()
		// throws.
		if (access == null){
			access = AccessLevel.ALL;
		}

        dest.writeArray(
            new Object[] {
                sequence, displayOrder,
                code, label,
                tooltip,
                fieldType.name(), access.name(),
                required,
                placeholder, format,
                defaultValue, value, help, pattern,
                unit, maxLength,
                hidden, choices, precision, mask, emptyMessage, children, sourceId, readOnly
            }
        );
	}

    // for Parcelable
    public MobileViewField(Parcel in) {

        // Reads in write order. The primitive casts unbox their values, while precision stays an
        // Integer and so can come back null.
        Object[] value = in.readArray(getClass().getClassLoader());
        int index = 0;

        sequence = (int) value[index++];
        displayOrder = (int) value[index++];
        code = (String) value[index++];
        label = (String) value[index++];
        tooltip = (String) value[index++];
        // valueOf throws IllegalArgumentException when the stored name is not a constant of this
        // enum.
        fieldType = FieldType.valueOf((String) value[index++]);
        access = AccessLevel.valueOf((String)  value[index++]);
        required = (boolean) value[index++];
        placeholder = (String) value[index++];
        format = (String) value[index++];
        defaultValue = (String) value[index++];
        this.value = (String) value[index++];
        help = (String) value[index++];
        pattern = (String) value[index++];
        unit = (String) value[index++];
        maxLength = (int) value[index++];
        hidden = (boolean) value[index++];
        choices = (String) value[index++];
        precision = (Integer) value[index++];
        mask = (String) value[index++];
        emptyMessage = (String) value[index++];
        children = (List<ChoiceOption>) value[index++];
        sourceId = (String) value[index++];
        readOnly = (boolean) value[index++];
    }
}
