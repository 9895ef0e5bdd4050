/*
 * Supplies the GLSL source pair that ShaderProgramSource.compile turns into a vertex and a
 * fragment shader. The vertex stage scales each quad corner, rotates it, translates it and then
 * applies the MVP matrix. The fragment stage samples one texture and multiplies its color by
 * uAlpha.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

/**
 * Default shader source for a GL live wallpaper.
 */
public class DefaultShaderProgramSource extends ShaderProgramSource {

    @Override
    protected String getVertexSource() {
        // Rotation runs after scaling and before translation, so Sprite.hitTest can undo these
        // steps in reverse order.
        return "uniform mat4 uMVPMatrix;"
                + "attribute vec4 aCoords;"
                + "attribute vec2 aTranslation;"
                + "attribute float aRotation;"
                + "attribute vec2 aScaling;"
                + "attribute vec2 aTexCoord;"
                + "varying vec2 vTexCoord;"
                + "void main() {"
                + "  vec2 scaled = aCoords.xy * aScaling;"
                + "  float cos = cos(aRotation);"
                + "  float sin = sin(aRotation);"
                + "  float x = cos * scaled.x - sin * scaled.y;"
                + "  float y = sin * scaled.x + cos * scaled.y;"
                + "  vec2 pos = vec2(x, y) + aTranslation;"
                + "  gl_Position = uMVPMatrix * vec4(pos, aCoords.zw);"
                + "  vTexCoord = aTexCoord;"
                + "}";
    }

    @Override
    protected String getFragmentSource() {
        // All four color channels, alpha included, are scaled by uAlpha, which Sprite.setAlpha
        // caps at 1.
        return "precision mediump float;"
                + "uniform sampler2D uTexture;"
                + "uniform float uAlpha;"
                + "varying vec2 vTexCoord;"
                + "void main() {"
                + "  vec4 texColor = texture2D(uTexture, vTexCoord);"
                + "  gl_FragColor = texColor * uAlpha;"
                + "}";
    }

}
