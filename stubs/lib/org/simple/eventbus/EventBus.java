// Stand-in for org.simple.eventbus.EventBus (not served by any registry). The app only gets the
// default bus and registers its main screen; nothing posts, so the bus just keeps its subscribers
// until they unregister (weakly, so a finished screen is not held).
package org.simple.eventbus;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final Set<Object> subscribers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
