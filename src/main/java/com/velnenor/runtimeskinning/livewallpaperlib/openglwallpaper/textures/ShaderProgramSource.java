package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.opengl.GLES20;

/**
 * Source for a shader program.
 */
public abstract class ShaderProgramSource {

    /**
     * Compiles a vertex and fragment shader for this program.
     *
     * @return Vertex and fragment shader ids.
     */
    public int[] compile() {
        int[] shaders = new int[] {
                GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER),
                GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)
        };
        // Compile results are not checked here; a failure only shows up at link or draw time.
        GLES20.glShaderSource(shaders[0], getVertexSource());
        GLES20.glCompileShader(shaders[0]);
        GLES20.glShaderSource(shaders[1], getFragmentSource());
        GLES20.glCompileShader(shaders[1]);
        // Order is vertex then fragment; ShaderProgramLoader relies on indexes 0 and 1.
        return shaders;
    }

    /**
     * @return Source for a vertex shader.
     */
    protected abstract String getVertexSource();

    /**
     * @return Source for a fragment shader.
     */
    protected abstract String getFragmentSource();

}
