/*
 * Base activity that tracks whether a screen holds unsaved changes and guards leaving it. Up and
 * hardware back show a discard dialog while the flag is set, and the checkmark menu item saves and
 * returns a result. One unsaved flag drives the checkmark's state and tint, and is kept in the
 * instance state under a class-specific key. Both onCreate variants run initUnsavedData, so
 * menuHelper exists before onCreateOptionsMenu uses it. Subclasses must supply collectResult and
 * may override onSaveRequested, shouldPromptOnExit, shouldShowCheckmark and saveExtraState.
 */
package com.pelviza.mobile.android.common.unsaveddata;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.widget.MenuItemState;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;
import com.pelviza.mobile.android.widget.ViewUtils;

public abstract class UnsavedDataActivity extends KMActivity {
    protected static final boolean PROMPT_ENABLED = true;
    protected static final boolean PROMPT_DISABLED = false;

    private MenuItemState menuHelper;
    /**
     * Built from the runtime class name, so each subclass stores its flag under its own key; a
     * subclass p.Foo uses p.Foo.UnsavedData.
     */
    protected final String unsavedDataKey = getClass().getName() + ".UnsavedData";
    private boolean unsaved = false;

    /**
     * Must run before the options menu is built, because onCreateOptionsMenu and updateSaveIcon
     * both use menuHelper.
     */
    private void initUnsavedData(Bundle savedInstanceState) {
        menuHelper = new MenuItemState();
        restoreState(savedInstanceState);
    }

    /**
     * With nothing unsaved, Up leaves at once with RESULT_CANCELED and shows no dialog.
     */
    private void onUpPressed() {
        if (unsaved) {
            confirmDiscard();
        } else {
            finishWithResult(false);
        }
    }

    protected void markSaved() {
        unsaved = false;
        updateSaveState();
    }

    /**
     * The tint is applied only when the item becomes active; turning it off relies on setActive
     * alone.
     */
    protected void updateSaveIcon(boolean unsaved) {
        menuHelper.setActive(unsaved);
        if (unsaved) {
            int color = getResources().getColor(R.color.action_bar_done_icon_orange);
            menuHelper.setIconTint(color);
        }
    }

    protected void finishActivity() {
        finish();
        ViewUtils.slideBackward(this);
    }

    /**
     * Finish the activity with a result.
     * 
     * If ok is true, use collectResult() to get the results. If ok is false, just return RESULT_CANCELED and let whatever
     * is waiting for the result handle the cancellation.
     * 
     * @param ok Normally this is true and it will grab the result.
     */
    protected void finishWithResult(boolean ok) {
        Intent intent = new Intent();
        boolean shouldFinish = true;
        if (ok) {
            // collectResult can return false to keep the activity open, but RESULT_OK and the
            // intent are still set and apply whenever it later finishes.
            shouldFinish = this.collectResult(intent);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        if (shouldFinish) {
            finishActivity();
        }
    }

    protected void confirmDiscard() {
        // With no listeners, yes leaves with RESULT_CANCELED and no has no listener of its own.
        showUnsavedDialog(null, null);
    }

    protected abstract boolean collectResult(Intent intent);

    protected void saveAndFinish() {
        // Does nothing while the flag is clear; otherwise onSaveRequested runs before
        // collectResult gathers the result.
        if (unsaved) {
            onSaveRequested();
            finishWithResult(true);
        }
    }

    protected void onSaveRequested() {
    }

    protected void refreshUnsaved() {
        // Sets the flag from shouldPromptOnExit, which is true unless a subclass overrides it.
        unsaved = shouldPromptOnExit();
        updateSaveState();
    }

    protected void restoreState(Bundle b) {
        // A null bundle on a fresh start leaves the flag false, and a missing key also reads as
        // false.
        if (b != null) {
            unsaved = b.getBoolean(unsavedDataKey);
        }
    }
    
    /**
     * Changes only the flag; call updateSaveState or refreshUnsaved to update the checkmark as
     * well.
     */
    public void setUnsaved(boolean u){
    	unsaved = u;
    }
    
    public boolean isUnsaved(){
    	return unsaved;
    }

    protected void showUnsavedDialog(final DialogInterface.OnClickListener discardListener, DialogInterface.OnClickListener retainlistener) {
        String title = this.getResources().getString(R.string.unsaved_data_warning_title);
        String msg = this.getResources().getString(R.string.unsaved_data_warning_body);
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        final DialogInterface.OnClickListener closeListener = discardListener;
        builder.setTitle(title).setMessage(msg).setIcon(null);
        // The negative button is labelled yes and means discard, while the positive button is
        // labelled no and keeps the user editing.
        builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (closeListener != null) {
                        closeListener.onClick(dialog, which);
                    } else {
                        UnsavedDataActivity.this.finishWithResult(false);
                    }
                }
            });
        builder.setPositiveButton(android.R.string.no, retainlistener);
        builder.show();
    }

    protected void updateSaveState() {
        updateSaveIcon(unsaved);
    }

    protected boolean shouldPromptOnExit() {
        return PROMPT_ENABLED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initUnsavedData(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, String activityTitle) {
        super.onCreate(savedInstanceState, activityTitle);
        this.initUnsavedData(savedInstanceState);
    }

    /**
     * @return true if this activity shows the save (checkmark) button.
     */
    protected boolean shouldShowCheckmark() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.unsaved_data_activity_menu, menu);
        MenuItem checkmark = menu.findItem(R.id.app_menu_unsaved_data_checkmark);
        menuHelper.attachMenuItem(checkmark);
        // Visibility is set each time the menu is created; updateSaveState then sets the active
        // state from the current flag.
        menuHelper.setVisible(shouldShowCheckmark());
        updateSaveState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches, so super.onKeyDown never sees it; with nothing
        // unsaved, onBackPressed handles it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	//hardware back is pressed
            if (unsaved) {
                confirmDiscard();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
        case android.R.id.home:
            onUpPressed(); // back button at top left
            return true;
        case R.id.app_menu_unsaved_data_checkmark:
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(unsavedDataKey, unsaved);
        saveExtraState(outState);
    }

    protected void saveExtraState(Bundle outState) {
    }

    @Override
    protected void handleIntent(Timestamped databaseObjectCreated) {
    }
}
