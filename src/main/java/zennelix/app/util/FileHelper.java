package zennelix.app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * 文件读写工具
 */
public class FileHelper {

    /** 复制文件（覆盖），失败返回 false */
    public static boolean CopyTo(String src, String dest) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return CopyTo(in, dest, true);
        } catch (IOException e) {
            return false;
        } finally {
            Close(in);
        }
    }

    /** 把流写入文件（不关闭 in）；overwrite 为 false 且文件已存在时不写，返回 false */
    public static boolean CopyTo(InputStream in, String dest, boolean overwrite) throws IOException {
        File file = new File(dest);
        if (file.exists() && !overwrite)
            return false;
        MKFolder(file.getParent());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            out.flush();
        } finally {
            out.close();
        }
        return true;
    }

    public static boolean copyFile(String src, String dest) {
        return CopyTo(src, dest);
    }

    /** 写入（覆盖）文件，自动建立目录 */
    public static void Byte2File(String path, byte[] data) throws IOException {
        File file = new File(path);
        MKFolder(file.getParent());
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data == null ? new byte[0] : data);
            out.flush();
        } finally {
            out.close();
        }
    }

    /** 读完整个流（不关闭） */
    public static byte[] Stream2Byte(InputStream in, int bufferSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[bufferSize > 0 ? bufferSize : 4096];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** 以 UTF-8 读完整个流（不关闭） */
    public static String Stream2String(InputStream in) throws IOException {
        return new String(Stream2Byte(in, 4096), "UTF-8");
    }

    public static byte[] File2Byte(String path, int bufferSize) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return Stream2Byte(in, bufferSize);
        } finally {
            in.close();
        }
    }

    /** 建立目录（含上级），已存在或建立成功返回 true */
    public static boolean MKFolder(String path) {
        if (path == null || path.length() == 0)
            return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 文件内容的 CRC32，8 位十六进制大写；读取失败返回 "" */
    public static String GetCRC32(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            CRC32 crc = new CRC32();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1)
                crc.update(buf, 0, n);
            return String.format(Locale.US, "%08X", crc.getValue());
        } catch (IOException e) {
            return "";
        } finally {
            Close(in);
        }
    }

    private static void Close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
    }
}
