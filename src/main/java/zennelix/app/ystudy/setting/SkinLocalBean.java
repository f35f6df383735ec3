/*
 * Holds one grid cell's preview bitmap and source path, which SkinLocalAdapter reads directly.
 */
package zennelix.app.ystudy.setting;

import android.graphics.Bitmap;

/**
 * A wallpaper file in SP_Skin_Wallpaper with its scaled preview. The "add" tile has an empty path.
 */
public class SkinLocalBean {
	public Bitmap bitmap;
	public String path;

	public SkinLocalBean(Bitmap bitmap, String path) {
		this.bitmap = bitmap;
		this.path = path;
	}
}
