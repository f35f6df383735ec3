/*
 * Shows the videos of one knowledge point in a list and lets the user open or download each one.
 * The host TPointActivity is captured in onAttach and the list view and Handler are created in
 * onCreateView, so bindData only works after both have run. bindData parses the server JSON into a
 * Knowledge and hands its Videos to TPointVideoAdapter with a listener that routes taps. A
 * download first fetches a play address, then passes it to DLManager. Progress and completion are
 * posted through the Handler to the row's button, which is found by its VideoId tag.
 */
package zennelix.app.ystudy.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.bizs.DLManager;
import com.downloader.interfaces.DLTaskListener;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.File;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Knowledge;
import zennelix.app.entity.SuccMsg;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.ScrollableHelper;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * 知识点下-视频Fragment
 */
public class TPointVideoFragment extends FragmentBase implements
        ScrollableHelper.ScrollableContainer {
    /**
     * Argument key for the subject's English name; onCreateView reads it and download uses it as
     * the first segment of the saved file name.
     */
    public static final String SUBJCT_ENAME = "subject_ename";
    private String subjectEname;
    private ListView listView;
    private Handler handler;
    /**
     * Set in onAttach; the row listener in bindData needs it for opening a video and for the
     * canSee permission check.
     */
    private TPointActivity tPointActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_point_video, null);
        // getArguments() must return a bundle, so the creator has to call setArguments with this
        // key before the fragment is shown.
        subjectEname = getArguments().getString(SUBJCT_ENAME);
        // The no-argument Handler binds to the looper of the calling thread, which here is the UI
        // thread, so Runnables posted from download callbacks can safely touch views.
        handler = new Handler();
        listView = (ListView) baseView.findViewById(R.id.point_video_listview);
        return baseView;
    }

    /**
     * Any failure while parsing or binding, including malformed JSON or a call made before
     * onCreateView has set listView, falls into the catch and shows a retry toast.
     */
    public void bindData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            final Knowledge knowledge = Knowledge.createFromJson(json);
            listView.setAdapter(new TPointVideoAdapter(getActivity(), knowledge.Videos, new IActionListener<Knowledge>() {
                @Override
                public void doAction(View v, final Knowledge model, Object data) {
                    // A tap on the row root opens the video through the host activity; a tap on
                    // the download button starts a download only if canSee allows the "下载" action.
                    switch (v.getId()) {
                        case R.id.point_video_root:
                            tPointActivity.doAction(null, model.VideoId, null);
                            break;
                        case R.id.point_video_download:
                            if (tPointActivity.canSee("下载")) {
                                download(model);
                            }
                            break;
                    }
                }
            }));
        } catch (Exception e) {
            ShowToast("亲亲！数据加载失败，请刷新重试");
        }
    }

    /**
     * Works in two stages: an HTTP GET for this VideoId returns a message with the real address,
     * and only then is the file download started.
     */
    private void download(final Knowledge model) {
        WebClient.Get("http://api.study.example/AppTag/PointVideoPlay/" + model.VideoId,
                new WebClientAction<String>() {
                    @Override
                    public String onStart(WebClient http) {
                        // The request is passed to Helper.RequestAuz before its body is read, so
                        // that step is applied to every address lookup.
                        Helper.RequestAuz(http);
                        try {
                            return http.Download2String();
                        } catch (Exception e) {
                            LogHelper.Debug("获取视频地址", e);
                            return "";
                        }
                    }

                    @Override
                    public void onFinish(String data) {
                        // The response can arrive after the fragment is detached; without an
                        // activity there is no context for the toasts or DLManager, so the result
                        // is dropped.
                        if (getActivity() == null) return;
                        SuccMsg msg = SuccMsg.CreateFromJson(data);
                        // There are three outcomes: an exception shows a generic failure toast, a
                        // non-empty Hint is shown instead of downloading, and otherwise msg.Msg is
                        // used as the download address.
                        if (msg.Exception != null) {
                            Toast toast = Toast.makeText(getActivity(), "视频加载失败！", Toast.LENGTH_LONG);
                            VdsAgent.showToast(toast);
                        } else {
                            String hint = msg.Json == null ? "" : msg.Json.optString("Hint", "");
                            if (hint.length() > 0) {
                                Toast toast = Toast.makeText(getActivity(), hint, Toast.LENGTH_LONG);
                                VdsAgent.showToast(toast);
                            } else {
                                // The file goes into the video directory from settings and is
                                // named subject, separator, title, separator, id, ".mp4". For
                                // subject "math", title "Fractions" and id 42, the name is
                                // math·Fractions·42.mp4, where · is the separator.
                                // VideoDownloadAdapter splits on the same character to show the
                                // title.
                                DLManager.getInstance(getActivity()).dlStart(msg.Msg,
                                        AppEntity.getInstance().Setting.SP_Video + File.separator,
                                        subjectEname + "\u3ab2" + model.VideoTitle + "\u3ab2" + model.VideoId + ".mp4",
                                        null, new DLTaskListener() {
                                            @Override
                                            public void onProgress(final int progress) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The button is looked up by its VideoId tag, so the
                                                        // list adapter has to tag the button with the same
                                                        // value. If the row is off screen, the lookup
                                                        // returns null and the update is skipped.
                                                        final TextView downloadBtn = (TextView) listView.findViewWithTag(model.VideoId);
                                                        if (downloadBtn != null) {
                                                            downloadBtn.setText(progress + "%");
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish(final File file) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final TextView downloadBtn = (TextView) listView.findViewWithTag(model.VideoId);
                                                        if (downloadBtn != null) {
                                                            // When the file is complete, the button switches to
                                                            // the red "删除" style.
                                                            downloadBtn.setTextColor(0xFFFF430D);//红色
                                                            downloadBtn.setBackgroundResource(R.drawable.shape_point_video_btn_bg1);
                                                            downloadBtn.setText("删除");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws if the fragment is attached to any activity other than TPointActivity.
        tPointActivity = (TPointActivity) activity;
    }

    @Override
    public View getScrollableView() {
        // Exposes the list so ScrollableHelper can check its scroll position.
        return listView;
    }
}
