package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import androidx.annotation.RequiresApi;

import com.pelviza.mobile.android.bean.ModuleList.ApprovalsModule;
import com.pelviza.mobile.android.bean.TimecardSummary.SortOrder;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.genie.GenieDataRow;
import com.pelviza.mobile.android.bean.xml.genie.GenieDataValue;
import com.pelviza.mobile.android.bean.xml.genie.GenieResult.GenieResultKind;
import com.pelviza.mobile.android.bean.xml.genie.ValueParser.GenieField;
import com.pelviza.mobile.android.bean.xml.timecard.Timecard;
import com.pelviza.mobile.android.bean.xml.timecard.Timecard.TimecardElement;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

public class TimecardBean extends BaseBean {

    public enum TimecardType {
        Timecards;

        /**
         * Gives the root element name used when parsing timecard messages.
         */
        public final TimecardElement kind = TimecardElement.Timecard;
    }

    public List<TimecardSummary> entries;
    public ApprovalsModule       status;
    public SortOrder             sortKey;   // What sort order the list is currently using.

    // ---------------------------------------------------------------------------------------------

    public TimecardBean() {
        entries = new ArrayList<>();
    }

    // ---------------------------------------------------------------------------------------------

    public void applySortKey(SortOrder key) {
        // A null key keeps the current order. If none was ever set, NAME is used, so sorting
        // always has a key.
        if (key != null) {
            sortKey = key;
        }
        if (sortKey == null) {
            sortKey = SortOrder.NAME;
        }
        TimecardSummary.sortTimecards(entries, sortKey);
    }

    // ---------------------------------------------------------------------------------------------
    // Parcelable support.

    public static final Parcelable.Creator<TimecardBean> CREATOR = new Parcelable.Creator<TimecardBean>() {
        @Override
        public TimecardBean createFromParcel(Parcel source) {
            return new TimecardBean(source);
        }

        @Override
        public TimecardBean[] newArray(int size) {
            return new TimecardBean[size];
        }
    };

    public TimecardBean(Parcel source) {
        // Fields are stored as a single array: time updated, status, sort key name, entries.
        Object[] a = source.readArray(getClass().getClassLoader());
        // The indices must match the order used in writeToParcel.
        setTimeUpdated(a[0]);
        status = (ApprovalsModule) a[1];
        // valueOf throws if the name is unknown. writeToParcel always writes a non-null name, so a
        // parcel it wrote reads back.
        sortKey = SortOrder.valueOf((String) a[2]);
        entries = (List<TimecardSummary>)a[3];

        // Entries are sorted again so the restored list matches sortKey.
        TimecardSummary.sortTimecards(entries, sortKey);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Defaults the key before writing, because the name is written and a null key would fail
        // here.
        if (sortKey == null) {
            sortKey = SortOrder.NAME;
        }
        dest.writeArray(new Object[] { this.getTimeUpdated(), status, sortKey.name(), entries });
    }

    /**
     * Approval type for XML serialization. (Used by the approval export methods, below.)
     */
    public enum ApprovalType {
        MANAGER_APPROVAL, EMPLOYEE_APPROVAL;
    }

    /**
     * Signoff type for XML serialization. (Used by exportSignoffs, below.)
     */
    public enum SignoffType {
        MANAGER_SIGNOFF, EMPLOYEE_SIGNOFF
    }

    /**
     * Turn a timecard list into approval XML, for sending to the
     * server. Returns the original list if successful, and an empty list if
     * unsuccessful.
     *
     * @param context - used to create the XML serializer
     * @param timecards  - full list of timecards
     * @param os      - output stream to write XML to
     * @param type    - the kind of approval to write
     * @return the original list, or an empty list if the timecards list was
     *  empty, no serializer could be created or an exception was thrown
     */

    private static List<TimecardSummary> writeApprovalXml(Context context, List<TimecardSummary> timecards,
                                                          OutputStream os, ApprovalType type, Boolean skipValidation) {

        List<Timecard> timecardList = new ArrayList<>();
        for (TimecardSummary summaryEntry : timecards) {
            Timecard newEntry = new Timecard();
            newEntry.personId = summaryEntry.id;
            timecardList.add(newEntry);
        }

        // An empty input gives an empty list, which is the same result as a failure.
        if (timecardList.size() > 0) {
            XmlSerializer serializer = XmlBean.createSerializer(context, os);
            if (serializer == null) {
                return new ArrayList<>();
            }
            try {
                timecardList.get(0).writeApproval(serializer, type, skipValidation);
            } catch (Exception e) {
                AppLog.errorWithCause("AcmeApp", "Creating XML exception.", e);
                return new ArrayList<>();
            } finally {
                // The document is ended even when writing threw, before the empty failure list is
                // returned.
                XmlBean.endDocumentSafely(serializer);
            }
        } else {
            return new ArrayList<>();
        }
        return timecards;
    }

