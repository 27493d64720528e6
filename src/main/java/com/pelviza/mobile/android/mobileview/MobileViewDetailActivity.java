/*
 * Shows one MobileView screen from a cached server response as a link list, a calendar, an
 * accordion, a report form or an input form, and handles what the user does with it. onCreate
 * builds an empty root layout, and handleIntent(Timestamped) fills it: it stores the bean, clears
 * the view references from the previous screen, and builds a new view chosen by the item type.
 * Form fields go into fieldViews and preSelectedField; the done button or an auto-submit handler
 * calls submitForm, which validates and then either sends a request or saves the form offline.
 * onActivityResult takes child results, closing this screen, submitting a follow-up item or
 * placing a scanned barcode into a field. BeanInfo turns a REST response into an intent: it parses
 * JSON or XML, caches the text and picks the intent action.
 */
package com.pelviza.mobile.android.mobileview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.mobileview.AccordionAdapter;
import com.pelviza.mobile.android.adapter.mobileview.CalendarAdapter;
import com.pelviza.mobile.android.adapter.mobileview.DayDetailAdapter;
import com.pelviza.mobile.android.adapter.mobileview.LinkListAdapter;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.mobileview.LinkItem;
import com.pelviza.mobile.android.bean.mobileview.LinkListView;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetail;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetailItem;
import com.pelviza.mobile.android.bean.mobileview.MobileViewField;
import com.pelviza.mobile.android.bean.mobileview.MobileViewItem;
import com.pelviza.mobile.android.bean.mobileview.MobileViewList;
import com.pelviza.mobile.android.bean.mobileview.MobileViewParser;
import com.pelviza.mobile.android.bean.mobileview.MobileViewSummary;
import com.pelviza.mobile.android.bean.mobileview.MobileViewForm;
import com.pelviza.mobile.android.bean.mobileview.ReportForm;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.offline.OfflineTimestamp;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.utils.HtmlUtils;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.BalloonController;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;
import com.pelviza.mobile.android.widget.ScrollView;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Method;
import org.restlet.representation.Representation;

/**
 * View a MobileView detail item; displaying in either a list, calendar, or input form.
 */
public class MobileViewDetailActivity extends KMActivity implements ScrollView.OnScrollUpAndDownListener {

    /**
     * Used both as the intent extra key and as the cache key: BeanInfo stores the response text
     * under it, and loadBeanFromDb reads it back under the same key.
     */
    public static final String RESPONSE_EXTRA = MobileViewDetailActivity.class.getName() + ".response";
    /**
     * Carries the OfflineTimestamp in milliseconds to the auto-submit screen; set by
     * launchAutoSubmit and by BeanInfo for auto-submit forms.
     */
    public static final String TRANSACTION_TIME_EXTRA = MobileViewDetailActivity.class.getName() + ".transactionTimeMS";

    /**
     * Current screen bean, set in handleIntent; its view field decides the layout, what submitForm
     * sends and whether showFormResult shows anything.
     */
    private MobileViewDetailItem bean;

    /**
     * Used only to forward permission results in onRequestPermissionsResult.
     */
    @Inject
    private IAppPermissionsMgr appPermissionsMgr;

    /**
     * Root created in onCreate; each screen view is added here, and the previous one (id
     * mobile_view_screen) is removed when a new bean arrives.
     */
    private ViewGroup contentLayout;
    /**
     * Per-screen views and adapters stay null for layout types that are not shown.
     * ItemAndClickListener and onBusyStateChanged test them for null to decide what to act on, so
     * resetViews clears them before each new screen.
     */
    private LinkListAdapter linkListAdapter;
    private AccordionAdapter accordionAdapter;
    private CalendarAdapter calendarAdapter;
    private ListView linkList;
    private AbsListView calendarView;
    private View calendarGridHeading;
    private ExpandableListView accordionView;
    private ViewGroup accordionParent;
    private ViewGroup calendarParent;
    private ScrollView formScrollView;
    private Button doneButton;
    /**
     * Field wrappers in creation order. The list index is the key for saving and restoring state,
     * so the fields must be rebuilt in the same order before a restore.
     */
    private final List<com.pelviza.mobile.android.mobileview.MobileViewField<? extends View, ?>> fieldViews = new ArrayList<com.pelviza.mobile.android.mobileview.MobileViewField<? extends View, ?>>();
    // The field that should be given editable focus when a new form is loaded.
    private com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> preSelectedField = null;
    /**
     * True while validateFields checks a field. onScrollUpAndDown then clears no errors, so a
     * scroll made to reveal an invalid field does not wipe the error that validation just set.
     */
    private boolean validating = false;

    // Controls the popup that displays day details when a calendar date is selected.
    private BalloonController dayListPopup;
    /**
     * List shown inside dayListPopup; created once in initDayList and kept across screens because
     * resetViews leaves it alone.
     */
    private ListView dayList;
    /**
     * Popup width is three quarters of the screen, and the offset centres it. For example, at 1080
     * px the width is 810 and the offset (1080 - 810) / 2 = 135.
     */
    private int listWidth;
    private int listOffset;

    // Handlers
    static class WeakActivityHandler extends Handler {
        /**
         * Holds the activity weakly, so a queued message does not keep it reachable.
         */
        final WeakReference<MobileViewDetailActivity> activityRef;
        public WeakActivityHandler(final MobileViewDetailActivity activity) {
            activityRef = new WeakReference<MobileViewDetailActivity>(activity);
        }
    }
    
