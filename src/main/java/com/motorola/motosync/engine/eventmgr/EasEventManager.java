/*
 * Keeps one shared list of IEasEventHandler objects and passes each EasSessionEvent to them.
 * Handlers join through registerBroadcaster and leave through unregisterBroadcaster, both matching
 * by equals, so a handler equal to one already listed is refused. broadcastEvent and
 * broadcastEventToOthers walk the list in registration order under the instance lock, so OnEvent
 * runs on the caller's thread and registration waits until delivery ends.
 */
package com.motorola.motosync.engine.eventmgr;

import android.util.Log;

import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;

import java.util.Iterator;
import java.util.LinkedList;

public class EasEventManager {

	private static final String TAG = "EasEventManager";
	private static EasEventManager instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static EasEventManager GetInstance() {
		if (instance == null) {
			instance = new EasEventManager();
		}
		return instance;
	}

	private LinkedList<IEasEventHandler> BroadcasterList = new LinkedList<IEasEventHandler>();

	/**
	 * Hands out the live list itself, outside the lock the other methods hold.
	 */
	public LinkedList<IEasEventHandler> getBroadcasterList() {
		return BroadcasterList;
	}

	public synchronized boolean registerBroadcaster(IEasEventHandler broadcaster) {
		if (broadcaster != null) {
			Iterator<IEasEventHandler> it = BroadcasterList.iterator();
			IEasEventHandler broadcaster_temp = null;
			while (it.hasNext()) {

				broadcaster_temp = it.next();
				if (broadcaster_temp != null
						&& broadcaster_temp.equals(broadcaster)) {
					Log.i(TAG, "broadcaster is duplicated");
					return false;
				}
			}
			BroadcasterList.add(broadcaster);
			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean unregisterBroadcaster(
			IEasEventHandler broadcaster) {
		if (broadcaster != null) {
			Iterator<IEasEventHandler> it = BroadcasterList.iterator();
			IEasEventHandler broadcaster_temp = null;
			while (it.hasNext()) {
				broadcaster_temp = it.next();
				if (broadcaster_temp != null
						&& broadcaster_temp.equals(broadcaster)) {
					// The list changes only just before the return, so the iterator is never
					// advanced after the removal.
					BroadcasterList.remove(broadcaster);
					return true;
				}
			}
			Log.i(TAG, "can not found broadcaster");
			return false;

		} else {
			return false;
		}

	}

	public synchronized void broadcastEvent(EasSessionEvent ev) {
		if (ev != null) {
			Iterator<IEasEventHandler> it = BroadcasterList.iterator();
			IEasEventHandler broadcaster = null;
			while (it.hasNext()) {
				broadcaster = it.next();
				if (broadcaster != null) {
					broadcaster.OnEvent(ev);
				}
			}
		}
	}
	
	public synchronized void broadcastEventToOthers(EasSessionEvent ev, IEasEventHandler exception_handler) {
		// A null exception_handler sends nothing at all; it does not mean "send to every handler".
		if (ev != null && exception_handler != null) {
			Iterator<IEasEventHandler> it = BroadcasterList.iterator();
			IEasEventHandler broadcaster = null;
			while (it.hasNext()) {
				broadcaster = it.next();
				if (broadcaster != null && ! broadcaster.equals(exception_handler)) {
					broadcaster.OnEvent(ev);
				}
			}
		}
	}
}
