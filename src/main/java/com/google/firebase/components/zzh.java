/*
 * Dispatches typed events to subscribed handlers, each run on the executor it was registered with.
 * Until zza() is called, publish only appends events to the zzb queue. zza() takes that queue
 * under the lock, sets zzb to null and replays each event through publish, so after that events go
 * straight to handlers. Handlers are looked up by the exact class from the event's getType(). The
 * handler map is guarded by this object's monitor, but the dispatch loop runs outside it.
 */
package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Publisher, Subscriber {
    /**
     * Maps each event type to its handlers, each handler mapped to its executor; subscribing the
     * same handler again for a type replaces its executor rather than adding a duplicate.
     */
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap();
    /**
     * Holds pending events until replay; it is null once zza() has run, which switches publish to
     * direct dispatch.
     */
    @GuardedBy("this")
    private Queue<Event<?>> zzb = new ArrayDeque();
    private final Executor zzc;

    zzh(Executor executor) {
        this.zzc = executor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized(this) {
            if (this.zzb != null) {
                this.zzb.add(event);
                return;
            }
        }

        // Handlers are read through a live entry-set view, so subscription changes during this
        // loop may or may not be seen; a type with no handlers yields an empty set and the event
        // reaches no one.
        Iterator handlerIterator = this.zza(event).iterator();

        while(handlerIterator.hasNext()) {
            Entry<EventHandler<Object>, Executor> entry = (Entry)handlerIterator.next();
            ((Executor)entry.getValue()).execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }

    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        this.subscribe(type, this.zzc, handler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.zza.containsKey(type)) {
            this.zza.put(type, new ConcurrentHashMap());
        }

        ((ConcurrentHashMap)this.zza.get(type)).put(handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.zza.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = (ConcurrentHashMap)this.zza.get(type);
            handlers.remove(handler);
            // Removing the emptied map stops zza from keeping entries for types that have no
            // handlers.
            if (handlers.isEmpty()) {
                this.zza.remove(type);
            }

        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = (ConcurrentHashMap)this.zza.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    final void zza() {
        Queue<Event<?>> events = null;
        synchronized(this) {
            if (this.zzb != null) {
                events = this.zzb;
                // Nulling the queue inside the lock means a publish racing with replay dispatches
                // directly instead of adding to a queue that will not be drained again.
                this.zzb = null;
            }
        }

        if (events != null) {
            Iterator eventIterator = events.iterator();

            while(eventIterator.hasNext()) {
                Event<?> event = (Event)eventIterator.next();
                this.publish(event);
            }

        }
    }
}
