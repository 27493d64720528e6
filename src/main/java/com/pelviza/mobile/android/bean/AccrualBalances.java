/*
 * Parses an AccrualBalances XML response into a sorted list of accrual summaries plus an optional
 * business-exception reason, and carries the result as a Parcelable. parse attaches SAX callbacks
 * to child elements of a root element, and parseXmlRepresentation then drives the parse. Those
 * callbacks write into one shared result object, and the list is sorted only after parsing has
 * finished. writeToParcel and the Parcel constructor share a three-slot array layout and must keep
 * the same order.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;

public class AccrualBalances extends BaseBean {

	public LocalDate asOfDate;
	public List<AccrualSummary> balances;
	public String exceptionReason;
	
	public AccrualBalances() {
		balances = new ArrayList<AccrualSummary>();
	}

	/**
	 * Handlers must be attached before parseXmlRepresentation runs, because they fire only during
	 * that call. Each AccrualBalance element becomes one AccrualSummary, appended in document
	 * order.
	 */
	public static AccrualBalances parse(final Context context, final Representation r) {
		final AccrualBalances result = new AccrualBalances();
		final RootElement accrualsEl = new RootElement("AccrualBalances");
		com.pelviza.mobile.android.bean.xml.accrual.Accrual.bindXml(accrualsEl.getChild(com.pelviza.mobile.android.bean.xml.accrual.Accrual.AccrualKind.AccrualBalance.name()), new ElementCallback<com.pelviza.mobile.android.bean.xml.accrual.Accrual>() {
			public void onParsed(com.pelviza.mobile.android.bean.xml.accrual.Accrual p) {
				result.balances.add(new AccrualSummary(context, p));
			}
		});
		
		BusinessException.parseBusinessExceptionElement(accrualsEl.getChild(BusinessException.BusinessExceptionTag.businessException.name()), new ElementCallback<BusinessException>() {
			@Override
			public void onParsed(BusinessException e) {
				// If more than one businessException element appears, the reason parsed last
				// overwrites the earlier ones.
				result.exceptionReason = e.reason;
			}
		});
		
		parseXmlRepresentation(context, accrualsEl, r, null);
		// The sort uses AccrualSummary's natural ordering, so the list order does not depend on
		// document order.
		Collections.sort(result.balances);
		return result;
	}
	
	public static final Parcelable.Creator<AccrualBalances> CREATOR = new Parcelable.Creator<AccrualBalances>() {
		public AccrualBalances createFromParcel(final Parcel in) {
			return new AccrualBalances(in);
		}

		public AccrualBalances[] newArray(final int size) {
			return new AccrualBalances[size];
		}
	};

	public void writeToParcel(Parcel output, int flags) {
		// Slots are date, balances and reason at indexes 0 to 2, which is the order the Parcel
		// constructor reads them back.
		output.writeArray(new Object[]{fromLocalDate(this.asOfDate), this.balances, this.exceptionReason});
	}

	public AccrualBalances(final Parcel in) {
		Object[] obj = in.readArray(this.getClass().getClassLoader());
		this.asOfDate = toLocalDate(obj[0]);
		this.balances = (List<AccrualSummary>)obj[1];
		this.exceptionReason = (String)obj[2];
	}

}
