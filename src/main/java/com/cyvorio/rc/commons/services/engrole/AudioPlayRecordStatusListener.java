/*
 * Single-method callback that passes a control's new status as an int.
 */
package com.cyvorio.rc.commons.services.engrole;

/**
 * 录音控件的状态变化回调，状态值由各控件自行定义。
 */
public interface AudioPlayRecordStatusListener {

    void onStatusChanged(int status);
}
