/*
 * Declares a service that checks server map resources in the background, reports a numeric status
 * code, and pushes status changes to one registered listener.
 */
package com.cyvorio.en.services.resource;

import com.hyena.framework.service.BaseService;
import com.cyvorio.en.beans.OnlineResource;

public interface ResourceService extends BaseService {

    /**
     * 检测地图资源是否可用
     */
    public void checkResource();

    /**
     * 获取服务器资源状态
     * @return
     * 1 不可用
     * 2 可用需要下载
     * 3 可用不需下载
     * 4 未检测
     * 0 正在检测
     */
    public int getStatus();

    public void setResourceListener(ResourceListener resourceListener);

    public void removeResourceListener();

    /**
     * 获取地图资源信息
     */
    public OnlineResource getOnlineResource();


    /**
     * Callback that receives the status code listed on getStatus.
     */
    public interface ResourceListener {
        public void onStatusChanged(int status);
    }

}
