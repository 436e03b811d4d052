/*
 * Looks up resource IDs by name in the host app's package, converts between dp and pixels using
 * the screen density, and loads drawables from the assets folder. SDK code can therefore reach
 * layouts, strings and drawables without compile-time R references. The ID getters differ only in
 * the resource type they pass to getIdentifier.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * 描述: 页面管理类
 */

public class UIManager {

    public static int getID(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0 before using the ID.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getAttr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDimen(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getMenu(Context context, String name) {
        return context.getResources().getIdentifier(name, "menu", context.getPackageName());
    }

    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * 描述：根据手机分辨率从DP(像素) 转成为 PX（像素）
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 15 dp at
        // density 1.5 is 22.5, plus 0.5 is 23.0, giving 23 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 描述：根据手机分辨率从PX(像素) 转成为 DP（像素）
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The reverse step: 23 px at density 1.5 is about 15.33, plus 0.5 is 15.83, and the cast
        // gives 15 dp.
        return (int) ((pxValue / scale) + 0.5f);
    }

    public static Drawable getDrawableImg(Context context, String name) {
        // Names resolve under yhsdk/config/img/ in assets; try-with-resources closes the stream
        // after decoding, and any failure, including a missing file, returns null.
        try (InputStream open = context.getAssets().open("yhsdk/config/img/" + name)) {
            return Drawable.createFromStream(open, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
