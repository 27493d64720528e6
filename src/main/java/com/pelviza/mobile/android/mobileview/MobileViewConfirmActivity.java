/*
 * Shows a yes/no confirmation dialog for a mobile-view form whose XML is read from the per-user
 * database cache. onCreate sets the layout and finds the views, then handleIntent receives the
 * parsed bean, labels and wires the two buttons, and fills the title and message. A tap returns
 * the bean and the chosen option to the caller through the activity result, then finishes.
 */
package com.pelviza.mobile.android.mobileview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.mobileview.MobileViewDetailItem;
import com.pelviza.mobile.android.bean.mobileview.MobileViewForm;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

public class MobileViewConfirmActivity extends KMActivity
{
    /**
     * Serves both as the screen key and as the intent extra key under which the bean is returned.
     */
    public static final String screenName = MobileViewDetailActivity.RESPONSE_EXTRA;
    /**
     * The result carries 1 for the yes button and 2 for the no button.
     */
    public static final String choiceKey = "choice";

    MobileViewDetailItem responseBean;
    
    private View dialogFrame;
    
    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;
    
    
    /**
     * Active forms keep the button positions from the layout XML; only inactive forms are
     * repositioned.
     */
    private void arrangeButtons(MobileViewForm form)
    {
        if (!form.isActive())
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // For an inactive form, No is pinned to the left edge and Yes to the right.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            noButton.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, noButton.getId());
            yesButton.setLayoutParams(params);
        }
    }
    
    private void bindConfirmView(MobileViewForm confirmBean)
    {
        dialogFrame = findViewById(R.id.mobileview_dialog_frame);
        dialogFrame.getBackground().setLevel(0);
        
        // An empty summary or origin is shown as the literal text "(null)". A null value is passed
        // to setText unchanged.
        titleView.setText("".equals(confirmBean.getSummary()) ? "(null)" : confirmBean.getSummary());
        messageView.setText("".equals(confirmBean.getOrigin()) ? "(null)" : confirmBean.getOrigin());

        MobileViewLauncher.requestClose(this);

    }

    /**
     * Sends RESULT_OK with the bean, the choice and a true "_MV_CLOSE_EXTRA_" flag, so the caller
     * can tell which button ended the dialog.
     */
    private void finishWithChoice(int choice)
    {
        Intent intent = new Intent();
        intent.putExtra(screenName, responseBean);
        intent.putExtra(choiceKey, choice);
        intent.putExtra("_MV_CLOSE_EXTRA_", true);
        setResult(RESULT_OK, intent);
        finish();

    }

    private void bindViews()
    {        
        titleView = (TextView) findViewById(R.id.confirm_title);
        messageView = (TextView) findViewById(R.id.confirm_message);
        yesButton = (Button) findViewById(R.id.confirm_yes_button);
        noButton = (Button) findViewById(R.id.confirm_no_button);
    }

    /**
     * Reads the cached XML stored under screenName for the logged-on person and parses it. It
     * relies on the stored logon settings having a person id.
     */
    protected Timestamped loadConfirmBean(String screenName)
    {
		MobileDatabase db = MobileDatabase.getDefaultInstance();
        AppLog.info("UKGMobile", "Reading Mobile view Confirm XML from DB.");
		LogonResponse loggedInUser = AppPreferences
		.getLogonSettings(KronosMobile.getInstance());

	String responseXml = db.getCacheStringByPersonNum(loggedInUser.personId,
		screenName);

        return MobileViewDetailItem.parseXml(KronosMobile.getInstance(), responseXml);
        	
    }
    
    /**
     * The yes label comes from getCategory and the no label from getCode. The buttons must exist
     * before this runs, which onCreate ensures by calling bindViews first.
     */
    @Override
    protected void handleIntent(Timestamped newBean)
    {
        responseBean = (MobileViewDetailItem) newBean;
        MobileViewForm confirmBean = (MobileViewForm) responseBean.view;
        
        yesButton.setText(confirmBean.getCategory());
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithChoice(1);
            }
        });
        
        noButton.setText(confirmBean.getCode());
        noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithChoice(2);
            }
        });

        arrangeButtons(confirmBean);
        
        bindConfirmView(confirmBean);
        
        // Called last so the busy state is updated once the views are filled.
        checkBusy();
    }
    
    /**
     * A failed REST start only clears the busy state; the dialog stays open with whatever it
     * already shows.
     */
    @Override
    public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse resp, Intent responseBeanIntent)
    {
        setIdle();
    }
    
    @Override
    protected void obtainPersistedBean(Bundle savedState, String screenName)
    {
        // The bean comes from the database cache with no refresh. The cache is always read under
        // RESPONSE_EXTRA, whatever screenName is passed.
        beanRefreshNecessary = false;
        setBeanForScreenName(screenName);
        setBeanForScreen(loadConfirmBean(MobileViewDetailActivity.RESPONSE_EXTRA));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The screen name is handed to the base class before the layout is set.
        super.onCreate(savedInstanceState, screenName);
        setContentView(R.layout.dialog_mobileview_confirm);        
        // Must run before handleIntent, which sets text and listeners on these views.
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
