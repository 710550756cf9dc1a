package com.cyvorio.base.service.upload;

import com.cyvorio.base.online.OnlineUploadInfo;
import com.hyena.framework.service.BaseService;

/**
 * Stores a local file on the upload server and hands back its URL through the listener.
 */
public interface UploadService extends BaseService {

    void upload(UploadTask task, UploadListener listener);

    String getUploadUrl();

    OnlineUploadInfo getUploadInfo(UploadTask task);
}
