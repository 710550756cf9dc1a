/*
 * Posts one word answer, with its id and duration, to the word study submit URL and parses the
 * response into SubmitWordResultInfo. The fields must be set before run, and an empty JSON body
 * skips the request.
 */
package com.cyvorio.en.services.submit;

import android.text.TextUtils;

import com.hyena.framework.datacache.DataAcquirer;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.SubmitWordResultInfo;

class AnswerSubmitTask implements Runnable {

    String id;
    String answer;
    int duration;

    @Override
    public void run() {
        String json = OnlineServices.buildWordSubmitJson(id, "" + answer, duration);

        if(!TextUtils.isEmpty(json)) {
            String url = OnlineServices.getSubmitWordStudyUrl();
            DataAcquirer dataAcquirer = new DataAcquirer();
            dataAcquirer.post(url, json, new SubmitWordResultInfo());
        }
    }

}
