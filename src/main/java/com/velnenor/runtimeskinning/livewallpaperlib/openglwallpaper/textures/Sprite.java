package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.opengl.GLES20;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Accumulator;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.FloatAccumulator;

import java.util.EnumMap;
import java.util.Map;

/**
 * A sprite for OpenGL live wallpapers.
 */
public class Sprite {

    protected final int textureId;
    /**
     * Filled for all five channels in the constructor; the draw and hit code casts these to
     * FloatAccumulator without null checks.
     */
    protected final Map<Channel, Accumulator> params =
            new EnumMap<>(Channel.class);
    /**
     * Base size in world units, derived from the frame by updateScale; it stays 1 by 1 until then.
     */
    private final float[] scale = new float[] {1.0f, 1.0f};
    private final TextureFrame frame;

    /**
     * Constructor.
     *
     * @param textureId Id of texture for this sprite.
     * @param frame Texture frame for this sprite.
     * @param position Position for this sprite.
     * @param rotation Rotation for this sprite.
     * @param scale Scale for this sprite.
     * @param alpha Alpha for this sprite.
     */
    public Sprite(final int textureId, final TextureFrame frame,
                  final float[] position, final float rotation,
                  final float scale, final float alpha) {
        this.textureId = textureId;
        this.frame = frame;
        params.put(Channel.X, new FloatAccumulator(position[0]));
        params.put(Channel.Y, new FloatAccumulator(position[1]));
        params.put(Channel.ROTATION, new FloatAccumulator(rotation));
        params.put(Channel.SCALE, new FloatAccumulator(scale));
        params.put(Channel.ALPHA, new FloatAccumulator(alpha));
    }

    /**
     * Update the scale for this sprite, so that the image contained by the
     * texture frame will be scaled pixel-accurate.
     *
     * @param zoom Zoom factor for sprite scale.
     */
    public void updateScale(final float zoom) {
        if (frame != null) {
            // E.g. a 200 by 100 frame at zoom 2 gives 100 by 50. A zoom of 0 gives infinity.
            scale[0] = frame.size[0] / zoom;
            scale[1] = frame.size[1] / zoom;
        }
    }

    /**
     * @param channel Channel to fetch state for.
     *
     * @return Current state for animation channel.
     */
    public Accumulator getState(final Channel channel) {
        return params.get(channel);
    }

    /**
     * Draws a sprite using the given program.
     *
     * @param programId Program to draw with.
     */
    public void draw(final int programId) {
        // A sprite without a frame is invisible, though it can still pass hit tests.
        if (frame == null) {
            return;
        }
        float total = ((FloatAccumulator) params.get(Channel.ALPHA)).total();
        if (total <= 0) {
            return;
        }
        setTranslation(programId);
        setRotation(programId);
        setScaling(programId, scale);
        setAlpha(programId, total);
        bindTexture(programId, frame.textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, Quad.getVertexCount());
    }

    /**
     * Tests finds the current id under the given point.
     *
     * @param x Point to test for x-axis.
     * @param y Point to test for y-axis.
     *
     * @return Found texture id or null if no texture is found.
     */
    public Integer hitTest(final float x, final float y) {
        // Id 0 marks a sprite that is never hit.
        if (textureId == 0) {
            return null;
        }
        float relativeX = x - ((FloatAccumulator) params.get(Channel.X)).total();
        float relativeY = y - ((FloatAccumulator) params.get(Channel.Y)).total();

        // Inverse of the shader rotation, so the point lands in the quad's unrotated space.
        float rotation = -((FloatAccumulator) params.get(Channel.ROTATION)).total();
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        float hitX = relativeX * cos - relativeY * sin;
        float hitY = relativeX * sin + relativeY * cos;
        float scaleValue = ((FloatAccumulator) params.get(Channel.SCALE)).total();
        // Undoes the base scale and the scale channel, matching setScaling.
        boolean inside = Quad.contains(hitX / (scale[0] * scaleValue),
                hitY / (scaleValue * scale[1]));
        return inside ? textureId : null;
    }

    /**
     * Sets the translation for this sprite.
     *
     * @param programId Program to set translation for.
     */
    protected void setTranslation(final int programId) {
        int translationHandle = GLES20.glGetAttribLocation(programId,
                "aTranslation");
        FloatAccumulator acc = (FloatAccumulator) params.get(Channel.X);
        float x = acc.total();
        acc = (FloatAccumulator) params.get(Channel.Y);
        float y = acc.total();
        // These use constant vertex attributes rather than uniforms, so the value applies to every
        // vertex of the draw call.
        GLES20.glVertexAttrib2f(translationHandle, x, y);
    }

    /**
     * Sets the rotation for this sprite.
     *
     * @param programId Program to set rotation for.
     */
    protected void setRotation(final int programId) {
        int rotationHandle = GLES20.glGetAttribLocation(programId,
                "aRotation");
        FloatAccumulator rotationAcc = (FloatAccumulator) params.get(Channel.ROTATION);
        GLES20.glVertexAttrib1f(rotationHandle, rotationAcc.total());
    }

    /**
     * Sets the scaling a particular programId.
     *
     * @param programId Program to set scale for.
     * @param baseScale Base x and y scaling, multiplied by the scale channel.
     */
    protected void setScaling(final int programId, final float[] baseScale) {
        int scaleHandle = GLES20.glGetAttribLocation(programId,
                "aScaling");
        float scaleValue = ((FloatAccumulator) params.get(Channel.SCALE)).total();
        GLES20.glVertexAttrib2f(scaleHandle, baseScale[0] * scaleValue,
                baseScale[1] * scaleValue);
    }

    /**
     * Sets the alpha for a particular program.
     *
     * @param programId Program to set alpha for.
     * @param total New total value for alpha channel.
     */
    protected void setAlpha(final int programId, final float total) {
        int alphaHandle = GLES20.glGetUniformLocation(programId,
                "uAlpha");
        // Clamped to at most 1 because accumulated alpha can exceed it; draw has already skipped
        // totals of zero or less.
        float alpha = Math.min(1f, total);
        GLES20.glUniform1f(alphaHandle, alpha);
    }

    /**
     * Binds a texture to a particular program.
     *
     * @param programId Program to bind texture against.
     * @param textureId Texture id to bind.
     */
    protected void bindTexture(final int programId, final int textureId) {
        final int textureHandle = GLES20.glGetUniformLocation(programId, "uTexture");
        // Always uses unit 0, so the sampler uniform is set to 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
    }

}
