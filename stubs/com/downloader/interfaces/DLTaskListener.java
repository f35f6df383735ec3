// Stand-in for the com.downloader library (not served by any registry): download callbacks, called
// on the download's own thread. Override the ones you need.
package com.downloader.interfaces;

import java.io.File;

public class DLTaskListener {

    public void onProgress(int progress) {
    }

    public void onFinish(File file) {
    }

    public void onError(String error) {
    }
}
