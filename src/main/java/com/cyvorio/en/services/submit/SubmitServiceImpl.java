/*
 * Posts a caller-supplied string as the request body to the section question submit URL on the
 * network I/O handler, without waiting for or returning the response.
 */
package com.cyvorio.en.services.submit;

import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.service.action.IOHandlerService;
import com.cyvorio.en.App;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineSubmitResultInfo;

public class SubmitServiceImpl implements SubmitService {

    @Override
    public void releaseAll() {

    }

    @Override
    public void submitData(final String data) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String url = "";
                url = OnlineServices.getSubmitSectionQuestionUrl();
                DataAcquirer dataAcquirer = new DataAcquirer();
                dataAcquirer.post(url, data, new OnlineSubmitResultInfo());

            }
        };

        IOHandlerService service = (IOHandlerService) App.getApp().getSystemService("srv_io_handler_network");
        service.execute(task);
    }
}
