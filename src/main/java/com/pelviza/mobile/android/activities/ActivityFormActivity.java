/*
 * Shows a list of activity names for one activities form and returns the one the user taps. The
 * names come from the person's cached offline JSON when it is present and the form is not a
 * search; otherwise they come from a GET to the activity search's mru path for the form code. Both
 * sources pass through show, which fills the activities list and the adapter in the same order. A
 * tap therefore maps the row's position to its activity, and the result is a JSON object of that
 * activity's name and description.
 */
package com.pelviza.mobile.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.Constants;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityNameDescription;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activities module's form, opened with the form's code, type and name. Its activities are the
 * form's offline data the module left in the person's cache under "ActivityForm.offline" (a JSON
 * array of activityName and description), or else those the activity search answers for the form's
 * code. The form of type "Search" (the activity editor's) answers the chosen activity in
 * ACTIVITY_SEARCHED_NAME, as a JSON object of its activityName and description.
 */
public class ActivityFormActivity extends Activity
{
    /**
     * Form code sent to the activity search when no offline data is used.
     */
    public static final String FORM_CODE_EXTRA = "ActivityFormActivity.form.code";
    /**
     * Only the exact value "Search" makes a search form; a missing type counts as not a search.
     */
    public static final String FORM_TYPE_EXTRA = "ActivityFormActivity.form.type";
    /**
     * Title for forms that are not a search.
     */
    public static final String FORM_NAME_EXTRA = "ActivityFormActivity.form.name";

    /**
     * Kept parallel to the adapter's rows, so a row's position indexes this list.
     */
    private final List<ActivityNameDescription> activities = new ArrayList<ActivityNameDescription>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean search = "Search".equals(getIntent().getStringExtra(FORM_TYPE_EXTRA));
        setTitle(search ? getString(R.string.activity_search_menu) : getIntent().getStringExtra(FORM_NAME_EXTRA));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // For example, with two parsed activities the rows at positions 0 and 1 return
                // activities 0 and 1.
                onActivityChosen(activities.get(position));
            }
        });
        setContentView(list);

        String personId = AppPreferences.getLogonSettings(this).personId;
        // A search form skips the cache and always asks the server.
        String offline = search ? null : MobileDatabase.getDefaultInstance().getCacheStringByPersonNum(personId, "ActivityForm.offline");
        // A null or empty cache value falls through to the server request.
        if (offline != null && !offline.isEmpty()) {
            show(offline);
        } else {
            requestActivities(getIntent().getStringExtra(FORM_CODE_EXTRA));
        }
    }

    private void requestActivities(String formCode)
    {
        // Only onSuccess acts; an error reply leaves the list empty and the screen open.
        ResponseHandler handler = new ResponseHandler()
        {
            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {
            }

            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context)
            {
                // The reply body is read as text and parsed like the offline data.
                show(response.readText());
            }

            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context)
            {
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {
            }
        };
        // The form code is appended to the mru query exactly as it was received.
        new RestRequest3(org.restlet.data.Method.GET, "/bridge/mobile/activitysearch/rest/{apiversion}/mru?formCode=" + formCode,
                null, null, handler, 2, this).execute();
    }

    private void show(String json)
    {
        try {
            // A JSON parse failure is logged, and the list keeps what it already held.
            activities.addAll(ActivityNameDescription.fromJsonArray(new JSONArray(json)));
        } catch (JSONException e) {
            AppLog.error("UKGMobile", "ActivityFormActivity: " + e);
        }
        // Each parsed activity's name becomes one row, in list order.
        for (ActivityNameDescription activity : activities) {
            adapter.add(activity.activityName);
        }
    }

    private void onActivityChosen(ActivityNameDescription activity)
    {
        try {
            // The result uses the keys activityName and description, whatever the form type.
            JSONObject chosen = new JSONObject().put("activityName", activity.activityName)
                    .put("description", activity.activityDescription);
            setResult(RESULT_OK, new Intent().putExtra(Constants.ACTIVITY_SEARCHED_NAME, chosen.toString()));
        } catch (JSONException e) {
            // When building the JSON fails, no result is set, and the activity still finishes
            // below with the default result.
            AppLog.error("UKGMobile", "ActivityFormActivity: " + e);
        }
        finish();
    }
}
