/*
 * Combines a report view, a form view and a view type inside one MobileView. When a form is set,
 * the action is the form's kind; otherwise it comes from the parent. Parcelling writes the
 * parent's state first, then a three-entry array holding the report, the form and the type. The
 * type is converted with toParcelable on write and restored with toEnum on read.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileViewReportForm extends MobileView{
	
	private MobileView mobileViewReport;
	private MobileViewForm mobileViewForm;
	private MobileViewTypes mobileViewType;
		
	public MobileViewReportForm () {
		 
	}
	
	public MobileView getReportFormMobileView() {
		return mobileViewReport;
	}
	public void setReportFormMobileView(MobileView mobileViewReport) {
		this.mobileViewReport = mobileViewReport;
	}
	
	public MobileViewForm getMobileViewForm() {
		return mobileViewForm;
	}
	public void setMobileViewForm(MobileViewForm mobileViewForm) {
		this.mobileViewForm = mobileViewForm;
	}
	
	public MobileViewTypes getReportFormMobileViewType() {
		return mobileViewType;
	}
	
	public void setReportFormMobileViewType(MobileViewTypes mobileViewType) {
		this.mobileViewType = mobileViewType;
	}
	
	/**
	 * With a form set, getAction returns mobileViewForm.getKind() and the parent's action is
	 * ignored.
	 */
	@Override
	public String getAction() {
		if(mobileViewForm!=null){
			return mobileViewForm.getKind();
		}else{
			return super.getAction();
		}
	}
	
	//Parcelable methods

			public MobileViewReportForm(Parcel in) {	
				super(in);
				// Parent data precedes this array in the parcel, so super(in) must run first.
				Object[] objs = in.readArray(getClass().getClassLoader());
				// Report and form are nested parcelable views rebuilt through the class loader.
				mobileViewReport = (MobileView)objs[0];
				mobileViewForm = (MobileViewForm) objs[1];
				mobileViewType = toEnum(MobileViewTypes.class, objs[2]);
			}
			
			@Override
			public void writeToParcel(Parcel dest, int flags) {	
				super.writeToParcel(dest, flags);
				// Report, form, type: the indices the constructor reads.
				dest.writeArray(new Object[]{mobileViewReport, mobileViewForm, toParcelable(mobileViewType)});
			}
			
			public static final Parcelable.Creator<MobileViewReportForm> CREATOR = new Parcelable.Creator<MobileViewReportForm>() {

			        public MobileViewReportForm createFromParcel(Parcel in) {

			            return new MobileViewReportForm(in);
			        }

			        public MobileViewReportForm[] newArray(int size) {

			            return new MobileViewReportForm[size];
			        }
			    };

}
