// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): recognition callbacks.
package com.iflytek.cloud;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onVolumeChanged(int volume);

    void onEvent(int eventType, int arg1, int arg2, String msg);

    void onError(SpeechError error);
}
