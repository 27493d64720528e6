/*
 * Shows one alert notification read from the local cache database and lets the user delete it,
 * either with the delete button or through an actions dialog. onCreate loads the notification,
 * binds its icon, category and body, then asks a handler for the alert's type to fill a footer.
 * The footer stays hidden and the screen busy until onAlertReady fades it in. A delete request's
 * callback either reports an error or fades the content and finishes with RESULT_DELETED and the
 * alert's uuid. Busy and idle states follow the handler callbacks and the delete outcome.
 */
package com.pelviza.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.alerts.AlertAction;
import com.pelviza.mobile.android.alerts.AlertActionsDialog;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.alerts.handlers.AlertHandler;
import com.pelviza.mobile.android.alerts.handlers.AlertHandlerFactory;
import com.pelviza.mobile.android.alerts.handlers.AlertHandlerListener;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.ResponseHandlerAdapter;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.StringRepresentation;

public class AlertActivity extends KMActivity implements AlertHandlerListener, AlertActionsDialog.ActionsProvider,
        AlertActionsDialog.ActionListener
{
    public static final String EXTRA_NOTIFICATION_BEAN = AlertActivity.class.getName() + "NotificationBean";
    /**
     * Custom result code; the returned intent carries the deleted alert's uuid under
     * EXTRA_DELETED_UUID.
     */
    public static final int RESULT_DELETED = 7170;
    public static final String EXTRA_DELETED_UUID = "DeletedUUID";
    private static final String MORE_ACTION_TAG = "MoreActionDialogFragment";
    private Notification2 notification;
    private ImageView severityIcon;
    private TextView categoryText;
    private TextView bodyText;
    private Button deleteButton;
    private AlertHandler actionHandler;
    private View moreOptionsButton;

    /**
     * Used only for delete requests: any error response goes to onDeleteFailed and any success to
     * onDeleteSucceeded.
     */
    private ResponseHandler restCallback = new ResponseHandlerAdapter()
    {
        @Override
        public void handleErrorResponse(int requestId, RESTResponse response, int statusCode,
            Context context)
        {
            onDeleteFailed();
        }

        @Override
        public void handleSuccessResponse(int requestId, RESTResponse response, int statusCode,
            Context context)
        {
            onDeleteSucceeded();
        }
    };

    private void bindDetailFooter() {
        // When no handler exists for the alert type, the footer is left as laid out and the screen
        // never goes busy for it.
        AlertHandler handler = this.getActionHandler();
        if (handler == null)
            return;

        RelativeLayout detailFooter = (RelativeLayout) findViewById(R.id.alert_detail_footer);
        detailFooter.setVisibility(View.INVISIBLE); // Show this view only after the content have been populated
        this.setBusy(); // Blocking UI interaction if footer is being populated
        handler.populateView(notification, detailFooter);
    }

    private void deleteAlert() {
        // The screen stays busy until restCallback reports success or failure.
        AlertUtils.deleteRequest(notification.uuid, restCallback).start();
        this.setBusy();
    }

    @Override
    protected void handleIntent(Timestamped bean)
    {
        // The notification is read from the database in onCreate.
    }

    private void finishWithDeletion()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_DELETED_UUID, notification.uuid);
        this.setResult(RESULT_DELETED, returnIntent);
        finish();
        overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
    }

    /**
     * Created once per activity and then reused; notification must already be loaded because its
     * type and uuid are read here.
     */
    private AlertHandler getActionHandler() {
        if (actionHandler == null) {
            actionHandler = AlertHandlerFactory.create(notification.type, this,
                    this, notification.uuid);
        }
        return actionHandler;
    }

    /**
     * This activity implements the dialog's ActionsProvider and ActionListener interfaces; the
     * only action offered is DELETE, from getActions.
     */
    private void showMoreActions() {
        new AlertActionsDialog().show(getFragmentManager(),
                MORE_ACTION_TAG);
    }

    private void onDeleteFailed()
    {
        this.setIdle();
        handleServerError(getString(R.string.alert_center_alert_delete_fail));
    }

    private void onDeleteSucceeded()
    {
        this.setIdle();
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        // One 500 ms fade-out animation object is shared by the category, body and icon views.
        fadeOut.setDuration(500);

        categoryText.setVisibility(View.INVISIBLE);
        categoryText.startAnimation(fadeOut);

        bodyText.setVisibility(View.INVISIBLE);
        bodyText.startAnimation(fadeOut);

        severityIcon.setVisibility(View.INVISIBLE);
        severityIcon.startAnimation(fadeOut);

        // Sleeps 100 ms off the UI thread, then finishes on the UI thread, so the screen closes
        // about 100 ms into the 500 ms fade.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ex)
                {
                    // Ignore this exception. Let it slide.
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                finishWithDeletion();
            }

        }.execute((Void[]) null);
    }

    /**
     * The cache entry is found by this key for the logged-on person; onCreate passes the
     * EXTRA_NOTIFICATION_BEAN constant itself as the key, not an intent value.
     */
    private void loadNotification(String extra) {
        MobileDatabase mobileDatabase = MobileDatabase.getDefaultInstance();

        AppLog.info("SampleApp", "Reading Notification List click item XML from DB.");
        Context context = KronosMobile.getInstance();
        String personNum = AppPreferences.getLogonSettings(context).personId;
        String xml = mobileDatabase.getCacheStringByPersonNum(personNum, extra);
        this.notification = Notification2.parse(this, new StringRepresentation(xml));
    }

    @Override
    public void refreshDisplay()
    {
        this.setIdle();
    }

    @Override
    public void showError(String message)
    {
        this.setIdle();
        handleServerError(message);
    }

    @Override
    public void showProgress()
    {
        this.setBusy();
    }

    @Override
    public void onActionCompleted()
    {
        // When the type handler reports its action done, the alert is deleted as well.
        deleteAlert();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loaded before any view is bound, since the icon, text and footer all read notification.
        this.loadNotification(EXTRA_NOTIFICATION_BEAN);
        super.setContentView(R.layout.alert_detail);
        super.setTitle(R.string.alerts_center_activity_title);

        severityIcon = (ImageView) findViewById(R.id.severityIcon);
        categoryText = (TextView) findViewById(R.id.categoryText);
        bodyText = (TextView) findViewById(R.id.bodyText);
        deleteButton = (Button)findViewById(R.id.delBtn);

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteAlert();
            }
        });

        moreOptionsButton = findViewById(R.id.alert_more_options);
        moreOptionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMoreActions();
            }
        });

        int iconIdx = AlertUtils.severityIcon(notification);
        severityIcon.setImageResource(iconIdx);

        String category = AlertUtils.alertTypeLabel(notification.type);
        categoryText.setText(category);
        bodyText.setText(notification.body);

        // Runs last, after notification and the view fields are set.
        bindDetailFooter();

    }

    @Override
    public List<AlertAction> getActions()
    {
        // DELETE is the only action offered in the actions dialog.
        ArrayList<AlertAction> actions = new ArrayList<AlertAction>();
        actions.add(AlertAction.DELETE);
        return actions;
    }

    @Override
    protected void setBusy()
    {
        super.setBusy();
    }

    @Override
    public void onCancelled()
    {
        // A cancelled handler operation ends the busy state.
        this.setIdle();
    }

    @Override
    public void onActionSelected(AlertAction action)
    {
        switch (action)
        {
            case DELETE:
                deleteAlert();
                break;

            // Any action other than DELETE is ignored.
            default:
                break;
        }
    }

    @Override
    public void onAlertReady()
    {
        RelativeLayout detailFooter = (RelativeLayout) findViewById(R.id.alert_detail_footer);
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        // The footer fades in over 1500 ms, and setIdle ends the busy state that bindDetailFooter
        // started.
        fadeIn.setDuration(1500);
        detailFooter.setVisibility(View.VISIBLE);
        detailFooter.startAnimation(fadeIn);
        this.setIdle();
    }

}