    /**
     * Receives the message posted by scheduleFormResult. It commits input still pending in the
     * pre-selected field, so that the submitted check in showFormResult sees the final state.
     */
    private Handler formResultHandler = new WeakActivityHandler(this) {
        @Override
        public void handleMessage(final Message msg) {
            // If the pre-selected field still waits for input and was not submitted, force a commit.
            if ((activityRef.get().preSelectedField != null)
                    && activityRef.get().preSelectedField.isWaitingForInput()
                    && !activityRef.get().preSelectedField.isSubmitted()) {
                activityRef.get().preSelectedField.forceCommit();
            }
            showFormResult();
        }        
    };

    /**
     * Given to a lone visible field in addFormFields; each message it receives runs submitForm on
     * the activity.
     */
    private Handler submitHandler = new WeakActivityHandler(this) {
        @Override
        public void handleMessage(final Message msg) {
            activityRef.get().submitForm();
        }
    };

    
    /**
     * One listener serves row clicks in the link list and calendar grid and clicks on the done
     * button; row clicks go to openLinkItem or showDayItems depending on which adapter is set.
     */
    private class ItemAndClickListener implements AdapterView.OnItemClickListener, View.OnClickListener { 
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // When a link item is selected, open the link; otherwise, if the view is a calendar and
            // the selected position is a date, show the details for that date.
            if (linkListAdapter != null) {
                // A null row is ignored, so a click on a position with no item does nothing.
                LinkItem row = linkListAdapter.getItem(position);
                if (row != null) {
                    openLinkItem(row);
                }
            }
            if (calendarAdapter != null) {
                // A calendar cell opens the popup only when it has day details; an empty day or a
                // padding cell returns null or an empty list and does nothing.
                List<MobileViewDetail.MessageBlock> dayDetails = calendarAdapter.getDayDetails(position);
                if ((dayDetails != null) && !dayDetails.isEmpty()) {
                    LocalDate date = calendarAdapter.getDate(position);
                    showDayItems(date, dayDetails);
                }
            }
        }

