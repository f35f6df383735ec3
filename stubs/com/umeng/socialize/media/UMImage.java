// Stand-in for the Umeng share SDK (not served by any registry): an image to share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * Keeps neither argument, unlike the SDK's UMImage.
     */
    public UMImage(Context context, String url) {
    }
}
