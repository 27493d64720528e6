/*
 * Converts time off requests between server XML and an app-side model that screens show and act
 * on, and writes the user's chosen state changes back as XML. Parsing goes through the XML
 * TimeOffRequest bean, and fromXmlRequest flattens each parsed bean into this class, fixing the
 * amount, the dates and which actions the server allows. The user's choices live in the approved,
 * refused, retracted and globalPendingChecked flags. writeTransition checks those flags against
 * the allowed actions, and resolveState turns them into one RequestState for the outgoing XML.
 * Equality and ordering use start date, then employee name, and the parcel form is a positional
 * array shared by writeToParcel and the Parcel constructor.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.Employee;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.IdentifiedText;
import com.pelviza.mobile.android.bean.xml.PathEntry;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.request.PayCode;
import com.pelviza.mobile.android.bean.xml.request.PayCodeAllowedAmounts;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.bean.xml.request.RequestState.RequestStateCode;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType.TimeOffSymbol;
import com.pelviza.mobile.android.bean.xml.request.SubType;
import com.pelviza.mobile.android.bean.xml.request.TimeOffPeriod;
import com.pelviza.mobile.android.bean.xml.request.TimeOffPeriod.PeriodLength;
import com.pelviza.mobile.android.bean.xml.request.TimeOffRequest;
import com.pelviza.mobile.android.bean.xml.request.TimeOffRequest.TimeOffRequestTag;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class TimeOffRequest2 extends BaseBean implements Comparable<TimeOffRequest2> {

    public static final String EXTRA = TimeOffRequest2.class.getName() + ".extra";
    /**
     * Computed lazily from requestId by getCachedHash, where 0 means not yet computed; it is
     * parcelled so the cached value survives.
     */
    private long cachedHash;
    public final static Parcelable.Creator<TimeOffRequest2> CREATOR = new Parcelable.Creator<TimeOffRequest2>() {
        @Override
        public TimeOffRequest2 createFromParcel(final Parcel source) {
            return new TimeOffRequest2(source);
        }

        @Override
        public TimeOffRequest2[] newArray(final int size) {
            return new TimeOffRequest2[size];
        }
    };
    /**
     * Permissions derived in fromXmlRequest from the server's list of next valid states; the
     * public isX methods combine them with the current state.
     */
    boolean approvable;
    boolean rejectable;
    boolean retractable;
    boolean cancelSubmittable;
    boolean offerAcceptable;
    public String jobName;
    public String jobPath;
    public LocalTime startTime;
    public String commentText;
    public boolean flagged;
    public boolean locked;
    public String errorMessage;
    /**
     * approved, refused and retracted record the action the user picked; writeTransition sends
     * nothing unless one of them or globalPendingChecked is set.
     */
    public boolean approved;
    public boolean refused;
    public boolean retracted;
    public boolean globalPendingChecked;
    public String commentId;
    public String payCodeId;
    /**
     * Set when a parsed transition result is a pending global request with no error, and cleared
     * when the result carries an error message; isGlobalPendingChecked returns this field, not
     * globalPendingChecked.
     */
    private boolean globalPending;
    public boolean visible;
    public List<PayCodeAllowedAmounts> comments;
    public String symbolicAmountId;
    public LocalDateTime creationDateTime;
    public String employeeId;
    public String requestId = "";
    public String subTypeId;
    public String subTypeName;
    public TimeOffSymbol requestType;
    public String employeeName;
    public LocalDate startDate;
    public LocalDate endDate;
    public String payCodeName;
    /**
     * Holds minutes for HourAmount (duration in hours times 60), days for DayAmount, or the raw
     * duration text when the request type is null.
     */
    public PayAmount<?> amount;
    public RequestStateCode currentState;

    /**
     * Binds the root element itself as the request, so at most one request is expected; returns
     * the first one collected, or null when the response held none.
     */
    public static TimeOffRequest2 parseRequest(final Context context, final Representation representation) {
        final List<TimeOffRequest2> requests = new ArrayList<TimeOffRequest2>(1);
        final String timeOffRequest = TimeOffRequestTag.timeOffRequest.name();

        RootElement root = new RootElement(timeOffRequest);
        collectRequests(root, requests);

        parseXmlRepresentation(context, root, representation, null);

        if (!requests.isEmpty()) {
            return requests.get(0);
        } else {
            return null;
        }
    }

    /**
     * Each timeOffRequestTransitionResult yields a TransitionResult bean, and separate listeners
     * attach its nested request and its stateMessage. When the result element ends, any error is
     * copied onto the request. Only results that contained a request are returned, in document
     * order.
     */
    public static List<TimeOffRequest2> parseTransitionResults(final Context context, final Representation representation) {
        final List<TimeOffRequest2> results = new ArrayList<TimeOffRequest2>();
        final RootElement root = new RootElement("timeOffRequestTransitionResults");
        final Element transition = root.getChild("timeOffRequestTransitionResult");

        // The listeners below write into beanList.head(), which this code treats as the result
        // element currently open.
        final BeanList beanList = XmlBean.bindBean(TransitionResult.class, transition, new ElementCallback<TransitionResult>() {
            @Override
            public void onParsed(TransitionResult result) {
                final TimeOffRequest2 request = result.timeOffRequest;
                // A request with an error is no longer treated as pending, so globalPending, which
                // was set when the request was parsed, is cleared here.
                if ((request != null) && (result.errorMessage != null)) {
                    request.errorMessage = result.errorMessage;
                    request.globalPending = false;
                }
                if (request != null) {
                    results.add(request);
                }
            }
        });

        // At this point the converted request has no error message yet, so globalPending depends
        // only on type and state; an error from stateMessage is applied when the whole result
        // ends.
        TimeOffRequest.fromXml(transition.getChild("request"), new ElementCallback<TimeOffRequest>() {
            @Override
            public void onParsed(TimeOffRequest timeOffRequest) {
                final TimeOffRequest2 converted = fromXmlRequest(timeOffRequest);
                converted.globalPending = (converted.requestType == TimeOffSymbol.GLOBAL_TIME_OFF || converted.requestType == TimeOffSymbol.GLOBAL_TIME_OFF_HOURS)
                        && converted.errorMessage == null && converted.currentState == RequestStateCode.PENDING;
                ((TransitionResult) beanList.head()).timeOffRequest = converted;
            }
        });

        // Whitespace-only messages are dropped so they are not taken as an error; a non-empty
        // trimmed message becomes the result's error.
        transition.getChild("stateMessage").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String stateMessage) {
                stateMessage = stateMessage.trim();
                if (stateMessage.length() > 0) {
                    ((TransitionResult) beanList.head()).errorMessage = stateMessage;
                }
            }
        });

        // All listeners are registered before this call, and results fill during the parse.
        parseXmlRepresentation(context, root, representation, null);
        return results;
    }

    /**
     * Lets a caller attach request handling to any element; each request element that ends is
     * converted and appended in order.
     */
    public static void collectRequests(final Element timeOffRequest, final List<TimeOffRequest2> requests) {
        TimeOffRequest.fromXml(timeOffRequest, new ElementCallback<TimeOffRequest>() {
            @Override
            public void onParsed(final TimeOffRequest bean) {
                TimeOffRequest2 request = fromXmlRequest(bean);
                requests.add(request);
            }
        });
    }

    /**
     * Copies the XML bean's nested ids and names into flat fields. Only the first period is read,
     * so a multi-period request is reduced to that period's dates, pay code and duration.
     */
    private static TimeOffRequest2 fromXmlRequest(TimeOffRequest bean) {
        final TimeOffRequest2 request = new TimeOffRequest2();
        request.employeeId = bean.employee.employeeId.value;
        request.requestId = bean.id.value;
        request.subTypeId = bean.subType.id.value;
        request.subTypeName = bean.subType.name;
        request.requestType = bean.subType.requestType.symbolicId;

        final TimeOffPeriod period = bean.periods.get(0);
        final String duration = period.duration;
        request.symbolicAmountId = period.symbolicAmountId;

        // Example: a TIME_OFF request whose amount id matches hours and whose duration is "2.5"
        // gets HourAmount(150.0) and the period start's time; with another amount id and duration
        // "1" it gets DayAmount(1.0). Any type not matched by the switch leaves amount unset.
        if (request.requestType != null) {
            switch (request.requestType) {
                case GLOBAL_TIME_OFF:
                case TIME_OFF:
                    // isHourly reads symbolicAmountId, so that field must be assigned before this
                    // check, as it is above.
                    if (request.isHourly()) {
                        request.amount = new PayAmount.HourAmount(Double.valueOf(duration) * 60);
                        request.startTime = period.startDate.toLocalTime();
                    } else {
                        request.amount = new PayAmount.DayAmount(Double.valueOf(duration));
                    }
                    break;
                case TIME_OFF_HOURS:
                case GLOBAL_TIME_OFF_HOURS:
                    request.amount = new PayAmount.HourAmount(Double.valueOf(duration) * 60);
                    request.startTime = period.startDate.toLocalTime();
                    break;
            }

        } else {
            // With no request type, the duration is kept as text instead of being parsed as a
            // number.
            request.amount = new PayAmount.TextAmount(duration);
        }

        request.startDate = period.startDate.toLocalDate();
        request.endDate = period.endDate.toLocalDate();
        request.creationDateTime = bean.creationDateTime;
        request.employeeName = bean.employee.fullName;
        request.payCodeName = period.payCode.name;
        request.currentState = bean.currentState.symbolicId;
        // A pending global request gets no approve, reject or retract action, whatever the server
        // lists; cancelSubmittable then keeps its default false.
        if ((bean.nextValidStates == null) || request.isPendingGlobalTimeOff()) {
            request.approvable = false;
            request.rejectable = false;
            request.retractable = false;
        } else {
            // Cancel states count as the same action: a request whose cancellation can be approved
            // shows as approvable, and one whose cancellation can be refused shows as rejectable.
            request.approvable = bean.nextValidStates.contains(RequestState.APPROVED) ||
                    bean.nextValidStates.contains(RequestState.CANCELAPPROVED);
            request.rejectable = bean.nextValidStates.contains(RequestState.REJECTED) ||
                    bean.nextValidStates.contains(RequestState.CANCELREFUSED);
            request.retractable = bean.nextValidStates.contains(RequestState.RETRACTED);
            request.cancelSubmittable = bean.nextValidStates.contains(RequestState.CANCELSUBMITTED);
        }

        // Without a primary job, both job fields become empty strings, not null.
        final PathEntry primaryJob = bean.employee.primaryJob;
        if (primaryJob != null) {
            request.jobName = primaryJob.name;
            request.jobPath = primaryJob.path;
        } else {
            request.jobName = "";
            request.jobPath = "";
        }

        request.commentText = bean.getCommentText();
        return request;
    }

    /**
     * Picks one state from the user flags in a fixed priority: retracted, then approved, then
     * refused, then globalPendingChecked. Approving or refusing a request in CANCELSUBMITTED sends
     * the cancel variant, and null means no action was chosen.
     */
    private RequestState resolveState() {
        if (retracted) {
            return RequestState.RETRACTED;
        } else if (approved) {
            return isCancelSubmitted()
                    ? RequestState.CANCELAPPROVED
                    : RequestState.APPROVED;
        } else if (refused) {
            return isCancelSubmitted()
                    ? RequestState.CANCELREFUSED
                    : RequestState.REJECTED;
        } else if (globalPendingChecked) {
            return RequestState.CANCELSUBMITTED;
        } else {
            return null;
        }
    }

    /**
     * Writes one requestTransitions element holding a transition for each request with a permitted
     * action. Returns true only if at least one was written, and false when no serializer could be
     * made or writing threw. The non-short-circuit |= calls writeTransition for every request,
     * even after one succeeds.
     */
    public static boolean writeTransitions(final Context context, final OutputStream output, final boolean anyStateAllowed,
            final List<TimeOffRequest2> requests) {
        final XmlSerializer serializer = XmlBean.createSerializer(context, output);
        if (serializer == null) {
            return false;
        }
        boolean hadOne = false;
        try {
            serializer.startTag(null, "requestTransitions");
            for (TimeOffRequest2 request : requests) {
                hadOne |= request.writeTransition(context, output, anyStateAllowed, serializer);
            }
            serializer.endTag(null, "requestTransitions");

        } catch (Exception e) {
            AppLog.errorWithCause("UKGMobile", "Creating XML exception.", e);
            return false;
        } finally {
            // Runs on success and on failure, so the document is ended even after an exception.
            XmlBean.endDocumentSafely(serializer);
        }
        return hadOne;
    }

    /**
     * Holder for one result during parseTransitionResults: the converted request and the
     * stateMessage text, if any.
     */
    public static final class TransitionResult extends XmlBean {

        TimeOffRequest2 timeOffRequest;
        String errorMessage;
    }

    /**
     * The server must allow approval, and the request must not already be approved or
     * cancel-approved.
     */
    public boolean isApprovable() {
        return approvable && !isApproved();
    }

    public boolean isCancelSubmittable() {
        return cancelSubmittable;
    }

    /**
     * Needs both the permission and the OFFERED state; offerAcceptable is set in this class only
     * when restored from a parcel.
     */
    public boolean isOfferAcceptable() {
        return offerAcceptable && isOffered();
    }

    public boolean isRejectable() {
        return rejectable && !isApproved();
    }

    /**
     * Retraction is blocked once the request is approved or refused, including their cancel
     * variants.
     */
    public boolean isRetractable() {
        return retractable && !isApproved() && !isRefused();
    }

    /**
     * Orders by start date, then by employee name ignoring case, and null sorts before any
     * request. Example: two requests on the same day for "adams" and "Baker" compare by name, so
     * "adams" comes first.
     */
    @Override
    public int compareTo(final TimeOffRequest2 other) {
        if (other == null) {
            return 1;
        }
        final int date = startDate.compareTo(other.startDate);
        if (date == 0) {
            return employeeName.compareToIgnoreCase(other.employeeName);
        }
        return date;
    }

    private Context context;
    /**
     * PENDING, SUBMITTED and APPROVED are always included, REJECTED only when includeRejected, and
     * the cancel states only when the GlobalTimeOff capability reads "true". Example:
     * includeRejected true with the capability on gives seven states, ending with CANCELSUBMITTED,
     * CANCELAPPROVED and CANCELREFUSED. The capability is read through the context field, which
     * only the Context constructor sets.
     */
    public ArrayList<RequestState> getSelectableStates(final boolean includeRejected) {
        boolean configuredForGlobalTimeOff = Boolean.parseBoolean(
                AppPreferences.getCapabilityString(context,
                        "GlobalTimeOff", "false"));

        final ArrayList<RequestState> result = new ArrayList<RequestState>();
        result.add(RequestState.PENDING);
        result.add(RequestState.SUBMITTED);
        result.add(RequestState.APPROVED);
        if (includeRejected) {
            result.add(RequestState.REJECTED);
        }
        if (configuredForGlobalTimeOff) {
            result.add(RequestState.CANCELSUBMITTED);
            result.add(RequestState.CANCELAPPROVED);
            if (includeRejected){
                result.add(RequestState.CANCELREFUSED);
            }
        }
        return result;
    }

    /**
     * A hash that is itself 0 is recomputed on each call, with the same result.
     */
    public long getCachedHash() {
        if (cachedHash == 0) {
            cachedHash = requestId.hashCode();
        }
        return cachedHash;
    }

    public boolean hasComments() {
        return (comments != null) && (comments.size() > 0);
    }

    public boolean isApproved() {
        return RequestStateCode.APPROVED.equals(currentState) || RequestStateCode.CANCELAPPROVED.equals(currentState);
    }

    public boolean isCancelSubmitted() { return RequestStateCode.CANCELSUBMITTED.equals(currentState); }

    /**
     * Pending global requests lose their approve, reject and retract actions in fromXmlRequest.
     */
    public boolean isPendingGlobalTimeOff() {
        return ((requestType == TimeOffSymbol.GLOBAL_TIME_OFF) || (requestType == TimeOffSymbol.GLOBAL_TIME_OFF_HOURS))
                && RequestStateCode.PENDING.equals(currentState);
    }

    public boolean isGlobalPendingChecked() { return globalPending; }

    /**
     * Case-insensitive match of the period's amount id against the hours length; a null id means
     * not hourly.
     */
    public boolean isHourly() {
        return (symbolicAmountId != null) && symbolicAmountId.equalsIgnoreCase(PeriodLength.HOURS.asString());
    }

    public boolean isRefused() {
        return RequestStateCode.REFUSED.equals(currentState) || RequestStateCode.CANCELREFUSED.equals(currentState);
    }

    public boolean isOffered() {
        return RequestStateCode.OFFERED.equals(currentState);
    }

    public void markApproved() {
        this.approved = true;
    }

    /**
     * Serializes this request as a new submission: employee id, one period, subtype, and
     * optionally a pay code and a comment. Failures are logged and the document is still ended,
     * but the caller is not told.
     */
    public void writeXml(final Context context, final OutputStream output) {
        final XmlSerializer serializer = XmlBean.createSerializer(context, output);
        if (serializer == null) {
            return;
        }
        try {
            final TimeOffRequest request = new TimeOffRequest();
            request.employee = new Employee();
            request.employee.employeeId = new IdValue(employeeId);

            request.periods = new ArrayList<TimeOffPeriod>();
            final TimeOffPeriod period = new TimeOffPeriod();
            request.periods.add(period);
            // A missing start time falls back to midnight, so the period starts at 00:00 on the
            // start date.
            int hour = startTime != null ? startTime.getHourOfDay() : 0;
            int minute = startTime != null ? startTime.getMinuteOfHour() : 0;
            int second = startTime != null ? startTime.getSecondOfMinute() : 0;
            period.startDate = new LocalDateTime(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth(), hour, minute, second);
            if (requestType.isSimilar(TimeOffSymbol.TIME_OFF)) {
                // The end date takes the same time of day as the start.
                period.endDate = new LocalDateTime(endDate.getYear(), endDate.getMonthOfYear(), endDate.getDayOfMonth(), hour, minute, second);
                boolean expectSymbolAmount = requestType == TimeOffSymbol.GLOBAL_TIME_OFF;
                if (expectSymbolAmount) {
                    period.symbolicAmountId = symbolicAmountId;
                    // Global time off sends its duration in hours; a day amount, as parsed for a
                    // request that is not hourly, goes back in days as the server gave it.
                    final PayAmount.HourAmount timeoff_working_day = (amount instanceof PayAmount.HourAmount) ? (PayAmount.HourAmount) amount : null;
                    float timeoff_hours_number = (amount instanceof PayAmount.DayAmount) ? ((PayAmount.DayAmount) amount).days.floatValue() : 0;
                    // Example: an HourAmount of 150 minutes is sent as "2.5", a DayAmount of 1 as
                    // "1.0", and any other amount as "0.0". intValue drops fractional minutes
                    // before the division.
                    if (timeoff_working_day != null){
                        timeoff_hours_number = timeoff_working_day.hours.intValue() / 60f;
                    }
                    period.duration = Float.toString(timeoff_hours_number);
                }
            } else if (requestType.isSimilar(TimeOffSymbol.TIME_OFF_HOURS)) {
                final PayAmount.HourAmount hours = (PayAmount.HourAmount) amount;
                // The end is the start plus the amount in minutes: a 09:00 start with 90 gives
                // 10:30. The cast expects an HourAmount, which fromXmlRequest produces for the
                // hour types.
                period.endDate = period.startDate.plusMinutes(hours.hours);
            }
            // The pay code element is left out entirely when no id is set.
            if ((payCodeId != null) && (payCodeId.length() > 0)) {
                period.payCode = new PayCode();
                period.payCode.id = new IdValue(payCodeId);
            }

            request.subType = new SubType();
            request.subType.id = new IdValue(subTypeId);

            // A comment is attached only when there is both a comment id and non-empty text; the
            // text becomes its single note.
            if ((commentId != null) && (commentText != null) && (commentText.length() > 0)) {
                final IdentifiedText text = new IdentifiedText();
                text.text = commentText;

                final Comment comment = new Comment();
                comment.commentId = new IdValue(commentId);
                comment.notes = new ArrayList<IdentifiedText>(1);
                comment.notes.add(text);

                request.comments = new ArrayList<>(1);
                request.comments.add(comment);
            }

            request.serializeRequest(serializer);

        } catch (final Exception e) {
            AppLog.errorWithCause("UKGMobile", "Creating XML exception.", e);

        } finally {
            XmlBean.endDocumentSafely(serializer);
        }
    }

    /**
     * Returns false without writing when the user picked no action, or picked approve, refuse or
     * retract without the matching permission; globalPendingChecked needs no permission. Only the
     * request id, the resolved state and commentId are written.
     */
    public boolean writeTransition(final Context context, final OutputStream output, boolean anyStateAllowed, final XmlSerializer serializer) throws Exception {
        if (!approved && !refused && !retracted && !globalPendingChecked) {
            return false;
        }
        if (approved && !approvable) {
            return false;
        }
        if (refused && !rejectable) {
            return false;
        }
        if (retracted && !retractable) {
            return false;
        }
        final TimeOffRequest request = new TimeOffRequest();
        request.id = new IdValue(requestId);
        request.writeTransition(serializer, resolveState(), commentId, anyStateAllowed);
        return true;
    }

    /**
     * True exactly when compareTo returns 0, meaning the same start date and the same employee
     * name ignoring case. Two different requests on the same day for one employee are therefore
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        return (o != null) && (o instanceof TimeOffRequest2) && (this.compareTo((TimeOffRequest2) o) == 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses only startDate, so requests that are equal under compareTo, which share a start
        // date, also share a hash.
        return (startDate != null) ? startDate.hashCode() : 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order and count must match the Parcel constructor exactly. Dates, times and enums
        // are written with the from* helpers and read back with the matching to* helpers.
        dest.writeArray(new Object[] { cachedHash,
                requestId, employeeId, subTypeId, subTypeName, fromEnum(requestType), employeeName,
                fromLocalDate(startDate), fromLocalDate(endDate), payCodeName, amount, fromEnum(currentState),
                approvable, rejectable, retractable, cancelSubmittable, offerAcceptable,
                jobName, jobPath, fromLocalTime(startTime), commentText, flagged, locked,
                errorMessage, approved, refused, retracted, globalPendingChecked, commentId, payCodeId,
                globalPending, visible, comments, symbolicAmountId, fromLocalDateTime(creationDateTime)});
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, advancing index once per field.
     */
    public TimeOffRequest2(final Parcel in) {
        final Object[] data = in.readArray(getClass().getClassLoader());
        int index = 0;
        cachedHash = (Long) data[index++];
        requestId = (String) data[index++];
        employeeId = (String) data[index++];
        subTypeId = (String) data[index++];
        subTypeName = (String) data[index++];
        requestType = toEnum(TimeOffSymbol.class, data[index++]);
        employeeName = (String) data[index++];
        startDate = toLocalDate(data[index++]);
        endDate = toLocalDate(data[index++]);
        payCodeName = (String) data[index++];
        amount = (PayAmount<?>) data[index++];
        currentState = toEnum(RequestStateCode.class, data[index++]);
        approvable = (Boolean) data[index++];
        rejectable = (Boolean) data[index++];
        retractable = (Boolean) data[index++];
        cancelSubmittable = (Boolean) data[index++];
        offerAcceptable = (Boolean) data[index++];
        jobName = (String) data[index++];
        jobPath = (String) data[index++];
        startTime = toLocalTime(data[index++]);
        commentText = (String) data[index++];
        flagged = (Boolean) data[index++];
        locked = (Boolean) data[index++];
        errorMessage = (String) data[index++];
        approved = (Boolean) data[index++];
        refused = (Boolean) data[index++];
        retracted = (Boolean) data[index++];
        globalPendingChecked = (Boolean) data[index++];
        commentId = (String) data[index++];
        payCodeId = (String) data[index++];
        globalPending = (Boolean) data[index++];
        visible = (Boolean) data[index++];
        comments = (List<PayCodeAllowedAmounts>) data[index++];
        symbolicAmountId = (String) data[index++];
        creationDateTime = toLocalDateTime(data[index++]);
    }

    /**
     * Only this constructor sets context, which getSelectableStates reads; comments stays null
     * here, unlike in the no-argument constructor.
     */
    public TimeOffRequest2(Context context) {
        this.context = context;
    }

    /**
     * Starts with an empty comments list, so hasComments is false until entries are added.
     */
    public TimeOffRequest2() {
        comments = new ArrayList<PayCodeAllowedAmounts>();
    }
}
