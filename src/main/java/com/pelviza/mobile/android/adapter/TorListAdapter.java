/*
 * Lists time-off requests stored in a DateSpan, newest first, and edits that shared list in place.
 * addItem inserts a request or hands it to updateItem when it is already present, and
 * setItemsDisabled toggles the busy flag on matching entries. Requests match on employeeId and
 * requestId together. Each change that alters the list calls span.touch and then
 * notifyDataSetChanged, so the span and the list view stay in step.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.PayAmount.HourAmount;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.xml.request.Request.RequestStateCode;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter is its own comparator, which sortItems passes to Collections.sort.
 */
public class TorListAdapter extends BaseAdapter implements Comparator<TimeOffRequest2> {

	private final Context context;
	private final DateSpan span;
	private String selectedId;
	
	public TorListAdapter( Context context, DateSpan span, String selectedId )
	{
		this.context = context;
		this.span = span;
		this.selectedId = selectedId;
		sortItems( );
	}
		
	private void sortItems()
	{
		// Sorts the DateSpan's own list, so the new order is visible to everything that shares the
		// span.
		Collections.sort( span.requests, this );
	}

	public void addItem( TimeOffRequest2 request ) 
	{
		// Find the request in the time span
		TimeOffRequest2 item = null;
		List<TimeOffRequest2> requests = span.requests;
		
		for( int i = 0, size = requests.size( ); i < size; ++i ) {
			TimeOffRequest2 candidate = requests.get( i );
			// A match needs both ids to be equal; the same requestId under a different employee
			// counts as a different request.
			if( request.employeeId.equals( candidate.employeeId ) && request.requestId.equals( candidate.requestId )) {
				item = candidate;
				break;
			}
		}
		
		// A known request goes to updateItem, which searches the list again. A new request in
		// DRAFT or RETRACT state is dropped without any refresh.
		if( item != null )
			updateItem( request );
		else
		if( !RequestStateCode.DRAFT.equals( request.currentState ) && !RequestStateCode.RETRACT.equals( request.currentState )) {
			span.requests.add( request );

			// Re-sorting after the append places the new request by its creation time instead of
			// leaving it at the end.
			sortItems( );
			span.touch( );
			notifyDataSetChanged( );
		}
	}
	
	@Override
	public int compare( TimeOffRequest2 item0, TimeOffRequest2 item1 ) 
	{
		// The arguments are swapped to sort in descending order: a request created on the 5th is
		// placed before one created on the 3rd.
		return item1.creationDateTime.compareTo( item0.creationDateTime );  
	}

	@Override
	public TimeOffRequest2 getItem( int position ) 
	{
		// Every method other than getItem, getCount and getItemId dereferences span without a null
		// check.
		return span != null ? span.requests.get( position ) : null;
	}


	public void setItemsDisabled( Collection<TimeOffRequest2> disables, boolean busy )
	{
		// Each entry in disables is checked against every request, so all matching entries are
		// updated, not only the first.
		for( TimeOffRequest2 d : disables ) {
			for( TimeOffRequest2 r : span.requests ) {
				if( d.employeeId.equals( r.employeeId ) && d.requestId.equals( r.requestId ))
				{
					r.busy = busy;
			    	// Clearing busy does not restore the checked state.
			    	if (busy == true)
			   		{
			    		//
			    		// each time an item goes busy, mark it unchecked
			    		//
			    		r.checked = false;
			   		}
				}
			}
			
		}
		span.touch( );
		notifyDataSetChanged( );
	}
	
	public void updateItem( TimeOffRequest2 item ) 
	{
		// Find the request in the time span
		TimeOffRequest2 request = null;
		int				index = -1;
		List<TimeOffRequest2> requests = span.requests;
		
		for( int i = 0, size = requests.size( ); i < size; ++i ) {
			TimeOffRequest2 candidate = requests.get( i );
			if( item.employeeId.equals( candidate.employeeId ) && item.requestId.equals( candidate.requestId )) {
				request = candidate;
				index   = i;
				break;
			}
		}

		// A request that is not in the list is ignored, and the view is not refreshed.
		if( request != null ) {
			// Changing to DRAFT or RETRACT removes the request from the span.
			if( RequestStateCode.DRAFT.equals( item.currentState ) || RequestStateCode.RETRACT.equals( item.currentState )) {
				requests.remove( index );
			}
			else {
				String error = item.errorMessage;
				
				// Without an error, the incoming object replaces the stored one with its selection
				// and status flags cleared. With an error, the stored object is kept and only the
				// message and cleared flags are applied, so the rest of its data stays as it was.
				if( error == null ) {
					item.checked = false;
					item.busy = false;
					item.approved = false;
					item.refused = false;
					item.retracted = false;
					requests.set( index, item );
				}
				else {
					request.checked = false;
					request.busy = false;
					request.approved = false;
					request.refused = false;
					request.retracted = false;
					request.errorMessage = error;
				}
			}
			span.touch( );
			notifyDataSetChanged( );
		}
	}
	
