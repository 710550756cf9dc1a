/*
 * Declares an online config service: an enabled check, a refresh, the current config info, an
 * observer for config changes, and a restart of client updates.
 */
package com.cyvorio.rc.commons.services.config;

/**
 * 在线配置服务
 * */
public interface OnlineConfigService {

    /**
     * 开启关闭在线配置
     * */
    public boolean isEnabled();

    /**
     * 刷新在线配置项
     * */
    public void refresh();

    public OnlineConfigInfo getConfigInfo();

    /**
     * OnlineConfig状态监听
     * */
    public OnlineConfigServiceObserver getObserver();

    /** 重新开始更新客户端 */
    public void startUpdate();

}
