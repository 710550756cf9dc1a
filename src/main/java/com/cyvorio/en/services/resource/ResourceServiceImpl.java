/*
 * Checks whether map resources are ready by fetching a remote resource description on the network
 * I/O handler and comparing it with the description saved in preferences and with the file on
 * disk. checkResource sets the status to 0 at once, and the task later sets 1, 2 or 3 and then
 * notifies the single listener on the UI thread. getOnlineResource returns the last fetched remote
 * description.
 */
package com.cyvorio.en.services.resource;

import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.action.IOHandlerService;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineResource;
import com.cyvorio.en.utils.MapFileUtils;

import java.io.File;

public class ResourceServiceImpl implements ResourceService {

    /**
     * Starts at 4, the unchecked code, until checkResource runs.
     */
    private int status = 4;
    private ResourceListener listener;
    private OnlineResource remoteResource;
    private OnlineResource localResource;

    @Override
    public void checkResource() {
        // Set before the task is queued, so getStatus reports checking straight away.
        status = 0;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String url = "";
                url = OnlineServices.getAppPreloadUrl();
                DataAcquirer dataAcquirer = new DataAcquirer();
                remoteResource = (OnlineResource) dataAcquirer.get(url, new OnlineResource());
                String localString = AppPreferences.getStringValue("pref_resource_ifs");
                localResource = new OnlineResource(localString);
                if (remoteResource.isAvailable()) {
                    if (needsUpdate(remoteResource, localResource)) {
                        status = 2;
                    } else {
                        status = 3;
                    }
                } else {
                    status = 1;
                }
                notifyListener();
            }
        };

        IOHandlerService service = (IOHandlerService) App.getApp().getSystemService("srv_io_handler_network");
        service.execute(task);
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setResourceListener(ResourceListener resourceListener) {
        listener = resourceListener;
    }

    @Override
    public void removeResourceListener() {
        listener = null;
    }

    @Override
    public OnlineResource getOnlineResource() {
        // Before any fetch completes, callers get an empty OnlineResource instead of null.
        if(remoteResource != null){
            return remoteResource;
        } else {
            return new OnlineResource();
        }
    }

    @Override
    public void releaseAll() {
    }

    private void notifyListener() {
        // The listener is read when the posted runnable runs, so a listener removed before then is
        // not called.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStatusChanged(status);
                }
            }
        });
    }

    private boolean needsUpdate(OnlineResource remote, OnlineResource local) {
        // Example: equal ids with the preloadZip file missing from the map file path still return
        // true, which gives status 2.
        boolean miss = remote.resourceId != local.resourceId || !hasLocalFile(remote.preloadZip);
        return miss;
    }

    private boolean hasLocalFile(String fileName) {
        String localPath = MapFileUtils.getMapFilePath(fileName);
        File local = new File(localPath);
        return local.exists();
    }
}
