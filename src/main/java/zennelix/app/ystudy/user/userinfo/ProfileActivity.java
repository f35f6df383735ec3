/*
 * Shows the signed-in user's profile as a list of rows and lets the user replace their avatar.
 * onCreate builds the views and an adapter over dataResouces. binding() refills that list from
 * ProfileBean.getProfileBeans() and notifies the adapter; it runs on every onResume and again
 * after RequestTask has called Helper.GetUser off the main thread. A row tap either opens the
 * row's own activity, opens the 头像 picture-source dialog, or shows a toast for 邮箱. Whether the
 * picture comes from the camera or the album, it ends up in photoPath, and PhotoScale is then
 * opened in modify mode.
 */
package zennelix.app.ystudy.user.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.FileHelper;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.PhotoScale;
import zennelix.app.ystudy.R;

public class ProfileActivity extends ActivityBase {
    private RecyclerView recyclerView;
    private ProfileAdapter profileAdapter;
    /**
     * The same list instance is handed to ProfileAdapter, so binding() must clear and refill it in
     * place rather than assign a new list, or the adapter would keep showing the old rows.
     */
    private List<ProfileBean> dataResouces;
    private LinearLayout profileRoot;
    private TitleView profile_title_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Slidr.attach(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume is what makes edits made in the per-field activities appear
        // when the user comes back here.
        binding();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        profile_title_view.setSkin();
        setBackgroundResourse(profileRoot, R.drawable.app_default_bg_gray1, R.drawable.app_default_bg_night);
    }

    private void initView() {
        profile_title_view = (TitleView) findViewById(R.id.profile_title_view);
        profile_title_view.setTitleText("个人信息");
        setSupportActionBar(profile_title_view);
        profile_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        profileRoot = (LinearLayout) findViewById(R.id.ll_profile_root_view);
        recyclerView = (RecyclerView) findViewById(R.id.profile_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        dataResouces = new ArrayList<>();
        profileAdapter = new ProfileAdapter(this, dataResouces, new IActionListener<ProfileBean>() {
            @Override
            public void doAction(View view, ProfileBean model, Object args) {
                // A non-null target class is checked before any name. 头像 and 邮箱 have no target, so
                // they reach the name checks. The blank separator rows match nothing and do
                // nothing.
                if (model.activity != null) {
                    Intent intent = new Intent(ProfileActivity.this, model.activity);
                    startActivity(intent);
                } else if (model.name.equals("头像")) {
                    showFrom();
                } else if (model.name.equals("邮箱")) {
                    ProfileActivity.this.ShowToast("邮箱地址暂不支持修改");
                }
            }
        });
        recyclerView.setAdapter(profileAdapter);
        // photoPath is set before any row can be tapped, because both branches of showFrom() and
        // the album branch of onActivityResult use it.
        photoPath = Helper.UserPhotoBakFile(global.User.UserID);
        // The task's string result is ignored. onPostExecute only rebinds so the rows pick up
        // whatever GetUser loaded. If GetUser throws, the exception is logged and the list is
        // still rebound from the current user.
        new RequestTask().execute("");

    }


    private void binding() {
        dataResouces.clear();
        dataResouces.addAll(ProfileBean.getProfileBeans());
        profileAdapter.notifyDataSetChanged();
    }

    class RequestTask extends AsyncTask<String, android.R.integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Helper.GetUser();
            } catch (Exception ex) {
                LogHelper.Debug("个人信息中心异常", ex);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            binding();
        }
    }

    /**
     * These request codes tie the two startActivityForResult calls in showFrom() to the switch in
     * onActivityResult.
     */
    private final int fromAlbumCode = 1;
    private final int fromCameraCode = 2;
    private String[] items = {"拍照", "从手机相册中选择"};
    private File photoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel goes ahead, not only RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            try {
                final Intent intent = new Intent(ProfileActivity.this, PhotoScale.class);
                intent.putExtra("photomodify", true);//修改模式
                switch (requestCode) {
                    case fromAlbumCode:
                        // The album returns a content Uri rather than a file. The whole picture is
                        // read into memory and written over photoPath, so PhotoScale reads the
                        // same path the camera branch fills.
                        Uri uri = data.getData();
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        byte[] data2 = FileHelper.Stream2Byte(inputStream, 5 * 1024);
                        inputStream.close();
                        if (photoPath.exists())
                            photoPath.delete();
                        FileOutputStream ofstream = new FileOutputStream(photoPath);
                        ofstream.write(data2, 0, data2.length);
                        ofstream.flush();
                        ofstream.close();
                        startActivity(intent);
                        break;
                    case fromCameraCode:
                        // Nothing is copied here: the capture intent was given photoPath as
                        // EXTRA_OUTPUT, so the camera app has already written the file.
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showFrom() {
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values of which are indexes into items: 0 is the camera entry and 1 is the
                // album entry.
                switch (which) {
                    case 0:
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Any earlier file is removed so that whatever sits at photoPath after the
                        // capture can only come from this capture.
                        if (photoPath.exists())
                            photoPath.delete();
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoPath));
                        startActivityForResult(intentFromCapture, fromCameraCode);
                        break;
                    case 1:
                        Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                        intentFromGallery.setType("image/*");
                        intentFromGallery.putExtra("return-data", true);
                        startActivityForResult(intentFromGallery, fromAlbumCode);
                        break;
                    default:
                        break;
                }

            }
        }).show();
    }


}