	@Override
	public int getCount() 
	{
		return span != null ? span.requests.size( ) : 0;
	}

	@Override
	public long getItemId( int position ) 
	{
		// Ids are the hash of requestId alone, so two requests with the same requestId get the
		// same id.
		return span != null ? span.requests.get( position ).requestId.hashCode( ) : 0L;
	}
	
	@Override
	public boolean isEnabled( int position ) 
	{
		TimeOffRequest2 item = getItem( position );
		// Busy rows cannot be selected.
		return item != null && !item.busy;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}
	
	public static class ViewHolder
	{
		View      indicator;
		TextView  subtype;
		TextView  range;
		TextView  amount;
		View	  busyIndicator;
		TextView  errorMessage;
		TextView  statusLabel;
	}
	@Override
	public View getView( int position, View view, ViewGroup parent ) 
	{
		// Very simple case:
		ViewHolder holder;
		
		if( view == null ) {
			view = LayoutInflater.from( context ).inflate( R.layout.tor_list_item, null );
			holder = new ViewHolder();
			holder.indicator     = view.findViewById( R.id.tor_state_indicator  );
			holder.subtype       = (TextView ) view.findViewById( R.id.tor_subtype      );
			holder.range         = (TextView ) view.findViewById( R.id.tor_range        );
			holder.amount        = (TextView ) view.findViewById( R.id.tor_amount       );
			holder.errorMessage  = (TextView ) view.findViewById( R.id.error_message    );
			holder.statusLabel   = (TextView ) view.findViewById( R.id.status_label     );
			holder.busyIndicator = view.findViewById( R.id.busy_indicator  );
			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();

		TimeOffRequest2 item = getItem( position );
		
		view.setEnabled( isEnabled( position ) );
		RequestStateCode state = item.currentState;
		// A request with no state uses code 0 for both the indicator level and the status label.
		int code =  state != null ? state.code : 0;
		
		holder.subtype.setText( item.subTypeName );
		
		// The code becomes the level of the indicator's background drawable, which can pick its
		// appearance from that level.
		holder.indicator.getBackground( ).setLevel( code );
		
		String hours;
		String range;
		
		range = DateTimeFormatHelper.formatDateOrRange( context, item.startDate, item.endDate );
		holder.range.setText( range );
		
		// format the amount/unit text
		TimeDisplayMode mode = item.amount instanceof HourAmount ? AppPreferences.getTimeFormat( context ) : TimeDisplayMode.HOURS_DECIMAL;
		// Hour amounts follow the user's chosen time format, and any other amount is shown as
		// decimal hours.
		hours = DateTimeFormatHelper.formatHours( context, item.amount, mode );
		holder.amount.setText( context.getString( R.string.between_brackets, hours ) );
		
		// The status label is the entry of request_state_names at the state code, so the array
		// order must follow the codes.
		holder.statusLabel.setText( context.getResources( ).getStringArray( R.array.request_state_names )[code] );
		holder.busyIndicator.setVisibility( item.busy ? View.VISIBLE : View.GONE );

		// Rows are recycled, so the error view is hidden again whenever the message is null or
		// empty.
		if( item.errorMessage != null && item.errorMessage.length() > 0 ) {
			holder.errorMessage.setText( item.errorMessage );
			holder.errorMessage.setVisibility( View.VISIBLE );
		}
		else {
			holder.errorMessage.setVisibility( View.GONE );
		}
		
        AppLog.info("ExampleApp", selectedId + "..." + item.requestId );
		// Only the row whose requestId equals the selectedId given to the constructor gets the
		// highlight; other rows have their background removed.
		if( item.requestId.equals( selectedId )) {
			view.setBackground( context.getResources( ).getDrawable( R.drawable.selected_list_item_bg, null ));
		}
		else {
			view.setBackground( null );
		}
		return view;
	}
}
