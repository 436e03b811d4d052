/*
 * Shows its image as a circle cut from a bitmap. Each image setter stores a bitmap, turning other
 * drawables into one with drawableToBitmap, and updateShader wraps it in a BitmapShader on the
 * paint and derives the circle's radius from its size. draw first lets ImageView draw the image
 * normally, then paints the shader-filled circle over it, centred in the view. Setters may run
 * during ImageView's own constructor, before this class's fields are assigned.
 */
package prj.iyinghun.platform.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class CircleImageView extends ImageView
{
    private final Paint paint;

    private static final int defaultType = 1;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private final RectF rect;
    private BitmapShader shader;
    private Matrix matrix;
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;

    /**
     * No image can arrive before these fields are set here, so there is nothing for updateShader
     * to do yet.
     */
    public CircleImageView(final Context context) {
        super(context);
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.rect = new RectF();
    }

    public CircleImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, 0);
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.rect = new RectF();
        // A layout's image may already have set bitmap during super(), while paint was still null
        // and updateShader returned early; bitmap has no initializer, so it keeps that value, and
        // this call builds the shader now that paint exists.
        this.updateShader();
    }

    public CircleImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void updateShader() {
        // ImageView's own constructor may set a layout's image before this class's fields exist.
        if (this.bitmap == null || this.paint == null) {
            return;
        }
        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint.setAntiAlias(true);
        this.paint.setShader(this.shader);
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        this.rect.set(0.0f, 0.0f, (float)this.bitmapWidth, (float)this.bitmapHeight);
        // Half the shorter side: a 100x60 bitmap gives a radius of 30.
        this.radius = Math.min(this.rect.width() / 2.0f, this.rect.height() / 2.0f);
        this.invalidate();
    }

    @Override
    public final void draw(final Canvas canvas) {
        super.draw(canvas);
        if (this.getDrawable() == null || this.bitmap == null) {
            return;
        }
        // The circle is centred on the view, but its radius comes from the bitmap size, not the
        // view size; the bitmap is moved so that its centre lies under the circle's.
        this.matrix.setTranslate((this.getWidth() - this.bitmapWidth) / 2.0f, (this.getHeight() - this.bitmapHeight) / 2.0f);
        this.shader.setLocalMatrix(this.matrix);
        // Integer division places the centre: a view 101 px wide has its centre at 50.
        canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), this.radius, this.paint);
    }

    @Override
    public final void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        this.updateShader();
    }

    @Override
    public final void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = drawableToBitmap(drawable);
        this.updateShader();
    }

    @Override
    public final void setImageResource(final int imageResource) {
        super.setImageResource(imageResource);
        // Only a resource id is passed, so the bitmap is read back from the drawable ImageView
        // just loaded.
        this.bitmap = drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    private static Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        Bitmap bitmap = null;
        try {
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, or any drawable without an intrinsic size, is captured in a 1x1
                // bitmap, enough for a single colour.
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            }
            else {
                // A drawable reporting 48x48 gets a 48x48 ARGB_8888 bitmap.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }
            final Canvas canvas = new Canvas(bitmap);
            // Bounds equal the canvas size, so the drawable fills the whole bitmap, whether 1x1 or
            // its intrinsic size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Out of memory yields null. updateShader then returns early, and draw paints no circle.
            return null;
        }
    }
}
