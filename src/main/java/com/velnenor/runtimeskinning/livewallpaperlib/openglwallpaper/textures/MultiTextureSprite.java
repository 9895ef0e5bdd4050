/*
 * Draws a sprite that cross-fades between two of several texture frames, picked by the SRC
 * channel's keyframe. updateScale stores one base scale per texture. draw sets translation and
 * rotation once, then draws the quad up to twice, each pass with its own alpha, scaling and
 * texture. hitTest undoes translation and rotation, then checks the point against the quad sized
 * for each weighted texture.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Accumulator;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.FloatAccumulator;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Keyframe;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.KeyframeAccumulator;

/**
 * Special sprite that uses different textures for different parts of the live
 * wallpaper.
 */
public class MultiTextureSprite extends Sprite {

    /**
     * SRC keyframe: source and nextSource index the textures array, while weight and nextWeight
     * blend those two textures.
     */
    private final KeyframeAccumulator srcParams = new KeyframeAccumulator(new Keyframe(0, null, 1.0f, 0));
    private final TextureFrame[] textures;
    private final float[][] textureScales;

    /**
     * Constructor.
     *
     * @param textureId Texture id, used for batching operations.
     * @param textures All available textures.
     * @param position Position of sprite.
     * @param rotation Rotation of sprite.
     * @param scale Scale of sprite.
     * @param alpha Alpha of sprite.
     */
    public MultiTextureSprite(final int textureId, final TextureFrame[] textures,
                              final float[] position, final float rotation,
                              final float scale, final float alpha) {
        // The frame is null, so the base class's draw and updateScale would do nothing; this class
        // overrides both.
        super(textureId, null, position, rotation, scale, alpha);
        this.textures = textures;
        // Each base scale starts at {1, 1}, and updateScale overwrites only the entries whose
        // texture is non-null.
        this.textureScales = new float[textures.length][];
        for (int i = 0; i < textureScales.length; i++) {
            textureScales[i] = new float[] {1.0f, 1.0f};
        }
    }

    @Override
    public void updateScale(float factor) {
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                // For example, a 512x256 texture with factor 2 gives a base scale of {256, 128}.
                textureScales[i][0] = textures[i].size[0] / factor;
                textureScales[i][1] = textures[i].size[1] / factor;
            }
        }
    }

    @Override
    public Accumulator getState(Channel channel) {
        if (channel == Channel.SRC) {
            return srcParams;
        } else {
            return super.getState(channel);
        }
    }

    @Override
    public void draw(final int programId) {
        // The alpha total gates the whole draw, and a total of zero or below skips both passes.
        // Each pass's alpha is this total times its weight: a total of 0.8 and a weight of 0.5
        // give 0.4.
        float total = ((FloatAccumulator) params.get(Channel.ALPHA)).total();
        if (total <= 0) {
            return;
        }
        setTranslation(programId);
        setRotation(programId);
        Keyframe frame = srcParams.getKeyframe();
        if (frame.weight > 0) {
            drawTexture(programId, frame.source, frame.weight * total);
        }
        if (frame.nextWeight > 0) {
            drawTexture(programId, frame.nextSource, frame.nextWeight * total);
        }
    }

    private void drawTexture(final int programId, final int i,
                             final float alpha) {
        setAlpha(programId, alpha);
        // Scaling is set on each pass because the two textures can differ in size. The translation
        // and rotation set before both passes stay in place.
        setScaling(programId, textureScales[i]);
        bindTexture(programId, textures[i].textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, Quad.getVertexCount());
    }

    @Override
    public Integer hitTest(final float x, final float y) {
        // This is the same inverse transform as Sprite.hitTest: it moves the point to the sprite
        // origin, then rotates it by the negative rotation.
        float relativeX = x - ((FloatAccumulator) params.get(Channel.X)).total();
        float relativeY = y - ((FloatAccumulator) params.get(Channel.Y)).total();

        float rotation = -((FloatAccumulator) params.get(Channel.ROTATION)).total();
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        float hitX = relativeX * cos - relativeY * sin;
        float hitY = relativeX * sin + relativeY * cos;

        Keyframe frame = srcParams.getKeyframe();
        // The current source is tested before the next one. Either hit returns the sprite's
        // textureId, not the texture index.
        if (frame.weight > 0 && isInside(hitX, hitY, frame.source)) {
            return textureId;
        } else if (frame.nextWeight > 0 && isInside(hitX, hitY, frame.nextSource)) {
            return textureId;
        }
        return null;
    }

    private boolean isInside(final float x, final float y, final int i) {
        float scale = ((FloatAccumulator) params.get(Channel.SCALE)).total();
        // Dividing by the base scale times the scale channel maps the point into the unit quad.
        // With base 256 and scale 1, x=100 becomes about 0.39, which is inside.
        return Quad.contains(x / (textureScales[i][0] * scale),
                y / (scale * textureScales[i][1]));
    }

}
