/*
 * RecyclerView adapter for the saved-server list. Each row shows a nickname and a URL with delete
 * and edit controls. Edit swaps the details for an inline editor. Saving a new, non-empty, unused
 * nickname writes it through putIndexed under the id that findCount returns for the row URL.
 * Delete requires findInteger to return zero for the URL, then asks for confirmation, removes the
 * record by id and drops the row. Refreshes and some errors go back through AddServerActivity,
 * which is the expected context type.
 */
package com.pelviza.mobile.android.server;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;

public class ServerListAdapter  extends RecyclerView.Adapter<ServerListAdapter.ViewHolder> {
    /**
     * The list passed in by AddServerActivity. Delete removes items from it directly, while rename
     * only changes the row text.
     */
    ArrayList<ServerEntry> servers;
    /**
     * Used for dialogs and drawables, and, when it is an AddServerActivity, for the callbacks that
     * refresh the spinner.
     */
    Context context;
    /**
     * Nickname captured when editing starts.
     */
    String originalName;

    public ServerListAdapter(ArrayList<ServerEntry> servers, Context context) {
        this.servers = servers;
        this.context = context;

    }
    /**
     * Toggles the inline editor views as a group. Every call here pairs it with
     * setDetailsVisibility using the opposite value.
     */
    protected void setEditVisibility(ViewHolder holder, int visibility){
        holder.nickNameEdit.setVisibility(visibility);
        holder.editSaveView.setVisibility(visibility);
        holder.editCancelView.setVisibility(visibility);
        holder.titleView.setVisibility(visibility);
    }
    protected void setDetailsVisibility(ViewHolder holder, int visibility){
        holder.detailsView.setVisibility(visibility);
        holder.nickNameView.setVisibility(visibility);
    }
    protected DataAccess getServerManager() {
        return DataAccess.getInstance();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nickNameView;
        public TextView urlView;
        ImageButton cancelButton;
        ImageView editButton;
        View detailsView;
        EditText nickNameEdit;
        TextView editCancelView;
        TextView editSaveView;
        TextView titleView;
        /**
         * Original delete-button background. It is restored on rebind because a recycled holder
         * may still carry the grey disabled drawable.
         */
        Drawable cancelBackground;

        public ViewHolder(View view) {
            super(view);
            nickNameView = (TextView) view.findViewById(R.id.server_nick_name);
            urlView = (TextView) view.findViewById(R.id.server_url);
            cancelButton = (ImageButton) view.findViewById(R.id.cancel_btn);
            cancelBackground = cancelButton.getBackground();
            editButton = (ImageView) view.findViewById(R.id.edit_btn);
            detailsView = (View) view.findViewById(R.id.server_details);
            nickNameEdit = (EditText) view.findViewById(R.id.edit_server_nick_name);
            editCancelView = (TextView) view.findViewById(R.id.cancel);
            editSaveView = (TextView) view.findViewById(R.id.save);
            titleView = (TextView) view.findViewById(R.id.server_tittle);
        }
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Read on every bind. The row whose URL equals the latest record's code, ignoring case,
        // gets a grey, disabled delete button.
        final RecordDetails latestRecord = getServerManager().loadLatest();
        final ServerEntry serverEntry = servers.get(position);
        holder.nickNameView.setText(serverEntry.getName());
        holder.urlView.setText(serverEntry.getUrl());
        if(latestRecord != null && latestRecord.getCode().equalsIgnoreCase(serverEntry.getUrl())){
            holder.cancelButton.setBackgroundDrawable(context.getDrawable(R.drawable.grey_round_button));
            holder.cancelButton.setEnabled(false);
        } else {
            holder.cancelButton.setBackgroundDrawable(holder.cancelBackground);
            holder.cancelButton.setEnabled(true);
        }
        // Listeners are replaced on every bind and read the holder's views rather than the
        // position, so they act on the row's current contents.
        holder.cancelButton.setOnClickListener(new DeleteClickListener(this ,holder));
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditVisibility(holder, View.VISIBLE);
                setDetailsVisibility(holder, View.GONE);
                holder.nickNameEdit.setText(holder.nickNameView.getText());
                // Set each time any row enters edit mode.
                originalName = holder.nickNameView.getText().toString();
            }
        });
        holder.editCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditVisibility(holder, View.GONE);
                setDetailsVisibility(holder, View.VISIBLE);
                ViewUtils.hideKeyboard(v);
            }
        });
        holder.editSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serverNickname = holder.nickNameEdit.getText().toString().trim();
                if(context instanceof AddServerActivity && !TextUtils.isEmpty(serverNickname)) {
                    // An unchanged nickname, matched exactly, just closes the editor without
                    // writing anything.
                    if(holder.nickNameView.getText().toString().equals(serverNickname)){
                        setEditVisibility(holder ,View.GONE);
                        setDetailsVisibility(holder, View.VISIBLE);
                    }else {
                        String existingLabel = getServerManager().findLabel(serverNickname);
                        // A null or empty label means no other server uses the name. The record id
                        // then comes from findCount on the row URL, and putIndexed stores the new
                        // name under it.
                        if (existingLabel == null || TextUtils.isEmpty(existingLabel)) {
                            int id = getServerManager().findCount(holder.urlView.getText().toString());
                            getServerManager().putIndexed(id, serverNickname);
                            holder.nickNameView.setText(serverNickname);
                            setEditVisibility(holder ,View.GONE);
                            setDetailsVisibility(holder, View.VISIBLE);
                            ((AddServerActivity) context).refreshServers();
                        } else {
                            ((AddServerActivity) context).showErrorDialog(context.getResources().getString(R.string.server_name_already_exist));
                        }
                    }
                } else {
                    ((AddServerActivity) context).showErrorDialog(context.getResources().getString(R.string.error_on_empty_server_name));
                }
                ViewUtils.hideKeyboard(v);
            }
        });
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.server_list, parent, false);
        // Inflates one server_list row for each holder; RecyclerView attaches it to the parent.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    protected void showErrorDialog(String msg) {
        // Titled with the app name, unlike the activity's dialog, which uses the error title.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Title of AlertDialog
        dialog.setTitle(context.getResources().getString(R.string.app_name)).setMessage(msg);
        dialog.setPositiveButton(context.getResources().getString(
                R.string.dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    static class DeleteClickListener implements View.OnClickListener {
        final ServerListAdapter adapter;
        final ViewHolder holder;

        DeleteClickListener(ServerListAdapter adapter, ViewHolder holder) {
            this.adapter =adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
                    // Deletion goes ahead only when findInteger for the row URL returns a non-null
                    // zero. Null or any other value shows the cannot-delete message through the
                    // adapter's dialog.
                    if (adapter.getServerManager().findInteger(holder.urlView.getText().toString()) != null && adapter.getServerManager().findInteger(holder.urlView.getText().toString()) == 0) {

                        String errorTittle = adapter.context.getResources().getString(R.string.menu_punch_delete);
                        String error = adapter.context.getResources().getString(R.string.warning_before_deleting_server);
                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(adapter.context , R.style.Theme_AppCompat_Light_Dialog);
                        dialog.setTitle(errorTittle).setMessage(error).setIcon(null);
                        dialog.setPositiveButton(adapter.context.getResources().getString(R.string.menu_punch_delete) ,new DeleteClickListener.ConfirmDeleteListener(this));
                        dialog.setNegativeButton(adapter.context.getResources().getString(R.string.tcreadonly_activity_punchamp_settings_btn_cancel), new CancelDeleteListener(this));
                        // Not cancelable, so only Delete or Cancel closes it.
                        dialog.setCancelable(false);
                        dialog.create().show();
                    } else {
                        adapter.showErrorDialog(adapter.context.getResources().getString(R.string.unable_to_delete_server_with_punches));
                    }
                }
        static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener deleteListener;
            ConfirmDeleteListener(DeleteClickListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes the record whose id findCount gives for the row URL. It then removes the
                // entry at the holder's current adapter position and notifies the RecyclerView.
                // For example, deleting position 1 of 4 rows leaves 3 and marks rows 1 to 2 as
                // changed, so they rebind.
                int id = deleteListener.adapter.getServerManager().findCount(deleteListener.holder.urlView.getText().toString());
                deleteListener.adapter.getServerManager().deleteById(id);
                int position = deleteListener.holder.getAdapterPosition();
                deleteListener.adapter.servers.remove(position);
                deleteListener.adapter.notifyItemRemoved(position);
                deleteListener.adapter.notifyItemRangeChanged(position, deleteListener.adapter.servers.size() - position);
                // Then refreshes the activity's spinner and hides the header once no rows remain.
                if (deleteListener.adapter.context instanceof AddServerActivity) {
                    ((AddServerActivity) deleteListener.adapter.context).refreshServers();
                    if(deleteListener.adapter.servers.size() == 0 ){
                        ((AddServerActivity) deleteListener.adapter.context).setYourServerVisibility(View.GONE);
                    }
                }

            }
        }
        /**
         * Only dismisses the dialog; nothing is deleted.
         */
        static class CancelDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener deleteListener;

            CancelDeleteListener(DeleteClickListener deleteListener) {
                this.deleteListener = deleteListener;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Follows servers, so removals in ConfirmDeleteListener change the count immediately.
        return servers.size();
    }

}
