package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.DefaultShaderProgramSource;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Quad;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.ShaderProgramLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;

import java.util.List;

/**
 * One loaded scene: its sprite groups in frame order, drawn with the default program.
 */
public class Layer {

    private final int id;

    private final List<SpriteGroup> sprites;

    private final ShaderProgramLoader programs;

    private final Viewport viewport;

    private final int transitionOutDuration;

    private final Quad quad = new Quad();

    /**
     * When the out-transition started, 0 while it has not.
     */
    private long leaveTime = 0;

    Layer(int id, List<SpriteGroup> sprites, ShaderProgramLoader programs, Viewport viewport,
            int transitionOutDuration) {
        this.id = id;
        this.sprites = sprites;
        this.programs = programs;
        this.viewport = viewport;
        this.transitionOutDuration = transitionOutDuration;
    }

    public int getId() {
        return id;
    }

    public List<SpriteGroup> getSprites() {
        return sprites;
    }

    public void draw(float[] mvpMatrix) {
        // Every sprite in the layer draws with this one program and the quad attributes bound
        // below.
        int programId = programs.getProgram(DefaultShaderProgramSource.class);
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uMVPMatrix"), 1, false,
                mvpMatrix, 0);
        quad.bindAttributes(programId);
        // Groups, and the sprites within each group, draw in list order, so later entries land on
        // top.
        for (SpriteGroup group : sprites) {
            for (Sprite sprite : group.getChildren()) {
                sprite.draw(programId);
            }
        }
    }

    /**
     * @return the id of the topmost sprite under the surface point, 0 for none
     */
    public int hitTest(float touchX, float touchY) {
        // Example: on a 1080×1920 surface a touch at (540, 960) normalizes to (0.5, 0.5). The x
        // value then becomes 0.5 × 0.5625 ≈ 0.28 world units.
        float[] point = viewport.toNormalized(touchX, touchY);
        if (point == null) {
            return 0;
        }
        // The surface shows x from 0 to its aspect ratio and y from 0 to 1.
        float x = point[0] * viewport.getBounds().right;
        // Walks in reverse draw order, so the topmost sprite wins.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            List<Sprite> children = sprites.get(i).getChildren();
            for (int j = children.size() - 1; j >= 0; j--) {
                // A null result means a miss; any Integer, 0 included, ends the search.
                Integer hit = children.get(j).hitTest(x, point[1]);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return 0;
    }

    /**
     * @return true while the out-transition runs
     */
    public boolean isActive() {
        // Active means the layer is leaving, not that it is shown.
        return leaveTime != 0;
    }

    /**
     * Starts the out-transition on its first call.
     *
     * @return true once the transition's duration has passed
     */
    public boolean checkTimeout() {
        long now = SystemClock.uptimeMillis();
        // Only the first call starts the clock; later calls measure from that start.
        if (leaveTime == 0) {
            leaveTime = now;
        }
        // A duration of 0 or less times out on the very first call.
        return now - leaveTime >= transitionOutDuration;
    }

    public void reset() {
        // Lets the layer start a fresh out-transition later.
        leaveTime = 0;
    }
}
