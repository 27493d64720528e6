/*
 * Turns a PunchExceptionList into grouped rows: a header row each time the grouping text changes,
 * followed by exception rows. Each exception row's text, colour and indicators depend on whether
 * it has a new punch time, has been reviewed or is pending approval. The constructor reads two
 * permission flags and sorts the list, but rows exist only after init() fills itemList; sort()
 * later re-sorts, rebuilds and notifies. A cached count of pending approvals is set to -1 by each
 * notify and recomputed lazily in getView. Subclasses can drop exceptions by overriding keepItem.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.PunchException;
import com.pelviza.mobile.android.bean.PunchExceptionList;
import com.pelviza.mobile.android.preferences.FACP;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExceptionsSummaryAdapter extends BaseAdapter {
  
  private final Context context;
  /**
   * The same list object passed in; the constructor, sort and markAsPendingApproval change it in
   * place.
   */
  public final PunchExceptionList punchExceptionList;
  private final List<Item> itemList;
  private final int errorColor;
  /**
   * A value of -1 means stale. It starts at 0, so until the first notifyDataSetChanged the lazy
   * recount in getView is skipped.
   */
  private int pendingApprovalCount;
  private boolean allowedShowScheduleInfo;
  
  private boolean arePunchEditsAllowed;
  
  public ExceptionsSummaryAdapter(Context context, PunchExceptionList punchExceptionList, PunchException.SortOrder sortOrder) {
    this.context = context;
    this.punchExceptionList = punchExceptionList;
    itemList = new ArrayList<Item>();
    FACP facp = new FACP(context);

    allowedShowScheduleInfo = facp.isSet(FACP.Name.SA_VIEW_SCHEDULER);
    arePunchEditsAllowed = facp.isSet(FACP.Name.SA_PUNCH_EDITS);

    errorColor = context.getResources().getColor(R.color.error_msg_text_color);
    // Sorts the caller's list in place; itemList stays empty, so getCount is 0 until init is
    // called.
    punchExceptionList.sort(sortOrder);
  }
  
  /**
   * Kept out of the constructor because fillItemList calls keepItem, and an override may read
   * subclass fields that are assigned only after this constructor returns, as
   * FilteredExceptionsSummaryAdapter does.
   */
  public void init(){
    fillItemList();
  }

  @Override
  public int getCount() {
    return itemList.size();
  }

  @Override
  public Object getItem(int position) {
    return itemList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Header rows carry no exception, so their id is 0.
    return (itemList.get(position).punchException != null) ? itemList.get(position).punchException.getScreenId() : 0;
  }

  @Override
  public View getView(int position, View convertView, final ViewGroup parent) {
    Item item = itemList.get(position);
    FieldsHolder fieldsHolder;

    if (convertView == null) {
      fieldsHolder = new FieldsHolder();
      LayoutInflater inflater = LayoutInflater.from(context);

      // getViewTypeCount and getItemViewType keep headers and exception rows in separate recycle
      // pools, so a recycled view's holder always matches its item kind.
      if (item.isHeader) {
        convertView = inflater.inflate(android.R.layout.preference_category, null);
        fieldsHolder.primaryTextField = (TextView) convertView.findViewById(android.R.id.title);
      } else {
        convertView = inflater.inflate(R.layout.exceptions_summary_list_item, null);
        fieldsHolder.primaryTextField = null;
        fieldsHolder.pendingApprovalIndicator = convertView.findViewById(R.id.list_item_in_progress);
        fieldsHolder.secondaryTextField = (TextView) convertView.findViewById(R.id.secondary_text);
        fieldsHolder.extra_info = (TextView) convertView.findViewById(R.id.extra_info);
        fieldsHolder.scheduledLabel = (TextView) convertView.findViewById(R.id.schedule_label);
        fieldsHolder.scheduledInfo = (TextView) convertView.findViewById(R.id.schedule_info);
        // The layout's own text colours are saved once so a recycled row can be restored after it
        // was shown in the error colour.
        fieldsHolder.secondaryTextFieldColor = fieldsHolder.secondaryTextField.getTextColors();
      }

      convertView.setTag(fieldsHolder);
    } else {
      fieldsHolder = (FieldsHolder) convertView.getTag();
    }

    if (item.isHeader) {
      convertView.setEnabled(true);
      fieldsHolder.primaryTextField.setText(item.primaryText);
    } else {
      // isEnabled is false whenever forceReadOnly is set, so the asterisk marks every
      // force-read-only row. The row shows tertiaryText, while primaryText goes to the group
      // header.
      boolean isEnabled = isEnabled(position);
      convertView.setEnabled(isEnabled);
      String secondaryText = item.tertiaryText;
      if(item.forceReadOnly && !isEnabled) {
        secondaryText += "*";
      }

      fieldsHolder.secondaryTextField.setText(secondaryText);

      // An exception with no new punch time that has not been reviewed is shown in the error
      // colour, without extra info.
      if (item.punchException.newPunchTime == null && !item.punchException.hasBeenReviewed) {
        fieldsHolder.secondaryTextField.setTextColor(errorColor);
        fieldsHolder.extra_info.setVisibility(View.GONE);

        // Recounts pending approvals at most once after each notify.
        if (pendingApprovalCount < 0){
          pendingApprovalCount = getPendingApprovalCount();
        }
        // GONE removes the indicator from the layout when nothing is pending; INVISIBLE hides it
        // but keeps its space.
        int progressBarVisibility = (pendingApprovalCount == 0) ? View.GONE : View.INVISIBLE;
        fieldsHolder.pendingApprovalIndicator.setVisibility(progressBarVisibility);
      } else {
        // Shows the new punch time when there is one; otherwise the exception was only reviewed,
        // and the reviewed label is shown.
        if (item.punchException.newPunchTime != null) {
          fieldsHolder.extra_info.setText(Formatting.toClientShortTime(context, item.punchException.newPunchTime));
        } else {
          fieldsHolder.extra_info.setText(R.string.exceptionssummary_menu_item_reviewed);
        }
        fieldsHolder.secondaryTextField.setTextColor(fieldsHolder.secondaryTextFieldColor);
        fieldsHolder.extra_info.setVisibility(View.VISIBLE);
        fieldsHolder.pendingApprovalIndicator.setVisibility(View.VISIBLE);
      }

      if (allowedShowScheduleInfo) {
        fieldsHolder.scheduledLabel.setVisibility(View.VISIBLE);
        fieldsHolder.scheduledInfo.setVisibility(View.VISIBLE);

        // If either shift bound is missing, the row shows the no-schedule label and blank info.
        if (item.punchException.shiftStartTime == null || item.punchException.shiftEndTime == null) {
          fieldsHolder.scheduledLabel.setText(R.string.resolve_exception_activity_no_schedule);
          fieldsHolder.scheduledInfo.setText("");
        } else {
          fieldsHolder.scheduledLabel.setText(R.string.resolve_exception_activity_scheduled);
          fieldsHolder.scheduledInfo.setText(Formatting.toClientShortTimeRangeWithoutDates(context, item.punchException.shiftStartTime, item.punchException.shiftEndTime));
        }

      } else {
        fieldsHolder.scheduledLabel.setVisibility(View.GONE);
        fieldsHolder.scheduledInfo.setVisibility(View.GONE);
      }

      // The final indicator state: visible when this exception is pending approval. Otherwise it
      // is GONE when the count is 0, or INVISIBLE, for example a count of 3 with this row not
      // pending.
      int progressBarVisibility = (pendingApprovalCount == 0) ? View.GONE : View.INVISIBLE;
      fieldsHolder.pendingApprovalIndicator.setVisibility(item.punchException.pendingApproval ? View.VISIBLE : progressBarVisibility);
    }
    return convertView;
  }

  @Override
  public boolean isEnabled(int position) {
    Item item = itemList.get(position);
    // Needs the punch-edit permission, a writable exception and no forced read-only flag; headers
    // count as read-only, so they are never enabled.
    return arePunchEditsAllowed && !isExceptionReadOnly(itemList.get(position)) && !item.forceReadOnly;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // Header rows are view type 1 and exception rows type 0, matching the two types declared
    // above.
    return itemList.get(position).isHeader ? 1 : 0;
  }

  @Override
  public void notifyDataSetChanged() {
    // Marks the pending count stale before the views rebind.
    pendingApprovalCount = -1;
    super.notifyDataSetChanged();
  }

  public int getExceptionCount() {
    // Counts every exception in the list, including any that keepItem left out of the rows.
    return punchExceptionList.exceptions.size();
  }

  public void sort(PunchException.SortOrder sortOrder) {
    punchExceptionList.sort(sortOrder);
    fillItemList();
    notifyDataSetChanged();
  }

  /**
   * Scans the full list, not only the displayed rows.
   */
  public int getPendingApprovalCount() {
    int tempPendingApprovalCount = 0;
    for (PunchException ex : punchExceptionList.exceptions) {
      if (ex.pendingApproval) tempPendingApprovalCount++;
    }
    return tempPendingApprovalCount;
  }

  public Collection<PunchException> getExceptionsToBeApproved(){
    Collection<PunchException> readyForApprovalExceptions = new ArrayList<PunchException>();
    for (PunchException ex : punchExceptionList.exceptions) {
      if (ex.pendingApproval) {
        readyForApprovalExceptions.add(ex);
      }
    }
    return readyForApprovalExceptions;
  }

	/**
	 * Each entry in the list that matches a selected exception takes the given pending flag and
	 * the selected one's review state, new punch time and comment id. This is a nested scan
	 * costing selected times listed comparisons.
	 */
	public void markAsPendingApproval(final Collection<PunchException> exceptionsToBeApproved, boolean pendingApproved) {
		for (PunchException selectedPunchException : exceptionsToBeApproved) {
			for (PunchException exception : punchExceptionList.exceptions) {
				if (TimecardUtils.exceptionsMatch(selectedPunchException, exception)) {
					exception.pendingApproval = pendingApproved;
					exception.hasBeenReviewed = selectedPunchException.hasBeenReviewed;
					exception.newPunchTime = selectedPunchException.newPunchTime;
					exception.selectedCommentId = selectedPunchException.selectedCommentId;
				}
			}
		}
		punchExceptionList.setTimeUpdated();
		notifyDataSetChanged();
	}

  /**
   * Groups only adjacent rows, so the list must already be sorted by the current order. For
   * example, types A, A, B give header A, two rows, header B, one row; an unsorted A, B, A would
   * repeat header A.
   */
  private void fillItemList() {
    itemList.clear();

    String lastHeader = "";

    for (PunchException punchException : punchExceptionList.exceptions) {
      if (!keepItem(punchException)) {
        continue;
      }

      Item item = new Item();
      item.isHeader = false;
      item.punchException = punchException;
      // By date, the header is the named date and the row shows the type; by type, the header is
      // the type and the row shows the numeric date; any other order groups by full name.
      switch (punchExceptionList.sortOrder) {
      case DATE:
        item.primaryText = Formatting.toClientShortDateUsingNames(context, Formatting.toMillis(punchException.date));
        item.secondaryText = punchException.fullName;
        item.tertiaryText = punchException.exceptionType.getName();
        break;
      case TYPE:
        item.primaryText = punchException.exceptionType.getName();
        item.secondaryText = punchException.fullName;
        item.tertiaryText = Formatting.toClientShortNumericDateString(punchException.date, true);
        break;
      default:
        item.primaryText = punchException.fullName;
        item.secondaryText = punchException.exceptionType.getName();
        item.tertiaryText = Formatting.toClientShortNumericDateString(punchException.date, true);
        break;
      }

      if (!lastHeader.equals(item.primaryText)) {
        Item headerItem = new Item();
        headerItem.isHeader = true;
        headerItem.primaryText = item.primaryText;
        itemList.add(headerItem);
        lastHeader = item.primaryText;
      }

      // Computed from the exception's own state; isEnabled and getView read it.
      item.forceReadOnly = punchException.rowDateDiffsFromApplyDate() && punchException.canEditPunch();

      itemList.add(item);
    }
  }
  
  private static boolean isExceptionReadOnly(Item item) {
  	// Headers have no punchException, so they are checked first.
  	return item.isHeader || item.punchException.isReadOnly();
  }

  private static class FieldsHolder {
    View pendingApprovalIndicator;
    TextView primaryTextField;
    TextView secondaryTextField;
    ColorStateList secondaryTextFieldColor;
    TextView scheduledLabel;
    TextView scheduledInfo;
    TextView extra_info;
  }

  /**
   * Header items set only isHeader and primaryText.
   */
  public static class Item {
    public boolean isHeader;
    public PunchException punchException;
    String primaryText;
    String secondaryText;
    String tertiaryText;
    boolean forceReadOnly;
  }

  /**
   * Hook for subclasses; returning false leaves the exception out of the rows and the headers.
   */
  protected boolean keepItem(PunchException punchException) {
    return true;
  }

}
