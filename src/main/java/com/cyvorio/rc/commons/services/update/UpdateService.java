/*
 * Declares a service type that adds no methods beyond those of BaseService.
 */
package com.cyvorio.rc.commons.services.update;

import com.hyena.framework.service.BaseService;

public interface UpdateService extends BaseService {

}
