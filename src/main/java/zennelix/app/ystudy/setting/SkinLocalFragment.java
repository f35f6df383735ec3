/*
 * Lists the wallpapers stored on the device in a grid and lets the user apply, delete or add one.
 * Each wallpaper is a file in the SP_Skin_Wallpaper directory. The active wallpaper is a copy
 * named index_bg.jpg in that same directory, and the listing skips it. Adding chains two activity
 * results: the gallery pick returns a URI, the crop step writes a new file into the directory, and
 * a rescan then shows it. Applying copies the chosen file over index_bg.jpg and closes the host
 * SkinActivity, which onAttach captures before any of this runs.
 */
package zennelix.app.ystudy.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zennelix.app.bill.AppEntity;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.FileHelper;
import zennelix.app.util.PhotoUtil;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

public class SkinLocalFragment extends FragmentBase {
    /**
     * Request codes that onActivityResult uses to tell the gallery pick (1) from the crop result
     * (2).
     */
    private final int fromAlbumCode = 1, photoCrop = 2;
    private GridView gridView;
    private List<SkinLocalBean> dataResouse;
    private SkinLocalAdapter adapter;
    /**
     * Target file of the crop step. startPhotoZoom sets it before starting the crop activity, and
     * onActivityResult checks it is non-null before rescanning.
     */
    private File file;
    private SkinActivity skinActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_skin, null);
        gridView = (GridView) baseView.findViewById(R.id.skin_grid);
        dataResouse = new ArrayList<SkinLocalBean>();
        // The adapter reports taps through the third argument: "3" opens the gallery, "2" asks to
        // delete the item, and any other value applies the item's file as the wallpaper.
        adapter = new SkinLocalAdapter(getActivity(), windowW, windowH, dataResouse, new IActionListener<SkinLocalBean>() {
            @Override
            public void doAction(View v, final SkinLocalBean skinLocal, Object obj) {
                if ("3".equals(obj.toString())) {
                    Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                    intentFromGallery.setType("image/*"); // 设置文件类型
                    intentFromGallery.putExtra("return-data", true);
                    SkinLocalFragment.this.startActivityForResult(intentFromGallery, fromAlbumCode);
                } else if ("2".equals(obj.toString())) {
                    delete(skinLocal);
                } else {
                    // Applying overwrites index_bg.jpg with a copy, so the listed original stays
                    // and can be applied again later.
                    FileHelper.copyFile(skinLocal.path, AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + "index_bg.jpg");
                    skinActivity.close();
                }
            }
        });
        gridView.setAdapter(adapter);
        // initData fills the same list object the adapter already holds, so it must run after the
        // adapter is built.
        initData();
        return baseView;
    }

    /**
     * The file is deleted only after the user confirms in the dialog; cancelling just dismisses
     * it.
     */
    private void delete(final SkinLocalBean skinLocal) {
        Alert("壁纸删除", "确认删除所选择的壁纸？", "取消", "确定", true, true, new IActionListener<Dialog>() {
            @Override
            public void doAction(View v, Dialog dialog, Object obj) {
                dialog.dismiss();
            }
        }, new IActionListener<Dialog>() {
            @Override
            public void doAction(View v, Dialog dialog, Object obj) {
                File local = new File(skinLocal.path);
                File index = new File(AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + "index_bg.jpg");
                // The active copy keeps no link back to its source, so equal file sizes are taken
                // to mean this wallpaper is the active one, and index_bg.jpg is removed as well.
                if (index.exists() && local.length() == index.length()) {
                    index.delete();
                }
                local.delete();
                dialog.dismiss();
                // Removing the bean from the shared list and notifying keeps the grid in step
                // without rescanning the directory.
                dataResouse.remove(skinLocal);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the list from the directory each time. Every plain file except index_bg.jpg becomes
     * a bean with a bitmap sized to the window, and one extra bean with the add_skin picture and
     * an empty path is appended last. If the directory is missing, listFiles returns null and only
     * that extra bean is shown.
     */
    private void initData() {
        dataResouse.clear();
        File localFile = new File(AppEntity.getInstance().Setting.SP_Skin_Wallpaper);
        File[] files = localFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory() && !file.getName().equals("index_bg.jpg")) {
                    dataResouse.add(new SkinLocalBean(PhotoUtil.createBitmap(file.getAbsolutePath(), windowW, windowH), file.getAbsolutePath()));
                }
            }
        }
        dataResouse.add(new SkinLocalBean(BitmapFactory.decodeResource(getResources(), R.drawable.add_skin), ""));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel is handled, and a failure in either step shows a toast
        // instead of crashing.
        if (resultCode != Activity.RESULT_CANCELED) {
            try {
                switch (requestCode) {
                    case fromAlbumCode://选择图片后
                        if (data != null) {
                            startPhotoZoom(data.getData());
                        }
                        break;
                    case photoCrop:
                        // The crop activity wrote the image straight to file through EXTRA_OUTPUT,
                        // so a rescan is enough to pick it up.
                        if (data != null && file != null) {
                            initData();
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ShowToast("无法裁剪所选图片");
            }
        }
    }

    //启动裁剪程序
    private void startPhotoZoom(Uri uri) {
        // Each crop gets a fresh random file name, so new wallpapers never overwrite each other.
        // The name has no extension, and initData does not need one.
        file = new File(AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + UUID.randomUUID().toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 9:16 aspect matches the 720 by 1280 output, giving portrait wallpapers.
        intent.putExtra("aspectX", 9);
        intent.putExtra("aspectY", 16);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 1280);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, photoCrop);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to a SkinActivity; skinActivity is
        // needed to close the screen after applying.
        skinActivity = (SkinActivity) activity;
    }
}
