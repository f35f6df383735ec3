/*
 * Works out the app's storage layout, creates its folders and makes sure the bundled database file
 * is present. It also offers helpers that persist the current user and habit objects held by
 * AppEntity. Every path is built from SP_Root, so the root chosen in settingPath decides where
 * everything else lives. The constructor runs settingPath before copyRes because copyRes writes to
 * SP_SQLDB, which is only set there.
 */
package zennelix.app.bill;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.datebase.DAccount;
import zennelix.app.datebase.DHabit;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.FileHelper;

public class XSetting
{
    /**
     * Base of every other path. It is a Zennelix folder on the SD card when that is writable, and
     * otherwise the app's private Zennelix directory.
     */
    public String SP_Root = "";
    public String SP_Update = "";
    public String SP_HLayout = "";
    public String SP_Template = "";
    public String SP_Cache = "";
    public String SP_Cache_Ques = "";
    public String SP_Cache_Temp = "";
    public String SP_Cache_Ask = "";
    public String SP_Cache_QSearch = "";
    public String SP_Cache_Wallpaper = "";
    public String SP_Files = "";
    public String SP_Download = "";
    public String SP_Video = "";
    /**
     * A file path rather than a folder, so it is kept out of the mkdirs list and filled by
     * copyRes.
     */
    public String SP_SQLDB = "";
    public String SP_User = "";
    public String SP_Advert = "";
    public String SP_Thems = "";
    public String SP_Skin_Wallpaper = "";
    public String SP_Home_Ad = "";
    private Context context;

    public XSetting(AppEntity app)
    {
        // AppEntity is assigned as the Context, so it provides getDir and the assets used below.
        context = app;
        settingPath();
        copyRes();
    }

    void settingPath()
    {
        if (DeviceHelper.SdCardCanWrite())
        {
            SP_Root = DeviceHelper.GetSdCardPath() + "/Zennelix";
        }
        else
        {
            SP_Root = context.getDir("Zennelix", Context.MODE_PRIVATE).getAbsolutePath();
        }
        List<String> pList = new ArrayList<String>();
        SP_Update = SP_Root + File.separator + "Update";
        SP_Template = SP_Root + File.separator + "Template";
        SP_Files = SP_Root + File.separator + "Files";
        SP_Download = SP_Root + File.separator + "Download";
        SP_Video = SP_Root + File.separator + "Video" + File.separator + "Point";
        SP_SQLDB = SP_Root + File.separator + "dwh.db";
        SP_User = SP_Root + File.separator + "User";
        SP_Advert = SP_Root + File.separator + "Advert";
        SP_Thems = SP_Root + File.separator + "Thems";

        // SP_Cache is not in the list itself. mkdirs on its subfolders creates it as a parent.
        SP_Cache = SP_Root + File.separator + "Cache";
        SP_Cache_Ask = SP_Cache + File.separator + "Ask";
        SP_Cache_Temp = SP_Cache + File.separator + "Temp";
        SP_Cache_Ques = SP_Cache + File.separator + "Ques";
        SP_Cache_QSearch = SP_Cache + File.separator + "QSearch";
        SP_Cache_Wallpaper = SP_Cache + File.separator + "Wallpaper";
        SP_Skin_Wallpaper = SP_Thems + File.separator + "Wallpaper";
        SP_Home_Ad = SP_Cache + File.separator + "HomeAd";

        pList.add(SP_Update);
        pList.add(SP_HLayout);
        pList.add(SP_Template);
        pList.add(SP_Files);
        pList.add(SP_Download);
        pList.add(SP_Video);
        pList.add(SP_User);
        pList.add(SP_Advert);
        pList.add(SP_Thems);

        pList.add(SP_Cache_Ask);
        pList.add(SP_Cache_Temp);
        pList.add(SP_Cache_Ques);
        pList.add(SP_Cache_QSearch);
        pList.add(SP_Skin_Wallpaper);
        pList.add(SP_Home_Ad);
        // Existing folders are skipped, and mkdirs also builds missing parents such as SP_Root.
        for (String path : pList)
        {
            File file = new File(path);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
    }

    void copyRes()
    {
        File dbf = new File(SP_SQLDB);
        boolean exists = dbf.exists();
        // Copies the asset when the database is missing or smaller than 10 * 1024 = 10240 bytes.
        // For example, a 4 KB leftover file is deleted and replaced, while a larger existing file
        // is kept with its data.
        if (!exists || dbf.length() < 10 * 1024)
        {
            try
            {
                if (exists)
                {
                    dbf.delete();
                }
                InputStream in = context.getAssets().open("dwh.db");
                FileHelper.CopyTo(in, SP_SQLDB, true);
                in.close();
            }
            catch (Exception ex)
            {
                // A failed copy is only printed, so construction still completes with the paths
                // set.
                ex.printStackTrace();
            }
        }
    }

    /**
     * 保存当前用户账户信息
     *
     * @return true-保存成功；false-保存失败
     */
    public boolean SaveAccount()
    {
        try
        {
            DAccount da = new DAccount();
            // Writes AppEntity's current User through DAccount; any exception is reported as
            // false.
            return da.Update(AppEntity.getInstance().User);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Persists AppEntity's Habit through DHabit. Like SaveAccount, any exception is printed and
     * returned as false.
     */
    public boolean SaveHabit()
    {
        try
        {
            DHabit dh = new DHabit();
            return dh.Update(AppEntity.getInstance().Habit);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }
}
