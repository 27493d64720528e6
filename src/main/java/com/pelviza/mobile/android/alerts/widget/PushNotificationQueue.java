/*
 * Buffers add and delete events for notifications in a static first-in, first-out list until an
 * AlertsWidget can take them. flush drains the list in arrival order and hands each event to
 * processItemAdded or processItemRemoved. The list is static, so every caller in the process
 * shares one queue.
 */
package com.pelviza.mobile.android.alerts.widget;

import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.LinkedList;

public class PushNotificationQueue {

    public enum NotificationType {
        ADD, DELETE
    }

    ;


    /**
     * offer appends to the tail and poll removes from the head, so events keep their arrival
     * order.
     */
    private static LinkedList<NotificationWrapper> queue = new LinkedList<NotificationWrapper>();

    public static void add(NotificationType type, Notification notification) {
        queue.offer(new NotificationWrapper(type, notification));
    }

    public static void flush(AlertsWidget alertsWidget) {
        for (; ; ) {
            // The loop stops only once the queue is empty, so events queued while the widget
            // handles one are drained in the same flush.
            NotificationWrapper wrapper = queue.peek();
            if (wrapper == null)
                break;
            wrapper = queue.poll();

            if (wrapper.type == NotificationType.ADD) {
                alertsWidget.processItemAdded(wrapper.notification);
            } else if (wrapper.type == NotificationType.DELETE) {
                alertsWidget.processItemRemoved(wrapper.notification);
            }

        }

    }

    /**
     * Pairs an event type with its notification so one list can hold both kinds of event.
     */
    private static class NotificationWrapper {
        NotificationWrapper(NotificationType type, Notification notification) {
            this.type = type;
            this.notification = notification;
        }

        NotificationType type;
        Notification notification;
    }

}
