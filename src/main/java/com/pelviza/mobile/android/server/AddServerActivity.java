/*
 * Lets the user keep a list of saved servers, add new ones and switch the app to one of them.
 * Saved entries come from DataAccess. getServers splits each listNames string into a nickname and
 * a URL, which feed the RecyclerView and the Go lookup. The spinner shows the listKeys names and
 * preselects the title returned by loadLatest. Adding a server runs the save click, then
 * normalizeServerUrl, submitServerUrl and addServer, and ends by rebuilding the spinner and the
 * list. Go stores the chosen server in preferences and calls switchServer. Its onSuccess and
 * onErrorInBackground callbacks hand off to launchPreLogon, while onError only reports the problem
 * and clears the busy indicator.
 */
package com.pelviza.mobile.android.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.emm.EmmPreferenceAccess;
import com.pelviza.mobile.android.emm.EmmPreferenceStore;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logon.LogonManager;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.preferences.PreferenceStore;
import com.pelviza.mobile.android.widget.Button;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.restlet.data.Protocol;
import org.restlet.data.Status;

import roboguice.inject.InjectView;

public class AddServerActivity extends KMActivity {

    @InjectView(R.id.server_list)
    RecyclerView serverListView;

    @InjectView(R.id.to_add_servers)
    LinearLayout addServerForm;

    @InjectView(R.id.cancel)
    TextView cancelView;

    @InjectView(R.id.save)
    TextView saveView;

    @InjectView(R.id.add_btn)
    ImageButton addButton;

    @InjectView(R.id.add_server_textview)
    TextView addServerTextView;

    @InjectView(R.id.add_server_layout)
    LinearLayout addServerLayout;

    @Inject
    private LogonManager logonMgr;

    @InjectView(R.id.server_name_dropdown)
    Spinner serverSpinner;

    @InjectView(R.id.enter_server_url)
    EditText serverUrlInput;

    @InjectView(R.id.server_nickname)
    EditText serverNicknameInput;

    @InjectView(R.id.go)
    Button goButton;

    @InjectView(R.id.your_server)
    TextView yourServerView;

    @InjectView(R.id.delete_card_view)
    CardView deleteCardView;

    @InjectView(R.id.delete_Information)
    TextView deleteInformationView;

    @InjectView(R.id.pre_logon_busy_indicator)
    View busyIndicator;

    /**
     * Replaced on every refreshServerSpinner call. refreshServers notifies the current adapter
     * just before it is replaced.
     */
    ArrayAdapter serverNamesAdapter;

    /**
     * Recreated by setupServerList over a fresh getServers list. Its rows edit and delete through
     * DataAccess and call back into this activity.
     */
    ServerListAdapter serverListAdapter;

