/*
 * Declares a service type that adds no methods beyond those of BaseService.
 */
package com.cyvorio.rc.commons.services.restore;

import com.hyena.framework.service.BaseService;

public interface QuestionRestoreService extends BaseService {

}
