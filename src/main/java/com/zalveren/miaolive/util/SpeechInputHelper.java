/*
 * Wraps a cloud speech recognizer. The constructor creates the recognizer and shows a toast if
 * initialization fails. Parameters are applied before each startListening, and results go to the
 * caller's RecognizerListener. The stop, cancel and destroy methods pass straight through to the
 * recognizer.
 */
package com.zalveren.miaolive.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalveren.miaolivezhibo.R;

public class SpeechInputHelper {

    private RecognizerListener recognizerListener;
    private SpeechRecognizer recognizer;
    private Toast toast;
    private Context context;

    public SpeechInputHelper(Context context, RecognizerListener listener) {
        this.recognizerListener = listener;
        this.context = context;

        recognizer = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // A nonzero initialization code is treated as failure.
                if (code != 0) {
                    showToastRes(R.string.init_fail);
                }
            }
        });
    }

    public void startRecognition() {

        // Parameters are reapplied on every start, so each recognition uses this same
        // configuration.
        applyParams();

        // A nonzero return from startListening is treated as failure and shown as a toast.
        if (recognizer.startListening(recognizerListener) != 0) {
            showToastRes(R.string.recognition_fail);
        }

    }

    private void applyParams() {
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type", "json");
        recognizer.setParameter("language", "");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("", "12000");
        recognizer.setParameter("", "12000");
        recognizer.setParameter("", "1");
        // The recognized audio is saved as wav under the external storage root.
        recognizer.setParameter("audio_format","wav");
        recognizer.setParameter("asr_audio_path",Environment.getExternalStorageDirectory() + "");
    }

    public void stopRecognition() {
        recognizer.stopListening();
    }

    public void cancelRecognition() {
        recognizer.cancel();
    }

    /**
     * Nothing here creates the recognizer again after this call.
     */
    public void destroyRecognizer() {
        recognizer.destroy();
    }

    private void showToastRes(int stringRes) {
        showToast(context.getString(stringRes));
    }

    private void showToast(String content) {
        // One Toast is reused, so a new message replaces the text of the current one instead of
        // stacking.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(content);
        toast.show();
    }

}
