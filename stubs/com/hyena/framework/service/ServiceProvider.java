// Stand-in for the maker's framework class com.hyena.framework.service.ServiceProvider: holds the
// app's service manager; BaseApp.getSystemService(name) asks it first (null when no such service).
package com.hyena.framework.service;

public class ServiceProvider {

    private static final ServiceProvider instance = new ServiceProvider();
    private BaseServiceManager serviceManager;

    public static ServiceProvider getInstance() {
        return instance;
    }

    public void registerServiceManager(BaseServiceManager manager) {
        serviceManager = manager;
    }

    public Object getService(String name) {
        return serviceManager == null ? null : serviceManager.getService(name);
    }
}
