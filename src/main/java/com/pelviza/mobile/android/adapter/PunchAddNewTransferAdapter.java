/*
 * Backs a list of transfer entries. Each entry is a TransferInfo with a code, a title and an
 * optional description, and code 2 marks the labor account entry. getView follows the view-holder
 * pattern: it inflates a row once, caches its text views in a FieldsHolder tag and then fills them
 * from the entry. When enableLaborAccountTransfer is false, the code-2 row cannot be clicked,
 * through isEnabled, and its description text is shown as disabled. getNewTransferText joins the
 * descriptions of codes 1, 2 and 3, as selected by a TransferSelection, into one string separated
 * by semicolons.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo;
import com.pelviza.mobile.android.transfer.TransferSelection;

import java.util.List;

public class PunchAddNewTransferAdapter extends BaseAdapter
{
    private final Context context;
    // The transfer entries are set through the constructor or setTransferList. The boolean holds
    // whether labor account transfer is enabled.
    private List<TransferInfo> addNewTransferTypes;
    private boolean enableLaborAccountTransfer = true;
    private static int ALPHA_FOR_DISABLED_TEXT = 0x54;

    public PunchAddNewTransferAdapter(Context context, List<TransferInfo> list, boolean enableLaborAccountTransfer)
    {
        this.context = context;
        this.addNewTransferTypes = list;
        this.enableLaborAccountTransfer = enableLaborAccountTransfer;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged(), so the caller must call it for an
     * attached view to refresh.
     */
    public void setTransferList(List<TransferInfo> list)
    {
        this.addNewTransferTypes = list;
    }

    @Override
    public int getCount()
    {
        // The list must be non-null before the adapter is attached, because this dereferences it.
        return addNewTransferTypes.size();
    }

    @Override
    public TransferInfo getItem(int i)
    {
        return addNewTransferTypes.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Ids come from each entry's hashCode(), so entries with equal hashes share an id.
        return addNewTransferTypes.get(i).hashCode();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Whenever labor transfer is off this returns false, which makes the list ask isEnabled
        // row by row, even when no code-2 entry exists.
        return enableLaborAccountTransfer;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // the labor account entry is disabled when labor account transfer is not allowed
        if (addNewTransferTypes.get(position).getCode() == 2 && !enableLaborAccountTransfer)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        View view = convertView;
        FieldsHolder holder;
        if (view == null)
        {
            holder = new FieldsHolder();
            view = inflateAndAssignViews(holder);
            view.setTag(holder);
        }
        else
        {
            holder = (FieldsHolder)view.getTag();
        }

        showDataInViews(holder, position);
        // The row view is enabled again on every bind. A disabled labor row is shown only through
        // its description text.
        view.setEnabled(true);
        return view;
    }

    private View inflateAndAssignViews(FieldsHolder holder)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.punch_add_new_transfer_item, null);
        holder.empPunchTransferType = (TextView)v.findViewById(R.id.punch_add_new_transfer_type);
        holder.empPunchTransferValue = (TextView)v.findViewById(R.id.punch_add_new_transfer_value);
        holder.punchTransferContainer = (ViewGroup)v.findViewById(R.id.punch_add_new_transfer_container);
        // Sets the drawable level of the container's first child background to 3. The layout must
        // give the container a first child that has a background.
        holder.punchTransferContainer.getChildAt(0).getBackground().setLevel(3);
        return v;
    }

    private void showDataInViews(FieldsHolder holder, int position)
    {
        holder.empPunchTransferType.setText(addNewTransferTypes.get(position).getTitle());
        // When there is no description, the text is cleared so a recycled row does not keep an
        // earlier value. The enabled state is not changed in that branch.
        if (addNewTransferTypes.get(position).getDescription() != null)
        {
            holder.empPunchTransferValue.setText(addNewTransferTypes.get(position).getDescription());
            if (isLaborLevelDisabled(position))
            {
                holder.empPunchTransferValue.setEnabled(false);
            }
            else
            {
                holder.empPunchTransferValue.setEnabled(true);
            }
        }
        else
        {
            holder.empPunchTransferValue.setText(null);
        }
    }

    private boolean isLaborLevelDisabled(int position)
    {
        return addNewTransferTypes.get(position).getCode() == 2 && !enableLaborAccountTransfer;
    }

    public String getNewTransferText(TransferSelection transferContext)
    {
        StringBuilder newTransferText = new StringBuilder();

        if ( transferContext.showOrgJobPath )
        {
            // getItemById returns null when no entry has the code, so each show flag must be set
            // only when its entry is in the list.
            TransferInfo item = getItemById(1);
            if ( item.getDescription() != null )
            {
                newTransferText.append(item.getDescription());
            }
            // Each shown part is followed by a delimiter, even when its description is empty.
            // Example: an empty org path followed by labor account "B" gives ";B;", which is
            // trimmed to ";B". Org path "A" with work rules "C" gives "A;C".
            newTransferText.append(";");
        }

        if ( transferContext.showLaborAccounts )
        {
            TransferInfo item = getItemById(2);
            if ( item.getDescription() != null )
            {
                newTransferText.append(item.getDescription());
            }
            newTransferText.append(";");
        }

        if ( transferContext.showWorkRules )
        {
            TransferInfo item = getItemById(3);
            if ( item.getDescription() != null )
            {
                newTransferText.append(item.getDescription());
            }
        }

        String newTransferTextString = newTransferText.toString();
        // Only trailing delimiters are removed, so empty leading parts keep their place. Example:
        // "A" with an empty labor account gives "A;;", which becomes "A".
        while ( newTransferTextString.endsWith(";") )
        {
            newTransferTextString = newTransferTextString.substring(0, newTransferTextString.length() - 1);
        }
        return newTransferTextString;
    }

    private TransferInfo getItemById(int id)
    {
        TransferInfo item = null;
        // Scans the whole list and keeps the last match, so with duplicate codes the later entry
        // wins. Returns null when nothing matches.
        for ( int i=0; i<getCount(); ++i )
        {
            if ( getItem(i).getCode() == id )
            {
                item = getItem(i);
            }
        }
        return item;
    }

    private String getNewTransferTextWithExtraDelim()
    {
        StringBuilder newTransferText = new StringBuilder();

        int currentItemIndex = 0;
        boolean secondDelimiterAddedAlready = false;
        for ( int i=1; i<=3; ++i )
        {
            if ( currentItemIndex < getCount() &&
                            getItem(currentItemIndex).getCode() == i )
            {
                if ( getItem(currentItemIndex).getDescription() != null )
                {
                    if ( i > 1 )
                    {
                        newTransferText.append(";");
                        if ( i > 2 )
                        {
                            if ( ! secondDelimiterAddedAlready )
                            {
                                newTransferText.append(";");
                            }
                        }
                        else
                        {
                            secondDelimiterAddedAlready = true;
                        }
                    }
                    newTransferText.append(getItem(currentItemIndex).getDescription());
                }
                ++currentItemIndex;
            }
        }

        return newTransferText.toString();
    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    private static class FieldsHolder
    {
        TextView empPunchTransferType;
        TextView empPunchTransferValue;
        ViewGroup punchTransferContainer;
    }
}
