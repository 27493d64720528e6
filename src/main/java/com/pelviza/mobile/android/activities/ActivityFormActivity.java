package com.pelviza.mobile.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;

/**
 * The activities module's form: opened with the form's code, type and name; the most recently used
 * entries the module carried wait in the person's cache under "ActivityForm.mru" and are listed.
 */
public class ActivityFormActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ActivityFormActivity.form.name"));
        String personId = AppPreferences.getLogonSettings(this).personId;
        String mru = MobileDatabase.getDefaultInstance().getCacheStringByPersonNum(personId, "ActivityForm.mru");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                mru == null || mru.isEmpty() ? new String[0] : mru.split(",")));
        setContentView(list);
    }
}
