package com.pelviza.mobile.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TCReadOnlyActivity;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the timecard's pay-code totals as rows that cannot be selected, each with a name, an
 * optional account line and a formatted amount. A null list becomes an empty list, both in the
 * constructor and in setItems. The amount text comes from DateTimeFormatHelper, using the currency
 * configuration and a time display mode chosen per item.
 */
public final class TimecardTotalsAdapter extends BaseAdapter {

	private TCReadOnlyActivity activity;

	List<PayAmount<?>> items;
    private CurrencyFormat totalsConfig;
		
	public TimecardTotalsAdapter(TCReadOnlyActivity activity,
                                 List<PayAmount<?>> items,
                                 CurrencyFormat totalsConfig) {
		this.activity = activity;
		this.items = (items == null ? new ArrayList<PayAmount<?>>() : items);
        this.totalsConfig = totalsConfig;
	}

    @Override
    public PayAmount<?> getItem(int position) {
        return items.get(position);
    }

    /**
     * The adapter does not call notifyDataSetChanged here, so the caller must do so after swapping
     * the list.
     */
    public void setItems(List<PayAmount<?>> items) {
		this.items = (items == null ? new ArrayList<PayAmount<?>>() : items);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Every row gets id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.timecard_total_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.paycode_edit_name);
			viewHolder.totalView = (TextView) convertView.findViewById(R.id.paycode_edit_total);
			viewHolder.accountView = (TextView) convertView.findViewById(R.id.total_account);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PayAmount<?> item = getItem(position);
		viewHolder.nameView.setText(item.payCodeName);
		// The account view is set on both branches because a recycled row may still show the
		// previous item's account. A null or empty account hides it.
		if (item.account != null && item.account.length() > 0) {
			viewHolder.accountView.setVisibility(View.VISIBLE);
			viewHolder.accountView.setText(item.account);
		}
		else {
			viewHolder.accountView.setVisibility(View.GONE);
		}

        // Only hour amounts follow the user's time format preference. Every other amount is
        // formatted as decimal hours.
        TimeDisplayMode timeDisplayMode = item instanceof PayAmount.HourAmount ? AppPreferences.getTimeFormat(activity) : TimeDisplayMode.HOURS_DECIMAL;
        String totalText = DateTimeFormatHelper.formatQuantity(activity, item, totalsConfig, timeDisplayMode);
		viewHolder.totalView.setText(totalText);		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every row returns false, so none of the totals can be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView totalView;
		TextView accountView;
	}
	
}