    /**
     * Write manager approval XML for a timecard list, for sending to the server.
     * Returns the original list if successful, and an empty list if unsuccessful.
     * @param context - used to create the XML serializer
     * @param timecards      - full list of timecards
     * @param os           - output stream to write XML to
     * @return the original list, or an empty list if the timecards list was
     *  empty, no serializer could be created or an exception was thrown
     */
    public static List<TimecardSummary> exportManagerApprovals(Context context, List<TimecardSummary> timecards,
                                                               OutputStream os, ApprovalType type, Boolean skipValidation) {
        // The approval kind comes only from the type argument. This method and
        // exportEmployeeApprovals do the same thing.
        return writeApprovalXml(context, timecards, os, type, skipValidation);
    }

    public static List<TimecardSummary> exportEmployeeApprovals(Context context, List<TimecardSummary> timecards,
                                                                OutputStream os, ApprovalType type, Boolean skipValidation) {
        return writeApprovalXml(context, timecards, os, type, skipValidation);
    }

    /**
     * Write signoff XML for a timecard list, for sending to the server.
     * Returns the original list if successful, and an empty list if unsuccessful.
     * @param context - used to create the XML serializer
     * @param timecards      - full list of timecards
     * @param os           - output stream to write XML to
     * @return the original list, or an empty list if the timecards list was
     *  empty, no serializer could be created or an exception was thrown
     */
    public static List<TimecardSummary> exportSignoffs(Context context,
                                                       List<TimecardSummary> timecards,
                                                       OutputStream os,
                                                       SignoffType type,
                                                       Boolean skipValidation) {
        List<Timecard> timecardList = new ArrayList<>();
        for (TimecardSummary summaryEntry : timecards) {
            Timecard newEntry = new Timecard();
            newEntry.personId = summaryEntry.id;
            timecardList.add(newEntry);
        }
        if (timecardList.size() > 0) {
            XmlSerializer serializer = XmlBean.createSerializer(context, os);
            if (serializer == null) {
                return new ArrayList<>();
            }
            try {
                timecardList.get(0).writeSignoff(serializer, type, skipValidation);
            } catch (Exception e) {
                AppLog.errorWithCause("AcmeApp", "Creating XML exception.", e);
                return new ArrayList<>();
            } finally {
                XmlBean.endDocumentSafely(serializer);
            }
        } else {
            return new ArrayList<>();
        }
        return timecards;
    }

    public static final TimecardType timecardType = TimecardType.Timecards;

    // ---------------------------------------------------------------------------------------------
    // Parsing timecard list from API response.

