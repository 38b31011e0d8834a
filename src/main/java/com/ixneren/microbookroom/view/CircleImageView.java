/*
 * Draws an ImageView's drawable center-cropped inside a circle, with an optional stroked border.
 * onDraw turns the drawable into a bitmap through toBitmap. It then builds a BitmapShader whose
 * matrix scales and offsets that bitmap over the padded content box. It paints a circle with that
 * shader and, when the border width is positive, a stroke ring on top. The off-screen bitmap
 * mCanvasBitmap is kept between draws and is recreated only when the content size changes.
 */
package com.ixneren.microbookroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixneren.microbookroom.R;

/**
 * 圆形头像（作者头像）。
 * An ImageView that draws its drawable center-cropped into a circle, with an optional border
 * (attributes civBorderWidth / civBorderColor). Glide and Picasso load into it like into any
 * ImageView; drawables that are not bitmaps (placeholders, cross-fades) are rendered into an
 * off-screen bitmap on each draw.
 */
public class CircleImageView extends ImageView {

    /**
     * FILTER_BITMAP_FLAG smooths the scaled bitmap that the shader samples, and ANTI_ALIAS_FLAG
     * smooths the circle's edge.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The matrix is reused on every draw and reset before use, so no matrix is allocated per
     * frame.
     */
    private final Matrix mShaderMatrix = new Matrix();

    private int mBorderWidth = 0;
    private int mBorderColor = Color.WHITE;

    /** 非 BitmapDrawable 时的离屏位图 */
    private Bitmap mCanvasBitmap;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read only when the view is inflated from XML; a view built in code keeps
        // a border width of 0 and the color white.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
            mBorderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_civBorderWidth, 0);
            mBorderColor = ta.getColor(R.styleable.CircleImageView_civBorderColor, Color.WHITE);
            ta.recycle();
        }
        // STROKE draws only the ring; its width and color are set at draw time in onDraw.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The radius uses the shorter side so the circle fits the box; for example, 100x80 content
        // gives a radius of 40 at the box centre.
        float radius = Math.min(width, height) / 2f;

        // center-crop the bitmap into the content box
        float scale;
        float dx = 0, dy = 0;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Aspect ratios are compared by cross-multiplying instead of dividing. A relatively wider
        // bitmap is scaled to the height and centred horizontally. For example, a 200x100 bitmap
        // in a 100x100 box gives 200*100 > 100*100, so scale = 1 and dx = (100 - 200) / 2 = -50.
        if (bw * height > width * bh) {
            scale = height / (float) bh;
            dx = (width - bw * scale) * 0.5f;
        } else {
            scale = width / (float) bw;
            dy = (height - bh * scale) * 0.5f;
        }
        mShaderMatrix.reset();
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        // CLAMP repeats edge pixels, but after the center-crop the bitmap already covers the whole
        // box, so the circle samples only real pixels.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);

        // The image circle is shrunk by the full border width so that the ring drawn outside it
        // doesn't cover the image.
        canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so radius - borderWidth/2 keeps the ring inside the
            // box. For example, radius 40 and border 4 give a ring from 36 to 40, with the image
            // up to 36.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable's own bitmap is used directly, and no off-screen bitmap is drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The off-screen bitmap is reused while the size stays the same; an OutOfMemoryError while
        // creating a new one makes onDraw skip this frame.
        if (mCanvasBitmap == null || mCanvasBitmap.getWidth() != width || mCanvasBitmap.getHeight() != height) {
            try {
                mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                mCanvasBitmap = null;
                return null;
            }
        }
        // The bitmap is cleared each time so the previous frame's pixels don't show through the
        // drawable's transparent parts.
        mCanvasBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mCanvasBitmap);
        // The drawable's bounds are changed to fill the off-screen bitmap and then restored, so
        // its own bounds are the same after this draw.
        android.graphics.Rect old = new android.graphics.Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return mCanvasBitmap;
    }
}
