/*
 * Checks microphone access by trying to start a short recording, and shows a dialog that leads the
 * user to the system settings. The probe settings live in public static fields that
 * checkRecordPermission reads on each call.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;

import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class CheckAudioPermissionUtils {

	/**
	 * These values are read on every call to checkRecordPermission, so changing them changes how
	 * later probes are set up.
	 */
	public static int audioSource = MediaRecorder.AudioSource.MIC;
	public static int sampleRate = 44100;
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public static int bufferSize = 0;
	
	public static boolean checkRecordPermission(){
		// Recomputed on each call from the current sample rate, channel and format fields.
		bufferSize = 0;
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		boolean permited = false;
		// startRecording throws IllegalStateException when the recorder failed to initialize; the
		// exception is caught so the state check below decides the result.
		try {
			audioRecord.startRecording();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Access is judged only by whether recording actually started. The recorder is released in
		// both branches and stopped first when it is running, so the microphone is not held after
		// the check.
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.release();
			permited = false;
		} else {
			audioRecord.stop();
			audioRecord.release();
			permited = true;
		}
		return permited ;
	}
	
	
	/**
	 * The dialog cannot be closed by touching outside it or by pressing back, so it closes only
	 * through its buttons. Button index 1 just dismisses it; any other index opens this app's
	 * settings page. If starting that page throws, the general settings page is opened instead,
	 * and in that path the dialog stays open. FLAG_ACTIVITY_NEW_TASK lets the activity start from
	 * a context that is not an activity.
	 */
	public static void showPermissionDialog(final Context context, String title, String message){
		CommonDialog dialog = CommonDialogUtils.createCommonDialog(context, title, "设置", "取消", message, new CommonDialogUtils.OnDialogButtonClickListener() {
			
			@Override
			public void onButtonClick(FrameDialog commonDialog, int which) {
				if(which != 1){
					try {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package",
								context.getPackageName(), null);
						intent.setData(uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						commonDialog.dismiss();
					} catch (Exception e) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					
				}else{
					commonDialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setEnableCancelOnBackPressed(false);
		dialog.show(null);
	}
}
