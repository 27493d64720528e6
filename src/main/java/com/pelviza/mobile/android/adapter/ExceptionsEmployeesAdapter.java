/*
 * Lists employees with their exception counts, built from three parallel lists of a
 * PunchExceptionList and sorted by name, ignoring case. Each row shows the name and the count, and
 * a row is enabled only when its count is above zero. Item ordering, equality and hashing all go
 * by the name alone.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.PunchExceptionList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExceptionsEmployeesAdapter extends BaseAdapter {

	private final Context context;
	private List<Item> itemList;
	
	/**
	 * Ordered and compared only by employeeFullName, ignoring case; personId and count take no
	 * part, so two entries whose names differ only in case are equal.
	 */
	public static class Item implements Comparable<Item> {
		public String personId;
		public String employeeFullName;
		public int count;
		@Override
		public int compareTo(Item another) {
			return this.employeeFullName.compareToIgnoreCase(another.employeeFullName);
		}
		@Override
		public boolean equals(Object o) {
			if (o != null && o instanceof Item){
				return compareTo((Item) o) == 0;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// Matches equals: the name alone, folded the same way compareToIgnoreCase folds it.
			return XmlBean.hashIgnoreCase(employeeFullName);
		}
	}
	
	/**
	 * Holds a row's views on the row's tag so recycled rows skip findViewById.
	 */
	private static class FieldsHolder {
		TextView employeeFullname;
		TextView exceptionsCount;
	}

	public ExceptionsEmployeesAdapter(Context context, PunchExceptionList punchExceptionList) {
		this.context = context;
		setPunchExceptionList(punchExceptionList);
	}
	
	/**
	 * Rebuilds the whole list from index-aligned lists: entry i of employeeNames and
	 * exceptionCounts must belong to personIds entry i, and the other two lists need at least as
	 * many entries. It does not notify observers itself.
	 */
	public void setPunchExceptionList(PunchExceptionList punchExceptionList) {
		itemList = new ArrayList<Item>();
		for (int i = 0; i < punchExceptionList.personIds.size(); i++) {
			Item item = new Item();
			item.personId = punchExceptionList.personIds.get(i);
			item.employeeFullName = punchExceptionList.employeeNames.get(i);
			item.count = Integer.valueOf(punchExceptionList.exceptionCounts.get(i));
			itemList.add(item);
		}
		// Sorting uses Item.compareTo, that is, the name ignoring case.
		Collections.sort(itemList);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Item getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the case-sensitive String hash of the name, so employees with the same name
		// share an id.
		String name = itemList.get(position).employeeFullName;
		return name.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = itemList.get(position);
		FieldsHolder fieldsHolder;
		// Inflates and caches views only for a new row; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			fieldsHolder = new FieldsHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.exceptions_employees_list_item, null);
      fieldsHolder.employeeFullname = (TextView) convertView.findViewById(R.id.employee_fullname);
      fieldsHolder.exceptionsCount = (TextView) convertView.findViewById(R.id.exception_count);
			convertView.setTag(fieldsHolder);
		} else {
			fieldsHolder = (FieldsHolder) convertView.getTag();
		}
		convertView.setEnabled(true);
		fieldsHolder.employeeFullname.setText(item.employeeFullName);
		fieldsHolder.exceptionsCount.setText(Integer.toString(item.count));
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Item item = itemList.get(position);
		// A row with a count of zero or below cannot be clicked.
		return item.count > 0;
	}

}
