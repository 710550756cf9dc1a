package com.cyvorio.base.service.upload;

import com.cyvorio.base.online.OnlineUploadInfo;

/**
 * UCloud UFile storage upload ("com.cyvorio.service.upload_ufile"); the app supplies the settings
 * request, whose answer is a UCloudUploadInfo.
 */
public abstract class UCUploadServiceImpl extends BaseUploadServiceImpl {

    @Override
    public abstract UCloudUploadInfo getUploadInfo(UploadTask task);

    public static class UCloudUploadInfo extends OnlineUploadInfo {
    }
}
