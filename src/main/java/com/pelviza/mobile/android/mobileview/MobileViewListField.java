/*
 * Presents a choice field as a spinner over the bean's child options. The field's value is the
 * selected option's code. When the field is not required, the adapter adds a leading placeholder
 * row whose item is null, so selecting it gives a null value. The initial selection comes from the
 * saved sourceId or, failing that, the bean's label. setHandler installs a selection listener that
 * ignores the first callback and sends message 0 to the handler on every later one. Errors are
 * never displayed for this field.
 */
package com.pelviza.mobile.android.mobileview;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.ChoiceOption;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.utils.HtmlUtils;
import com.pelviza.mobile.android.widget.Spinner;

import java.util.List;

public class MobileViewListField extends MobileViewField<AdapterView<MobileViewListField.OptionAdapter>,String> {

    private OptionAdapter optionAdapter;
    /**
     * Counts selection callbacks so that the first one, which comes from setting up the initial
     * selection rather than from the user, can be ignored.
     */
    private int selectionCount = 0;

    MobileViewListField(com.pelviza.mobile.android.bean.mobileview.MobileViewField field, KMActivity activity) {
        super(field, activity);
        AdapterView<OptionAdapter> spinner = getFieldView();
        // Passing required decides whether the adapter adds the placeholder row.
        optionAdapter = new OptionAdapter(activity, field.children, required);
        if(readOnly){
            setReadOnly();
        }
        spinner.setAdapter(optionAdapter);
        // Casting through Object lets the compiler accept the test and cast between the generic
        // AdapterView type and the custom Spinner.
        if ((Object) spinner instanceof Spinner) {
            // the prompt for a custom spinner is like a dialog title
            ((Spinner) (Object) spinner).setPrompt(field.getTooltip());
        }
        initSelection(field);
    }

    // Label format: <code>: <description>
    private static String formatItemLabel(ChoiceOption item) {
        // Code "A1" with description "Alpha" gives "A1: Alpha". fromHtmlCompat turns any HTML in
        // either part into plain text.
        return HtmlUtils.fromHtmlCompat(item.getCode() + ": " + item.getDescription()).toString();
    }


    private View getSpinnerView(){
        return getFieldView();
    }
    private void selectItem(String value){
        // Returns -1 for an unmatched value in a required field, so nothing changes. In an
        // optional field it returns 0, so the placeholder is selected.
        int position = optionAdapter.findPosition(value);
        if (position >= 0) {
            getFieldView().setSelection(position);
        }
    }
    
    private void initSelection(com.pelviza.mobile.android.bean.mobileview.MobileViewField field) {
       String value = field.sourceId;
        // A saved sourceId wins over the label. A null label never matches, because findPosition
        // compares with equals.
        if (value == null) {
            value = field.getLabel();
            selectItem(value);
        } else {
            setText(value);
        }
        // Reset after the initial selection, so the listener skips the next callback.
        selectionCount = 0;
    }
    
    @Override
    public void setReadOnly() {
        super.setReadOnly();
        View spinnerView = getSpinnerView();
        spinnerView.setEnabled(false);
        spinnerView.setClickable(false);
        // An alpha of 77 out of 255 dims the spinner background to about 30% opacity.
        spinnerView.getBackground().setAlpha(77);
    }

    @Override
    protected  void setText(String text){
        // Null is ignored and keeps the current selection, which matters because the base
        // restoreState can pass a null sourceId.
        if(text != null){
            selectItem(text);
        }
    }
    
    public AdapterView<OptionAdapter> getSpinner() {
        return getFieldView();
    }
    
    @Override
    public String getTypedValue() {
        // The placeholder row yields a null item and so a null code.
        ChoiceOption option = (ChoiceOption) getFieldView().getSelectedItem();
        return option != null ? option.getCode() : null;
    }

