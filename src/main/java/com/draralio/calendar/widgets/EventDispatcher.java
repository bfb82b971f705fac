package com.draralio.calendar.widgets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of one event and calls a trigger on each of them, on the caller's thread or
 * on a new worker thread.
 */
public class EventDispatcher<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<T>();

	public abstract class ListenerTrigger {
		public abstract void trigger(T t);
	}

	public void addListener(T listener) {
		listeners.add(listener);
	}

	public void removeListener(T listener) {
		listeners.remove(listener);
	}

	public void fireListener(ListenerTrigger trigger) {
		for (T t : listeners) {
			trigger.trigger(t);
		}
	}

	public void fireListenerInBackground(final ListenerTrigger trigger) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fireListener(trigger);
			}
		}).start();
	}
}
