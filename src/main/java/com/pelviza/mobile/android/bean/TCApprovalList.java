/*
 * Builds a list of timecard approval rows from a server XML result and writes approval or sign-off
 * request XML back. `create` registers SAX listeners on a row element and its value elements: each
 * value is appended to the row currently open, and when the row closes it is turned into a
 * `TCApproval` by position. The write methods turn the chosen approvals into `Timecard` objects
 * and serialize a request. The list stays sortable and is carried through a `Parcel` together with
 * its update time, module and sort order.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.genie.GenieDataRow;
import com.pelviza.mobile.android.bean.xml.genie.GenieDataRowValue;
import com.pelviza.mobile.android.bean.xml.genie.GenieResult;
import com.pelviza.mobile.android.bean.xml.timecard.Timecard;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class TCApprovalList extends ABean {
	public static final Timecards TIMECARDS = Timecards.Timecards;
	public Home.MgrTimecareModule module;
	/**
	 * Created empty by the no-argument constructor, filled by the row listener in `create`, and
	 * restored directly from the parcel.
	 */
	public List<TCApproval> tcApprovals;
	public TCApproval.SortOrder sortOrder;

	public enum Timecards {
		Timecards;
		public final com.pelviza.mobile.android.bean.xml.timecard.Timecard.Xml TIMECARD = com.pelviza.mobile.android.bean.xml.timecard.Timecard.Xml.Timecard;
	}

	/**
	 * Listeners are registered on the element tree before `ABean.parse` runs, so rows are appended
	 * to `tcList` while the entity is being parsed.
	 */
	public static TCApprovalList create(final Context context, final Representation entity) {
		final TCApprovalList tcList = new TCApprovalList();
		tcList.setTimeUpdated();

		final RootElement root = new RootElement(GenieResult.Xml.GenieResult.name());
		final Element dataRow = root.getChild(GenieResult.Xml.GenieResult.DATA.name()).getChild(GenieResult.Xml.GenieResult.DATA.GENIEDATAROW.name());
		// The returned context tracks the `GenieDataRow` currently being read; the value listener
		// registered below uses it to find the row that owns each value.
		final com.pelviza.mobile.android.bean.xml.Context currentDataRow = GenieDataRow.pullXML(dataRow, new XmlBean.StartEndListener<GenieDataRow>() {
			public void start(final GenieDataRow base, final Attributes attrs) {
				// Each row starts with a fresh value list, so values from one row never carry over
				// into the next.
				base.values = new ArrayList<GenieDataRowValue>();
			}

			public void end(final GenieDataRow base) {
				// row values by position: 1 name, 2 manager approval, 3 employee approval,
				// 4 sign-off, 5 exceptions, 6 and 7 further exception counts, 8 and 9 totals
				final TCApproval tcApproval = new TCApproval();
				tcApproval.personId = base.employeeId;
				tcApproval.fullName = (String) base.values.get(1).getValue();
				// A positive code means approved; the same column is read again below as raw XML
				// to detect partial manager approval.
				tcApproval.mgrApproved = ((Integer) base.values.get(2).getValue()).intValue() > 0;
				tcApproval.empApproved = ((Integer) base.values.get(3).getValue()).intValue() > 0;
				// A code of -1 gives `empApproved` false and `empPartiallyApproved` true; for
				// example, 1 gives approved and not partial.
				tcApproval.empPartiallyApproved = ((Integer) base.values.get(3).getValue()).intValue() == -1;
				tcApproval.mgrPartiallyApproved = TimecardUtils.isMgrPartiallyApproved(base.values.get(2).getXmlValue());
				tcApproval.isSignedOff = (Boolean)base.values.get(4).getValue();
				tcApproval.hasExceptions = (Boolean) base.values.get(5).getValue();
				
				// The two count columns are read only when the exception flag is false; a count of
				// at least one in either column also marks the row as having exceptions.
				if (!tcApproval.hasExceptions) {
					tcApproval.hasExceptions = ((Integer) base.values.get(6).getValue()).intValue() > 0
							|| ((Integer) base.values.get(7).getValue()).intValue() > 0;
				}
				
				final int valueCount = base.values.size();
				
                // The totals columns are optional: with 9 values only the regular or cumulative
                // totals are set, and with 10 values the overtime totals are set too.
                if (valueCount >= 9) {
					tcApproval.regularOrCumulativeTotals = (PayCodeTotal) base.values.get(8).getValue();
				}
				
				if (valueCount >= 10) {
					tcApproval.overtimeTotals = (PayCodeTotal) base.values.get(9).getValue();
				}

				tcList.tcApprovals.add(tcApproval);
			};
		});
		final Element values = dataRow.getChild(GenieResult.Xml.GenieResult.DATA.GENIEDATAROW.VALUES.name()).getChild(GenieResult.Xml.GenieResult.DATA.GENIEDATAROW.VALUES.GENIEDATAROWVALUE.name());
		// Each parsed value is added to the row held by `currentDataRow` when its element ends, so
		// values arrive before that row's `end` builds the `TCApproval`.
		GenieDataRowValue.pullXML(values, new XmlBean.StartEndListener<GenieDataRowValue>() {
			public void end(final GenieDataRowValue base) {
				((GenieDataRow) currentDataRow.currentContext()).values.add(base);
			};
		});

		ABean.parse(context, root, entity, null);

		return tcList;
	}

	public enum APPROVE_BY {
		MANAGER_APPROVAL, EMPLOYEE_APPROVAL
	};

	/**
	 * Manager and employee approval share one writer; the `approveBy` value decides what the
	 * generated XML says.
	 */
	public static List<TCApproval> writeXMLForMgrApproval(final Context context, final List<TCApproval> ar, final OutputStream outputStream,
			APPROVE_BY approveBy, Boolean isApproved) {
		return writeXMLForApproval(context, ar, outputStream, approveBy, isApproved);
	}

	public enum SIGN_OFF_BY {
		MANAGER_SIGNOFF, EMPLOYEE_SIGNOFF
	};

	public static List<TCApproval> writeXMLForEmpApproval(final Context context, final List<TCApproval> ar, final OutputStream outputStream,
			APPROVE_BY approveBy, Boolean isApproved) {
		return writeXMLForApproval(context, ar, outputStream, approveBy, isApproved);
	}

	/**
	 * Returns `ar` when XML was written, or an empty list when `ar` is empty, no serializer could
	 * be made, or generation threw. Only the first `Timecard` built from the list is asked to
	 * write the approval XML.
	 */
	private static List<TCApproval> writeXMLForApproval(final Context context, final List<TCApproval> ar, final OutputStream outputStream,
			APPROVE_BY approveBy, Boolean isApproved) {
		final List<Timecard> aTcXml = new ArrayList<Timecard>();

		for (final TCApproval tcApproval : ar) {
			Timecard tcXml = new Timecard();
			tcXml.personId = tcApproval.personId;

			aTcXml.add(tcXml);
		}
		if (aTcXml.size() > 0) {
			final XmlSerializer serializer = XmlBean.createSerializer(context, outputStream);
			if (serializer == null) {
				return new ArrayList<TCApproval>();
			}
			try {
				final Timecard tcXml = aTcXml.get(0);
				tcXml.generateXMLForApproval(serializer, approveBy, isApproved);
			} catch (Exception e) {
				AppLog.errorWithCause("KronosMobile", "Creating XML exception.", e);
				return new ArrayList<TCApproval>();
			} finally {
				// Runs on success and on failure, so the document is ended before either return.
				XmlBean.endDocumentSafely(serializer);
			}
			return ar;
		} else {
			return new ArrayList<TCApproval>();
		}
	}
	
	/**
	 * Mirrors `writeXMLForApproval` for sign-off or removal of sign-off, with the same empty-list
	 * results on no input, no serializer, or an exception.
	 */
	public static List<TCApproval> writeXMLForSignOffRemoveSignOff(final Context context, final List<TCApproval> ar, final OutputStream outputStream,
			SIGN_OFF_BY signOffBy, Boolean isSignedOff) {
		final List<Timecard> aTcXml = new ArrayList<Timecard>();

		for (final TCApproval tcApproval : ar) {
			Timecard tcXml = new Timecard();
			tcXml.personId = tcApproval.personId;

			aTcXml.add(tcXml);
		}
		if (aTcXml.size() > 0) {
			final XmlSerializer serializer = XmlBean.createSerializer(context, outputStream);
			if (serializer == null) {
				return new ArrayList<TCApproval>();
			}
			try {
				final Timecard tcXml = aTcXml.get(0);
				tcXml.generateXMLForSignOffRemoveSignOff(serializer, signOffBy, isSignedOff);
			} catch (Exception e) {
				AppLog.errorWithCause("KronosMobile", "Creating XML exception.", e);
				return new ArrayList<TCApproval>();
			} finally {
				XmlBean.endDocumentSafely(serializer);
			}
			return ar;
		} else {
			return new ArrayList<TCApproval>();
		}
	}

	/**
	 * Collects any non-empty error message into `errorMessages`, and any non-empty display message
	 * only when `displayMessage` is non-null; the result is whatever `ABean.parse` reports.
	 */
	public static boolean parseXMLSaveResponse(final Context context, final Representation entity, final List<String> errorMessages,
			final List<String> displayMessage) {
		final RootElement root = new RootElement(TIMECARDS.TIMECARD.name());

		Timecard.pullEmployeeXML(root, new XmlBean.StartEndListener<Timecard>() {
			public void end(final Timecard base) {
				if (base.errorMessage != null && base.errorMessage.length() > 0) {
					errorMessages.add(base.errorMessage);
				}
				if (base.displayMessage != null && base.displayMessage.length() > 0 && displayMessage != null) {
					displayMessage.add(base.displayMessage);
				}
			}
		});
		return ABean.parse(context, root, entity, null);
	}

	public TCApprovalList() {
		this.tcApprovals = new ArrayList<TCApproval>();
	}

	/**
	 * Passing null keeps the previously chosen order; if none was ever chosen, it falls back to
	 * name order.
	 */
	public void sort(final TCApproval.SortOrder sortOrder) {
		if (sortOrder != null) {
			this.sortOrder = sortOrder;
		}
		if (this.sortOrder == null) {
			this.sortOrder = TCApproval.SortOrder.NAME;
		}
		TCApproval.sort(this.tcApprovals, this.sortOrder);
	}

	// parcelable methods are below here
	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Defaulting here means the constructor's `valueOf` below always gets a name to read back.
		if (this.sortOrder == null) {
			this.sortOrder = TCApproval.SortOrder.NAME;
		}
		// The array order (time, module, sort order name, list) must match the indices read in the
		// `Parcel` constructor.
		out.writeArray(new Object[] { getTimeUpdated(), this.module, this.sortOrder.name(), this.tcApprovals });
	}

	public static final Parcelable.Creator<TCApprovalList> CREATOR = new Parcelable.Creator<TCApprovalList>() {
		public TCApprovalList createFromParcel(Parcel in) {
			return new TCApprovalList(in);
		}

		public TCApprovalList[] newArray(int size) {
			return new TCApprovalList[size];
		}
	};

	@SuppressWarnings("unchecked")
	public TCApprovalList(final Parcel in) {
		// The class loader is passed so the `TCApproval` objects and the module inside the array
		// can be recreated.
		final Object[] values = in.readArray(getClass().getClassLoader());
		setTimeUpdated(values[0]);
		this.module = (Home.MgrTimecareModule)values[1];
		this.sortOrder = TCApproval.SortOrder.valueOf((String)values[2]);
		this.tcApprovals = (List<TCApproval>) values[3];
		
		// sort the list based on sort order...
		TCApproval.sort(this.tcApprovals, this.sortOrder);
	}
}
