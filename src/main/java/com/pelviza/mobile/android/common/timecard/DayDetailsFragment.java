/*
 * Shows one timecard day as three lists (punches, paycodes and activities), each with a header and
 * an add button, plus a blank placeholder row for punches and paycodes. The host activity must
 * implement DayDetailsData, which the fragment queries for items, colors and permission flags, and
 * DayDetailsListener, which receives every user action; both are taken in onAttach and dropped in
 * onDetach. onViewCreated finds the views, builds the adapters through refreshAll, colors the
 * headers and only then calls onViewReady. Row taps arrive through the three adapter click
 * interfaces. Long-press deletes go through a context menu that keeps the pressed row in a field
 * between building the menu and handling the chosen item.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.InjectingFragment;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityEvent;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.common.timecard.adapter.ActivityRowAdapter;
import com.pelviza.mobile.android.common.timecard.adapter.PaycodeRowAdapter;
import com.pelviza.mobile.android.common.timecard.adapter.PunchRowAdapter;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.List;

import org.joda.time.LocalDate;

public class DayDetailsFragment extends InjectingFragment implements PunchRowAdapter.PunchClickListener, PaycodeRowAdapter.PaycodeClickListener, ActivityRowAdapter.ActivityClickListener {

    /**
     * Item ids for the three delete entries that onCreateContextMenu adds and
     * onContextItemSelected matches; they must stay distinct so the switch picks the right case.
     */
    private static final int MENU_DELETE_PUNCH      = 8675309;
    private static final int MENU_DELETE_PAYCODE    = 3587170;
    private static final int MENU_DELETE_ACTIVITY = 1234535;
    /**
     * Row color read from the provider in refreshAll and applied to the punch and paycode rows and
     * their blank placeholders; the headers are colored separately in applyHeaderColors.
     */
    private int headerColor;

    /**
     * Row last long-pressed, stored by onCreateContextMenu and read by onContextItemSelected; only
     * the field that matches the chosen menu item is used.
     */
    private PunchRowAdapter.PunchTag selectedPunch;
    private PaycodeRowAdapter.PaycodeTag selectedPaycode;
    private ActivityRowAdapter.ActivityTag selectedActivity;
    private DayDetailsData dataProvider;
    private DayDetailsListener listener;

    //get the  view items for the add buttons
    private ImageButton addPunchButton;
    private ImageButton addPaycodeButton;
    private ImageButton addActivityButton;


    private ListView punchList;
    private ListView paycodeList;
    private View paycodeBlankList;
    private View punchBlankList;
    private View paycodeEditSection;
    private View activityEditSection;

    private ListView activityList;
    private PunchRowAdapter punchAdapter;
    private PaycodeRowAdapter paycodeAdapter;
    private ActivityRowAdapter activityAdapter;


    /**
     * Gates paycode row taps and the add-paycode button; it stays false until setEditing(true),
     * which showDay calls when the paycode-amounts permission is allowed.
     */
    private boolean editing = false;


    /**
     * Blanks the paycode labels; refreshPaycodeList calls it when the list is empty so no values
     * from an earlier day stay on screen.
     */
    private void clearPaycodeLabels(){
        ((TextView)getView().findViewById(R.id.paycode_name_label)).setText("");
        ((TextView)getView().findViewById(R.id.paycode_amount_label)).setText("");
        ((TextView)getView().findViewById(R.id.paycode_start_time_label)).setText("");
    }
    private void clearTimeLabels(){
        // INVISIBLE rather than GONE keeps the in-time container's space in the layout while its
        // contents are hidden.
        getView().findViewById(R.id.in_time_label_container).setVisibility(View.INVISIBLE);
        ((TextView)getView().findViewById(R.id.out_time_label)).setText("");
    }

    /**
     * Sizes each list to the height of its current rows; it runs after an adapter is replaced or a
     * section is shown or hidden, otherwise a list keeps its previous height.
     */
    private void fitListsToContent(){
        ViewUtils.setListViewHeightToContent(punchList);
        ViewUtils.setListViewHeightToContent(paycodeList);
        ViewUtils.setListViewHeightToContent(activityList);
    }

	@Override
	public void onPunchClicked(int position, Punch punch, boolean hasException) {
        TimecardRole role = TimecardUtils.getTimecardRole(getActivity());
        boolean isMgr = role == TimecardRole.MGR;
        // for a manager, an item with an exception opens the exception view for editing
        if (hasException && isMgr){
            // If the punch is null or has no exceptions nothing is sent, not even onPunchSelected.
            if(punch!=null){
                List<TimecardException> exceptions = punch.exceptions;
                if(exceptions!=null && exceptions.size()>0){
                    // Only the first exception's id is passed on, as the pin argument.
                    String pin = punch.exceptions.get(0).id;
                    listener.onExceptionSelected(position, punch, pin);
                }
            }
        } else {
            listener.onPunchSelected(position);
        }
    }

    @Override
    public void onPaycodeClicked(int position, PaycodeEdit paycodeEdit) {
        // Until setEditing(true) has been called, paycode row taps are ignored.
        if (editing) {
            listener.onEditPaycode(position);
        }
    }

    @Override
    public void onActivityClicked(int position, TimecardActivityEvent event) {
        listener.onActivityItemClicked(position, event);
    }

    /**
     * Backgrounds use the editable tab color, or the non-editable color when the provider reports
     * read-only, while text and dividers are always white. Every view is looked up through
     * getView(), so this must run only after onViewCreated.
     */
    public void applyHeaderColors() {

        View punchHeaderLayout = getView().findViewById(R.id.punchHeaderLayout);
        TextView punchHeaderInView = (TextView)getView().findViewById(R.id.punchHeaderInView);
        TextView punchHeaderOutView = (TextView)getView().findViewById(R.id.punchHeaderOutView);
        View punchHeaderDivider = getView().findViewById(R.id.punchHeaderDivider);


        View paycodeHeaderLayout = getView().findViewById(R.id.paycodeHeaderLayout);
        TextView paycodeTextView =  (TextView)getView().findViewById(R.id.paycodeTextView);
        TextView amountTextView=  (TextView)getView().findViewById(R.id.amountTextView);

        View paycodeHeaderFirstDivider = getView().findViewById(R.id.paycodeHeaderFirstDivider);
        View paycodeHeaderSecondDivider = getView().findViewById(R.id.paycodeHeaderSecondDivider);

        TextView startTimeTextView=  (TextView)getView().findViewById(R.id.startTimeTextView);

        View activityHeaderLayout = getView().findViewById(R.id.activityHeaderLayout);
        TextView activityHeaderNameView = (TextView)getView().findViewById(R.id.activityHeaderNameView);
        TextView activityHeaderStartView = (TextView)getView().findViewById(R.id.activityHeaderStartView);
        TextView activityHeaderStopView = (TextView)getView().findViewById(R.id.activityHeaderStopView);
        TextView activityHeaderHoursView = (TextView)getView().findViewById(R.id.activityHeaderHoursView);

        View activityHeaderFirstDivider = getView().findViewById(R.id.activityHeaderFirstDivider);
        View activityHeaderSecondDivider = getView().findViewById(R.id.activityHeaderSecondDivider);
        View activityHeaderThirdDivider = getView().findViewById(R.id.activityHeaderThirdDivider);



        int headerBackgroundColor = getResources().getColor(R.color.timecard_editable_tab_bgColor);
        int dividerColor = getResources().getColor(android.R.color.white);
        int textColor = getResources().getColor(android.R.color.white);
        if (dataProvider.isReadOnly()) {
            headerBackgroundColor = getResources().getColor(R.color.timecard_non_editable_bgcolor);
        }

        //PUNCHES
        punchHeaderInView.setBackgroundColor(headerBackgroundColor);
        punchHeaderLayout.setBackgroundColor(headerBackgroundColor);
        punchHeaderOutView.setBackgroundColor(headerBackgroundColor);
        punchHeaderDivider.setBackgroundColor(dividerColor);

        punchHeaderInView.setTextColor(textColor);
        punchHeaderOutView.setTextColor(textColor);

        //PAYCODES
        paycodeHeaderLayout.setBackgroundColor(headerBackgroundColor);
        paycodeTextView.setBackgroundColor(headerBackgroundColor);
        paycodeTextView.setTextColor(textColor);
        amountTextView.setBackgroundColor(headerBackgroundColor);
        amountTextView.setTextColor(textColor);
        startTimeTextView.setBackgroundColor(headerBackgroundColor);
        startTimeTextView.setTextColor(textColor);

        paycodeHeaderFirstDivider.setBackgroundColor(dividerColor);
        paycodeHeaderSecondDivider.setBackgroundColor(dividerColor);

        //ACTIVITIES
        activityHeaderLayout.setBackgroundColor(headerBackgroundColor);
        activityHeaderNameView.setBackgroundColor(headerBackgroundColor);
        activityHeaderStartView.setBackgroundColor(headerBackgroundColor);
        activityHeaderStopView.setBackgroundColor(headerBackgroundColor);
        activityHeaderHoursView.setBackgroundColor(headerBackgroundColor);

        activityHeaderNameView.setTextColor(textColor);
        activityHeaderStartView.setTextColor(textColor);
        activityHeaderStopView.setTextColor(textColor);
        activityHeaderHoursView.setTextColor(textColor);

        activityHeaderFirstDivider.setBackgroundColor(dividerColor);
        activityHeaderSecondDivider.setBackgroundColor(dividerColor);
        activityHeaderThirdDivider.setBackgroundColor(dividerColor);
    }

    /**
     * When the day is read-only, all three buttons are hidden with INVISIBLE and no click
     * listeners are attached. Otherwise each button is shown according to its can-add flag. The
     * activity button uses GONE instead, so it also gives up its space.
     */
    public void updateButtons() {
        if (dataProvider.isReadOnly()) {
            addPunchButton.setVisibility(View.INVISIBLE);
            addPaycodeButton.setVisibility(View.INVISIBLE);
            addActivityButton.setVisibility(View.INVISIBLE);
        } else {
            if (dataProvider.canAddPaycode()) {
                addPaycodeButton.setVisibility(View.VISIBLE);
            } else {
                addPaycodeButton.setVisibility(View.INVISIBLE);
            }
            if (dataProvider.canAddPunch()) {
                addPunchButton.setVisibility(View.VISIBLE);
            } else {
                addPunchButton.setVisibility(View.INVISIBLE);
            }
            addPunchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onAddPunch();

                }
            });
            addPaycodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Adding a paycode needs editing to be on as well as the visible button.
                    if (editing) {
                        listener.onAddPaycode();
                    }

                }
            });
            if (dataProvider.canAddActivity()) {
                // The activity click listener is attached only here, when canAddActivity is true.
                addActivityButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onAddActivity();

                    }
                });
        		addActivityButton.setVisibility(View.VISIBLE);
            } else {
                addActivityButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * GONE removes the section's space, so the lists are refitted afterwards.
     */
    public void hidePaycodeEditSection() {
        paycodeEditSection.setVisibility(View.GONE);
        fitListsToContent();
    }

	public void setEditing(boolean editing) {
        this.editing = editing;
    }


    /**
     * The add-paycode button is still kept hidden when the provider forbids adding paycodes.
     */
    public void showPaycodeEditSection() {
        paycodeEditSection.setVisibility(View.VISIBLE);
        if (!dataProvider.canAddPaycode()) {
            addPaycodeButton.setVisibility(View.INVISIBLE);
        }
        fitListsToContent();
    }

    /**
     * With no bean, all lists are rebuilt and the buttons and headers follow the provider's own
     * flags. With a bean, the paycode section is shown and editing is turned on only when the
     * role's paycode-amounts permission is allowed; otherwise both stay as they were.
     */
    public void showDay(AccessPermissions permissionsBean) {
        if (permissionsBean == null) { //no permissions available, so use the defaults
            refreshAll();
            updateButtons();
            refreshPunchList();
            refreshPaycodeList();
            applyHeaderColors();
        } else {
            String paycodeAmountsPerm = "";
            // Employees are checked against the EA_ permission key and every other role against
            // the SA_ key.
            if (TimecardUtils.getTimecardRole(getActivity()) == TimecardRole.EMP) {
                paycodeAmountsPerm = "EA_VIEW_PAYCODE_AMOUNTS";
            } else {
                paycodeAmountsPerm = "SA_VIEW_PAYCODE_AMOUNTS";
            }
            if (permissionsBean.isAllowed(paycodeAmountsPerm)) {
                showPaycodeEditSection();
                setEditing(true);
            }
            applyHeaderColors();
            updateButtons();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.dataProvider = (DayDetailsData)activity;
            this.listener = (DayDetailsListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement all "+this.getClass().getSimpleName()+" interfaces");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE_PUNCH:
                // Putting the constant first in equals keeps a null type from throwing; such a
                // punch matches neither branch.
                if ("IN".equals(selectedPunch.type)) {
                    listener.onDeleteInPunch(selectedPunch.position, selectedPunch.type);
                } else if ("OUT".equals(selectedPunch.type)) {
                    listener.onDeleteOutPunch(selectedPunch.position, selectedPunch.type);
                }
                return true;
            case MENU_DELETE_PAYCODE:
                listener.onDeletePaycode(selectedPaycode.position);
                return true;

            case MENU_DELETE_ACTIVITY:

                // Activities are deleted by their event object rather than by position.
                listener.onDeleteActivity(selectedActivity.event);


                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (dataProvider.isReadOnly()) {
            return;
        }
        String deleteText = getActivity().getResources().getString(R.string.menu_punch_delete);
        Object tag = v.getTag();
        // Punch and paycode deletes are offered only when the matching can-add flag is true.
        if (tag instanceof PunchRowAdapter.PunchTag && dataProvider.canAddPunch()) {
            selectedPunch = (PunchRowAdapter.PunchTag)tag;
            menu.add(0, MENU_DELETE_PUNCH, 0, deleteText);
        } else if (tag instanceof PaycodeRowAdapter.PaycodeViewHolder && dataProvider.canAddPaycode()) {
            PaycodeRowAdapter.PaycodeViewHolder ph = (PaycodeRowAdapter.PaycodeViewHolder)tag;
            selectedPaycode = ph.tag;
            menu.add(0, MENU_DELETE_PAYCODE, 0, deleteText);
        } else if (tag instanceof ActivityRowAdapter.ActivityViewHolder) {
            ActivityRowAdapter.ActivityViewHolder avh = (ActivityRowAdapter.ActivityViewHolder) tag;
            // selectedActivity is stored even when the menu item below is not added.
            selectedActivity = avh.tag;
            //Can't change timecard activities for a manager or if changing start and stop times is not allowed.
            TimecardRole timecardRole = TimecardUtils.getTimecardRole(getActivity());
            if(!timecardRole.equals(TimecardRole.MGR) && selectedActivity.event.canChangeStartStopTime){
                menu.add(0, MENU_DELETE_ACTIVITY, 0, deleteText);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.common_timecard_day_details_fragment, container, false);
    }



    @Override
    public void onDetach() {
        // After detach the fragment holds no reference to the host activity, so no listener or
        // provider call may happen past this point.
        dataProvider = null;
        listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Every view field must be set before refreshAll, which uses the lists, placeholders and
        // activity section.
        addPunchButton = (ImageButton)view.findViewById(R.id.add_punch_button);
        addPaycodeButton = (ImageButton)view.findViewById(R.id.add_paycode_button);
        addActivityButton = (ImageButton)view.findViewById(R.id.add_activity_button);
        punchList = (ListView)view.findViewById(R.id.punch_list);
        paycodeList = (ListView)view.findViewById(R.id.paycode_list);
        paycodeBlankList = view.findViewById(R.id.paycodeBlankList);
        punchBlankList = view.findViewById(R.id.punchBlankList);
        paycodeEditSection = view.findViewById(R.id.paycodeEditSection);
        activityEditSection = view.findViewById(R.id.activityEditSection);
        activityList = (ListView) view.findViewById(R.id.activity_list);

        refreshAll();


        // Taps on the punch list itself also go to onPunchSelected, without the manager exception
        // check that onPunchClicked applies.
        punchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onPunchSelected(position);

            }
        });

        applyHeaderColors();

        // A saved day starts with the paycode section hidden; an unsaved one keeps the section as
        // laid out.
        if (!dataProvider.isUnsaved()) {
            hidePaycodeEditSection();
        }

        // Called last, once the lists and headers are built.
        listener.onViewReady();
    }

    /**
     * A new adapter is set only when the activity codes are non-null; otherwise any previous
     * adapter stays in place. Unlike the other two lists, this one gets no row color and is not
     * refitted here.
     */
    public void refreshActivityList() {

        if (!dataProvider.isActivitySectionVisible()) {
            // A hidden section still keeps its space in the layout.
            activityEditSection.setVisibility(View.INVISIBLE);
        } else {
            activityEditSection.setVisibility(View.VISIBLE);


            List<TimecardActivityEvent> activityEvents = dataProvider.getActivities();
            List<TimecardDay> allActivityCodes = dataProvider.getActivityPaycodes();

            if (allActivityCodes != null) {
                boolean editable = dataProvider.isActivityEditable();
                this.activityAdapter = new ActivityRowAdapter(getActivity(), allActivityCodes, editable , activityEvents,  this, this);


                activityList.setAdapter(this.activityAdapter);
                activityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * headerColor is read first because refreshPaycodeList and refreshPunchList apply it to their
     * rows and placeholders.
     */
    public void refreshAll(){
        this.headerColor = dataProvider.getHeaderColor();

        refreshPaycodeList();
        refreshPunchList();
        refreshActivityList();
    }

    /**
     * Builds a new adapter from the provider's current items and amounts each time. For example,
     * zero items or a null list clears the labels and shows the placeholder, while three items
     * hide the placeholder with GONE.
     */
    public void refreshPaycodeList(){
        List<TimecardDay> items = dataProvider.getPaycodeItems();

        CurrencyFormat paycodeAmounts = dataProvider.getPaycodeAmounts();

        paycodeAdapter = new PaycodeRowAdapter(getActivity(), items, this, this , paycodeAmounts);
        paycodeAdapter.setRowColor(headerColor);

        paycodeList.setAdapter(paycodeAdapter);
        paycodeAdapter.notifyDataSetChanged();
        fitListsToContent();
        if(items == null || items.size() == 0){
            clearPaycodeLabels();
            paycodeBlankList.setVisibility(View.VISIBLE);
        }else{
            paycodeBlankList.setVisibility(View.GONE);
        }
        paycodeBlankList.setBackgroundColor(headerColor);
    }

    /**
     * Follows the same steps as refreshPaycodeList; for an empty or null list it hides the in-time
     * labels and shows the punch placeholder.
     */
    public void refreshPunchList(){
        List<TimecardDay> items = dataProvider.getPunchItems();
        punchAdapter = new PunchRowAdapter(getActivity(), items, this, this);
        punchAdapter.setRowColor(headerColor);
        punchList.setAdapter(punchAdapter);
        punchAdapter.notifyDataSetChanged();
        fitListsToContent();
        if(items == null || items.size() == 0){
            clearTimeLabels();
            punchBlankList.setVisibility(View.VISIBLE);
        }else{
            punchBlankList.setVisibility(View.GONE);
        }
        punchBlankList.setBackgroundColor(headerColor);
    }

    /**
     * Supplied by the host activity and read again on every refresh, so changes appear only after
     * the matching refresh call.
     */
    public static interface DayDetailsData {
        public int getHeaderColor();
        public LocalDate getDate();
        public List<TimecardDay> getPunchItems();
        public List<TimecardDay> getPaycodeItems();
        public List<TimecardDay> getActivityPaycodes();
        public boolean isReadOnly();
        public boolean canAddPunch();
        public boolean canAddPaycode();
        public boolean canAddActivity();
        public String getStatusText();
        public boolean isUnsaved();
        public CurrencyFormat getPaycodeAmounts();
        public boolean isActivitySectionVisible();
        public List<TimecardActivityEvent> getActivities();
        public boolean isActivityEditable();

    }

    /**
     * Receives each user action; positions are row indexes in the list concerned.
     */
    public static interface DayDetailsListener {
        public void onExceptionSelected(int position, Punch punch, String pin);
        public void onPunchSelected(int position);
        public void onAddPunch();
        public void onEditPaycode(int position);
        public void onAddActivity();
        public void onDeleteInPunch(int position, String type);
        public void onDeleteOutPunch(int position, String type);
        public void onDeletePaycode(int position);
        public void onDeleteActivity(TimecardActivityEvent activityItem);
        public void onAddPaycode();
        public void onViewReady();
        public void onActivityItemClicked(int position, TimecardActivityEvent activityItem);
    }
}
