package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Holds vertices and texture coordinates for a simple x-y quad.
 */
public class Quad {

    private static final int QUAD_SIZE = 3;
    /**
     * Two triangles covering a unit square centred on the origin, three floats per vertex.
     */
    private static final float[] VERTICES = new float[] {
            -0.5f, -0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            0.5f, 0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
    };
    /**
     * One (u, v) pair per vertex in VERTICES order.
     */
    private static final float[] TEX_COORDS = new float[] {
            0f, 0f,
            0f, 1f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
            1f, 0f
    };

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    /**
     * @return Vertex count of a quad.
     */
    public static int getVertexCount() {
        // 18 floats / 3 = 6 vertices.
        return VERTICES.length / QUAD_SIZE;
    }

    /**
     * Tests whether a point is contained by the quad.
     *
     * @param x x-coordinate of point to test.
     * @param y y-coordinate of point to test.
     *
     * @return True if the point (x, y) lies inside the quad.
     */
    public static boolean contains(final float x, final float y) {
        // Bounds match VERTICES, so callers must first map points into unscaled local space.
        return x >= -0.5f && x <= 0.5f && y >= -0.5f && y <= 0.5f;
    }

    /**
     * Constructor.
     */
    public Quad() {
        // Direct, native-order buffers are required so GL can read them from native code; the size
        // is in bytes, 4 per float.
        ByteBuffer buffer = ByteBuffer.allocateDirect(VERTICES.length
                * Float.SIZE / Byte.SIZE);
        buffer.order(ByteOrder.nativeOrder());
        vertexBuffer = buffer.asFloatBuffer();
        vertexBuffer.put(VERTICES);

        buffer = ByteBuffer.allocateDirect(TEX_COORDS.length
                * Float.SIZE / Byte.SIZE);
        buffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = buffer.asFloatBuffer();
        texCoordBuffer.put(TEX_COORDS);
        ((Buffer) texCoordBuffer).position(0);
    }

    /**
     * Binds vertices and texture coordinates to the given program.
     *
     * @param programId Id of program to bind against.
     */
    public void bindAttributes(final int programId) {
        // Attribute names must match DefaultShaderProgramSource; a missing name yields -1.
        final int coordHandle = GLES20.glGetAttribLocation(programId,
                "aCoords");
        GLES20.glEnableVertexAttribArray(coordHandle);
        ((Buffer) vertexBuffer).position(0);
        // Stride is 12 bytes, one tightly packed xyz vertex.
        GLES20.glVertexAttribPointer(coordHandle, QUAD_SIZE, GLES20.GL_FLOAT,
                false, QUAD_SIZE * Float.SIZE / Byte.SIZE, vertexBuffer);

        final int texCoordHandle = GLES20.glGetAttribLocation(
                programId, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
                0, texCoordBuffer);
    }

}
