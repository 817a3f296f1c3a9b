/*
 * Decodes an image from a uri in two passes, downsampling by powers of two, and shows it in a
 * child ImageView through a matrix. onSizeChanged places a square frame in the centre. fitImage
 * scales and centres the image so it covers the frame, and dispatchDraw shades everything outside
 * the frame and outlines it. The bitmap, frame and matrix are shared state. fitImage needs both an
 * image and a laid-out frame, so it runs from setImageSrc and from onSizeChanged, whichever comes
 * last. clip() then reuses the same matrix.
 */
package com.t4f.tgs.sdkfileserver.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.t4f.android.R;

import java.io.InputStream;

/**
 * The crop view: shows the image given to setImageSrc, scaled to cover a square frame that spans
 * the width less mHorizontalPadding on each side, drawn as a circle (clipType circle) or a
 * rectangle, with a border clipBorderWidth wide. clip() returns the framed part.
 */
public class ClipViewLayout extends FrameLayout {
    private static final String TAG = "tgs.ClipViewLayout";
    /**
     * Any clipType other than this value draws a rectangle.
     */
    private static final int TYPE_CIRCLE = 1;
    /** Longest side of the decoded image, to keep large photos within memory. */
    private static final int MAX_DECODE_SIZE = 2048;

    private final ImageView imageView;
    private final int clipType;
    private final float borderWidth;
    private final float horizontalPadding;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    /**
     * Maps bitmap pixels to view pixels. The on-screen ImageView and clip() both use it, so they
     * show the same region.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Null until an image decodes. fitImage and clip do nothing while it is null.
     */
    private Bitmap bitmap;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.T4FAlbum_ClipViewLayout);
        clipType = a.getInt(R.styleable.T4FAlbum_ClipViewLayout_clipType, TYPE_CIRCLE);
        // When the layout sets no attribute, the defaults are a 1dp border and 30dp padding.
        borderWidth = a.getDimension(R.styleable.T4FAlbum_ClipViewLayout_clipBorderWidth, dp(1));
        horizontalPadding = a.getDimension(R.styleable.T4FAlbum_ClipViewLayout_mHorizontalPadding, dp(30));
        a.recycle();

        imageView = new ImageView(context);
        // The MATRIX scale type makes the ImageView draw with the matrix that fitImage sets,
        // instead of fitting the image itself.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(borderWidth);
        // 0xAA is about two thirds opaque, a dim black over the area outside the frame.
        shadePaint.setColor(0xAA000000);
        setWillNotDraw(false);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Shows the image at uri; one that can't be read leaves nothing to clip. */
    public void setImageSrc(Uri uri) {
        // Cleared first so that a failed decode leaves no earlier image to clip.
        bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and returns no bitmap.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            // Integer division. For example, a 4000x3000 photo gives 4000/1 > 2048, then 4000/2 =
            // 2000, so inSampleSize is 2 and the bitmap is about 2000x1500. If the bounds can't be
            // read, outWidth is -1 and the loop doesn't run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The second pass opens the uri again, because the first stream was read and closed.
            bitmap = decode(uri, options);
        } catch (Exception e) {
            Log.e(TAG, "setImageSrc: " + uri, e);
        }
        // Runs even after a failure, so the view shows nothing rather than the previous image.
        imageView.setImageBitmap(bitmap);
        fitImage();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        // Each call opens its own stream and closes it, even when decoding throws.
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a width of 1080 with 90px padding gives a side of 900, so the frame spans
        // 90 to 990 across and is centred vertically. A width under twice the padding gives an
        // empty frame, and fitImage and clip then do nothing.
        float side = w - 2 * horizontalPadding;
        frame.set(horizontalPadding, (h - side) / 2, w - horizontalPadding, (h + side) / 2);
        fitImage();
    }

    /** Scales the image to cover the frame and centres it on the frame. */
    private void fitImage() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // Taking the larger ratio makes the image cover the frame, cropping its longer side. For
        // example, a 2000x1500 bitmap and a 900 frame give max(0.45, 0.6) = 0.6, so it shows at
        // 1200x900.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // The translation is applied after scaling, so it moves the centre of the scaled image
        // onto the frame's centre. In the example above, x shifts by centerX - 600.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With EVEN_ODD filling, the region inside both the view rectangle and the frame shape
        // becomes a hole, so only the area outside the frame is shaded.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (clipType == TYPE_CIRCLE) {
            // The circle's diameter is the frame's width, so the circle touches all four sides of
            // the square frame.
            outside.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
            canvas.drawPath(outside, shadePaint);
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, borderPaint);
        } else {
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, shadePaint);
            canvas.drawRect(frame, borderPaint);
        }
    }

    /** The framed part of the image as a bitmap, or null when there is no image or frame. */
    public Bitmap clip() {
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        // The output is the frame's size rounded to whole pixels. For a circle the whole square is
        // still returned, and only the view shades its corners.
        Bitmap clipped = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        // Shifting by the frame's corner puts that corner at the output's origin, so drawing
        // through the on-screen matrix leaves just the framed part.
        canvas.translate(-frame.left, -frame.top);
        // FILTER_BITMAP_FLAG smooths the pixels when the matrix scales them.
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return clipped;
    }
}
