/*
 * Shows one time-off request to a manager and returns it approved or denied. onCreate loads
 * exception display names, lets the superclass read the request under TimeOffRequest2.EXTRA,
 * inflates the layout, binds views in initViews and then fills them in handleIntent; views must be
 * bound before handleIntent writes to them. Fields shown depend on the request type and on whether
 * it is already decided. The comment spinner writes its choice straight into the shared request
 * object, and onClick returns that object with RESULT_OK.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelviza.mobile.android.adapter.XmlFilteredAdapter;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.CommentNote.CommentCategory;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType.TimeOffSymbol;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.ViewUtils;

public class TORDetailMgrActivity extends KMActivity implements View.OnClickListener {
    
    /**
     * Set by handleIntent; both the spinner listener and onClick modify it in place.
     */
    private TimeOffRequest2 request;
    
    private TextView requestTypeView;
    private TextView errorView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView payCodeView;
    private TextView durationView;
    private TextView startTimeView;
    private TextView lengthView;
    private TextView jobView;
    private TextView locationView;
    private TextView messageView;
    private View commentContainer;
    private Spinner commentSpinner;
    private LazySpinnerAdapter commentAdapter;
    private Button approveButton;
    private Button denyButton;
    private View approvedView;
    
    
    
    private void updateTimeFields(){
        // Each value sits inside a row view, its parent, and visibility is switched on the whole
        // row.
        View startTimeRow = (View)startTimeView.getParent();
        View durationRow = (View)durationView.getParent();
        
        // Hour requests show both duration and start time; amount must be a PayAmount.HourAmount
        // or the cast throws.
        if(request.requestType == TimeOffSymbol.TIME_OFF_HOURS){
            durationRow.setVisibility(View.VISIBLE);
            startTimeRow.setVisibility(View.VISIBLE);
            durationView.setText(DateTimeFormatHelper.formatDuration(this, ((PayAmount.HourAmount) request.amount).getValue(), AppPreferences.getTimeFormat(this)));
            startTimeView.setText(DateTimeFormatHelper.formatLocalTimeCompact(this, request.startTime));
        } else if(request.requestType == TimeOffSymbol.GLOBAL_TIME_OFF){
            durationRow.setVisibility(View.VISIBLE);
            // symbolicAmountId must parse as an integer; its absolute value indexes
            // symbolic_amount_names, so "-2" and "2" both pick entry 2.
            int symbolicAmountPosition = Integer.parseInt(request.symbolicAmountId);
            durationView.setText(getResources().getStringArray(R.array.symbolic_amount_names)[Math.abs(symbolicAmountPosition)]);
            
            // Start time and length rows appear only when a start time exists, with the length
            // taken from the hour amount.
            if(request.startTime != null){
                startTimeRow.setVisibility(View.VISIBLE);
                View lengthRow = (View)lengthView.getParent();
                lengthRow.setVisibility(View.VISIBLE);
                
                startTimeView.setText(DateTimeFormatHelper.formatLocalTimeCompact(this, request.startTime));
                lengthView.setText(DateTimeFormatHelper.formatDuration(this, ((PayAmount.HourAmount) request.amount).getValue(), AppPreferences.getTimeFormat(this)));
            }
        } else {
            // Other types hide the duration row and leave the start time row as it was.
            durationRow.setVisibility(View.GONE);
        }
    }
    
    private void initViews(){
        ViewGroup container = (ViewGroup)findViewById(R.id.edit_screen);
        // Each tagged child's tag must parse as an integer and becomes its background's drawable
        // level: tag "2" calls setLevel(2). Untagged children are skipped.
        for(int i = 0; i < container.getChildCount(); i++){
            View v = container.getChildAt(i);
            Object tag = v.getTag();
            if(tag!=null){
                int level = Integer.parseInt(tag.toString());
                v.getBackground().setLevel(level);
            }
        }
        
        requestTypeView = (TextView)findViewById(R.id.tor_mgr_detail_requesttype);
        errorView = (TextView)findViewById(R.id.tor_mgr_detail_error);
        startDateView = (TextView)findViewById(R.id.tor_mgr_detail_startdate);
        endDateView = (TextView)findViewById(R.id.tor_mgr_detail_enddate);
        payCodeView = (TextView)findViewById(R.id.tor_mgr_detail_paycode);
        durationView = (TextView)findViewById(R.id.tor_mgr_detail_duration);
        startTimeView = (TextView)findViewById(R.id.tor_mgr_detail_starttime);
        lengthView = (TextView)findViewById(R.id.tor_mgr_detail_length);
        jobView = (TextView)findViewById(R.id.tor_mgr_detail_job);
        locationView = (TextView)findViewById(R.id.tor_mgr_detail_location);
        messageView = (TextView)findViewById(R.id.tor_mgr_detail_message);
        commentContainer = findViewById(R.id.tor_mgr_detail_comment_text_container);
        commentSpinner = (Spinner)findViewById(R.id.tor_mgr_detail_comment_text);
        commentAdapter = new XmlFilteredAdapter(commentSpinner, CommentCategory.REQUESTS);
        commentAdapter.setEmptyLabel("");
        
        approveButton = (Button)findViewById(R.id.tor_mgr_detail_button_approve);
        denyButton = (Button)findViewById(R.id.tor_mgr_detail_button_deny);
        approvedView = findViewById(R.id.tor_mgr_detail_text_approved);
        
        commentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // request is null until handleIntent runs, so selections arriving earlier are
                // dropped.
                if(request != null){
                    CommentNote note = (CommentNote)parent.getSelectedItem();
                    // A null selection clears commentId, and touch() is called after every change.
                    request.commentId = note!=null ? note.commentId : null;
                    request.touch();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                
            }    
        });
        
        approveButton.setOnClickListener(this);
        denyButton.setOnClickListener(this);
    }
    
    

    @Override
    protected void handleIntent(Timestamped data) {
        request = (TimeOffRequest2)data;
        setTitle(request.employeeName);
        
        requestTypeView.setText(request.subTypeName);
        // Error text shows only when non-empty; otherwise the view is hidden.
        if(request.errorMessage != null && request.errorMessage.length() > 0){
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(request.errorMessage);
        } else {
            errorView.setVisibility(View.GONE);
        }
        startDateView.setText(DateTimeFormatHelper.formatDate(request.startDate));
        endDateView.setText(DateTimeFormatHelper.formatDate(request.endDate));
        payCodeView.setText(request.payCodeName);
        
        updateTimeFields();
        
        jobView.setText(request.jobName);
        locationView.setText(request.jobPath);
        messageView.setText(request.commentText);
        
        // update action by status
        boolean isApproved = request.isApproved() || request.isRefused();
        // A refused request counts as decided too, so both approved and refused requests hide the
        // buttons.
        approveButton.setVisibility(isApproved ? View.GONE : View.VISIBLE);
        denyButton.setVisibility(isApproved ? View.GONE : View.VISIBLE);
        approvedView.setVisibility(isApproved ? View.VISIBLE : View.GONE);
        // The state code indexes request_state_names, so it must stay within that array.
        if(isApproved){
            ((TextView)approvedView).setText(
                    getResources().getStringArray(R.array.request_state_names)[request.currentState.code]);
        }
        // Comments can be picked only while the request is still undecided.
        commentContainer.setVisibility(isApproved ? View.GONE : View.VISIBLE);
        
        // update button state
        if(!isApproved){
            // Each button is enabled separately, so one of them can be greyed out while still
            // visible.
            approveButton.setEnabled(request.isApprovable());
            denyButton.setEnabled(request.isRejectable());
        }
        
        // The pending selection applies the saved comment once the adapter can show it.
        if(request.commentId != null)
            commentAdapter.setPendingSelection(request.commentId);
        
        // Leaving without a button tap returns RESULT_CANCELED; only onClick replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED, null);
        checkBusy();
    }

    public void onClick(View v) {
        switch(v.getId()){
        // Approve and deny each set one flag and clear the other, so the two never both hold.
        case R.id.tor_mgr_detail_button_approve:
            request.approved = true;
            request.refused = false;
            break;
        case R.id.tor_mgr_detail_button_deny:
            request.approved = false;
            request.refused = true;
            break;
        // Clicks from any other view leave the request untouched.
        default:
            return;
        }
        // Reaching here means one of the two cases set a flag, so this branch always runs.
        if(request.approved || request.refused){
            Intent approveIntent = new Intent();
            approveIntent.putExtra(TimeOffRequest2.EXTRA, request);
            setResult(RESULT_OK, approveIntent);
            finish();
            ViewUtils.slideBackward(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Display names load before super.onCreate reads the request.
        ExceptionType.loadDisplayNames(this);
        super.onCreate(savedInstanceState, TimeOffRequest2.EXTRA);
        setContentView(R.layout.tor_mgr_detail);
        // initViews comes first because handleIntent writes into the bound views.
        initViews();
        handleIntent();
    }
    
    
}
