/*
 * Fetches the online wallpaper list, shows it in a grid and applies the tapped entry. If the entry
 * is already saved, its local file is copied over index_bg.jpg. Otherwise a background thread
 * downloads it, saves it under its CRC32 name and copies it over index_bg.jpg, then closes the
 * host SkinActivity through a Handler so that step runs on the main thread. While the grid scrolls
 * the adapter is marked busy, and when scrolling stops the grid is rebound. onDestroy clears the
 * adapter's image cache.
 */
package zennelix.app.ystudy.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.FileHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;

public class SkinOnlineFragment extends FragmentBase {
    private GridView gridView;
    private List<SkinOnlineBean> dataResouse;
    private SkinOnlineAdapter adapter;
    private Handler handler;
    private SkinActivity skinActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_skin, null);
        gridView = (GridView) baseView.findViewById(R.id.skin_grid);

        dataResouse = new ArrayList<SkinOnlineBean>();
        // Created in onCreateView on the main thread, so the no-argument Handler posts to the main
        // looper. Any message closes the activity, which the download thread cannot do itself.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                skinActivity.close();
            }
        };
        adapter = new SkinOnlineAdapter(getActivity(), windowW, windowH, dataResouse, new IActionListener<SkinOnlineBean>() {
            @Override
            public void doAction(View v, SkinOnlineBean skinOnlineBean, Object obj) {
                // isDownload comes from the file check made when the list was parsed.
                if (skinOnlineBean.isDownload) {
                    FileHelper.copyFile(AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + StringHelper.CRC32(skinOnlineBean.Url.toLowerCase(Locale.ENGLISH)), AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + "index_bg.jpg");
                    skinActivity.close();
                } else {
                    getBitmap(skinOnlineBean.Url);
                }
            }
        });
        gridView.setAdapter(adapter);
        // The listener is a field initialised before onCreateView runs, so it already exists here.
        gridView.setOnScrollListener(mScrollListener);
        getSkin();
        return baseView;
    }

    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                // 当不滚动时，保存当前滚动状态，并重新加载所有的ImageView图像资源
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    adapter.setFlagBusy(false);
                    // Rebinding all visible tiles makes getView call DisplayImage again with the
                    // busy flag cleared.
                    adapter.notifyDataSetChanged();
                    break;
                // 第一次拖动屏幕时调用
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    adapter.setFlagBusy(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // 由于用户的操作，屏幕产生惯性滑动时被调用
                    adapter.setFlagBusy(true);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        skinActivity = (SkinActivity) activity;
    }

    /**
     * Shows a loading dialog, requests the list after Helper.RequestAuz prepares the request, and
     * dismisses the dialog when the result arrives. If the download fails, the error is logged and
     * onStart returns an empty string. onFinish skips that empty result and leaves the current
     * list as it is. The list is replaced only for a non-empty JSON array.
     */
    private void getSkin() {
        Loading("", "请稍候...", true);
        WebClient.Get("https://api.studyapp.example/AppTag/Thems_Wallpaper", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient obj) {
                Helper.RequestAuz(obj);
                String content = "";
                try {
                    content = obj.Download2String();
                } catch (Exception e) {
                    LogHelper.Debug("获取皮肤", e);
                }
                return content;
            }

            @Override
            public void onFinish(String result) {
                LoadingDismiss();
                if (!StringHelper.IsEmpty(result)) {
                    // Clearing before parsing keeps entries from an earlier call from being
                    // doubled.
                    dataResouse.clear();
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                // CreateFromJson also checks the disk, so each bean arrives with
                                // isDownload already set.
                                SkinOnlineBean skinOnlineBean = SkinOnlineBean.CreateFromJson(jsonArray.getJSONObject(index));
                                dataResouse.add(skinOnlineBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * False while a download runs, so a second tap does not start another one.
     */
    private boolean finish = true;

    /**
     * Downloads the full image at url and applies it. A tap during a running download is ignored
     * because finish stays false until the thread ends.
     */
    private void getBitmap(final String url) {
        if (finish) {
            finish = false;
            ShowToast("开始下载！");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream websiteOutput = null;
                    // This is the same name SkinOnlineBean checks, so the next listing marks this
                    // wallpaper as downloaded.
                    String path = AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + StringHelper.CRC32(url.toLowerCase(Locale.ENGLISH));
                    try {
                        WebClient wc = new WebClient(url);
                        Helper.RequestAuz(wc);
                        wc.GetResponse();
                        // Only responses typed as an image, a metafile or an octet stream are
                        // saved; anything else is logged and dropped without touching the
                        // wallpaper.
                        if (wc.ContentType.startsWith("image") || wc.ContentType.indexOf("msmetafile") >= 0 || wc.ContentType.indexOf("octet") >= 0) {
                            byte[] data = wc.Download2Byte(4096);
                            wc.Close();
                            websiteOutput = new FileOutputStream(path);
                            websiteOutput.write(data, 0, data.length);
                            websiteOutput.flush();
                            websiteOutput.close();
                            // The saved file stays as the stored original, and index_bg.jpg
                            // becomes the active copy.
                            FileHelper.copyFile(path, AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + "index_bg.jpg");
                            handler.obtainMessage().sendToTarget();
                        } else {
                            LogHelper.Debug("WV图片下载失败", "返回类型=" + wc.ContentType);
                            wc.Close();
                        }
                    } catch (Exception e) {
                        LogHelper.Debug("WV图片下载失败", e, true, new String[]{});
                    }
                    // Reset after success and failure alike, so a failed download can be retried
                    // with another tap.
                    finish = true;
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        // The adapter may not exist if the view was never created, hence the null checks.
        if (adapter != null) {
            ImageLoader imgLoader = adapter.getImageLoader();
            if (imgLoader != null) {
                imgLoader.clearCache();
            }
        }
        super.onDestroy();
    }
}
