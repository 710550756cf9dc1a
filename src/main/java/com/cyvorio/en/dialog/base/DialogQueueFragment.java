/*
 * Makes each dialog wait its turn. show adds the dialog to the shared queue service and shows it
 * at once only when it is the queue's sole entry. Destroying a dialog's view asks the service to
 * show the next one. showDialog does the real show through the frame dialog, attached to the
 * parent fragment when there is one.
 */
package com.cyvorio.en.dialog.base;

import android.os.Bundle;
import android.view.View;

import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.fragment.BaseUIFragment;

public abstract class DialogQueueFragment extends FrameDialog implements IDialog {
    @SystemService("service_dialogQueue")
    DialogQueueService queueService;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        queueService.showNext();
    }

    @Override
    public void show(BaseUIFragment fragment) {
        enqueue();
    }

    @Override
    public void showDialog() {
        if (getParent() != null && getParent() instanceof BaseUIFragment) {
            super.show((BaseUIFragment) getParent());
        } else {
            super.show(null);
        }
    }

    private void enqueue() {
        // Looks the service up directly when the annotated field has not been filled.
        if(queueService==null){
            queueService = (DialogQueueService) getSystemService("service_dialogQueue");
        }
        queueService.enqueue(this);
        if (queueService.getQueueSize() == 1) {
            showDialog();
        }
    }
}
