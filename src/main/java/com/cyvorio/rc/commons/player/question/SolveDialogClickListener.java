package com.cyvorio.rc.commons.player.question;

/**
 * 弹框监听事件
 */
class SolveDialogClickListener implements SolveQuestionView.SolveDialogOnClickListener {

}
