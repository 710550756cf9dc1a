/*
 * Keeps dialogs in a first-in, first-out list whose head is the dialog currently on screen.
 */
package com.cyvorio.en.dialog.base;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueueServiceImpl implements DialogQueueService {

    private Queue<IDialog> queue=new LinkedList<IDialog>();
    @Override
    public void showNext() {
        // Removes the head, the dialog that just closed, and then shows the new head if there is
        // one.
        queue.poll();
        if (queue.size()>0){
            IDialog dialog=queue.peek();
            if (dialog!=null){
                dialog.showDialog();
            }
        }
    }

    @Override
    public boolean enqueue(IDialog dialog) {
        return queue.offer(dialog);
    }

    @Override
    public int getQueueSize() {
        return queue.size();
    }

    @Override
    public void releaseAll() {
        queue.clear();
    }
}
