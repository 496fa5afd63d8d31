/*
 * Wraps the GLES20 calls for texture state, vertex attributes and shader programs. Every method
 * must run on a thread where a GL context is current. loadShader builds the program that
 * setupVertex then feeds, and the static buffer map keeps each fed array reachable between calls.
 */
package com.obvinor.TCCodec.gpu;

import android.opengl.GLES20;

import logging.core.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * GL helpers that CameraGLView's renderer calls: binding a texture to a unit, feeding a quad's
 * two-component vertex attribute, and building a program from vertex and fragment sources.
 */
final class OpenGLESHelper {

    /**
     * Client-side vertex arrays are read at draw time, so each attribute's buffer is kept here
     * until the same attribute of the same program is set again.
     */
    private static final Map<String, FloatBuffer> vertexBuffers = new HashMap<>();

    private OpenGLESHelper() {
    }

    static void setupTexture(int target, int textureUnit, int texture) {
        // The unit is activated first because glBindTexture binds to whichever unit is active.
        // textureUnit is a GL_TEXTURE0-based enum such as GL_TEXTURE1, not a plain index.
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(target, texture);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge with linear filtering and no mipmaps keeps non-power-of-two textures
        // usable under ES 2.0.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    static void setupVertex(int program, String attributeName, float[] values) {
        // Four bytes per float; direct, native-order memory lets GL read the array in place.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        // The key joins program and name, e.g. "3:attrPos". The buffer is stored before the
        // location check, so it is kept even when the attribute is missing.
        vertexBuffers.put(program + ":" + attributeName, buffer);

        int location = GLES20.glGetAttribLocation(program, attributeName);
        if (location < 0) {
            Logger.warn("no attribute " + attributeName + " in program " + program);
            return;
        }
        GLES20.glEnableVertexAttribArray(location);
        // Two floats per vertex, tightly packed: an eight-value array feeds four vertices.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    static int loadShader(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either compile fails, this returns 0 before any program exists, so callers must treat
        // 0 as no program.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting here only flags the shaders; the linked program keeps working and they are
        // freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Logger.error("could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.error("could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
