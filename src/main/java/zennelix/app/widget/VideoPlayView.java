/*
 * Keeps the video's width and height, set one at a time through setters that each request a new
 * layout. onMeasure uses them to fit a box with the video's aspect ratio inside the space the
 * parent offers.
 */
package zennelix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView told the size of the playing video, so that it fits the video into the space it is
 * given without distorting it (portrait box and full screen alike).
 */
public class VideoPlayView extends VideoView {
    private int videoWidth;
    private int videoHeight;

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        requestLayout();
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the video size when the spec is UNSPECIFIED and the spec's size
        // otherwise.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Until both video sizes are positive, the default sizes are used unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            // shrink one side so that width:height matches the video
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
