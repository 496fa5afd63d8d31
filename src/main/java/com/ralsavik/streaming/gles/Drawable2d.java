package com.ralsavik.streaming.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape drawn as a triangle strip.
 */
public class Drawable2d {
    // Unit square centred on the origin, so a scale of (w, h) gives a w x h rectangle.
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,   // 0 bottom left
            0.5f, -0.5f,    // 1 bottom right
            -0.5f, 0.5f,    // 2 top left
            0.5f, 0.5f,     // 3 top right
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public enum Prefab {
        RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;
    static final int COORDS_PER_VERTEX = 2;
    static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;
    static final int TEX_COORD_STRIDE = 2 * 4;

    public Drawable2d(Prefab shape) {
        switch (shape) {
            case RECTANGLE:
            default:
                vertexArray = createFloatBuffer(RECTANGLE_COORDS);
                texCoordArray = createFloatBuffer(RECTANGLE_TEX_COORDS);
                vertexCount = RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
                break;
        }
    }

    FloatBuffer getVertexArray() {
        return vertexArray;
    }

    FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    int getVertexCount() {
        return vertexCount;
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }
}