    // Genie search timecard response parsing.
    public static TimecardBean parseGenieResult(Context context, Representation representation) {
        final TimecardBean timecardBeanData = new TimecardBean();
        timecardBeanData.touch();

        GenieResultKind k = GenieResultKind.GenieResult;
        RootElement root = new RootElement(k.name());
        Element dataElement = root.getChild(k.dataType.name());
        // Rows are bound under GenieResult, then its data element, then its columns element.
        // Values sit one level further down, under each row's values element.
        Element rowElement = dataElement.getChild(k.dataType.rowType.name());

        BeanList<GenieDataRow> dataRows = GenieDataRow.bind(rowElement, new ElementCallback<GenieDataRow>() {
            @Override
            public void onStart(GenieDataRow obj, Attributes attrs) {
                obj.values = new ArrayList<>();
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onParsed(GenieDataRow row) {
                TimecardSummary timecardSummaryData = new TimecardSummary();

                // UNKNOWN values are dropped before any indexing, so the positions used for the
                // amounts below count only recognised fields. This call needs API level N.
                row.values.removeIf(genieDataValue -> genieDataValue.name == GenieField.UNKNOWN);

                for (int i = 0; i < row.values.size(); i++) {
                    try {
                        switch (row.values.get(i).name) {
                            case EMPLOYEE_ID:
                                timecardSummaryData.code = timecardSummaryData.id = row.employeeId;
                                break;
                            case EMPLOYEE_NAME:
                                timecardSummaryData.description = (String) row.values.get(i).getParsedValue();
                                break;
                            case EMPLOYEE_APPROVAL:
                                // 0 is neither approved nor unset. Only positive values count as
                                // approved, and only -1 marks the approval as unset.
                                timecardSummaryData.empApproved =                  /* anything greater than 0 */
                                        (0 < (int) row.values.get(i).getParsedValue());
                                timecardSummaryData.flagK =             /* -1 */
                                        (-1 == (int) row.values.get(i).getParsedValue());
                                break;
                            case MANAGER_APPROVAL:
                                timecardSummaryData.signedOff =
                                        (0 < (int) row.values.get(i).getParsedValue());
                                timecardSummaryData.flagL = TimecardUtils.isMgrPartiallyApproved(row.values.get(i).getXmlValue());
                                break;

                            case SIGNED_OFF:
                                timecardSummaryData.editable = (Boolean) row.values.get(i).getParsedValue();
                                break;

                            case GENERAL_EXCEPTION:
                                timecardSummaryData.hasExceptions = (Boolean) row.values.get(i).getParsedValue();
                                break;

                            case GENERAL_UNMARKED_EXCEPTION:
                                break;
                            case EXECUSED_ABSENCE_COUNTER:
                            case UNEXECUSED_ABSENCE_COUNTER:
                                // A true flag set earlier in the row is kept. A GENERAL_EXCEPTION
                                // value later in the row still overwrites whatever the counters
                                // set.
                                if (!timecardSummaryData.hasExceptions) {
                                    timecardSummaryData.hasExceptions =
                                            (0 < (int) row.values.get(i).getParsedValue()) ||
                                            (0 < (int) row.values.get(i).getParsedValue());
                                }
                                break;
                            default:
                                AppLog.error("AcmeApp", "Unexpected value:" + row.values.get(i).name);
                        }
                    } catch (Exception ex) {
                        AppLog.errorWithCause("AcmeApp", "Unexpected value:" + row.values.get(i).name, ex);
                    }
                }

                // The amounts are only read when the row has enough values.
                int rowSize = row.values.size();
                // The amounts are read by position in the filtered list. For example, 10 values
                // give primary = index 8 and secondary = index 9, while 9 values give only
                // primary. Fewer than 9 leave both unset.
                if (9 <= rowSize) {
                    timecardSummaryData.primarySlot = (PayAmount) row.values.get(8).getParsedValue();
                }
                if (10 <= rowSize) {
                    timecardSummaryData.secondarySlot = (PayAmount) row.values.get(9).getParsedValue();
                }

                timecardBeanData.entries.add(timecardSummaryData);
            }
        });

        Element col = rowElement.getChild(k.dataType.rowType.valueSet.name());
        GenieDataValue.bind(col.getChild(k.dataType.rowType.valueSet.rowValue.name()),

                new ElementCallback<GenieDataValue>() {
                    @Override
                    public void onParsed(GenieDataValue obj) {
                        // Each value is appended to the row currently being parsed (head of the
                        // list), so this binding relies on onStart having already created that
                        // row's values list.
                        dataRows.head().values.add(obj);
                    }
                });

        // The parse result is ignored, so the bean is returned even if parsing stopped early,
        // holding only the rows completed so far.
        parseXmlRepresentation(context, root, representation, null);

        return timecardBeanData;
    }

    // Timecard message response parsing.
    public static boolean parseMessages(Context context, Representation representation, final List<String> errors, final List<String> messages) {

        RootElement root = new RootElement(timecardType.kind.name());

        Timecard.createSummaryParser(root, new ElementCallback<Timecard>() {
            @Override
            public void onParsed(Timecard obj) {
                // Null and empty messages are skipped. errors must not be null, while messages may
                // be null, in which case display messages are dropped.
                if (obj.errorMessage != null && obj.errorMessage.length() > 0) {
                    errors.add(obj.errorMessage);
                }
                if (obj.displayMessage != null && obj.displayMessage.length() > 0) {
                    if (messages != null) {
                        messages.add(obj.displayMessage);
                    }
                }
            }
        });

        return parseXmlRepresentation(context, root, representation, null);
    }
}
