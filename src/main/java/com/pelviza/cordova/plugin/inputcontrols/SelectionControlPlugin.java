package com.pelviza.cordova.plugin.inputcontrols;

import android.content.DialogInterface;

import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cordova plugin which can be used to get a single selection or 
 * multiple selection from a set of given choices.
 */
public class SelectionControlPlugin extends CordovaPlugin {
    /**
     * INDEX_NONE (-1) is the index reported when a single-select dialog is dismissed without a
     * pick.
     */
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = INDEX_FIRST + 1;
    private static final int INDEX_NONE = INDEX_FIRST - 1;

    /**
     * Holds multi-select values in the order they were checked. It is set back to null when a
     * multi-select dialog closes.
     */
    private List<String> selectedValues = null;

    /**
     * Extracts the list of items from the list of json objects, and returns the list
     */
    private static List<SelectionDialogFragment.ListItem> parseListItems(JSONArray jsonArray) {
        //create a list to store item list
        List<SelectionDialogFragment.ListItem> itemList = new ArrayList<>();
        //check if the passed json array is null or not
        if (jsonArray != null) {
            // Each entry needs "display" and "value". The first bad entry stops parsing, and the
            // entries before it are kept.
            try {
                //if not, iterate over array and parse array one by one to json object
                for (int i = INDEX_FIRST; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SelectionDialogFragment.ListItem listItem = new SelectionDialogFragment.ListItem(jsonObject.getString("display"), jsonObject.getString("value"));
                    itemList.add(listItem);
                }
            } catch (JSONException e) {
                AppLog.error("ClientApp", "Error while converting JSONArray to list " + e);
            }
        }
        //return the encapsulated list
        return itemList;
    }

    /**
     * Gets the parsed data as list of items and creates a map that is returned.
     */
    private static LinkedHashMap<String, String> parseOptionMap(JSONArray jsonArray) {
        //stores the reference to the map
        LinkedHashMap<String, String> optionMap = new LinkedHashMap<>();
        // Keyed by display text, so a repeated label keeps only its later value. Insertion order
        // is kept so that dialog indices line up with the map.
        if (jsonArray != null) {
            try {
                //iterate over array checking i's limit
                for (int i = INDEX_FIRST; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    optionMap.put(jsonObject.getString("display"), jsonObject.getString("value"));
                }
            } catch (JSONException e) {
                AppLog.error("ClientApp", "Error while converting JSONArray to map " + e);
            }
        }
        return optionMap;
    }

    /**
     * Joins the all selected values with ",".
     * @return returns the string of selected values
     */
    private String joinSelectedValues() {
        // For example, ["a","b","c"] joins to "a,b,c". The comma starts only once joinedValues is
        // non-empty, so ["", "b"] gives "b".
        String joinedValues = "";
        //checking if selectedValues is not null
        if (selectedValues != null) {
            //creating a trigger
            boolean shouldSeparatedByComma = false;
            //iterate over selected values
            for (int i = INDEX_FIRST; i < selectedValues.size(); i++) {
                //if the trigger should not be false, set it to true
                if (!shouldSeparatedByComma && joinedValues.length() != INDEX_FIRST) {
                    shouldSeparatedByComma = true;
                }
                //add "," if triger is set to true
                String separator = shouldSeparatedByComma ? "," : "";
                //add the separated string to the joined value
                joinedValues += (separator + selectedValues.get(i));
            }
        }
        return joinedValues;
    }

    /**
     * handles the update of the values, and adds it to the selectedValues list
     */
    private void updateSelection(String optionKey, boolean isSelected) {
        // Checking appends a value and unchecking removes its first occurrence. The order follows
        // click order, not list order.
        if (isSelected) {
            //check if selectedValues is null
            if (selectedValues == null) {
                //initialize the values
                selectedValues = new ArrayList<>();
            }
            //add the values to the selecedValues
            selectedValues.add(optionKey);
        } //else if not selected
        else if (selectedValues != null) { // and it is not null
            //remove the key from the list
            selectedValues.remove(optionKey);
        }
    }

