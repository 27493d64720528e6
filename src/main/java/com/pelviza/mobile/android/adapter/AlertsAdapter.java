/*
 * Lists notifications as rows showing a type label, subject, creation time and date. Each row also
 * shows one of two icons, chosen by the screen mode: in VIEW mode a severity icon, otherwise a
 * checkbox image. Selection is held as a set of uuids, first seeded from a comma-separated string.
 * Each checkbox click flips one uuid in the set and then passes the whole set to the observer
 * registered in the constructor through dataChangeNotifier. One uuid can be marked so that its row
 * plays a slide-in animation the next time getView binds it.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.alerts.AlertViewMode;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.staffing.StaffingHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.joda.time.DateTime;

public class AlertsAdapter extends BaseAdapter
{

    protected List<Notification2> notifications;
    protected AlertViewMode screenMode;
    protected Context context;
    /**
     * Uuids of the checked rows. applySelections replaces this set, while clearSelections and
     * checkbox clicks change it in place.
     */
    protected Set<String> selectedUUIDs = null;

    /**
     * Uuid of the row to animate on its next bind. It is cleared once the animation starts, so the
     * animation plays once.
     */
    private String uuidToAnimate = null;

    public static class FieldsHolder
    {
        public TextView typeText;
        public TextView subjectText;
        public TextView timeText;
        public TextView dateText;
        public ImageView selectedIcon;
        public ImageView priorityIcon;
    }

    public AlertsAdapter(
        Context context,
        Observer dataChangeObserver,
        List<Notification2> notifications,
        AlertViewMode screenMode,
        String uuids
    )
    {
        this.context = context;
        this.notifications = notifications;
        this.screenMode = screenMode;
        // dataChangeNotifier is a field initializer, so it already exists when the constructor
        // body runs.
        dataChangeNotifier.addObserver(dataChangeObserver);
        // Creates the selection set even for null uuids, so later contains, add and clear calls
        // have a set to work on.
        applySelections(uuids);
    }

    /**
     * Replaces the selection with the uuids in a comma-separated string. For example, "a,b,a"
     * gives the set {a, b}, because repeated values collapse in the HashSet.
     */
    public void applySelections(String uuids)
    {
        selectedUUIDs = new HashSet<String>();
        if(uuids == null)
        {
            return;
        }

        String[] uuidArray = uuids.split(",");
        for(String uuid : uuidArray)
        {
            selectedUUIDs.add(uuid);
        }
    }

    /**
     * Only swaps the list reference; the view is not refreshed here, so the caller must call
     * notifyDataSetChanged. setNotifications does the same thing.
     */
    public void setList(List<Notification2> notifications)
    {
        this.notifications = notifications;
    }

    public void setScreenMode(AlertViewMode screenMode)
    {
        this.screenMode = screenMode;
    }

    public void setNotifications(List<Notification2> notifications)
    {
        this.notifications = notifications;
    }

    public void clearSelections()
    {
        selectedUUIDs.clear();
    }

    @Override
    public int getCount()
    {
        return notifications.size();
    }

    @Override
    public Object getItem(int index)
    {
        return notifications.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        // The row position serves as the id.
        return index;
    }

    public void init()
    {
    }

    /**
     * Each listener holds one uuid. getView makes a new listener on every bind, so the checkbox of
     * a recycled row acts on the item the row now shows.
     */
    class CBClickListener implements View.OnClickListener
    {
        private String uuid;

        public CBClickListener(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public void onClick(View v)
        {
            ImageView iv = (ImageView)v;
            // Passing true flips this uuid in selectedUUIDs and redraws the image to the new
            // state.
            setCheckboxImageState(iv, uuid, true);

            // Observers receive the live selection set, not a copy.
            dataChangeNotifier.notifyObservers(selectedUUIDs);
        }

    }

    public void setUuidToAnimate(String uuid)
    {
        uuidToAnimate = uuid;
    }

    /**
     * Observable only delivers notifyObservers when its changed flag is set. This override sets
     * the flag first, because without it no observer would ever be called.
     */
    protected Observable dataChangeNotifier = new Observable()
    {

        @Override
        public void notifyObservers(Object data)
        {
            setChanged();
            super.notifyObservers(data);
        }
    };

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        Notification2 n = notifications.get(index);
        String uuid = n.uuid;

        FieldsHolder holder;
        if(convertView == null )
        {
            holder = new FieldsHolder();

            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.alert_row, null);
            convertView.setTag(holder);

            holder.typeText = (TextView)convertView.findViewById(R.id.alert_type_text);
            holder.subjectText = (TextView)convertView.findViewById(R.id.alert_subject_text);
            holder.timeText = (TextView)convertView.findViewById(R.id.alert_time_text);
            holder.dateText = (TextView)convertView.findViewById(R.id.alert_date_text);
            holder.selectedIcon = (ImageView)convertView.findViewById(R.id.selectedIcon);
            holder.priorityIcon = (ImageView)convertView.findViewById(R.id.priorityIcon);
        }
        else
        {
            holder = (FieldsHolder)convertView.getTag();
        }

        String notificationType = AlertUtils.alertTypeLabel(n.type);
        holder.typeText.setText(notificationType);
        holder.subjectText.setText(n.subject);

        setTimeAndDateText(context, holder.timeText, holder.dateText, n);


        // The listener is attached in both modes, but in VIEW mode the checkbox is GONE and so
        // cannot be clicked.
        holder.selectedIcon.setOnClickListener( new CBClickListener(uuid) );
        if(screenMode.equals(AlertViewMode.VIEW))
        {
            holder.priorityIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.GONE);

            int image = AlertUtils.severityIcon(n);
            holder.priorityIcon.setImageResource(image);
        }
        else
        {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.priorityIcon.setVisibility(View.GONE);

            // false means the stored state is only drawn; binding never changes the selection.
            setCheckboxImageState(holder.selectedIcon, uuid, false);
        }

        if(uuidToAnimate != null) {
            // After a match the field is cleared, so later binds of the same row do not animate
            // again.
            if(n.uuid.equals(uuidToAnimate)) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_slide_in_from_left);
               animation.setDuration(500);
                convertView.startAnimation(animation);
                uuidToAnimate = null;
            }
        }

        return convertView;
    }

    private void setCheckboxImageState
    (
        ImageView imageView,
        String uuid,
        boolean shouldToggleSelectedState
    )
    {
        // contains returns false for an unknown uuid, so rows not in the set start unchecked.
        Boolean selected = selectedUUIDs.contains(uuid);
        if(shouldToggleSelectedState)
        {
            selected = !selected;
            if(selected)
            {
                selectedUUIDs.add(uuid);
            }
            else
            {
                selectedUUIDs.remove(uuid);
            }
        }

        imageView.setImageResource(
            selected ? R.drawable.selected_checkbox : R.drawable.unselected_checkbox
        );
    }

    /**
     * Public and static, so it works without an adapter instance: it formats a notification's
     * creation time into the two given labels.
     */
    public static void setTimeAndDateText(
        Context context, 
        TextView timeView, 
        TextView dateView,
        Notification2 notification
    )
    {
        DateTime creationTime = Formatting.toISO8601DateTime(notification.creationDateTime, false);

        // Format and set the labels.
        String sTime = getTimeLabel(creationTime);
        timeView.setText(sTime);

        String sDate = getDateLabel(context, notification, creationTime);
        dateView.setText(sDate);
    }

    private static String getDateLabel(
        Context context, Notification2 notification, DateTime creationTime
    )
    {
        // The today check runs on the raw creationDateTime string. Other days show the parsed date
        // in the client's local date format.
        if(StaffingHelper.isToday(notification.creationDateTime))
        {
            return context.getResources().getString(R.string.staffing_activity_context_today);
        }
        else
        {
            return Formatting.toClientLocalDateString(creationTime.toLocalDate());
        }
    }

    private static String getTimeLabel(DateTime creationTime)
    {
        return Formatting.toClientLocalTimeString(creationTime.toLocalTime());
    }

}
