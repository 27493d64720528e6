/*
 * Wraps a report-form response: the parsed report content (accordian list or calendar detail), the
 * form submitted with it, and type2, which names the report kind of the content. getKind defers to
 * the form, and the parcel layout appends these three values after the parent's state.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.BaseBean;

/**
 * Represents a report form in mobile appliance response.
 */
public class ReportForm extends MobileViewItem {
	private MobileViewItem content;
	private MobileViewSummary form;
	private ViewType type2;
	
	public MobileViewSummary getForm() {
		return form;
	}
	
	public MobileViewItem getContent() {
		return content;
	}

	public ViewType getType2() {
		return type2;
	}

	public void setForm(MobileViewSummary form) {
		this.form = form;
	}
	
	public void setContent(MobileViewItem content) {
		this.content = content;
	}

	public void setType2(ViewType type2) {
		this.type2 = type2;
	}
	
	@Override
	public String getKind() {
		// The form's kind wins when a form is attached; without one, the parent's kind is
		// returned.
		if (form != null) {
			return form.getKind();
		}
		return super.getKind();
	}

	public ReportForm() {}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// type2 is converted with BaseBean.fromEnum and read back with toEnum, keeping the index
		// order content, form, type2.
		dest.writeArray(new Object[] {
				content, form, BaseBean.fromEnum(type2)
		});
	}

	public ReportForm(Parcel in) {
		super(in);
		Object[] stuff = in.readArray(getClass().getClassLoader());
		content = (MobileViewItem) stuff[0];
		form = (MobileViewSummary) stuff[1];
		type2 = BaseBean.toEnum(ViewType.class, stuff[2]);
	}

	public static final Parcelable.Creator<ReportForm> CREATOR = new Parcelable.Creator<ReportForm>() {
		public ReportForm createFromParcel(Parcel in) {
			return new ReportForm(in);
		}

		public ReportForm[] newArray(int size) {
			return new ReportForm[size];
		}
	};




}
