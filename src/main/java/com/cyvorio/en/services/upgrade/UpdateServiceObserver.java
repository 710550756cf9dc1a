/*
 * Keeps a list of version check listeners and calls each one, in the order added, when the update
 * service dispatches a result or a found version.
 */
package com.cyvorio.en.services.upgrade;

import com.cyvorio.en.beans.OnlineVersion;

import java.util.ArrayList;
import java.util.List;

public class UpdateServiceObserver {
	/**
	 * Duplicates are allowed, so a listener added twice is called twice; remove drops only the
	 * first occurrence.
	 */
	private List<CheckVersionListener> listeners = new ArrayList<CheckVersionListener>();

	public void addListener(CheckVersionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CheckVersionListener listener) {
		listeners.remove(listener);
	}

	public void dispatchVersionFound(boolean isPrompt, OnlineVersion version) {
		for (CheckVersionListener listener : listeners) {
			listener.onVersionFound(isPrompt, version);
		}
	}

	public void dispatchCheckResult(boolean isPrompt, int result) {
		for (CheckVersionListener listener : listeners) {
			listener.onCheckResult(isPrompt, result);
		}
	}
}
