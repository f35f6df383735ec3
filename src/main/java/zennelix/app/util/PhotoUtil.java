package zennelix.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件的缩放读取与压缩保存
 */
public class PhotoUtil {

    /** 按 width×height 缩小采样读取图片文件，读取失败返回 null */
    public static Bitmap createBitmap(String path, int width, int height) {
        if (path == null || !new File(path).isFile())
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (width > 0 && height > 0 && opts.outWidth > 0 && opts.outHeight > 0)
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
                sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** 以 JPEG 按 quality 压缩保存，自动建立目录，失败返回 false */
    public static boolean compressAndSaveBitmap(String path, Bitmap bitmap, int quality) {
        if (bitmap == null)
            return false;
        FileHelper.MKFolder(new File(path).getParent());
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            boolean rv = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return rv;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }
}
