/*
 * Keeps vertex positions (three floats each) and texture coordinates (two each) in direct buffers
 * in native byte order, sized for maxVertices, which is the form GL10's pointer calls read from
 * client memory. texCoord only remembers a pair. vertex then writes the position and that pair at
 * slot count and advances count, so the pair must be set before the vertex it belongs to. render
 * switches the client arrays on for the draw and off after it, so no array state stays enabled for
 * other drawing.
 */
package com.zendavik.twoplayerbattlefield;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Vertices built with texCoord(u, v) then vertex(x, y, z), drawn from client-side arrays. No
 * caller sets colours or normals, so only positions and texture coordinates are kept.
 */
public class Mesh {
	public enum PrimitiveType {
		TriangleFan(GL10.GL_TRIANGLE_FAN);

		final int glMode;

		PrimitiveType(int glMode) {
			this.glMode = glMode;
		}
	}

	private final GL10 gl;
	private final FloatBuffer vertices;
	private final FloatBuffer texCoords;
	private int count;
	/**
	 * The pending texture coordinate; it carries over to every later vertex until texCoord is
	 * called again.
	 */
	private float u, v;

	public Mesh(GL10 gl, int maxVertices, boolean hasColors, boolean hasTexCoords, boolean hasNormals) {
		this.gl = gl;
		vertices = allocate(maxVertices * 3);
		texCoords = hasTexCoords ? allocate(maxVertices * 2) : null;
	}

	private static FloatBuffer allocate(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Sets the texture coordinate of the next vertex. */
	public void texCoord(float u, float v) {
		this.u = u;
		this.v = v;
	}

	public void vertex(float x, float y, float z) {
		// Absolute puts leave the buffer positions untouched, and a vertex beyond maxVertices
		// throws IndexOutOfBoundsException.
		vertices.put(count * 3, x).put(count * 3 + 1, y).put(count * 3 + 2, z);
		if (texCoords != null)
			texCoords.put(count * 2, u).put(count * 2 + 1, v);
		count++;
	}

	public void render(PrimitiveType type) {
		render(type, 0, count);
	}

	/** Draws count vertices starting at vertex offset. */
	public void render(PrimitiveType type, int offset, int count) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		if (texCoords != null) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			texCoords.position(0);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		}
		// offset and count are in vertices, not floats.
		gl.glDrawArrays(type.glMode, offset, count);
		if (texCoords != null)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
