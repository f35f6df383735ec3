/*
 * Lists the downloaded lesson videos for one subject and lets the user play or delete them.
 * onCreateView reads the subject from the fragment arguments, wires the adapter to a listener and
 * calls bindData. bindData scans the video folder named in the app settings and fills the list
 * that the adapter also reads. A tap opens the file in an external player. A long press goes
 * through DeleteReport, which changes that same list and the file, then calls notifyDataChang to
 * redraw the rows or show the empty message.
 */
package zennelix.app.ystudy.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.LogHelper;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

/**
 * 视频首页-下载考点
 *
 */

public class VideoDownloadFragment extends FragmentBase {
    private ListView listView;
    private VideoDownloadAdapter adapter;//adapter
    private List<File> dataResuose;//数据源
    private String subjectEname;//科目
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_video_download, null);

        // The fragment must be created with arguments that hold a "subject" string, because
        // bindData compares each file name prefix against it.
        subjectEname = getArguments().getString("subject");

        listView = (ListView) baseView.findViewById(R.id.video_download_list);

        dataResuose = new ArrayList<File>();
        // The adapter and this fragment share dataResuose, so every later change to that list is
        // followed by notifyDataChang rather than by building a new adapter.
        adapter = new VideoDownloadAdapter(getActivity(), dataResuose, new IActionListener<File>() {
            @Override
            public void doAction(View vwClicked, final File f, Object ex) {
                switch (vwClicked.getId()) {
                    case R.id.video_download_root:
                        // For the row root, the extra argument carries a Boolean that is true for
                        // a long press and false for a plain tap.
                        boolean isLongClick = (Boolean) ex;
                        if (isLongClick) {
                            DeleteReport(f);
                        } else {
                            try {
                                //系统视频播放器播放
                                Uri uri = Uri.parse("file://" + f.getAbsolutePath());//文件地址
                                // If no installed app handles a video/mp4 view intent,
                                // startActivity throws and the catch below shows a toast instead
                                // of crashing.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "video/mp4");
                                startActivity(intent);//启用系统播放器
                            } catch (Exception e) {
                                ShowToast("打开播放器失败！");
                            }
                        }
                        break;
                }
            }
        });
        listView.setAdapter(adapter);

        bindData();

        return baseView;
    }

    private void bindData() {
        // Clearing first lets bindData run again without listing the same files twice.
        dataResuose.clear();
        try {
            File downFileList = new File(AppEntity.getInstance().Setting.SP_Video);
            if (downFileList != null) {
                for (File d : downFileList.listFiles()) {
                    // Only plain files whose name contains the separator 㪲 are listed, and the
                    // text before the first separator must equal the subject exactly. For example,
                    // "math㪲x" is listed for subject "math".
                    if (!d.isDirectory() && d.getName().indexOf("\u3ab2") != -1) {
                        String[] reportString = d.getName().split("\u3ab2");
                        if (subjectEname.equals(reportString[0]))
                            dataResuose.add(d);
                    }
                }
            }
            // This runs after the scan, so an empty result shows the no-download message. A failed
            // directory listing lands in the catch and shows the permission message instead.
            notifyDataChang();
        } catch (Exception ex) {
            LogHelper.Debug("PDownloadedLocal", ex);
            ShowNotFound(listView, "抱歉！因系统安全设置无法读取文件信息");
        }
    }

    //刷新数据
    public void notifyDataChang() {
        if (dataResuose.size() == 0) {
            ShowNotFound(listView, "亲亲，该科目下，你还没有下载过考点视频哦~");
        } else {
            HiddenNotFound(listView);
            //刷新
            adapter.notifyDataSetChanged();
        }
    }

    //删除记录
    private void DeleteReport(final File f) {
        new AlertDialog.Builder(getActivity())
                .setTitle("删除记录？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list entry is removed whatever the result of the file delete, since
                        // that result is not checked.
                        dataResuose.remove(f);
                        f.delete();
                        notifyDataChang();
                    }
                }).setNegativeButton("取消", null).show();
    }
}
