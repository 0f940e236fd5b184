/*
 * Frames cross threads through one locked byte array. writeSample copies into it and raises
 * frameChanged. onDrawFrame repacks it into three direct plane buffers only when the flag is set,
 * then uploads them and draws a full-view quad. The constructor must run before the view gets this
 * renderer. onSurfaceCreated must run before any draw, since it builds the program, textures and
 * vertex buffers.
 */
package com.taltatro.camerasdk.util;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's YUV420 (I420) frames on a GLSurfaceView with OpenGL ES 2: the Y, U and V
 * planes go into three luminance textures and a shader turns them into RGB. writeSample is called
 * from the bridge thread; the latest frame is kept and drawn on the GL thread.
 */
public class CameraVideoRender implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";

    /**
     * Y is used as is, and U and V are centred by subtracting 0.5. For example, y = 0.5 with u = v
     * = 0.5 gives the grey (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D yTex;\n" +
            "uniform sampler2D uTex;\n" +
            "uniform sampler2D vTex;\n" +
            "void main() {\n" +
            "  float y = texture2D(yTex, vTexCoord).r;\n" +
            "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    /**
     * Corners of a quad covering the whole view, in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Flipped vertically: the bottom-left corner samples t = 1, because frame row 0 is uploaded at
     * t = 0 and is the top of the image.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView surfaceView;
    /**
     * Guards frame, frameWidth, frameHeight and frameChanged, which the bridge thread writes and
     * the GL thread reads.
     */
    private final Object lock = new Object();
    private byte[] frame;
    private int frameWidth, frameHeight;
    /**
     * Set for each new frame and cleared once it is repacked, so a redraw without new data skips
     * the copy.
     */
    private boolean frameChanged;

    /**
     * Fields from here on are touched only on the GL thread.
     */
    private int program;
    private final int[] textures = new int[3];
    private FloatBuffer vertexBuffer, texBuffer;
    /**
     * Direct buffers, because GL reads native memory. They are reallocated when the Y plane size
     * changes.
     */
    private ByteBuffer yBuffer, uBuffer, vBuffer;

    public CameraVideoRender(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        // must be set before the view gets its renderer
        surfaceView.setEGLContextClientVersion(2);
    }

    /**
     * Keeps a copy of one YUV420 frame of width x height and asks for it to be drawn.
     */
    public void writeSample(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0) return;
        // I420 size: for example, 640x480 gives 307200 Y bytes plus 2 x 76800 chroma bytes, 460800
        // in all.
        int size = width * height * 3 / 2;
        // Short arrays are dropped. From a longer array only the first size bytes are copied.
        if (data.length < size) return;
        synchronized (lock) {
            // The array is reused while the frame size stays the same.
            if (frame == null || frame.length != size) frame = new byte[size];
            System.arraycopy(data, 0, frame, 0, size);
            frameWidth = width;
            frameHeight = height;
            frameChanged = true;
        }
        surfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = createProgram();
        // The textures hold Y, U and V in that order, matching texture units 0, 1 and 2 in
        // onDrawFrame.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // OpenGL ES 2 needs clamp-to-edge and no mipmaps for textures whose sides are not
            // powers of two, such as 640x480.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        vertexBuffer = floatBuffer(VERTICES);
        texBuffer = floatBuffer(TEX_COORDS);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The frame is stretched over the whole surface, whatever its aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int w, h;
        synchronized (lock) {
            // Until the first frame arrives, the view stays cleared to black.
            if (frame == null) return;
            w = frameWidth;
            h = frameHeight;
            if (frameChanged) {
                // For 640x480, ySize is 307200 and each chroma plane is 76800 bytes.
                int ySize = w * h, cSize = ySize / 4;
                if (yBuffer == null || yBuffer.capacity() != ySize) {
                    yBuffer = ByteBuffer.allocateDirect(ySize);
                    uBuffer = ByteBuffer.allocateDirect(cSize);
                    vBuffer = ByteBuffer.allocateDirect(cSize);
                }
                yBuffer.clear();
                // Resetting the position to 0 makes glTexImage2D read from the start of the plane.
                yBuffer.put(frame, 0, ySize).position(0);
                uBuffer.clear();
                uBuffer.put(frame, ySize, cSize).position(0);
                vBuffer.clear();
                vBuffer.put(frame, ySize + cSize, cSize).position(0);
                // These buffers serve every later draw until a new frame arrives.
                frameChanged = false;
            }
        }
        GLES20.glUseProgram(program);
        // All three planes are uploaded on each draw. Chroma is half width and half height.
        upload(0, textures[0], yBuffer, w, h, "yTex");
        upload(1, textures[1], uBuffer, w / 2, h / 2, "uTex");
        upload(2, textures[2], vBuffer, w / 2, h / 2, "vTex");

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void upload(int unit, int texture, ByteBuffer data, int width, int height, String sampler) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // With an alignment of 1, rows need not be padded to 4 bytes. Chroma rows such as 45
        // bytes, from a 90-pixel width, would otherwise be misread.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        // Points the shader's sampler at the texture unit that was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    /**
     * Built once per surface in onSurfaceCreated. The returned id is used by each draw.
     */
    private static int createProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in native byte order as GL expects.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
