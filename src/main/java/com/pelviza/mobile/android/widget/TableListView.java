/*
 * A ListView whose rows are table rows with cell widths taken from a measuring copy of a row
 * layout resource. The layout must be a TableLayout whose child 0 is the header row, child 1 holds
 * a week header view and child 2 is the data row. setRowLayoutId inflates the measuring copy, and
 * onMeasure copies its child-2 cell widths into columnWidths. The inner TableAdapter inflates the
 * same layout for each new list row, applies those widths to the cells and wraps the row in a
 * vertical LinearLayout with a week header and dividers. Position 0 is the header, positions 1 to
 * n are items, and later positions come from getSpecialView.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

public class TableListView extends ListView {
    
    private int rowLayoutId;
    /**
     * One entry per cell of the measuring table's child-2 row. It is refreshed on every onMeasure
     * but applied to cells only when a list row is first inflated.
     */
    private int [] columnWidths;
    private int dividerResId;
    /**
     * Margins around data rows; getView sets them to 0 where the relevant item flag is false.
     */
    private int rowTopMargin, rowBottomMargin;
    
    private View.OnLongClickListener weekHeaderLongClickListener;
    
    private TableRow headerRow;
    /**
     * Measuring copy of the row layout. It is only measured for column widths and is not added to
     * the list here.
     */
    private TableLayout headerLayout;

    public TableListView(Context context, AttributeSet attrs) {
        this (context, attrs, android.R.attr.listViewStyle);
    }

    public TableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TableListView);
        
        // 0 means the attribute is absent, which leaves no row layout and no measuring header.
        int id = array.getResourceId(R.styleable.TableListView_tableHeader, 0);
        if(id != 0)
            setRowLayoutId(id);
        
        // The int cast truncates the dimension to whole pixels.
        rowTopMargin = (int) array.getDimension(R.styleable.TableListView_rowTopMargin, 0);
        rowBottomMargin = (int) array.getDimension(R.styleable.TableListView_rowBottomMargin, 0);
        
        array.recycle();
    }
    
    private void measureHeader(int widthMeasureSpec)
    {
        LayoutParams p = (LayoutParams) headerLayout.getLayoutParams();
        // A header with no params gets full-width, wrap-height list params with view type 0.
        if(p == null) {
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            headerLayout.setLayoutParams(p);
        }
        
        // Width follows the list's width spec minus its horizontal padding, so columns are sized
        // to the space the rows will get.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() +
                getPaddingRight(), p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; otherwise the height is unconstrained and
        // the table takes its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headerLayout.measure(childWidthSpec, childHeightSpec);
        
        // Relies on the child-2 row still having as many cells as when setRowLayoutId sized
        // columnWidths.
        for(int i = 0, end = columnWidths.length; i < end; i++) {
            columnWidths[i] = headerRow.getChildAt(i).getMeasuredWidth();
        }
    }
    
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }
    
    public void setDividerResID(int divider) {
        dividerResId = divider;
    }
    
    public void setRowLayoutId(int id) {
        // Does nothing when the id is unchanged, so setting the same layout again keeps the
        // existing header and widths.
        if(rowLayoutId != id) {
            rowLayoutId = id;
            headerLayout = (rowLayoutId != 0) ? (TableLayout)LayoutInflater.from(getContext()).inflate(rowLayoutId, null) : null;
            if(headerLayout != null) {
                // Child 2 is the data row, and its cell count fixes the length of columnWidths.
                headerRow = (TableRow)headerLayout.getChildAt(2);
                columnWidths = new int [headerRow.getChildCount()];
            } else {
                headerRow = null;
                columnWidths = null;
            }
            
            TableAdapter<?> adapter = getAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    public OnLongClickListener getWeekHeaderOnLongClickListener() {
        return weekHeaderLongClickListener;
    }

    public void setWeekHeaderOnLongClickListener(OnLongClickListener l) {
        this.weekHeaderLongClickListener = l;
    }

    @Override
    public TableAdapter<?> getAdapter() {
        // Narrows the return type. The cast throws ClassCastException if an adapter that is not a
        // TableAdapter was set.
        return (TableAdapter<?>)super.getAdapter();
    }
    
    public void collapseColumns(int... collapsed)
    {
        // Acts on the measuring header only; data rows see the change only through the widths
        // measureHeader copies. Does nothing before a row layout is set.
        if(headerLayout == null) return;
        for(int col : collapsed) {
            headerLayout.setColumnCollapsed(col, true);
        }
    }
    
    public void stretchColumns(int... stretched)
    {
        // Same as collapseColumns: it affects row widths only through the measuring header.
        if(headerLayout == null) return;
        for(int col : stretched) {
            headerLayout.setColumnStretchable(col, true);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are refreshed before super.onMeasure, which can ask the adapter for rows.
        if(headerLayout != null) {
            measureHeader(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adapter mapping position 0 to the header row, positions 1 to items.size() to data items and
     * the next getExtraCount positions to special views. As a non-static inner class it must be
     * created through a TableListView and reads that list's widths, layout id, divider and
     * margins.
     */
    public abstract class TableAdapter<T> extends BaseAdapter {
        
        protected List<T> items;
        /**
         * Filled lazily on the first getView. computeFlags acts only while this is null, so after
         * items changes the old flags stay until someone resets it to null.
         */
        protected List<Boolean> itemFlags;
        
        private void computeFlags()
        {
            if(itemFlags == null) {
                itemFlags = new ArrayList<Boolean>(items.size());
                for(int i = 0; i < items.size(); i++) {
                    T t = items.get(i);
                    // Passes the list position, which is the item index plus 1, so the default
                    // computeFlag returns true for every item.
                    itemFlags.add(computeFlag(i+1, t));
                }
            }
        }
        
        protected boolean computeFlag(int position, T item) {
            return position > 0;
        }
        
        private boolean isDataPosition(int position)
        {
            // Converts a list position to an item index. With 3 items, positions 1 to 3 are data,
            // and positions 0 and 4 are not.
            position -= 1;
            return position >= 0 && position < items.size();
        }
        
        protected Context getHostContext()
        {
            return TableListView.this.getContext();
        }
        
        /**
         * Returns the number of rows made of the header row plus the data
         * items, or 1 (the header alone) if items is null.
         * @return Number of header and data rows.
         */
        protected int getHeaderCount() {
            return (items != null) ? items.size() + 1 : 1;
        }
        
        protected int getExtraCount() { return 0; }
        
        @Override
        public final int getCount() {
            // Example: 5 items and 2 extra rows give a count of 8. The header is at 0, items at 1
            // to 5, and special views at 6 and 7.
            return getHeaderCount() + getExtraCount();
        }

        @Override
        public final T getItem(int position) {
            // Header and special positions yield null.
            return isDataPosition(position) ? items.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public final int getItemViewType(int position) {
            // Type 0 is the header, 1 a data row, 2 a special view; getViewTypeCount must stay at
            // 3 to match.
            if(position == 0)
                return 0;
            else if(isDataPosition(position))
                return 1;
            return 2;
        }
        
        protected void styleRow(View row, boolean firstRow)
        {
        }
        
        protected View getSpecialView(int position, View convertView, ViewGroup parent)
        {
            return null;
        }
        
        protected abstract void bindRow(int position, View row, boolean firstRow, T item);

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            computeFlags();
            int type = getItemViewType(position);
            if(type == 2) {
                // Special views are indexed from 0 after the last data row. With 5 items, position
                // 6 becomes index 0.
                return getSpecialView(position - getHeaderCount(), convertView, parent);
            }
            
            View result;
            View weekHeader;
            View headerDivider; 
            View footerDivider = null;
            TableRow row;
            boolean firstRow = false;
            // A new row inflates a fresh copy of the row layout. The header takes child 0, data
            // rows take child 2, and child 1 supplies the week header.
            if(convertView == null) {
                Context ctx = this.getHostContext();
                TableLayout layout = (TableLayout)LayoutInflater.from(ctx).inflate(rowLayoutId, null);
                row = (TableRow)layout.getChildAt((position == 0) ? 0 : 2);
                
                TableRow rowWh = (TableRow)layout.getChildAt(1);
                
                int n = row.getChildCount();
                View [] cells = new View [n];
                for(int i = 0; i < n; i++)
                    cells[i] = row.getChildAt(i);
                    
                // Cells are detached and re-added below with widths from columnWidths. The row
                // must have no more cells than columnWidths has entries.
                row.removeAllViews();
                
                // True only when the view was freshly inflated, not when it is recycled.
                firstRow = true;
               
                LinearLayout wrapperLayout = new LinearLayout(ctx);
                wrapperLayout.setOrientation(LinearLayout.VERTICAL);
                wrapperLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                
                for(int i = 0; i < n; i++) {
                    View v = cells[i];
                    v.setFocusable(false);
                    ViewGroup.LayoutParams cellLP = v.getLayoutParams();
                    cellLP.width = columnWidths[i];
                    row.addView(v, cellLP);
                }
                
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                
                // The row and the week-header row are taken out of the inflated table so they can
                // be placed in the wrapper.
                layout.removeView(row);
                layout.removeView(rowWh);
                
                weekHeader = rowWh.getChildAt(0);
                rowWh.removeView(weekHeader);
                // The week header takes the row's left, top and bottom padding and the week row's
                // right padding.
                weekHeader.setPadding(row.getPaddingLeft(), row.getPaddingTop(), rowWh.getPaddingRight(), row.getPaddingBottom());
                
                // Starts hidden; the header divider later follows whatever visibility it has after
                // bindRow.
                weekHeader.setVisibility(View.GONE);
                weekHeader.setFocusable(false);
                // Passes on the listener current at inflation time. A listener set later reaches
                // only rows inflated after that, because recycled rows keep the old one.
                TableListView.this.setLongClickable(true);
                weekHeader.setOnLongClickListener(TableListView.this.getWeekHeaderOnLongClickListener());
                
                headerDivider = new View(ctx);
                headerDivider.setBackgroundResource(dividerResId);
                headerDivider.setVisibility(View.GONE);
                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The wrapper's children are the week header, the header divider, the row and then
                // an optional footer divider. The recycling branch reads them back by these
                // indices.
                wrapperLayout.addView(weekHeader, vlp);
                wrapperLayout.addView(headerDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                
                wrapperLayout.addView(row, lp);

                // Only rows first built at a position above 0 get a footer divider, which gives 4
                // children instead of 3.
                if(position > 0) {
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                    footerDivider = new View(ctx);
                    footerDivider.setBackgroundResource(dividerResId);
                    footerDivider.setVisibility(View.GONE);
                    wrapperLayout.addView(footerDivider, lp);

                }
                
                // The header row loses its right padding, and the wrapper padding and row margins
                // are zeroed.
                if(type == 0) {
                    wrapperLayout.setPadding(0, 0, 0, 0);
                    row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), 0, row.getPaddingBottom());
                    LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams)row.getLayoutParams();
                    rlp.bottomMargin = 0;
                    rlp.topMargin = 0;
                    row.setLayoutParams(rlp);
                }
                
                
                result = wrapperLayout;
            } else {
                // A recycled view must be a wrapper built above with the same child order; any
                // other view fails these casts.
                LinearLayout wrapperLayout = (LinearLayout)convertView;
                weekHeader = wrapperLayout.getChildAt(0);
                headerDivider = wrapperLayout.getChildAt(1);
                row = (TableRow)wrapperLayout.getChildAt(2);
                if(wrapperLayout.getChildCount() == 4) {
                    footerDivider = wrapperLayout.getChildAt(3);
                }
                result = convertView;
            }
            
            // The header is styled and returned without bindRow; any footer divider is hidden.
            if(type == 0) {
                if(footerDivider != null)
                    footerDivider.setVisibility(View.GONE);
                styleRow(result, firstRow);
                return result;
            }

            int dataPosition = position - 1;
            T item = items.get(dataPosition);

            boolean footerVisible = false;
            if(footerDivider != null) {
                // The bottom margin and footer follow this item's flag, and the top margin follows
                // the previous item's flag (the first item counts as true). With flags {true,
                // false}, item index 1 gets top margin rowTopMargin, bottom margin 0 and no
                // footer.
                boolean nextVisible = itemFlags.get(dataPosition);
                boolean prevVisible = (dataPosition == 0 || itemFlags.get(dataPosition-1));

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)row.getLayoutParams();
                lp.topMargin = prevVisible ? rowTopMargin : 0;
                lp.bottomMargin = nextVisible ? rowBottomMargin : 0;
                row.setLayoutParams(lp);

                footerVisible = nextVisible;
                footerDivider.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
            }

            ((ContextMenuTextView)weekHeader).setContextMenuMapper(new ContextMenuTextView.ContextMenuMapper() {
                   // Links the week header's context menu to this list position with id -1. The
                   // week header must be a ContextMenuTextView for the cast to succeed.
                   @Override
                   public View getView() { return weekHeader; }
                   @Override
                   public int getPosition() { return position; }
                   @Override
                   public long getId() { return -1; }
            }); 
            // bindRow gets the whole wrapper, so it can reach both the week header and the row.
            bindRow(position, result, firstRow, item);

            // The header divider is shown exactly when bindRow left the week header visible.
            if(headerDivider != null) {
                headerDivider.setVisibility((weekHeader.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            }
            return result;
        }

        @Override
        public final int getViewTypeCount() {
            // Three types: header, data row and special view.
            return 3;
        }


        @Override
        public boolean isEmpty() {
            // Reports non-empty even with no items, since the header row is always counted.
            return false;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Position 0, the header, is disabled; every other position, including special views,
            // is enabled.
            return position != 0;
        }
        
    }
    
}
