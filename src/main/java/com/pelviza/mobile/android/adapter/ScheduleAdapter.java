package com.pelviza.mobile.android.adapter;

import app.schedule.ScheduleHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AbstractTimeRecord;
import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.TimeOffRequest;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;

import java.util.List;

/**
 * Base adapter for schedule list views
 */
public abstract class ScheduleAdapter extends BaseAdapter 
{
	protected Context context;
    public final Schedule schedule;
    protected List<AbstractTimeRecord> items;
    protected org.joda.time.LocalDate today;

    public ScheduleAdapter( Context context, Schedule schedule ) 
    {
        this.context = context;
        this.schedule = schedule;
        // today is fixed when the adapter is built, so it does not move forward if the adapter is
        // still in use after midnight.
        today = new org.joda.time.LocalDate();
    }
    
    //------------------------ Data Sharing ----------------------------------

    /**
     * Attempts to find an item with the same ID. If the identified item is no
     * longer present, -1 is returned.
     */
    public int findPosition( long itemId ) 
    {
        // Matches by getItemId, so records with equal dates, or equal labels when the date is
        // null, share one ID and the first such position is returned.
        for( int i = 0; i < items.size(); ++i ) {
            if( getItemId( i ) == itemId )
                return i;
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
	public BaseBean getItem( int position )
	{
		return items.get( position );
	}
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
	public int getCount()
	{
		return items.size();
	}
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
	public long getItemId( int position )
	{
        AbstractTimeRecord item = items.get( position );
        // The ID is the date's hash, or the label's hash when there is no date. If both are null
        // this throws NullPointerException.
        Object unique = item.date != null? item.date : item.label;
        return unique.hashCode();
	}

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
	public int getItemViewType( int position )
	{
	    // The record type is used as the view type, so it must stay within 0 to getViewTypeCount()
	    // - 1.
	    AbstractTimeRecord trc = items.get( position );
		return trc.getRecordType( );
	}


    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
	public View getView( int position, View row, ViewGroup parent )
	{
        AbstractTimeRecord atr = items.get( position );
        int recordType = atr.getRecordType( );
        
        Timecard item = null;
        TimeOffRequest pcItem = null;

        // record type 2 is a pay code item
        if( recordType == 2 ) {
        	pcItem = (TimeOffRequest) atr;
        }
        else {
        	item = (Timecard) atr;
        }

        // A recycled row is bound without checking which layout it was built with. This relies on
        // the list view reusing rows only within the same view type.
        if( row == null ) {
        	row = createView( atr.paid, item, pcItem );
        }

        // Paid records are drawn as header rows, and isEnabled reports them as disabled.
        if( atr.paid ) {
        	bindScheduleItem( row, item  );
        }
        else {
        	bindView( row, item, pcItem );
        }
        return row;
    }

    /**
     * A refresh method for the adapter
     */
    public abstract void refresh( );

    /**
     * Gets the schedule
     * @return schedule
     */
    public Schedule getSchedule( )
    {
    	return schedule;
    }

    
    /**
     * Header rows cannot be selected, so not every item is enabled.
     */
    @Override
    public boolean areAllItemsEnabled( ) 
    {
      return false;
    }

    /* (non-Javadoc)
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
	public boolean isEnabled( int position )
	{
        AbstractTimeRecord item = items.get( position );
		// Paid rows are the headers and do not take clicks.
		return !item.paid;
	}

    /* (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount( )
    {
        // This must cover every value getRecordType can return. Otherwise row recycling mixes
        // layouts.
        return 3;
    }

    //------------------ Items ----------------------------

    /**
     * Gets the list of items
     * @return items
     */
    public List<AbstractTimeRecord> getItems( )
    {
    	return items;
    }

    //------------------ Views ----------------------------

    /**
     * Creates a view
     * @param header
     * @param item
     * @return created view
     */
    protected View createView( boolean header, Timecard item, TimeOffRequest pcItem ) {
        // The header check comes first. Otherwise a non-null Timecard gets a schedule row and
        // anything else gets a pay code row. The holder is kept in the row's tag for binding.
        View row;
        ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from( context );
        viewHolder = createHolder( );
        if( header ) {
            row = inflater.inflate( getHeaderLayout( ), null );
            viewHolder.headerDate = (TextView) row.findViewById( R.id.header_date );
            viewHolder.headerTextColors = viewHolder.headerDate.getTextColors( );
            viewHolder.todayLabel = (TextView) row.findViewById( R.id.today_label );
            viewHolder.nowDotIcon = (ImageView) row.findViewById( R.id.nowDotIcon );
        } else if( item != null ) {
        	row = createScheduleView( viewHolder, inflater, item );
        } else {
        	row = createPaycodeView( viewHolder, inflater, pcItem );
        }
        
		// This hook runs before the tag is set, so subclasses can fill extra holder fields for the
		// same row.
		onViewHolderCreated( viewHolder, row );
        row.setTag( viewHolder );
        return row;
    }
    
    
    /**
     * creates a schedule view
     * @param viewHolder
     * @param inflater
     * @param item
     * @return schedule view
     */
    protected View createScheduleView( ViewHolder viewHolder, LayoutInflater inflater, Timecard item )
    {
    	View row;
    	row = inflater.inflate( getItemLayout( item ), null );
        // Fields that belong to other row kinds are left null so the ...IfPresent helpers skip
        // them.
        viewHolder.headerDate = null;
        viewHolder.amount = null;
        viewHolder.paycodeName = null;
        viewHolder.timeRange = (TextView) row.findViewById( R.id.schedule_time_range );
        viewHolder.label = (TextView) row.findViewById( R.id.schedule_label );
        viewHolder.transferIndicator = row.findViewById( R.id.schedule_transfer_indicator );
    	return row;
    }
    

    /**
     * creates a paycode view
     * @param viewHolder
     * @param inflater
     * @param pcItem
     * @return paycode view
     */
    protected View createPaycodeView( ViewHolder viewHolder, LayoutInflater inflater, TimeOffRequest pcItem )
    {
        View row = inflater.inflate( R.layout.schedule_list_paycode_item, null );
        viewHolder.headerDate = null;
        viewHolder.timeRange = null;
        viewHolder.label = null;
        viewHolder.transferIndicator = null;
        viewHolder.transferIndicator = row.findViewById( R.id.paycode_transfer_indicator );
        viewHolder.headerDate = null;
        viewHolder.paycodeName = (TextView) row.findViewById( R.id.paycodeName );
        viewHolder.amount = (TextView) row.findViewById( R.id.paycodeAmount );
        return row;
    }
    
    /**
     * creates a view holder
     * @return ViewHolder
     */
    protected ViewHolder createHolder( )
    {
    	return new ViewHolder( );
    }

    /**
     * handle view holder created
     * @param viewHolder
     * @param row
     */
    protected void onViewHolderCreated( ViewHolder viewHolder, View row )
    {
    }
    
    /**
     * bind the list adapter data view
     * @param row
     * @param item
     * @param pcItem
     */
    protected void bindView( View row, Timecard item, TimeOffRequest pcItem ) 
    {
        // The holder was attached in createView. This assumes the row came from there.
        ViewHolder viewHolder = (ViewHolder) row.getTag( );

        if( item != null ) {
            String timeRange = ScheduleHelper.getTimeRangeText( item, context ); 
            String label = item.title;
            
            setTextIfPresent( viewHolder.timeRange, timeRange );
            setTextIfPresent( viewHolder.label, label );
            // The transfer indicator is shown only for approved items.
            setVisibilityIfPresent( viewHolder.transferIndicator, (item.approved ? View.VISIBLE : View.GONE) );
        } 
        else {
        	bindPaycodeView( row, pcItem );
        }
       // This runs for both schedule and pay code rows. Exactly one of item and pcItem is
       // non-null.
       onItemBound( row, item, pcItem );
    }

    /**
     * binds paycode view
     * @param row
     * @param item
     */
    protected void bindPaycodeView( View row, TimeOffRequest item )
    {
       ViewHolder viewHolder = (ViewHolder) row.getTag( );
       viewHolder.paycodeName.setText( item.note );
       // unitCode must parse as an integer or NumberFormatException is thrown. A value of -1 uses
       // the user's time format, and anything else shows decimal hours.
       TimeDisplayMode timeMode = Integer.parseInt( item.unitCode ) == -1?
			   AppPreferences.getTimeFormat( context ): TimeDisplayMode.HOURS_DECIMAL;
       String amount = DateTimeFormatHelper.formatStoredValue( context, item, timeMode );
       // A null amount leaves the text empty. Otherwise it reads " - " followed by the amount.
       viewHolder.amount.setText( amount == null? "" : " - " + amount );
       viewHolder.transferIndicator.setVisibility( item.approved ? View.VISIBLE : View.GONE );
    }

    /**
     * Handles item bound case
     * @param row
     * @param item
     * @param pcItem
     */
    protected void onItemBound( View row, Timecard item , TimeOffRequest pcItem)
    {
    }
    

    /**
     * Binds a row created as a header
     * @param row
     * @param item
     */
    protected abstract void bindScheduleItem( View row, Timecard item ) ;
    
    
    /**
     * Sets a text label if the target view is present
     * @param target
     * @param text
     */
    protected void setTextIfPresent( TextView target, String text )
    {
    	// Layouts differ between row kinds, so some holder views are null.
    	if (target != null)
    		target.setText( text );
    }

    /**
     * Sets the visibility if the view is present.
     * @param target
     * @param visibility
     */
    protected void setVisibilityIfPresent( View target, int visibility )
    {
        if (target != null) {
            target.setVisibility( visibility );
        }
    }

    /**
     * Gets the header layout id
     * @return layout id
     */
    protected int getHeaderLayout()
    {
        return R.layout.schedule_list_header;
    }

    /**
     * Gets the item layout id.
     * @return layout
     */
    protected abstract int getItemLayout( Timecard item );
    

    /** Holder for the views of a list row */
    protected static class ViewHolder 
    {
        TextView headerDate;
        TextView timeRange;
        TextView label;
        View transferIndicator;
        TextView todayLabel;
		TextView amount;
		TextView paycodeName;
        ImageView nowDotIcon;
        ColorStateList headerTextColors;
    }

}
