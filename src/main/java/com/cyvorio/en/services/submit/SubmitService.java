/*
 * Declares a service that submits one data string to the server.
 */
package com.cyvorio.en.services.submit;

import com.hyena.framework.service.BaseService;

public interface SubmitService extends BaseService {

    void submitData(String id);
}
