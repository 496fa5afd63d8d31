package com.ralsavik.streaming.gles;

import android.opengl.Matrix;

/**
 * A textured rectangle placed in pixel space: size (scale), centre (translation), rotation about
 * the screen axis and a horizontal flip. The model matrix is applied after the caller's
 * projection matrix.
 */
public class FullFrameRect {
    private final Drawable2d drawable;
    private int textureId = -1;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float positionX = 0f;
    private float positionY = 0f;
    private float rotation = 0f;
    // Rotation about the vertical axis: 180 mirrors the image left to right, 0 leaves it as is.
    private float flipAngle = 0f;
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public FullFrameRect(Drawable2d drawable) {
        this.drawable = drawable;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Rotation about the screen axis, in degrees counter-clockwise.
     */
    public void setRotation(int degrees) {
        this.rotation = degrees;
    }

    /**
     * Sets the horizontal flip: a rotation about the vertical axis, 180 mirrors and 0 does not.
     * It replaces the previous value and is applied on top of setRotation.
     */
    public void rotate(float degrees) {
        this.flipAngle = degrees;
    }

    /**
     * Width and height of the drawn rectangle, before rotation, in projection units.
     */
    public void setScale(float width, float height) {
        this.scaleX = width;
        this.scaleY = height;
    }

    public void setSize(float width, float height) {
        setScale(width, height);
    }

    /**
     * Centre of the rectangle, in projection units.
     */
    public void setTranslation(float x, float y) {
        this.positionX = x;
        this.positionY = y;
    }

    /**
     * Draws with the program's texture target and the texture set by setTextureId. Does nothing
     * without a program or texture.
     */
    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        if (program == null || textureId == -1) {
            return;
        }
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, positionX, positionY, 0f);
        if (rotation != 0f) {
            Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
        }
        if (flipAngle != 0f) {
            Matrix.rotateM(modelMatrix, 0, flipAngle, 0f, 1f, 0f);
        }
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        program.draw(mvpMatrix, drawable.getVertexArray(), drawable.getVertexCount(),
                Drawable2d.COORDS_PER_VERTEX, Drawable2d.VERTEX_STRIDE,
                drawable.getTexCoordArray(), Drawable2d.TEX_COORD_STRIDE, textureId);
    }

    public void drawFrame(Texture2dProgram program, float[] projectionMatrix) {
        draw(program, projectionMatrix);
    }
}