    /**
     * Same object as this. It is kept for the anonymous listeners and is handed to
     * ServerListAdapter, whose casts to AddServerActivity depend on it.
     */
    Context activityContext;
    /**
     * Passed as both the username and the deviceId when Go calls switchServer.
     */
    private static final String EMPTY = "";
    /**
     * Title of the latest record. The spinner preselects it, and Go is disabled while it is the
     * chosen item. It keeps its previous value whenever loadLatest returns null.
     */
    String selectedServerName = "";
    private EmmPreferenceAccess emmPreferences = new EmmPreferenceStore();
    private PreferenceStore preferenceStore = new DefaultSettingsStore();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_server);
        // Must be assigned before setupServerList, which passes this context to the list adapter.
        activityContext = this;
        setupServerList();
        refreshServerSpinner();
        deleteInformationView.setText(HtmlCompat.fromHtml(getString(R.string.unable_to_delete_this_server), HtmlCompat.FROM_HTML_MODE_LEGACY));

        addServerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ServerEntry> servers = getServers();
                // For example, with 9 saved servers the form opens, while with 10 the
                // non-cancelable dialog appears instead.
                if (servers.size() < 10) { //this is to handle the condition when a user wants to add more than 10 server.
                    if (addServerForm.getVisibility() == View.GONE) {
                        addServerForm.setVisibility(View.VISIBLE);
                    }
                    // Hides the plus button while the form is open. resetAddServerLayout reverses
                    // this and the colour change.
                    addButton.setVisibility(View.GONE);
                    addServerTextView.setTextColor(getResources().getColor(R.color.add_server_text_colour));
                } else {
                    String errorTittle = activityContext.getResources().getString(R.string.cant_add_Server);
                    String error = activityContext.getResources().getString(R.string.cant_add_more_than_10_server);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext, R.style.Theme_AppCompat_Light_Dialog);
                    // Title of AlertDialog
                    dialog.setTitle(errorTittle)
                            .setMessage(error);
                    dialog.setPositiveButton(activityContext.getResources().getString(
                            R.string.dialog_positive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    // Not cancelable, so only the positive button closes it.
                    dialog.setCancelable(false);
                    dialog.create().show();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(v);
                resetAddServerLayout();
                if(!TextUtils.isEmpty(serverNicknameInput.getText())){
                    serverNicknameInput.getText().clear();
                }
                if(!TextUtils.isEmpty(serverUrlInput.getText())){
                    serverUrlInput.getText().clear();
                }
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, and null text stays null. TextUtils.isEmpty treats null
                // as empty, so an all-space URL fails the first check.
                String serverUrl = (serverUrlInput.getText() != null ? serverUrlInput.getText().toString().trim() : null);
                String serverName = (serverNicknameInput.getText() != null ? serverNicknameInput.getText().toString().trim() : null);
                if (TextUtils.isEmpty(serverUrl)) {
                    showErrorDialog(activityContext.getResources().getString(R.string.error_on_empty_server_url));
                } else if (TextUtils.isEmpty(serverName)) {
                    showErrorDialog(activityContext.getResources().getString(R.string.error_on_empty_server_name));
                } else {
                    serverUrl = normalizeServerUrl(serverUrl);
                    submitServerUrl(serverUrl);
                }
                // Runs after every branch, including the validation errors.
                ViewUtils.hideKeyboard(v);
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no saved servers, the click only hides the keyboard.
                if (getServers().size() > 0) {
                    // The spinner position is used as an index into getServers, which reads
                    // listNames. The spinner itself is built from listKeys, so the two DataAccess
                    // lists must stay in the same order.
                    final String serverUrl =getServers().get(serverSpinner.getSelectedItemPosition()).getUrl();
                    final String SERVER_NAME = getServers().get(serverSpinner.getSelectedItemPosition()).getName();
                    preferenceStore.setServerUrl(activityContext, serverUrl);
                    // The nickname is what gets stored as the masked server URL.
                    preferenceStore.setMaskedServerUrl(activityContext, SERVER_NAME);
                    getDataManager().removeByName(AppPreferences.getServerUrl(KronosMobile.getInstance()));
                    MobileDatabase.getDefaultInstance();

                    final String normalizedServerUrl = normalizeServerUrl(serverUrl);
                    final RecordDetails server = getDataManager().findBean(normalizedServerUrl);

                    // Offline mode is turned off only when the chosen server's record has no
                    // description. Otherwise the setting is left as it is.
                    if (AppPreferences.isOfflineEnabled(activityContext)) {
                        if (server.getDescription() == null) {
                            AppPreferences.setOfflineEnabled(activityContext, false);
                        }
                    }

                    // The result arrives through the callbacks in switchServer. The server-changed
                    // event is posted right away, without waiting for that result.
                    switchServer(normalizedServerUrl, EMPTY, EMPTY, AddServerActivity.this);
                    KronosMobile.postEvent(new SessionData(SessionData.SessionEvent.SERVER_URI_CHANGED));
                    AppLog.info("UKGMobile", "Server-URL Changed");
                }
                ViewUtils.hideKeyboard(v);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // The menu is inflated, but onPrepareOptionsMenu returns false, so Android does not
        // display it.
        inflater.inflate(R.menu.mobile_extensions_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void refreshServerSpinner() {
        // Rebuilds the spinner from listKeys and enables it only when there are names. It then
        // preselects the latest record's title and sets Go's state. For example, names [Main,
        // Test] with the latest title test select position 1 through indexOfServer.
        List<String> names = getDataManager().listKeys();

        RecordDetails recordDetails = getDataManager().loadLatest();

        if (recordDetails != null) {
            selectedServerName = recordDetails.getTitle();
        }
        if (names != null && names.size() != 0) {
            // setSpinnerEnabled also toggles Go, so the setGoButtonState calls that follow can
            // override it.
            setSpinnerEnabled(true);
        } else {
            setSpinnerEnabled(false);
        }
        serverSpinner.setAdapter(serverNamesAdapter = new ArrayAdapter<String>(this, R.layout.common_selection_list_item, names));
        if (getServers().size() > 0 && !TextUtils.isEmpty(selectedServerName)) {
            int position = indexOfServer(names, selectedServerName);
            serverSpinner.setSelection(position);
        } else {
            // When there are no servers or no latest title, Go is disabled and greyed.
            setGoButtonState(false, getResources().getColor(R.color.list_divider));
        }

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (getServers().size() > 0) {
                    // Choosing the server already in use disables Go, and any other choice enables
                    // it. The name comparison ignores case.
                    if(!TextUtils.isEmpty(selectedServerName) && selectedServerName.equalsIgnoreCase(getServers().get(parent.getSelectedItemPosition()).getName())){
                        setGoButtonState(false, getResources().getColor(R.color.list_divider));
                    } else {
                        setGoButtonState(true, getResources().getColor(R.color.blue_transfer_text));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * enabled sets whether Go is enabled, and color becomes the background. Both are applied on every call.
     */
    public void setGoButtonState(boolean enabled, int color) {
        goButton.setEnabled(enabled);
        goButton.setBackgroundColor(color);
    }

    public void setYourServerVisibility(int visibility) {
        yourServerView.setVisibility(visibility);
    }
    private void setupServerList() {
        // Clears the busy indicator and builds a new adapter over a fresh getServers list. It
        // shows the header when any servers exist and the delete card when a latest record exists.
        // It never hides either one, so ServerListAdapter hides the header itself after the last
        // delete.
        setBusy(false);
        serverListAdapter = new ServerListAdapter(getServers(), activityContext);
        serverListView.setHasFixedSize(true);
        serverListView.setLayoutManager(new LinearLayoutManager(this));
        serverListView.setAdapter(serverListAdapter);
        serverListView.setNestedScrollingEnabled(false);
        if (getServers().size() > 0) {
            setYourServerVisibility(View.VISIBLE);
        }
        if (getDataManager().loadLatest() != null) {
            showDeleteCard();
        }
    }

    public void refreshServers() {
        // Called by ServerListAdapter after a rename or a delete, so the spinner matches the
        // stored names. refreshServerSpinner then installs a new adapter.
        serverNamesAdapter.notifyDataSetChanged();
        refreshServerSpinner();
    }

    @Override
    protected void handleIntent(Timestamped data) {
        // no-op
    }


    public void submitServerUrl(String serverUrl) {
        // An empty URL is ignored without any message. The save handler has already rejected that
        // case.
        if(!TextUtils.isEmpty(serverUrl))
        addServer(serverUrl);
    }

    public void addServer(String serverUrl) {
        // Removes a trailing /logon or /navigator, so the record is keyed by the bare server
        // address.
        serverUrl =stripServerPath(serverUrl);
        RecordDetails serverUrlInfo = getDataManager().findBean(serverUrl);
        String ServerNickName =null;
        if(serverNicknameInput.getText() != null) {
            ServerNickName= serverNicknameInput.getText().toString().trim();
        }
        // A null or empty label means the nickname is free.
        String existingLabel = getDataManager().findLabel(ServerNickName);
        // The URL check comes first, so an entry that duplicates both the URL and the nickname
        // reports only the URL.
        if (serverUrlInfo!=null){
            showErrorDialog(activityContext.getResources().getString(R.string.server_already_exist));
        }
        else if (existingLabel != null && !TextUtils.isEmpty(existingLabel)){
            showErrorDialog(activityContext.getResources().getString(R.string.server_name_already_exist));
        }
        else {
            // The URL is stored as the code and the nickname as the title. The form is then
            // cleared and hidden, and the spinner and list are rebuilt.
            RecordDetails record = new RecordDetails();
            record.setCode(serverUrl);
            record.setTitle(ServerNickName);
            getDataManager().saveBean(record);
            // reset the nickname and server url fields
            if(!TextUtils.isEmpty(serverNicknameInput.getText())){
                serverNicknameInput.getText().clear();
            }
            if(!TextUtils.isEmpty(serverUrlInput.getText())){
                serverUrlInput.getText().clear();
            }
            resetAddServerLayout();
            refreshServerSpinner();
            setupServerList();
        }
    }

    protected String normalizeServerUrl(String serverUrl) {
        serverUrl = serverUrl.trim();
        if (serverUrl.length() > 0) {
            String http = Protocol.HTTP.getSchemeName() + "://";
            String https = Protocol.HTTPS.getSchemeName() + "://";
            if (!serverUrl.startsWith(http) && !serverUrl.startsWith(https)) {
                serverUrl = https + serverUrl;
            }
        }
        return serverUrl;
    }

    public String stripServerPath(String serverUrl) {
        String stripped = serverUrl.replaceAll("/logon$", "").replaceAll("/navigator$", "");
        AppLog.info("UKGMobile","AddServerActivity::Correcting server address from [" + serverUrl + "] to [" + stripped+"].");
        return stripped;
    }
    public void setSpinnerEnabled(boolean enabled) {
        // Does not change Go's colour; setGoButtonState handles that.
        serverSpinner.setClickable(enabled);
        goButton.setEnabled(enabled);
    }
    protected DataAccess getDataManager(){
        // Overridable accessor used for every DataAccess call in this class.
        return DataAccess.getInstance();
    }
    public int indexOfServer(List<String> list, String selectedServer) {
        // Case-insensitive linear search that returns the first match or -1. For example, [Main,
        // Test] with test gives 1.
        int index = 0;
        for(String name : list){
            if(selectedServer.equalsIgnoreCase(name)){
                return index;
            }
            index++;
        }
        return -1;
    }

    // switches to the given server
    public void switchServer(final String serverUrl, final String username, final String deviceId, final Activity activity) {
        // The indicator stays visible until a callback clears it or launchPreLogon runs.
        setBusy(true);
        RestRequest3 req = new RestRequest3("", 0, activity, new ResponseHandler() {

            @Override
            public void onErrorInBackground(int requestkey, RESTResponse response, int responseCode, Context context) {
                AppLog.debug("UKGMobile", "Server-URL Changed On Go Button");
                // Removes the DataAccess entry named by AppPreferences.getServerUrl, then leaves
                // for PreLogonActivity with the chosen URL.
                getDataManager().removeByName(AppPreferences.getServerUrl(KronosMobile.getInstance()));
                MobileDatabase.getDefaultInstance();
                launchPreLogon(serverUrl);
            }

            @Override
            public void onError(int requestKey, RESTResponse response,
                                int responseCode, Context context) {

                String error_msg = null;
                Status status =response.status;
                // A toast is shown only when there is no status or the status is a connector
                // error. Any other error just clears the busy indicator.
                if (status == null || status.isConnectorError()) {
                    error_msg = context.getString(R.string.logon_activity_msg_wrong_server);
                    Toast.makeText(context, error_msg, Toast.LENGTH_LONG).show();
                }
                setBusy(false);
            }

            @Override
            public void onSuccessInBackground(int requestKey, RESTResponse response,
                                 int responseCode, Context context) {
                setBusy(false);
            }


            @Override
            public void onSuccess(int requestKey, RESTResponse response, int responseCode, Context context) {
                AppLog.info("UKGMobile", "URL Changed Successfully");
                // Same cleanup as the background error path before the hand-off to
                // PreLogonActivity.
                getDataManager().removeByName(AppPreferences.getServerUrl(KronosMobile.getInstance()));
                launchPreLogon(serverUrl);
            }

        });

        req.execute();
    }

    public void resetAddServerLayout() {
        // Undoes the addServerLayout click by hiding the form, showing the plus button and
        // restoring the text colour. Callers clear the input text themselves.
        addServerForm.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        addServerTextView.setTextColor(getResources().getColor(R.color.blue_transfer_text));
    }
    /**
     * This method returns the list of the saved servers.
     */
    protected ArrayList<ServerEntry> getServers() {
        ArrayList<ServerEntry> serverList;
        serverList = new ArrayList<ServerEntry>();
        // Produces one entry per listNames string, so the list size always equals the number of
        // stored names.
        List<String> urls = getDataManager().listNames();
        for (int i = 0; i < urls.size(); i++) {
            String server_url = "";
            String nick_name = "";
            Pattern p=Pattern.compile(", *");
            Matcher m=p.matcher(urls.get(i));
            if(m.find()){
                server_url= urls.get(i).substring(0, m.start());
                nick_name = urls.get(i).substring(m.end());
                AppLog.debug("Urls and Name",nick_name + " " + server_url);
            }

            ServerEntry serverEntry = new ServerEntry(nick_name, server_url);
            serverList.add(serverEntry);
        }
        return serverList;
    }
    public void launchPreLogon(String serverUrl) {
        // Clears the busy indicator before this screen is finished.
        setBusy(false);
        //reset cached module data and logon settings
        ModuleContext.sharedTimeFrame = null;
        AppPreferences.currentLogonSettings = null;
        Intent prelogon = new Intent(activityContext, PreLogonActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task and starts
        // PreLogonActivity as the root. The URL is passed under SERVER_URL, and finish closes this
        // screen as well.
        prelogon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        prelogon.putExtra("SERVER_URL", serverUrl);
        startActivity(prelogon);
        finish();
    }
    public void showErrorDialog(String msg) {
        // A cancelable dialog with the error title. ServerListAdapter also calls it for rename
        // errors.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Title of AlertDialog
        dialog.setTitle(getResources().getString(R.string.error)).setMessage(msg);
        dialog.setPositiveButton(getResources().getString(
                R.string.dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    public void showDeleteCard(){
        // Only ever shows the card; nothing in this class hides it.
        if(deleteCardView.getVisibility() != View.VISIBLE){
            deleteCardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false stops the options menu from being shown.
        return false;
    }
    public  void setBusy(boolean busy) {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        busyIndicator.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
    }

}
