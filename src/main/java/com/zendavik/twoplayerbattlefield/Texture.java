/*
 * Generates one texture name, binds it, sets the filters and wrap modes, then uploads the bitmap
 * as level 0. When either filter is MipMap, each further level is the previous one halved with
 * filtering, at least one pixel a side, until 1 by 1, and each is uploaded as the next level.
 * Every scaled copy is recycled once the next has been made from it, and the caller's bitmap never
 * is. upload converts other pixel configs to ARGB_8888 so the bytes fit a GL_RGBA,
 * GL_UNSIGNED_BYTE upload.
 */
package com.zendavik.twoplayerbattlefield;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture. The bitmap is uploaded at once, since every caller recycles it right after.
 */
public class Texture {
	public enum TextureFilter {
		Nearest(GL10.GL_NEAREST), MipMap(GL10.GL_LINEAR_MIPMAP_NEAREST);

		final int glValue;

		TextureFilter(int glValue) {
			this.glValue = glValue;
		}
	}

	public enum TextureWrap {
		ClampToEdge(GL10.GL_CLAMP_TO_EDGE);

		final int glValue;

		TextureWrap(int glValue) {
			this.glValue = glValue;
		}
	}

	private final GL10 gl;
	private final int id;

	public Texture(GL10 gl, Bitmap bitmap, TextureFilter minFilter, TextureFilter magFilter, TextureWrap sWrap,
			TextureWrap tWrap) {
		this.gl = gl;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		id = ids[0];
		// glTexParameterf and glTexImage2D act on the bound texture, so binding has to come first.
		bind();
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter.glValue);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter.glValue);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, sWrap.glValue);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, tWrap.glValue);

		upload(bitmap, 0);
		if (minFilter == TextureFilter.MipMap || magFilter == TextureFilter.MipMap) {
			int level = 1;
			Bitmap current = bitmap;
			// A 64 by 16 bitmap gives 32x8, 16x4, 8x2, 4x1, 2x1 and 1x1, which are levels 1 to 6.
			while (current.getWidth() > 1 || current.getHeight() > 1) {
				Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
						Math.max(1, current.getHeight() / 2), true);
				if (current != bitmap)
					current.recycle();
				current = smaller;
				upload(current, level++);
			}
			if (current != bitmap)
				current.recycle();
		}
	}

	private void upload(Bitmap bitmap, int level) {
		Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap
				: bitmap.copy(Bitmap.Config.ARGB_8888, false);
		ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount());
		rgba.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer leaves the position at the end, and GL reads from the position, so it
		// is rewound to the first pixel.
		pixels.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, GL10.GL_RGBA, rgba.getWidth(), rgba.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		if (rgba != bitmap)
			rgba.recycle();
	}

	public void bind() {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
	}
}
