/*
 * Keeps parallel lists of notification names and observers behind one process-wide instance, all
 * guarded by its lock. Posting copies the matching observers out under the lock and calls them
 * after releasing it, so a callback may add or remove observers without disturbing the delivery in
 * progress.
 */
package com.garbevan;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers posted notifications to the observers registered for them, on the posting thread.
 */
public class NotificationCenter {

    public interface Observer {
        void onNotification(GarbevanNotification notification);
    }

    private static final NotificationCenter instance = new NotificationCenter();

    /**
     * Index i of names pairs with index i of observers, and every change adds or removes at the
     * same index in both lists.
     */
    private final List<GarbevanNotification> names = new ArrayList<GarbevanNotification>();
    private final List<Observer> observers = new ArrayList<Observer>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public synchronized void addObserver(GarbevanNotification name, Observer observer) {
        names.add(name);
        observers.add(observer);
    }

    public synchronized void removeObserver(Observer observer) {
        // Walks backwards so that a removal does not shift the indices still to be visited; an
        // observer registered for several names loses all of them.
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i) == observer) {
                names.remove(i);
                observers.remove(i);
            }
        }
    }

    public void postNotification(GarbevanNotification name) {
        List<Observer> targets = new ArrayList<Observer>();
        synchronized (this) {
            for (int i = 0; i < observers.size(); i++) {
                // Names are compared by identity, and an observer added twice for the same name is
                // called twice.
                if (names.get(i) == name) {
                    targets.add(observers.get(i));
                }
            }
        }
        for (Observer observer : targets) {
            observer.onNotification(name);
        }
    }
}
