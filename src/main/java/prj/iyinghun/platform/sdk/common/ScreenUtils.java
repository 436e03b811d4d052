/*
 * Static helpers for screen size, orientation, status bar height and image rotation. Width and
 * height come from the default display of the window service and fall back to 0 without it.
 * getScreen combines them with the longer side first.
 */
package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getWidth();
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getHeight();
        }
        return 0;
    }

    /**
     * 获取屏幕的分辩率规则为：长x宽
     */
    public static String getScreen(Context context) {
        // The longer side always comes first, so a 1080 by 1920 display gives "1920x1080" in
        // either orientation.
        return Math.max(getScreenWidth(context), getScreenHeight(context)) + "x" + Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /**
     * 判断是否是横屏
     */
    public static boolean isLandscape(Activity activity) {
        // Both isLandscape overloads run the same check on the resources' current configuration.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 判断Activity是否是横屏
     */
    public static boolean isLandscape(Context context) {
        //获取屏幕方向
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取Activity的状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        //获取状态栏高度
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top edge is taken as the status bar height. The Activity cast above
        // means a non-Activity context throws ClassCastException.
        int statusHeight = frame.top;
        // A top edge outside 0 to 150 is treated as unreadable and reported as 0.
        if (frame.top < 0 || frame.top > 150) {//有些系统获取不到获取不到状态栏高度，这里给出一个默认值
            statusHeight = 0;
        }
        return statusHeight;
    }

    /**
     * 返回旋转后的图片
     */
    public static Drawable getRotationImage(Context context, int source, Bitmap bitmap, int angle) {
        Resources res = context.getResources(); //resource handle
        // The resource id source is only decoded when no bitmap is passed in. Otherwise it is
        // ignored.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(res, source);
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // This creates a new bitmap rotated by angle degrees, with filtering on. For turns that
        // are not multiples of 90, the result is larger than the input.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(bitmap);
    }
}
