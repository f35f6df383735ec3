// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): there is no
// microphone or speech service; a caller feeds the text "heard" (or an error) with feedText /
// feedError, and the session reports it when listening stops.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    // Code the SDK gives when no speech was heard.
    private static final int ERROR_NO_SPEECH = 10118;

    private static String fedText;
    private static SpeechError fedError;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    // Bumped by cancel(), so callbacks already posted for a cancelled session are dropped.
    private int session;

    // What the next session to stop will hear.
    public static synchronized void feedText(String text) {
        fedText = text;
        fedError = null;
    }

    // The error the next session to stop will report.
    public static synchronized void feedError(int errorCode, String description) {
        fedText = null;
        fedError = new SpeechError(errorCode, description);
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * Every key is kept and true returned, but only asr_ptt changes anything here; the SDK applies
     * its parameters to recognition.
     */
    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /**
     * Always returns 0 and captures no audio, whereas the SDK's startListening returns a nonzero
     * error code when it cannot start.
     */
    public int startListening(final RecognizerListener l) {
        listener = l;
        final int started = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session == started) l.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    // Ends the session: reports end of speech, then the fed text as the last result, or the fed error.
    public void stopListening() {
        final RecognizerListener l = listener;
        if (l == null) return;
        listener = null;
        final String text;
        final SpeechError error;
        synchronized (SpeechRecognizer.class) {
            text = fedText;
            error = fedText == null && fedError == null ? new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦") : fedError;
            fedText = null;
            fedError = null;
        }
        final int stopped = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session != stopped) return;
                l.onEndOfSpeech();
                if (error != null) {
                    l.onError(error);
                } else {
                    // This stub sends one final result with isLast true, whereas the SDK may first
                    // deliver partial results with isLast false.
                    l.onResult(new RecognizerResult(toResultJson(text)), true);
                }
            }
        });
    }

    // Drops the session without reporting anything.
    public void cancel() {
        listener = null;
        session++;
    }

    // The SDK's result shape: {"ws":[{"cw":[{"w":...}]}]}; asr_ptt "0" leaves punctuation out.
    private String toResultJson(String text) {
        if ("0".equals(params.get("asr_ptt"))) {
            text = text.replaceAll("\\p{P}", "");
        }
        try {
            JSONObject word = new JSONObject().put("w", text).put("sc", 0);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
