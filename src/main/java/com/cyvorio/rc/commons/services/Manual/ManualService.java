/*
 * Service contract for paging through a manual, with a current page that can be set and a total
 * page count.
 */
package com.cyvorio.rc.commons.services.Manual;

import com.hyena.framework.service.BaseService;

public interface ManualService extends BaseService {

    /**
     * 获得当前页
     */
    int getManualPage();

    /**
     * 设置当前页
     */
    void setManualPage(int page);

    /**
     * 获得总页数
     */
    int getManualCount();
}
