package com.cyvorio.base.service.upload;

/**
 * Qiniu storage upload ("com.cyvorio.service.upload_qiniu"); the app supplies the token request.
 */
public abstract class QNUploadServiceImpl extends BaseUploadServiceImpl {

    public abstract String getTokenUrl();
}