    @Override
    public void onActivated() {
        View spinner = getSpinnerView();
        // Opens the dropdown only for the custom Spinner; other AdapterViews are left alone.
        if (spinner instanceof Spinner) {
            spinner.performClick();
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.mobile_view_field_list;
    }
    
    @Override
    protected String getRawValue() {
        // The saved value is the option code, which setText can find again on restore.
        return getTypedValue();
    }

    @Override
    public void clearError() {
    }
    
    @Override
    public String getTextValue() {
       // Optional fields are never required, and required fields have no placeholder row, so the
       // required check fails only when there is no option to select. That failure shows no
       // message.
       return getTypedValue();
    }
    @Override
    public void setHandler(final Handler handler) {
        View spinnerView = getSpinnerView();
        if (spinnerView instanceof Spinner) {

            Spinner spinner = (Spinner) spinnerView;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // The post-increment sees 0 on the first callback and returns. Every later
                  // selection reaches the handler.
                  if(selectionCount++ <1){
                      return;
                  }
                  // Sends message 0, the same message forceCommit sends.
                  handler.sendEmptyMessage(0);
                  
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    
                }
            });
        }
    }
    @Override
    public CharSequence getError() {
        return null;
    }
    @Override
    public void showError(int errorResourceId, Object... formatArgs) {
        
    }
    /**
     * Maps list rows to options. Rows below offset are the placeholder; row i at or above offset
     * shows options[i - offset].
     */
    static class OptionAdapter extends BaseAdapter {

        private List<ChoiceOption> options;
        private LayoutInflater inflater;
        private int offset;
      
        private String noSelectionText;
        private String noDropdownText;

        public OptionAdapter(KMActivity activity,List<ChoiceOption> options , boolean required) {
            inflater = activity.getKMLayoutInflater();
            this.options = options;
            noSelectionText = activity.getString(R.string.no_spinner_selection);
            noDropdownText = activity.getString(R.string.no_dropdown_selection);
            // The offset is 1 only for optional fields, which reserves row 0 for the placeholder.
            offset = required ?  0 : 1;
        }
        
        @Override
        public int getCount() {
            // For example, 3 options in an optional field give 4 rows.
            return offset + options.size();
        }

        @Override
        public ChoiceOption getItem(int position) {
            return position < offset ? null : options.get(position - offset);
        }
        
        /**
         * A linear scan over the option rows. On a miss it returns offset - 1: -1 for required
         * fields, and 0, the placeholder row, for optional ones.
         */
        public int findPosition(String id) {
            for (int i = offset; i < getCount(); i++) {
                if (getItem(i).getCode().equals(id)) {
                    return i;
                }
            }
            return offset - 1;
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the row id.
            return position;
        }

        private static class ViewHolder {

            private TextView textView;
        }

        /**
         * Lets long option labels wrap onto several lines instead of being cut off.
         */
        public void configureText(TextView view) {
            // turn single line mode off, and then turn ellipsizing off also
            view.setSingleLine(false);
            view.setEllipsize(null);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so the text view is looked up only
            // once per inflated row.
            if (view == null) {
                view = inflater.inflate(R.layout.spinner_dropdown_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.item_text);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }
            ChoiceOption item = getItem(position);
            if (item != null) {
                // A null or empty description shows the code alone.
                if (item.getDescription() != null && !item.getDescription().equals("")) {
                    holder.textView.setText(formatItemLabel(item));
                }
                else {
                    holder.textView.setText(item.getCode());
                }
            }
            else {
                // The open dropdown shows a different placeholder text from the closed spinner.
                holder.textView.setText(noDropdownText);
            }
            
            configureText(holder.textView);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.spinner_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.item_text);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }
            ChoiceOption item = getItem(position);
            if (item != null) {
                // if we have a description, show code + description
                if (item.getDescription() != null && !item.getDescription().equals("")) {
                    holder.textView.setText(formatItemLabel(item));
                }
                else {
                    holder.textView.setText(item.getCode());
                }
            }
            else {
                // The closed spinner shows noSelectionText for the placeholder row.
                holder.textView.setText(noSelectionText);
            }

            configureText(holder.textView);
            return view;
        }
    }
    

    

}
