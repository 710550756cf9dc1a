/*
 * Checks the server for a newer app version on a new thread and reports the outcome to the
 * caller's listener, then to every listener on the observer. A found version is kept in a field
 * and stored as text in preferences under pref_version_info. Other outcomes clear both, except
 * when the fetched data is unavailable or an exception is thrown, which leaves them untouched.
 * Callbacks run on the background thread.
 */
package com.cyvorio.en.services.upgrade;

import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineVersion;

public class UpdateServiceImpl implements UpdateService {
	private UpdateServiceObserver observer = new UpdateServiceObserver();
	private OnlineVersion version;
	final String versionPrefKey = "pref_version_info";
	/**
	 * While true, further checkVersion calls return at once without notifying their listener.
	 */
	private boolean checking = false;

	public UpdateServiceImpl() {
	}

	@Override
	public OnlineVersion getVersion() {
		return version;
	}

	@Override
	public void releaseAll() {
	}

	@Override
	public void checkVersion(final boolean isPrompt, final CheckVersionListener listener) {
        if(!checking) {
            checking = true;
            new Thread() {
                @Override
                public void run() {
                    // Exceptions from fetchVersion are reported as failure (2).
                    try {
                        fetchVersion(isPrompt, listener);
                    } catch (Exception e) {
                        notifyCheckResult(isPrompt, 2, listener);
                    }
                    // Reset after either path, so a later call can check again.
                    checking = false;
                }
            }.start();
        }
	}

	@Override
	public UpdateServiceObserver getObserver() {
		return observer;
	}

	private void fetchVersion(boolean isPrompt,
			CheckVersionListener listener) {
		String url = OnlineServices.getCheckUpdateUrl();
		DataAcquirer dataAcquirer = new DataAcquirer();
		OnlineVersion version = (OnlineVersion) dataAcquirer.get(url,
				new OnlineVersion());
		// The version string is compared by dropping its dots and reading the digits as one
		// integer, so "1.2.3" becomes 123 and is compared with the installed version code. A
		// string that does not parse leaves -1 and counts as a failure (2).
		if (version.isAvailable()) {
            if(version.version != null) {
                int ver = -1;
                try {
                    ver = Integer.valueOf(version.version.replace(".", ""));
                } catch(Exception e) {}
                if(ver < 0) {
                    this.version = null;
                    AppPreferences.setStringValue(versionPrefKey, "");
                    notifyCheckResult(isPrompt, 2, listener);
                } else {
                    int vcode = VersionUtils.getVersionCode(BaseApp.getAppContext());
                    // Only a strictly larger remote number counts as new; an equal or lower one
                    // gives result 1.
                    if(vcode < ver) {
                        AppPreferences.setStringValue(versionPrefKey, version.toString());
                        this.version = version;
                        notifyVersionFound(isPrompt, version, listener);
                    } else {
                        AppPreferences.setStringValue(versionPrefKey, "");
                        this.version = null;
                        notifyCheckResult(isPrompt, 1, listener);
                    }
                }
            } else {
                AppPreferences.setStringValue(versionPrefKey, "");
                this.version = null;
                notifyCheckResult(isPrompt, 2, listener);
            }
		} else {
			notifyCheckResult(isPrompt, 2, listener);
		}
	}

	/**
	 * The caller's listener is called first, then the observer's listeners in order.
	 */
	private void notifyVersionFound(boolean isPrompt, OnlineVersion version,
			CheckVersionListener listener) {
		if (listener != null) {
			listener.onVersionFound(isPrompt, version);
		}
		UpdateServiceObserver obs = getObserver();
		obs.dispatchVersionFound(isPrompt, version);
	}

	private void notifyCheckResult(boolean isPrompt, int result,
			CheckVersionListener listener) {
		if (listener != null) {
			listener.onCheckResult(isPrompt, result);
		}
		UpdateServiceObserver obs = getObserver();
		obs.dispatchCheckResult(isPrompt, result);
	}

}
