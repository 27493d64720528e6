/*
 * Shows the server's response to a mobile-view submission in a dialog: the message, the employee
 * name, the date and time, and an optional extended message. The response XML is read from the
 * per-user database cache, parsed into a bean, and handleIntent stores the bean in a field before
 * calling showResponse. showResponse reads that field, so subclasses that override it can fill the
 * same views from other data. The close button finishes the activity.
 */
package com.pelviza.mobile.android.mobileview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetailItem;
import com.pelviza.mobile.android.bean.mobileview.ResponseMessage;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

public class MobileViewResponseActivity extends KMActivity
{
    public static final String screenName = MobileViewDetailActivity.RESPONSE_EXTRA;

    /**
     * Set by handleIntent before showResponse runs; showResponse reads this field rather than its
     * parameter.
     */
    MobileViewDetailItem responseBean;

    protected View dialogFrame;

    protected TextView messageView;

    protected TextView fullNameView;

    protected TextView dateTimeView;

    protected TextView extMessageView;

    protected Button closeButton;

    /**
     * Must run before handleIntent, because showResponse writes to these views.
     */
    private void bindViews()
    {
        messageView = (TextView) findViewById(R.id.mobileview_message);
        fullNameView = (TextView) findViewById(R.id.mobileview_fullname);
        dateTimeView = (TextView) findViewById(R.id.mobileview_datetime);
        extMessageView = (TextView) findViewById(R.id.mobileview_ext_message);
        closeButton = (Button) findViewById(R.id.mobileview_close_button);

        closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
    }

    protected void showResponse(MobileViewDetailItem response)
    {
        ResponseMessage responseView = (ResponseMessage) responseBean.view;
        // A "doError" instruction selects background level 1, the error look, and any other
        // instruction selects level 0.
        boolean isError = "doError".equals(responseView.getInstruction());

        int level = isError ? 1 : 0;

        dialogFrame = findViewById(R.id.mobileview_dialog_frame);
        dialogFrame.getBackground().setLevel(level);
        messageView.setText(responseView.getMessage());
        fullNameView.setText(responseView.getEmpName());

        String dateTime;
        boolean noDate = "".equals(responseView.getDateString());
        // Uses whichever part is present. For example, an empty date with time "9:00" shows
        // "9:00", and a date with an empty time shows only the date. When both are empty, the
        // empty time string is shown.
        if (noDate || "".equals(responseView.getTimeString()))
        {
          dateTime = 
            (noDate) ?
        		responseView.getTimeString() /** time only */
                : responseView.getDateString() /** date only */
                ;
        }
        else
        {
            // Both parts are present, so they are combined through the shared time-and-date string
            // resource.
            dateTime = getString(
                            R.string.employee_punch_activity_msg_time_and_date,
                            responseView.getDateString(),
                            responseView.getTimeString());
        }
        dateTimeView.setText(dateTime);

        String exMess = responseView.getExtendedMessage();
        // Shown only when it has non-whitespace text; otherwise the view is removed from the
        // layout.
        if (exMess != null && exMess.trim().length() > 0)
        {
            extMessageView.setText(exMess);
            extMessageView.setVisibility(View.VISIBLE);
        }
        else
        {
            extMessageView.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the XML cached under screenName for the logged-on person, whose id comes from the
     * stored logon settings.
     */
    protected Timestamped loadResponseBean(String screenName)
    {
          MobileDatabase db = MobileDatabase.getDefaultInstance();
          AppLog.info("UKGMobile", "Reading Mobile view Response Activity XML from DB.");
          LogonResponse loggedInUser = AppPreferences
      	.getLogonSettings(KronosMobile.getInstance());

      	String responseXml = db.getCacheStringByPersonNum(loggedInUser.personId,
      		screenName);

          return MobileViewDetailItem.parseXml(KronosMobile.getInstance(), responseXml);
        
    }

    @Override
    protected void handleIntent(Timestamped newBean)
    {
        responseBean = (MobileViewDetailItem) newBean;
        showResponse(responseBean);

        MobileViewLauncher.requestClose(this);
      
        checkBusy();
    }

    @Override
    public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse resp, Intent responseBeanIntent)
    {

        setIdle();
    }

    /**
     * The bean comes from the database cache with no refresh; the cache is read under
     * RESPONSE_EXTRA whatever screenName is passed.
     */
    @Override
    protected void obtainPersistedBean(Bundle savedState, String screenName)
    {
        // The bean comes from the database cache with no refresh, always read under
        // RESPONSE_EXTRA.
        beanRefreshNecessary = false;
        setBeanForScreenName(screenName);
        setBeanForScreen(loadResponseBean(MobileViewDetailActivity.RESPONSE_EXTRA));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base class receives the screen name first, then the layout is set and the views are
        // found before the bean is shown.
        super.onCreate(savedInstanceState, screenName);
        setContentView(R.layout.dialog_mobileview_response);
        bindViews();
        handleIntent();
    }

    /**
     * Returning false keeps the options menu from being shown on this dialog.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return false;
    }

}
