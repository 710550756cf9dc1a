// Stand-in for the maker's framework class com.hyena.framework.service.action.IOHandlerService
// ("srv_io_handler_network"): runs network work off the UI thread.
package com.hyena.framework.service.action;

import com.hyena.framework.service.BaseService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IOHandlerService implements BaseService {

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void addTask(Runnable task) {
        executor.execute(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    @Override
    public void releaseAll() {
    }
}
