/*
 * Shows a definition's list of code/description entries in an AdapterView, usually a Spinner, and
 * reports the selected entry's code as the value. The inner Adapter prepends a "none" row when the
 * field is not required, so list positions and data indices differ by startCount; getItem and
 * getItemIndex translate between them. The constructor builds the adapter, applies read-only
 * styling, sets the prompt and selects the initial code from the definition or saved data.
 * setActionHandler forwards user selections to a Handler, using selectionCount to ignore the
 * selection fired by setup.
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
import com.pelviza.mobile.android.bean.mobileview.MobileViewFormField;
import com.pelviza.mobile.android.bean.mobileview.MobileViewFormFieldData;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.utils.HtmlUtils;
import com.pelviza.mobile.android.widget.Spinner;

import java.util.List;

public class MobileViewFieldList extends
 MobileViewField<AdapterView<MobileViewFieldList.Adapter>, String> {
  private Adapter adapter;
  /**
   * Counts onItemSelected calls since setup; the first one is swallowed.
   */
  private int selectionCount = 0;

  MobileViewFieldList(MobileViewFormField def, KMActivity ctx) {
    super(def, ctx);

    AdapterView<Adapter> list = getField();

    adapter = new Adapter(ctx, def.formData, required);

    // As we are making spinner as READONLY we will be disabling the spinner
    // & setting the view for READONLY.
    if (isFieldReadOnly) {
      setFieldAsReadOnly();
    }


    list.setAdapter(adapter);

    if ((Object)list instanceof Spinner) {
      Spinner spinner = (Spinner)(Object)list;
      spinner.setPrompt(def.getPrompt());
    }

    setInitialValue(def);
  }


  /**
   * Sets the initial state of the field based on a LIST field value passed
   * inside the request.
   * 
   * @param def
   *          fieldDef
   */
  private void setInitialValue(MobileViewFormField def) {
    if (def.savedInstanceData == null) {
      setCodeValue(def.getValue());
    } else {
      setRestoreValue(def.savedInstanceData);
    }

    // Reset after the initial selection so that the next onItemSelected call, treated as coming
    // from this setup, is the one skipped.
    selectionCount = 0;
  }


  public AdapterView<Adapter> getAdapterView() {
    return getField();
  }


  public String getValue() {
    MobileViewFormFieldData data = (MobileViewFormFieldData)getField().getSelectedItem();

    // The optional none row has no data, so it yields null.
    return data != null ? data.getCode() : null;
  }

  public String getStringValue() {
    return getValue();
  }

  protected String getRestoreValue() {
    return getValue();
  }

  protected void setRestoreValue(String value) {
    if (value != null) {
      setCodeValue(value);
    }
  }


  private void setCodeValue(String code) {
    int index = adapter.getItemIndex(code);
    // A negative index means the code was not found in a required list, and the current selection
    // is left unchanged.
    if (index >= 0) {
      AdapterView<Adapter> list = getField();
      list.setSelection(index);
    }
  }


  public void activateField() {
    View v = getFieldView();
    if (v instanceof Spinner) {
      Spinner spinner = (Spinner)v;
      spinner.performClick();
    }
  }

  public void setActionHandler(final Handler handler) {
    View v = getFieldView();
    if (v instanceof Spinner) {
      Spinner spinner = (Spinner)v;
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // The first selection comes from the initial setup, not the user.
          if (selectionCount++ < 1) {
            return;
          }

          // Every later selection, including picking the none row, sends an empty message with
          // what = 0.
          handler.sendEmptyMessage(0);
        }


        public void onNothingSelected(AdapterView<?> parent) {
          // no need to implement this
        }

      });
    }
  }

  private View getFieldView() {
    return getField();
  }

  @Override
  public void setFieldAsReadOnly() {
    super.setFieldAsReadOnly();

    View v = getFieldView();
    v.setEnabled(false);
    v.setClickable(false);
    // Drawable alpha runs from 0 to 255, so 77 draws the background at about 30% opacity.
    v.getBackground().setAlpha(77);
  }


  public void showError(int messageId, Object... args) {}

  public void removeError() {}

  public CharSequence getError() {
    return null;
  }

  protected int getLayoutId() {
    return R.layout.mobile_view_field_list;
  }


  /**
   * Simple adapter implementation used in LIST field type.
   */
  static class Adapter extends BaseAdapter {
    private List<MobileViewFormFieldData> data;
    private LayoutInflater li;
    private String noneSelectedTextInSpinner;
    private String noneSelectedTextInDropdown;
    private int startCount;

    public Adapter(KMActivity ctx, List<MobileViewFormFieldData> data, boolean required) {
      super();
      li = ctx.getKMLayoutInflater();
      this.data = data;
      noneSelectedTextInSpinner = ctx.getString(R.string.no_spinner_selection);
      noneSelectedTextInDropdown = ctx.getString(R.string.no_dropdown_selection);
      // A non-required list gets one leading none row, so startCount is 1; a required list starts
      // directly with the data.
      startCount = required ? 0 : 1;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      View newView = convertView;
      FieldsHolder holder;

      if (newView == null) {
        // Inflated views are reused through the FieldsHolder tag, so findViewById runs once per
        // row view.
        newView = li.inflate(R.layout.spinner_dropdown_item, null);
        holder = new FieldsHolder();
        holder.textView = (TextView)newView.findViewById(R.id.item_text);
        newView.setTag(holder);
      } else {
        holder = (FieldsHolder)newView.getTag();
      }

      MobileViewFormFieldData p = getItem(position);
      if (p != null) {
        // Entries with a description show "code: description" with HTML removed; entries without
        // one show just the code.
        if (p != null && p.getDescription() != null && !p.getDescription().equals("")) {
          holder.textView.setText(getCompleteDescriptionValue(p));
        } else {
          holder.textView.setText(p.getCode());
        }
      } else {
        holder.textView.setText(noneSelectedTextInDropdown);
      }

      setMultiLineToTextView(holder.textView);
      return (newView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View newView = convertView;
      FieldsHolder holder;

      if (newView == null) {
        newView = li.inflate(R.layout.spinner_item, null);
        holder = new FieldsHolder();
        holder.textView = (TextView)newView.findViewById(R.id.item_text);
        newView.setTag(holder);
      } else {
        holder = (FieldsHolder)newView.getTag();
      }

      MobileViewFormFieldData p = getItem(position);
      if (p != null) {
        if (p != null && p.getDescription() != null && !p.getDescription().equals("")) {
          holder.textView.setText(getCompleteDescriptionValue(p));
        } else {
          holder.textView.setText(p.getCode());
        }
      } else {
        // Null comes from the none row, which uses a different text here than in the dropdown.
        holder.textView.setText(noneSelectedTextInSpinner);
      }

      setMultiLineToTextView(holder.textView);

      return (newView);
    }

    /**
     * With three entries, an optional list reports 4 rows and a required one reports 3.
     */
    public int getCount() {
      /*
       * If the field is set to required we should not present "None of the
       * Above" option in the spinner
       */
      return startCount + data.size();
    }

    public MobileViewFormFieldData getItem(int position) {
      // Position 0 of an optional list is the none row; later positions shift back by one, so
      // position 2 reads data index 1.
      return position < startCount ? null : data.get(position - startCount);
    }

    public long getItemId(int position) {
      return position;
    }

    public int getItemIndex(String code) {
      for (int i = startCount; i < getCount(); i++) {
        MobileViewFormFieldData p = getItem(i);

        String itemCode = p.getCode();
        // equals with a null argument is false, so a null code is never found.
        if (itemCode.equals(code)) {
          return i;
        }
      }

      // A missing code gives -1 for a required list and 0 (the none row) for an optional one, so
      // an unknown code selects none in an optional list.
      return startCount - 1;
    }

    /*
     * Allow list items to be displayed on multiple lines instead of being
     * truncated to a single line.
     */
    public void setMultiLineToTextView(TextView textView) {
      textView.setSingleLine(false);
      textView.setEllipsize(null);
    }

    static private class FieldsHolder {
      private TextView textView;
    }
  }

  static private String getCompleteDescriptionValue(MobileViewFormFieldData p) {
    // fromHtml turns markup or entities in the code and description into plain text.
    return HtmlUtils.fromHtml(p.getCode() + ": " + p.getDescription()).toString();
  }
}
