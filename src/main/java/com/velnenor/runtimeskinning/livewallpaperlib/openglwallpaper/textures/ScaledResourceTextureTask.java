package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Special texture task that scales resources according to where they should be
 * rendered.
 */
public class ScaledResourceTextureTask extends TextureTask {

    private final DisplayMetrics displayMetrics;

    /**
     * Constructor.
     *
     * @param context Context to fetch loader from.
     * @param textureId Open GL texture id to use.
     * @param resId Resource id to load.
     * @param displayMetrics Metrics for device display.
     */
    public ScaledResourceTextureTask(final Context context, int textureId,
                                     int resId, DisplayMetrics displayMetrics) {
        super(context, textureId, resId);
        this.displayMetrics = displayMetrics;
    }

    @Override
    public Texture createTexture() {
        TypedValue value = new TypedValue();
        Resources res = context.getResources();
        // Reset to 0 so a resource that reports no density falls through to the default below
        // instead of dividing by zero.
        value.density = 0;
        res.getValue(resourceId, value, true);
        if (value.density == 0 || value.density == TypedValue.DENSITY_NONE) {
            value.density = DisplayMetrics.DENSITY_DEFAULT;
        }
        // Ratio of screen density to resource density, e.g. a 160 dpi resource on a 480 dpi screen
        // gives 3, so a 100 px wide image reports 300.
        float densityRatio = (float) displayMetrics.densityDpi / value.density;
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // This pass reads only the bounds and allocates no pixels, so the reported size reflects
        // the full resolution; unscaled, as the ratio above does the density scaling.
        boundsOptions.inJustDecodeBounds = true;
        boundsOptions.inScaled = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of the width and height, as a cheap preview; the texture still
        // reports full-size dimensions from the bounds pass.
        options.inSampleSize = 8;
        BitmapFactory.decodeResource(context.getResources(), resourceId,
                    boundsOptions);
        float[] textureDims = new float[] {
                boundsOptions.outWidth * densityRatio,
                boundsOptions.outHeight * densityRatio
        };
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                resourceId, options);
        // The dimensions are passed explicitly because the subsampled bitmap is eight times
        // smaller than the size the texture should report.
        return new Texture(id, resourceId, textureDims, bitmap, false);
    }

}
