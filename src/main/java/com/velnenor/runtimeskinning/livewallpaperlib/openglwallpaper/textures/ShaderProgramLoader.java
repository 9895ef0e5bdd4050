package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads shader programs for a GL surface.
 */
public class ShaderProgramLoader {

    private Map<Class<?>, Integer> programs;

    /**
     * Configures and links programs from sources.
     *
     * @param sources Sources for all programs to use.
     */
    public void link(final ShaderProgramSource... sources) {
        // Each call replaces all earlier programs. Keys are source classes, so two sources of one
        // class keep only the last one.
        programs = new HashMap<>(sources.length);
        for (ShaderProgramSource source : sources) {
            final int[] shaders = source.compile();
            final int programId = GLES20.glCreateProgram();
            GLES20.glAttachShader(programId, shaders[0]);
            GLES20.glAttachShader(programId, shaders[1]);
            GLES20.glLinkProgram(programId);
            programs.put(source.getClass(), programId);
        }
    }

    /**
     * Return a given shader program.
     *
     * @param sourceClass Class of program to get id for.
     *
     * @return Id of requested program.
     */
    public int getProgram(final Class<?> sourceClass) {
        // Throws before link has run, and for any class that was never linked.
        Integer programId =
                programs == null ? null : programs.get(sourceClass);
        if (programId == null) {
            throw new IllegalArgumentException("No loaded shader for "
                    + sourceClass.getName());
        }
        return programId;
    }

}
