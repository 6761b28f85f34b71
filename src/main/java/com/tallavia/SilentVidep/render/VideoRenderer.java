/*
 * Compiles and links one shader program in the constructor, which also caches its attribute and
 * uniform locations, so an instance belongs to the GL context that was current when it was built.
 * After that, draw may be called any number of times: each call binds the program, the position
 * matrix (identity unless setMatrix replaced it), the texture matrix passed in and the external
 * texture, then draws four vertices. createTexture and deleteTexture are static and independent of
 * any instance, but the texture id that draw samples is the one createTexture returns. release
 * ends the program's life in that context.
 */
package com.tallavia.SilentVidep.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the camera's external OES texture on a full-view quad with GLES20. The preview and the
 * video encoder each draw with one, in their own GL context.
 */
public class VideoRenderer {
	/**
	 * Transforms each corner by uMVPMatrix and each texture coordinate by uTexMatrix, passing only
	 * the xy of the result to the fragment stage.
	 */
	private static final String VERTEX_SHADER =
		"uniform mat4 uMVPMatrix;\n" +
		"uniform mat4 uTexMatrix;\n" +
		"attribute vec4 aPosition;\n" +
		"attribute vec4 aTextureCoord;\n" +
		"varying vec2 vTextureCoord;\n" +
		"void main() {\n" +
		"	gl_Position = uMVPMatrix * aPosition;\n" +
		"	vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
		"}\n";
	/**
	 * An external OES texture can only be read through samplerExternalOES, which needs the
	 * GL_OES_EGL_image_external extension declared first; a plain sampler2D would not compile
	 * against it.
	 */
	private static final String FRAGMENT_SHADER =
		"#extension GL_OES_EGL_image_external : require\n" +
		"precision mediump float;\n" +
		"uniform samplerExternalOES sTexture;\n" +
		"varying vec2 vTextureCoord;\n" +
		"void main() {\n" +
		"	gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
		"}\n";
	/**
	 * Corners in the order (1,1), (-1,1), (1,-1), (-1,-1), which a GL_TRIANGLE_STRIP of four
	 * vertices turns into two triangles covering clip space from -1 to 1 on both axes.
	 */
	private static final float[] VERTICES = {1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f};
	/**
	 * One 0..1 texture coordinate per corner in the same order, so clip corner (1,1) samples
	 * texture corner (1,1) and (-1,-1) samples (0,0) before uTexMatrix is applied.
	 */
	private static final float[] TEXCOORDS = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};

	private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
	private final FloatBuffer texCoordBuffer = toBuffer(TEXCOORDS);
	/**
	 * Starts as identity, so the quad fills the viewport until setMatrix is called.
	 */
	private final float[] mvpMatrix = new float[16];
	private int program;
	private final int positionLoc, textureCoordLoc, mvpMatrixLoc, texMatrixLoc;

	public VideoRenderer() {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
		textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
		mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
		Matrix.setIdentityM(mvpMatrix, 0);
	}

	/**
	 * Copies 16 floats starting at offset, so matrix needs at least offset + 16 entries; the copy
	 * takes effect on the next draw.
	 */
	public void setMatrix(final float[] matrix, final int offset) {
		System.arraycopy(matrix, offset, mvpMatrix, 0, 16);
	}

	/**
	 * texMatrix is read as a column-major 4x4 starting at index 0, and textureId must be an
	 * external OES texture from this context.
	 */
	public void draw(final int textureId, final float[] texMatrix) {
		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
		GLES20.glEnableVertexAttribArray(positionLoc);
		// Two floats per vertex with a stride of 8 bytes (2 × 4), matching the tightly packed
		// pairs in the buffers.
		GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
		GLES20.glEnableVertexAttribArray(textureCoordLoc);
		GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Unbinding the texture and the program afterwards leaves no state behind for other GL
		// drawing in the same context.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		GLES20.glUseProgram(0);
	}

	public void release() {
		if (program > 0) GLES20.glDeleteProgram(program);
		// Setting -1 makes a second release skip the delete, because of the program > 0 test.
		program = -1;
	}

	/** Makes the external OES texture that the camera's SurfaceTexture fills. */
	public static int createTexture() {
		final int[] textures = new int[1];
		// Must run with a GL context current; the returned id belongs to that context and is freed
		// with deleteTexture.
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
		// Linear filtering with edge clamping; external textures accept no other wrap mode than
		// clamp to edge.
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return textures[0];
	}

	public static void deleteTexture(final int textureId) {
		GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
	}

	/**
	 * Returns the shader handle right after compiling; the compile status is not read here.
	 */
	private static int loadShader(final int type, final String source) {
		final int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer toBuffer(final float[] values) {
		// GL reads vertex data from native memory, so the buffer must be direct and in native byte
		// order; 4 bytes per float.
		final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewinding to position 0 makes glVertexAttribPointer read from the first float.
		buffer.put(values).position(0);
		return buffer;
	}
}
