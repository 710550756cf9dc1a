/*
 * Service contract for queueing dialogs so that they are shown one at a time.
 */
package com.cyvorio.en.dialog.base;

import com.hyena.framework.service.BaseService;

public interface DialogQueueService extends BaseService {

    void showNext();

    boolean enqueue(IDialog dialog);

    int getQueueSize();
}
