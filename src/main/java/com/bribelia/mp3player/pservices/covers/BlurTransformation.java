/*
 * Blurs a bitmap for Glide in two stages. It first draws the source scaled down by a sample factor
 * into a bitmap taken from the pool, then blurs that small bitmap in place. On API 17 and up it
 * uses RenderScript's ScriptIntrinsicBlur, and it falls back to FastBlur if RenderScript throws or
 * on older APIs. The Builder supplies context, radius and sampling. getId encodes radius and
 * sampling so Glide caches each setting separately.
 */
package com.bribelia.mp3player.pservices.covers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bribelia.mp3player.pservices.blur.FastBlur;

public class BlurTransformation extends BitmapTransformation {

    private Context context;
    private float radius;
    private int sampling;

    public static class Builder {

        private BitmapPool bitmapPool;
        private Context context;
        /**
         * ScriptIntrinsicBlur accepts radii greater than 0 and up to 25. The default of 5 fits
         * that range, and FastBlur receives the same value.
         */
        private float radius = 5;
        /**
         * 0 means the sample factor is computed per bitmap in transform().
         */
        private int sampling;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A pool given on the Builder is passed to the BitmapTransformation constructor; otherwise
         * the context-based constructor is used.
         */
        public BlurTransformation build() {
            if (bitmapPool != null) {
                return new BlurTransformation(this, bitmapPool);
            }
            return new BlurTransformation(this);
        }
    }

    private void copyFrom(Builder builder) {
        context = builder.context;
        radius = builder.radius;
        sampling = builder.sampling;
    }

    private BlurTransformation(Builder builder) {
        super(builder.context);
        copyFrom(builder);
    }

    private BlurTransformation(Builder builder, BitmapPool bitmapPool) {
        super(bitmapPool);
        copyFrom(builder);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int sample;
        // A sampling of 0 lets SampleSizes pick the factor from the source size with 100 as its
        // third argument, so the factor can differ per bitmap.
        if (sampling == 0) {
            sample = com.bribelia.mp3player.pservices.util.SampleSizes.calculateSampling(toTransform.getWidth(), toTransform.getHeight(), 100);
        } else {
            sample = sampling;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division sets the output size. For example, a 1000x750 source with sample 4
        // gives 250x187. outWidth and outHeight are not used.
        int scaledWidth = width / sample;
        int scaledHeight = height / sample;

        // Reuse bitmaps
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sample makes drawing the full source at 0,0 fill the small
        // bitmap. For example, with sample 4, 1000 source pixels map to 250.
        float scale = 1 / (float) sample;
        canvas.scale(scale, scale);
        Paint paint = new Paint();
        // FILTER_BITMAP_FLAG smooths the downscale instead of dropping pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RenderScript rs = null;
            try {
                rs = RenderScript.create(context.getApplicationContext());
                Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(rs, input.getType());
                ScriptIntrinsicBlur script;
                script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                script.setRadius(radius);
                script.setInput(input);
                script.forEach(output);
                // The blurred output is copied back into the same pooled bitmap, so no extra
                // bitmap is returned.
                output.copyTo(bitmap);
                rs.destroy();

                return bitmap;
            } catch (RSRuntimeException e) {
                // Fall back to the software blur below.
                if (rs != null) {
                    rs.destroy();
                }
            }
        }

        // This line is reached when the API is below 17 or RenderScript threw RSRuntimeException.
        // Only that exception type falls back.
        return FastBlur.blur(bitmap, radius);
    }

    @Override
    public String getId() {
        // The id uses the configured sampling, so 0 stays 0 here even when transform computes a
        // factor.
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