    /**
     * Creates a json object using the index and value
     */
    private JSONObject createSingleResult(int index, String value) {
        // A null value leaves "value" out, so a dismissal produces {"index": -1}.
        JSONObject result = new JSONObject();
        try {
            result.put("index", index);
            result.put("value", value);
        } catch (JSONException e) {
            AppLog.error("ClientApp", "Error while creating result for single selection " +
                    "control cordova component " + e);
        }
        return result;
    }

    /**
     * Extracts the Charsequence from the given map
     */
    private CharSequence[] toCharSequenceArray(Map<String, String> map) {
        // Labels are copied in map order, so items[i] maps back to its value through map.get.
        Set<String> keys = map.keySet();
        CharSequence[] charSequences = new CharSequence[keys.size()];
        int i = INDEX_FIRST;
        for (String key : keys) {
            charSequences[i] = key;
            i++;
        }
        return charSequences;
    }

    /**
     * Displays the Multi select dialog fragment with control component and on-ok and on-cancel click
     */
    private void showMultiSelectDialog(String title, JSONArray jsonArray, final CallbackContext callbackContext) {
        //extract the option from the map
        final LinkedHashMap<String, String> map = parseOptionMap(jsonArray);
        //extract the character sequence from map
        final CharSequence[] items = toCharSequenceArray(map);
        //intitialte the on onPositiveClickListener
        DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //check if string is empty
                if (selectedValues == null || selectedValues.size() == 0) {
                    //if it is empty, return null values
                    callbackContext.success((String) null);
                } else {
                    //if it is filled, extract the values and return that value to the success callback
                    String joinedValues = joinSelectedValues();
                    callbackContext.success(joinedValues);
                }
                //set the values to the null
                selectedValues = null;
            }
        };
        //initialize onNegative listener
        DialogInterface.OnClickListener onNegativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbackContext.success((String) null);
                selectedValues = null;
            }
        };
        //initialize onDismissListener
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cordova delivers only the first result on a finished callback, so this null is
                // ignored if OK or Cancel already answered.
                callbackContext.success((String) null);
                selectedValues = null;
            }
        };
        //initialize the multichoice listener
        DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                //update the selected values, for each upadte
                String optionStr = map.get(items[index]);
                updateSelection(optionStr, isChecked);
            }
        };
        //initialize the dialog fragment
        SelectionDialogFragment fragment = new SelectionDialogFragment();
        //mark the selection as miltichoice calling the configure method, and passing the param
        fragment.configureMultiChoice(title, items, onPositiveClickListener, onNegativeClickListener, onMultiChoiceClickListener, onDismissListener);
        //displays the component on the screen
        fragment.show(cordova.getActivity().getFragmentManager(), "SelectionDialog");
    }

    /**
     * Displays the single select dialog fragment with control component and on-ok and on-cancel click
     */
    private void showSingleSelectDialog(String title, JSONArray jsonArray, final CallbackContext callbackContext) {
        //extracts the items from json array
        final List<SelectionDialogFragment.ListItem> listItems = parseListItems(jsonArray);
        //initialize the OnClickListener
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same listItems that were passed to configureList.
                JSONObject result = createSingleResult(which, listItems.get(which).value);
                callbackContext.success(result);
            }
        };

        //initialize the OnDismissListener
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A dismissal without a pick reports INDEX_NONE and no value.
                JSONObject result = createSingleResult(INDEX_NONE, null);
                callbackContext.success(result);
            }
        };
        //initialize the dialog fragmentS
        SelectionDialogFragment fragment = new SelectionDialogFragment();
        fragment.configureList(title, listItems, onClickListener, onDismissListener);
        fragment.show(cordova.getActivity().getFragmentManager(), "SelectionDialog");
    }

    /**
     * @param action          should be either an show or showMultiSelect
     * @return should return true always
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        //retrive the title from the arguments
        String title = args.getString(INDEX_FIRST);
        //retrive the json array of items from the arguments
        JSONArray jsonArray = args.getJSONArray(INDEX_SECOND);

        // The title and item array are read before the action is checked, so both are required for
        // every action. Actions other than these two get no result.
        if (action.equals("show")) {
            showSingleSelectDialog(title, jsonArray, callbackContext);
        } else if (action.equals("showMultiSelect")) {
            showMultiSelectDialog(title, jsonArray, callbackContext);
        }
        return true;
    }
}