        @Override
        public void onClick(View v) {
            submitForm();
        }
    }

    /**
     * Returning true consumes the group click, so a group with zero children neither expands nor
     * collapses, while a group with children keeps the default toggle.
     */
    private class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(
                ExpandableListView parent,
                View v,
                int groupPosition,
                long id) {
            // The cast holds because both places that set this listener give the view an
            // AccordionAdapter.
            return ((AccordionAdapter) parent.getExpandableListAdapter())
                    .getChildrenCount(groupPosition) == 0;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting a message instead of showing the result here defers the dialogs until the queue
        // runs; it is posted on each attach.
        scheduleFormResult();
    }

    @Override
    public void goHome() {
        // Tells the server to leave the current MobileView before the default home navigation; the
        // returned request is not kept.
        RestRequestFactory2.executeXmlFlagged(
            this,
            Method.POST,
            "/bridge/mobile/mobileview/rest/{apiversion}/mobileview/exitCurrent",
            null,
            null,
            null,
            null,
            null,
            true);
        
        super.goHome();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // RESPONSE_EXTRA is passed as the data key under which the screen bean is looked up.
        super.onCreate(savedInstanceState, RESPONSE_EXTRA);
        logDebug("onCreate.");
        // Initialize the layout that will contain the main content.
        contentLayout = new RelativeLayout(this);
        setContentView(contentLayout);

        // contentLayout must exist before this call, because handleIntent(Timestamped) adds the
        // screen view to it.
        handleIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void handleIntent(Timestamped beanParam) {
        // The cast requires the screen bean to be a MobileViewDetailItem.
        bean = (MobileViewDetailItem) beanParam;
        // Remove existing view, if present.
        View oldContent = contentLayout.findViewById(R.id.mobile_view_screen);
        // Removing the previous screen view makes a repeated intent replace the content instead of
        // stacking a second view.
        if (oldContent != null) {
            contentLayout.removeView(oldContent);
        }
        // Must run before addScreenView: addFormFields only sets preSelectedField while it is
        // null, and the listeners check adapters for null.
        resetViews();
        addScreenView(bean.view);
        DateTimeFormatHelper.clearLocaleCache();
        checkBusy();
    }

    /**
     * dayList, dayListPopup and the popup sizes are not cleared, so initCalendarGrid reuses the
     * same popup for later calendars.
     */
    private void resetViews() {
        linkList = null;
        linkListAdapter = null;
        calendarView = null;
        calendarGridHeading = null;
        accordionView = null;
        calendarAdapter = null;
        accordionAdapter = null;
        fieldViews.clear();
        preSelectedField = null;
        formScrollView = null;
    }

    // Build the view matching the type of the MobileView item and add it to the content layout.
    private void addScreenView(MobileViewItem item) {
        // Each branch casts the item to the class its type implies; an unrecognised type gives
        // null and leaves the content layout empty.
        View view;
        if (item.getType().equals(MobileViewItem.ViewType.Form)) {
            view = createFormView((MobileViewSummary) item);
        } else if (item.getType().equals(MobileViewItem.ViewType.Linklist)) {
            view = createLinkListView((LinkListView) item);
        } else if (item.getType().equals(MobileViewItem.ViewType.ReportCalendar)) {
            view = createCalendarView((MobileViewDetail) item);
        } else if (item.getType().equals(MobileViewItem.ViewType.ReportAccordian)) {
            view = createAccordionView((MobileViewList) item);
        } else if (item.getType().equals(MobileViewItem.ViewType.ReportForm)) {
            view = createReportFormView((ReportForm) item);
        } else {
            view = null;
        }
        if (view != null) {
            // The screen view fills the whole root layout.
            contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Reads the response text that BeanInfo cached under the person id and dataKey. When the
     * intent has the '_MV_PDR_' extra, the text is JSON and parseBean returns null if it is
     * malformed; otherwise it is parsed as XML.
     */
    protected Timestamped loadBeanFromDb(final String dataKey) {
        final MobileDatabase db = MobileDatabase.getDefaultInstance();

        AppLog.info("ExampleApp", "Reading Mobile view XML from DB.");
        String json = db.getCacheStringByPersonNum(AppPreferences.getLogonSettings(
                KronosMobile.getInstance()).personId, dataKey);

        // Bean must be created with MobileViewParser when MobileView item intent contains JSON
        // data ('_MV_PDR_').
        return (getIntent().getStringExtra("_MV_PDR_") != null) ?
            parseBean(json, KronosMobile.getInstance()) : MobileViewDetailItem.parseXml(KronosMobile.getInstance(), json);
    }

    /**
     * Builds the link list; each row click opens that row's URL through openLinkItem.
     */
    private View createLinkListView(LinkListView bean) {
        setTitle(bean.getTitle());

        View result = getKMLayoutInflater().inflate(R.layout.mobile_view_linklist, null);
        linkList = (ListView) result.findViewById(R.id.mobileview_list);
        setEmptyListView(linkList, 0, 0);

        linkListAdapter = new LinkListAdapter(this, bean);
        linkList.setAdapter(linkListAdapter);
        linkList.setOnItemClickListener(new ItemAndClickListener());

        return result;
    }

    /**
     * Only one of the two calendar paths runs. The expandable form uses accordionAdapter and
     * leaves calendarAdapter null, so grid-only behaviour such as the day popup never triggers
     * there.
     */
    private View createCalendarView(MobileViewDetail bean) {
        setTitle(bean.getTitle());

        View result = getKMLayoutInflater().inflate(R.layout.mobile_view_calendar, null);
        calendarView = (AbsListView) result.findViewById(R.id.calendar_view);

        // The layout either holds an expandable list of dates or a 7-day grid.
        if (calendarView instanceof ExpandableListView) {
            initExpandableCalendar(bean);
        } else {
            // Setup column headings and build the calendar grid.
            calendarGridHeading = result.findViewById(R.id.calendar_grid_heading);
            setWeekdayHeadings();
            initCalendarGrid(bean);
        }
        return result;
    }

    /**
     * Calendar dates become accordion groups, and ExpandableGroupClickListener keeps days without
     * children from toggling.
     */
    private void initExpandableCalendar(MobileViewDetail bean) {
        ExpandableListView exView = (ExpandableListView) calendarView;

        final List<AccordionAdapter.GroupItem> calendarItems =
            AccordionAdapter.createCalendarGroups(this, bean);
        accordionAdapter = new AccordionAdapter(this, calendarItems);
        exView.setAdapter(accordionAdapter);
        exView.setOnGroupClickListener(new ExpandableGroupClickListener());
    }

    /**
     * The popup is built on the first grid calendar only and reused afterwards.
     */
    private void initCalendarGrid(MobileViewDetail bean) {
        // Set up popup for displaying details when a data cell is clicked.
        if (dayList == null) {
            initDayList();
        }
        
        calendarAdapter = new CalendarAdapter(this, bean);
        calendarView.setAdapter(calendarAdapter);
        calendarView.setOnItemClickListener(new ItemAndClickListener());
    }

    /**
     * Screen metrics are read once here, so the popup size stays as measured at first use.
     */
    private void initDayList() {
        dayList = new ListView(this);
        dayList.setDividerHeight(0);
        dayListPopup = new BalloonController();
        dayListPopup.setAlignDisabled(true);
        dayListPopup.setActivity(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is three quarters of the screen width in pixels, using integer division; the
        // offset is half of the remaining space.
        listWidth = (metrics.widthPixels * 3) / 4;
        listOffset = (metrics.widthPixels - listWidth) / 2;
        // The popup is given the computed width and full height with an upward arrow; showDayItems
        // later anchors it under the grid heading.
        dayListPopup.setContent(this, dayList, new ViewGroup.LayoutParams(listWidth, ViewGroup.LayoutParams.MATCH_PARENT), BalloonController.ARROW_UP);
    }

    private void setWeekdayHeadings() {
        // Set calendar day-of-week headings in current locale.
        Locale locale = Locale.getDefault();
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7, and index 0 is unused.
        // The headings are fixed to start on Sunday; the locale only changes the names.
        String[] shortDays = symbols.getShortWeekdays();

        ((TextView) calendarGridHeading.findViewById(R.id.calendar_day1)).setText(shortDays[Calendar.SUNDAY]);
        ((TextView) calendarGridHeading.findViewById(R.id.calendar_day2)).setText(shortDays[Calendar.MONDAY]);
        ((TextView) calendarGridHeading.findViewById(R.id.calendar_day3)).setText(shortDays[Calendar.TUESDAY]);
        ((TextView) calendarGridHeading.findViewById(R.id.calendar_day4)).setText(shortDays[Calendar.WEDNESDAY]);
        ((TextView) calendarGridHeading.findViewById(R.id.calendar_day5)).setText(shortDays[Calendar.THURSDAY]);
        ((TextView) calendarGridHeading.findViewById(R.id.calendar_day6)).setText(shortDays[Calendar.FRIDAY]);
        ((TextView) calendarGridHeading.findViewById(R.id.calendar_day7)).setText(shortDays[Calendar.SATURDAY]);
    }

    /**
     * Builds the accordion report; groups with children expand, and empty groups ignore clicks.
     */
    private View createAccordionView(MobileViewList bean) {

        setTitle(bean.getTitle());

        View result = getKMLayoutInflater().inflate(R.layout.mobile_view_accordion, null);
        accordionView = (ExpandableListView) result.findViewById(R.id.accordion_view);

        final List<AccordionAdapter.GroupItem> groups = AccordionAdapter.createGroups(this, bean);
        accordionAdapter = new AccordionAdapter(this, groups);
        accordionView.setAdapter(accordionAdapter);
        accordionView.setOnGroupClickListener(new ExpandableGroupClickListener());

        return result;
    }

    /**
     * The content's second type chooses accordion or calendar and hides the other container. The
     * form fields are built with a null parent, so they are created and collected but not
     * attached. Without a formScrollView, validateFields does not scroll, and preSelectedField
     * stays null, so no auto-submit handler is set.
     */
    private View createReportFormView(ReportForm bean) {
        View result = getKMLayoutInflater().inflate(R.layout.mobile_view_report_form, null);
        accordionParent = (ViewGroup) result.findViewById(R.id.accordian_parent);
        calendarParent = (ViewGroup) result.findViewById(R.id.calendar_parent);
        
        if (bean.getType2().equals(MobileViewItem.ViewType.ReportAccordian)) {
            accordionParent.setVisibility(View.VISIBLE);
            calendarParent.setVisibility(View.GONE);
            MobileViewList view = (MobileViewList) bean.getContent();
            setTitle(view.getTitle());
            accordionView = (ExpandableListView) result.findViewById(R.id.accordion_view);
            final List<AccordionAdapter.GroupItem> groups = AccordionAdapter.createGroups(this, view);
            accordionAdapter = new AccordionAdapter(this, groups);
            accordionView.setAdapter(accordionAdapter);
            accordionView.setOnGroupClickListener(new ExpandableGroupClickListener());
        }
        else if (bean.getType2().equals(MobileViewItem.ViewType.ReportCalendar)) {
            accordionParent.setVisibility(View.GONE);
            calendarParent.setVisibility(View.VISIBLE);
            MobileViewDetail view = (MobileViewDetail) bean.getContent();
            setTitle(view.getTitle());

            calendarView = (AbsListView) result.findViewById(R.id.calendar_view);

            if (calendarView instanceof ExpandableListView) {
                initExpandableCalendar(view);
            } else {
                // Setup column headings and build the calendar grid.
                calendarGridHeading = result.findViewById(R.id.calendar_grid_heading);
                setWeekdayHeadings();
                initCalendarGrid(view);
            }
        }
        
        // With a null parent, fieldViews still holds the fields, so validateFields and
        // collectFieldValues see them.
        addFormFields(bean.getForm(), null);
        setupDoneButton(bean.getForm(), result);

        return result;
    }
    
    /**
     * The title comes from the launching intent and is set only when present. The form sits in a
     * ScrollView whose scroll events clear errors from fields that have become fully visible.
     */
    private View createFormView(MobileViewSummary bean) {

        String title = MobileViewLauncher.getTitle(getIntent());
        if (title != null) {
            setTitle(title);
        }
        View result = getKMLayoutInflater().inflate(R.layout.mobile_view_form, null);

        // Setup ScrollView, so we can correctly show and hide error text.
        formScrollView = (ScrollView) result.findViewById(R.id.mobile_view_form_scroll_view);
        formScrollView.setOnScrollUpAndDownListener(this);

        addFormFields(bean, result);
        setupDoneButton(bean, result);
        // Runs after addFormFields, because it walks fieldViews.
        focusField(bean);

        return result;
    }

    private void focusField(MobileViewSummary bean) {
        // If the form's hint names one of the form fields, then give that field initial focus.
        // Otherwise, focus the first field that accepts focus.
        String preFocus = bean.getHint();
        // A hint that matches a field name wins. An empty or unmatched hint falls back to the
        // first field whose requestFocus returns true, and if none accepts, nothing gets focus.
        if ((preFocus != null) && (preFocus.length() > 0)) {
            for (com.pelviza.mobile.android.mobileview.MobileViewField<? extends View, ?> field : fieldViews) {
                if (preFocus.equals(field.getName())) {
                    field.requestFocus();
                    return;
                }
            }
        }
        for (com.pelviza.mobile.android.mobileview.MobileViewField<? extends View, ?> field : fieldViews) {
            if (field.requestFocus()) {
                return;
            }
        }
    }

    /**
     * Shows the form caption as HTML in an error dialog; a null or empty caption shows nothing.
     */
    private void showFormError(MobileViewSummary bean) {
        String msg = bean.getCaption();
        if ((msg != null) && (msg.length() > 0)) {
            String alertBoxCaption = getResources().getString(R.string.error);
            CustomAlertBuilder builder = new CustomAlertBuilder(this);
            builder.setTitle(alertBoxCaption)
            .setMessage(HtmlUtils.fromHtmlCompat(msg))
            .setIcon(null);
            builder.setPositiveButton(android.R.string.yes, null);
            builder.show();
        }
    }

    private void addFormFields(MobileViewSummary form, View parent) {
        // Set up views for collecting input.
        ViewGroup fieldLayout = (parent != null) ? (ViewGroup) parent.findViewById(R.id.mobile_view_form_fields) : null; 
        // Cleared here as well as in resetViews, so repeated calls do not duplicate fields.
        fieldViews.clear();
        final List<MobileViewField> fields = form.fields;
        // Count the number of non-hidden fields.  If there is only one non-hidden field,
        // then allow editing of the field and auto-submit when a valid input is received.
        int visibleFieldCount = 0;
        // A null field list is treated as empty.
        for (MobileViewField field : (fields != null) ? fields : new ArrayList<MobileViewField>()) {
            // createField may return null. Such fields are skipped entirely: they are not
            // counted, not attached and not collected.
            com.pelviza.mobile.android.mobileview.MobileViewField<? extends View, ?> fv = com.pelviza.mobile.android.mobileview.MobileViewField.createField(this, field);
            if (fv != null) {
                // Only attach the view when there is a layout to hold it.
                if (parent != null) {
                    if (field.getFieldType() != MobileViewField.FieldType.HIDDEN) {
                        visibleFieldCount++;
                        if (preSelectedField == null) {
                            // Assume that first non-hidden field is to be auto-selected.
                            preSelectedField = fv;
                        }
                    }
                    fv.addTo(fieldLayout);
                }
                fieldViews.add(fv);
            }
        }
        // The handler is set only when exactly one visible field exists. For example, one text
        // field and two hidden fields give a count of 1. It applies when the form itself is
        // enabled, or when that field reports it can auto-submit.
        if ((preSelectedField != null) && (visibleFieldCount == 1)) {
            if (isAutoSubmitForm(bean.view)) {
                preSelectedField.setHandler(submitHandler);
            }
            else if (preSelectedField.isAutoSubmittable()) {
                preSelectedField.setHandler(submitHandler);
            }
        }
    }
    
    /**
     * getLocalVisibleRect fills the rect with the part of the view that is on screen and returns
     * false if none is. The view counts as visible only when that height covers its full height;
     * for example, 80 of 120 px shown gives false. formScrollView must be non-null.
     */
    private boolean isViewVisible(View view) {
        // Compute if the view is complete visible within the parent scroll view.
        Rect hitRect = new Rect();
        formScrollView.getHitRect(hitRect);
        return view.getLocalVisibleRect(hitRect) && (hitRect.height() >= view.getHeight()); 
    }

    private void setupDoneButton(MobileViewSummary bean, View parent) {
        // The label is the form's note text, or the default positive label when the note is null
        // or empty.
        doneButton = (Button) parent.findViewById(R.id.mobile_view_form_done_button);
        String btnText = bean.getNote();
        if ((btnText != null) && (btnText.length() > 0)) {
            doneButton.setText(btnText);
        } else {
            doneButton.setText(R.string.dialog_positive);
        }
        doneButton.setOnClickListener(new ItemAndClickListener());
    }

    /**
     * Every named field is checked even after a failure, and nameless fields are skipped. Only the
     * first failing field is scrolled to (to the top of its container) and given focus, and the
     * method returns false if any field failed.
     */
    private boolean validateFields() {
        boolean result = true;
        // Run through all fields and validate each value.
        for (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> fv : fieldViews) {
            if ((fv.getName() != null) && (fv.getName().length() != 0)) {
                validating = true;
                if (!fv.validateLength()) {
                    // Only need to give focus to the first invalid field.
                    if (result == true) {
                        if ((formScrollView != null) && !isViewVisible(fv.getFieldView())) {
                            // Scroll to the position of the invalid item.
                            formScrollView.scrollTo(0, fv.getViewContainer().getTop());
                        }
                        fv.getFieldView().requestFocus();
                    }
                    result = false;
                }
                validating = false;
            }
        }
        return result;
    }

    /**
     * Maps each named field to its text value; nameless fields are left out, and when two fields
     * share a name the later one overwrites the earlier.
     */
    private Map<String, Object> collectFieldValues() {
        Map<String, Object> values = new HashMap<String, Object>();
        // Run through all fields and collect values.
        for (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> fv : fieldViews) {
            if ((fv.getName() != null) && (fv.getName().length() != 0)) {
                values.put(fv.getName(), fv.getTextValue());
            }
        }
        return values;
    }

    @Override
    protected void onBusyStateChanged() {
        // While busy, the lists, the done button and every field are disabled, so a second submit
        // or click cannot start during a running request.
        boolean enabled = !isBusy();
        if (linkList != null) {
            linkList.setEnabled(enabled);
        }
        if (calendarView != null) {
            calendarView.setEnabled(enabled);
        }
        if (doneButton != null) {
            doneButton.setEnabled(enabled);
        }
        // Enable/disable all fields.
        for (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> fv : fieldViews) {
            fv.setFieldEnabled(enabled);
        }

        super.onBusyStateChanged();
    }

    private void submitForm() {

        // Make sure values are valid.
        if (!validateFields()) {
            return;
        }
        // The whole screen item is sent, so its kind decides where the values go.
        final MobileViewItem item = bean.view;
        
        // With offline mode off the form goes to the server now; otherwise it is stored locally
        // and passed to the auto-submit screen.
        if (AppPreferences.isOfflineEnabled(this) == false) {
            submitToServer(item);
        } else {
            launchAutoSubmit(item);
        }
    }
    
    private void submitToServer(final MobileViewItem item) {
        String title = MobileViewLauncher.getTitle(getIntent());
        Map<String, Object> fieldValues = collectFieldValues();
        String method = "GET";
        // GET is the default; POST is used only when the server capability string parses as true.
        if (Boolean.parseBoolean(AppPreferences.getCapabilityString(this, "mobileViewServiceSupportsPOST", "false"))) {
            method = "POST";
        } 
        RestRequest2 request = MobileViewLauncher.start(this, method, item.getKind(), fieldValues, false, title);
        // When a request starts, it is registered for cancellation with this screen and the screen
        // becomes busy until onActivityResult calls setIdle; a null request leaves the screen
        // idle.
        if (request != null) {
            registerForAutoCancellation(request);
            setBusy();

        }
    }
    
    private void launchAutoSubmit(final MobileViewItem item) {
        final Map<String, Object> fieldValues = collectFieldValues();
        // The cast requires the item to be a MobileViewSummary. The values are saved now, and the
        // returned timestamp identifies the stored transaction.
        OfflineTimestamp transTime = saveOfflineForm((MobileViewSummary) item, fieldValues);

        // Hand the form over to the auto-submit screen and close this one.
        Intent intent = new Intent(this, MobileViewAutoSubmitFormActivity.class);
        // The bean travels under the extra key 'zz' and the transaction time under
        // TRANSACTION_TIME_EXTRA.
        intent.putExtra("zz", bean);
        intent.putExtra(TRANSACTION_TIME_EXTRA, transTime.getTimestampMS());
        this.finish();
        this.startActivity(intent);
    }
    
    /**
     * Maps each field's code to its label instead of a user value, for forms that go straight to
     * auto-submit without being shown; codes that repeat keep the last label.
     */
    private static Map<String, Object> buildFieldMap(final MobileViewSummary mobileView) {
        
        Map<String, Object> fielddata = new HashMap<String, Object>();
       
        final List<MobileViewField> fields = (mobileView.fields != null) ? mobileView.fields : new ArrayList<MobileViewField>();
        for (MobileViewField field: fields) {
            fielddata.put(field.getCode(), field.getLabel());
        }
        return fielddata; 
    }
    
    /**
     * With offline mode on, builds a query string from the day of OfflineMgr's current time and
     * the field values, stores it with the person id and view kind, and returns that time. With
     * offline mode off, nothing is stored and a timestamp of the system clock is returned.
     */
    private static OfflineTimestamp saveOfflineForm(final MobileViewSummary mobileView, final Map<String, Object> fieldValues) {

        long currentTimeMS = System.currentTimeMillis();
        final KronosMobile km = KronosMobile.getInstance();
        boolean offlineEnabled = AppPreferences.isOfflineEnabled(km);
        OfflineTimestamp now;
        if (offlineEnabled) {
            now = OfflineMgr.getInstance().currentTime();
            long timeStamp = now.getTimestampMS();
            DateTime ts = new DateTime(timeStamp);
            String timeStampAsDayString = DateTimeFormatHelper.formatDateTime(ts, false);
            String encoded = null;
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not
                // expected to run.
                encoded = "timeDay=" + URLEncoder.encode(timeStampAsDayString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuffer queryString = new StringBuffer(encoded);
            // Each field is appended as "&amp;name=value" using the value's toString(). For
            // example, a field badge=42 gives "timeDay=...&amp;badge=42".
            for (String key:  fieldValues.keySet()) {
                // Parameters are separated by an escaped ampersand.
                queryString.append("&amp;");
                queryString.append(key);
                queryString.append("=");
                Object value = fieldValues.get(key);
                queryString.append((value != null) ? value.toString() : "");
            }
            //now save request
            String kind = mobileView.getKind();
            AppLog.debug("ExampleApp", "Saving offline mobileview: " + kind + "?" + queryString);
            MobileDatabase db = MobileDatabase.getDefaultInstance();
            // The stored row holds the person id, the timestamp, the view kind and the query
            // string.
            db.insertMobileViewRequest(AppPreferences.getLogonSettings(KronosMobile.getInstance()).personId, timeStamp, kind, queryString.toString());
            final DataAccess access = DataAccess.getInstance();
            access.setFlag(AppPreferences.getServerUrl(km));
        }
        else {
            now = new OfflineTimestamp(true, currentTimeMS); 
        }
        return now;

    }

    private void openLinkItem(LinkItem row) {
        // A lowercase "get" with no field values and no title; the request is tracked and the
        // screen marked busy the same way as a form submit.
        RestRequest2 request = MobileViewLauncher.start(this, "get", row.getUrl(), null, false, null);
        if (request != null) {
            registerForAutoCancellation(request);
            setBusy();
        }
    }

    /**
     * Returns null when the text is not valid JSON. loadBeanFromDb passes that null on, and
     * BeanInfo turns it into a false return.
     */
    private static MobileViewDetailItem parseBean(String json, final Context context) {
        MobileViewDetailItem bean = new MobileViewDetailItem();
        try {
            bean.view = MobileViewParser.parse(context, new JSONObject(json));
        }
        catch (JSONException ex) {
            AppLog.errorWithCause("ExampleApp", "Unable to parse JSON: " + json, ex);
            bean = null;
        }
        return bean;
    }
    
    private void scheduleFormResult() {
        // Schedule showing of form result, so we can display it after the form has closed.
        formResultHandler.sendEmptyMessage(0);
    }
    
    /**
     * Acts only on Form screens whose pre-selected field exists and has not been submitted. A form
     * without visible fields therefore never shows the caption or response, and when both exist
     * both dialogs appear.
     */
    private void showFormResult() {
        // Display the result of submitting a form.
        if (bean.view.getType().equals(MobileViewItem.ViewType.Form)) {
            // If form fields have already been submitted, there is no need to display the response.
            if ((preSelectedField != null) && !preSelectedField.isSubmitted()) {
                showFormError((MobileViewSummary) bean.view);
                showResponseDialog((MobileViewSummary) bean.view);
            }
        }
    }

    /**
     * Kept in a field so that the close button's listener can dismiss it.
     */
    AlertDialog responseDialog;

    protected TextView messageView;
    protected TextView fullNameView;
    protected TextView dateTimeView;
    protected TextView extMessageView;
    protected Button closeButton;

    /**
     * Shows the extra text as the message and the trailer as the name. The date and extended
     * message views are hidden, and the dialog is not cancelable, so only the close button
     * dismisses it.
     */
    private void showResponseDialog(MobileViewSummary bean) {
        String responseText = bean.getExtra();
        if ((responseText != null) && (responseText.length() > 0)) { 
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_mobileview_response, null);
            messageView = (TextView) dialogView.findViewById(R.id.mobileview_message);
            fullNameView = (TextView) dialogView.findViewById(R.id.mobileview_fullname);
            dateTimeView = (TextView) dialogView.findViewById(R.id.mobileview_datetime);
            extMessageView = (TextView) dialogView.findViewById(R.id.mobileview_ext_message);
            closeButton = (Button) dialogView.findViewById(R.id.mobileview_close_button);
         
            extMessageView.setVisibility(View.GONE);
            dateTimeView.setVisibility(View.GONE);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            messageView.setText(HtmlUtils.fromHtmlCompat(responseText));
            String fullNameText = bean.getTrailer();
            if (fullNameText != null) {
                fullNameView.setText(HtmlUtils.fromHtmlCompat(fullNameText));
            }
            builder.setView(dialogView);
            builder.setCancelable(false);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View v) {
                   // responseDialog is assigned by create() before show(), so it is set by the
                   // time the button can be clicked.
                   responseDialog.dismiss();
               }
           });

            responseDialog = builder.create();
            responseDialog.show();
        }
    }
    
    /**
     * Logs at info level, with the class name as a prefix.
     */
    private static void logDebug(String msg) {
        AppLog.info("ExampleApp", "MobileViewDetailActivity::" + msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result clears the busy state first, whatever its request code.
        setIdle();
        switch (requestCode) {
            case MobileViewLauncher.REQUEST_CODE_MOBILE_VIEW:
                // Return from opening a link or form request we made.
                if (MobileViewLauncher.isCloseRequested(data)) {
                    
                    // data and its extras must be non-null here.
                    Bundle extras = data.getExtras();
                    MobileViewDetailItem mvResponse = (MobileViewDetailItem) extras.getParcelable(RESPONSE_EXTRA);
                    
                    // A missing "choice" reads as 0, which takes the close path.
                    int choice = extras.getInt("choice");

                    // If the child activity did not finish with a choice, simply close this one.
                    if ((resultCode != RESULT_OK) || (choice == 0)) {
                        ViewUtils.showKeyboard(getWindow().getDecorView());
                        finish();
                    } else if (choice == 2) {
                        MobileViewItem responseView = mvResponse.view;
                        if (responseView instanceof MobileViewForm) {
                            MobileViewForm report = (MobileViewForm) responseView;
                            Map<String, Object> fieldValues = new HashMap<String, Object>();
                            String name = (choice == 1) ?
                                    report.getDetail() : report.getComment();
                            String value = (choice == 1) ?
                                    report.getGroup() : report.getOwner();
                            fieldValues.put(name, value);
                            submitSubItem(report, fieldValues);
                            fieldValues.clear();
                        }
                    } else {
                        // Pass the result on and close this one.
                        setResult(RESULT_OK, data);
                        ViewUtils.showKeyboard(getWindow().getDecorView());
                        finish();
                    }
                }
                break;

            case TextFieldBase.BARCODE_REQUEST_CODE:
                // Return from scanning a barcode.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    // The scanned text arrives under "_ZXING_BARCODE_", and a missing barcode or a
                    // failed scan changes no field.
                    String barcode = data.getStringExtra("_ZXING_BARCODE_");
                    if (barcode != null) {
                        // Save value to appropriate field.
                        com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> field = findFieldForResult(data);
                        if (field != null) {
                            field.setValue(barcode);
                        }
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // Return the MobileView field that should receive the result of the intent.
    // If a field name was saved with the intent, then match the field name.
    // Otherwise, return the nameless field.  If no fields qualify, then null
    // is returned.
    private com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> findFieldForResult(Intent data) {
        com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> result = null;
        String nameValue = data.getStringExtra("_field_name_");
        boolean matchName = (nameValue != null) && (nameValue.length() > 0);
        for (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> field: fieldViews) {
            if (matchName ? nameValue.equals(field.getName()) : field.isNameless()) {
                result = field;
            }
        }
        return result;
    }

    /**
     * Like submitToServer, except that it always uses "get" and targets the report's kind with the
     * given values.
     */
    private void submitSubItem(MobileViewForm report, Map<String, Object> fieldValues) {
        String title = MobileViewLauncher.getTitle(getIntent());
        RestRequest2 request = MobileViewLauncher.start(this, "get", report.getKind(), fieldValues, false, title);
        if (request != null) {
            registerForAutoCancellation(request);
            setBusy();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Each field is saved under its index as a string ("0", "1", ...), and
        // onRestoreInstanceState reads the same keys.
        for (int index = 0; index < fieldViews.size(); index++) {
            fieldViews.get(index).saveState(outState, Integer.toString(index));
        }
        bean.touch();
        if (preSelectedField != null) {
            preSelectedField.saveState(outState, "preSelectedField");
        }

        super.onSaveInstanceStateWithoutScreenBean(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Restoring by index assumes the fields were rebuilt in the same order and count as when
        // they were saved.
        for (int index = 0; index < fieldViews.size(); index++) {
            fieldViews.get(index).restoreState(savedInstanceState, Integer.toString(index));
        }
    }
    
    @Override
    protected void obtainPersistedBean(Bundle savedInstanceState, String dataKey) {

        // On a fresh start the bean is read from the cache under RESPONSE_EXTRA, whatever dataKey
        // was passed; with saved state the superclass restores it.
        beanRefreshNecessary = false;
        setBeanForScreenName(dataKey);

        if (savedInstanceState == null) {
            setBeanForScreen(loadBeanFromDb(RESPONSE_EXTRA));
        } else {
            super.obtainPersistedBean(savedInstanceState, dataKey);
        }
    }

    /**
     * True only for a Form item whose summary reports it is enabled; any other type gives false.
     */
    private static boolean isAutoSubmitForm(final MobileViewItem mobileViewItem) {
        if (mobileViewItem.getType().equals(MobileViewItem.ViewType.Form)) {
            final MobileViewSummary form = (MobileViewSummary) mobileViewItem;
            return form.isEnabled();
        }
        return false;
    }

    @Override
    public void onScrollUpAndDown() {
        // Clear the error of each form field that is fully visible.
        if (!validating) {
            // A field's error is cleared only when it is non-empty and its whole field view is on
            // screen.
            for (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> fv : fieldViews) {
                if ((fv.getError() != null) && (fv.getError().length() > 0)) {
                    if (isViewVisible(fv.getFieldView())) {
                        fv.clearError();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save the state of all fields.
        saveFieldsState();
    }

    /**
     * Saves each field with a null bundle and an empty key, unlike onSaveInstanceState, which
     * passes the bundle and index keys.
     */
    private void saveFieldsState() {
        for (com.pelviza.mobile.android.mobileview.MobileViewField<?, ?> fv : fieldViews) {
            fv.saveState(null, "");
        }
    }


    private void showDayItems(LocalDate date, List<MobileViewDetail.MessageBlock> messages) {
        // A new adapter is built for each tap, and the popup is toggled under the grid heading at
        // listOffset, which centres it.
        dayList.setAdapter(new DayDetailAdapter(this, date, messages));
        dayListPopup.toggle(calendarGridHeading, listOffset, 0);
    }


    @Override
    public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent intent) {
        {
            // The message was put on the intent by BeanInfo and may be null when parsing gave no
            // message.
            String errorMessage = intent.getStringExtra("_server_error_message");
            handleServerError(errorMessage);
        }
    }

    /**
     * Turns a REST response into an intent for this screen: it parses the body, caches the text,
     * and rewrites the intent action for response, confirm and auto-submit items.
     */
    public static class BeanInfo extends KMActivity.BeanInfo {

        /**
         * Holds the raw response text, or the JSON from the '_MV_PDR_' extra when that is present;
         * this text is what gets cached.
         */
        private String beanXML;
        boolean offline;

        public String getBeanXML() {
            return beanXML;
        }

        @Override
        public boolean onAssignResponseToIntent(Intent intent, RESTResponse response) {
            // If reading the body fails, the error is printed and parsing goes on with whatever
            // beanXML holds.
            Representation rep = response.getRepresentation();
            try {
                beanXML = rep.getText();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String json = intent.getStringExtra("_MV_PDR_");
            logDebug("onAssignnRespose.  JSON=" + json);
            
            MobileViewDetailItem detailItem;
            if (json != null) {
                // The JSON replaces the body, so the cache holds JSON, which loadBeanFromDb parses
                // as JSON when the same extra is present.
                beanXML = json;
                detailItem = parseBean(json, context);
            } else {
                detailItem = MobileViewDetailItem.parseXml(context, getBeanXML());
            }
            
            if (detailItem == null) {
                return false;
            }
            
            // A missing view or a server error message returns false. The message, if any, is
            // passed on through "_server_error_message" for
            // handleStartActivityOnDefaultRESTResponseFailed.
            if (detailItem.view == null || detailItem.errorMessage != null) {
                String errorMessage = detailItem.errorMessage;
                if (errorMessage != null) {
                   intent.putExtra("_server_error_message", errorMessage);
                }
                return false;
            }
            
            //cache
            final MobileDatabase db = MobileDatabase.getDefaultInstance();
            final String key = AppPreferences.getLogonSettings(KronosMobile.getInstance()).personId;
            db.putCacheValue(key, RESPONSE_EXTRA, beanXML);
            // The extra's value is the cache key itself, not the data, and loadBeanFromDb reads
            // the text from the cache.
            intent.putExtra(RESPONSE_EXTRA, RESPONSE_EXTRA);
            //change activity based on mobileview item type
            if (detailItem.view.getType().equals(MobileViewItem.ViewType.Response)) {
                intent.setAction("com.pelviza.android.ACTION_VIEW_MOBILEVIEW_RESPONSE");
            } else if (detailItem.view.getType().equals(MobileViewItem.ViewType.Confirm)) {
                intent.setAction("com.pelviza.android.ACTION_VIEW_MOBILEVIEW_CONFIRM");
            } 
            else if (isAutoSubmitForm(detailItem.view)) {
                // Store the form offline and pass its transaction time along.
                MobileViewSummary form = (MobileViewSummary) detailItem.view;
                // The form is stored offline with labels as values before it is shown, and its
                // transaction time goes with the intent.
                Map<String, Object> fieldMap = buildFieldMap(form);
                OfflineTimestamp now = saveOfflineForm(form, fieldMap);
                intent.putExtra(TRANSACTION_TIME_EXTRA, now.getTimestampMS());
                intent.setAction("com.pelviza.android.ACTION_VIEW_MOBILEVIEW_AUTOSUBMIT_FORM");
            }
            return true;
        }
    }
}
