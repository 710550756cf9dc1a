// Stand-in for the maker's framework class com.hyena.framework.service.BaseServiceManager: a name to
// service table; initBaseServices adds the framework's own services that the app looks up by name.
package com.hyena.framework.service;

import com.hyena.framework.service.action.ActionService;
import com.hyena.framework.service.action.IOHandlerService;
import com.hyena.framework.service.audio.PlayerBusService;

import java.util.HashMap;
import java.util.Map;

public class BaseServiceManager {

    private final Map<String, Object> services = new HashMap<String, Object>();

    public void initBaseServices() {
        registerService("player_bus", new PlayerBusService());
        registerService("srv_io_handler_network", new IOHandlerService());
        registerService("action_event_srv", new ActionService());
    }

    public void registerService(String name, Object service) {
        services.put(name, service);
    }

    public Object getService(String name) {
        return services.get(name);
    }
}
