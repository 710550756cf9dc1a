package com.cyvorio.en.dialog.base;

/**
 * The common FrameDialog under the en package name: the en dialogs and the xutils dialog helpers
 * share one base class.
 */
public class FrameDialog extends com.cyvorio.rc.commons.xutils.FrameDialog {
}
