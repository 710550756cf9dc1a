/*
 * Callback contract for a voice recording session, delivering a VoxResult and signaling start,
 * stop, cancel and error.
 */
package com.cyvorio.rc.commons.services.chivox;

import com.cyvorio.rc.commons.services.voxeval.VoxResult;

public interface IVoiceRecordListener {

    void onRecordStart();

    void onResult(VoxResult result);

    void onRecordStop();

    void onRecordCancel();

    void onRecordError();
}
