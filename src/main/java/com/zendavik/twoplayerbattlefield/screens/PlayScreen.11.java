package com.zendavik.twoplayerbattlefield.screens;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Texture;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;

public class PlayScreen extends GameActivity {

	Handler fhandler = new Handler();

	public class Renderer implements GLSurfaceView.Renderer {

		Mesh[] textMesh;
		Texture textTexture;

		private void drawText(GL10 gl, String text, float xText, float yText, float size, float space, int alignment, float[] color) {

			// color needs at least three entries. A fourth, if present, is alpha.
			float alpha = 1f;
			if (color.length > 3) {
				alpha = color[3];
			}
			gl.glColor4f(color[0], color[1], color[2], alpha);

			textTexture.bind();
			for (int i = 0; i < text.length(); i++) {
				int textureindex = getTextTextureIndex(text, i);
				gl.glPushMatrix();
				// Rotating before the translate also turns the offsets by 180°, so the whole
				// string is drawn mirrored through the origin.
				if (alignment == 5) {
					gl.glRotatef(180.0f, 0.0f, 0.0f, 1.0f);
				}

				gl.glTranslatef(xText + i * space, yText, 0); // translation + Abstand Zeichen
				float sizex = size;
				if (textureindex == 19) { // '$' is drawn three times as wide
					sizex = size * 3f;
				}
				gl.glScalef(sizex, size, 1.f); // zoom

				// Each glyph is turned in place, and the order is reversed so the string reads
				// correctly upside down.
				if (alignment == 3) {
					gl.glRotatef(180.0f, 0.0f, 0.0f, 1.0f); // rotate Text
					textureindex = getTextTextureIndex(text, text.length() - 1 - i); // draw characters in reverse order
				}

				textMesh[textureindex].render(Mesh.PrimitiveType.TriangleFan);
				gl.glPopMatrix();
			}
			// Resets to white so later draws are not tinted.
			gl.glColor4f(1, 1, 1, 1);

		}

		/**
		 * Digits map to slots 0-9. Any other character not listed below falls through to 0, so it
		 * draws like '0'. textMesh must hold at least 23 entries.
		 */
		private int getTextTextureIndex(String text, int i) {

			int textureindex = 0;
			try {
				textureindex = Integer.parseInt(String.valueOf(text.charAt(i)));
			} catch (Exception e) {
				char SelectedChar = text.charAt(i);
				switch (SelectedChar) {
					case '-':
						textureindex = 12;
						break;
					case '#':
						textureindex = 10;
						break;
					case '=':
						textureindex = 18;
						break;
					case '/':
						textureindex = 13;
						break;
					case '*':
						textureindex = 11;
						break;
					case '|':
						textureindex = 17;
						break;
					case '(':
						textureindex = 16;
						break;
					case ')':
						textureindex = 20;
						break;
					case '!':
						textureindex = 22;
						break;
					case ';':
						textureindex = 21;
						break;
					case ' ':
						textureindex = 14;
						break;
					case '$':
						textureindex = 19;
						break;
				}
			}
			return textureindex;
		}

		/**
		 * Reads a w×h block whose lower-left corner is (x, y) in GL window coordinates and returns
		 * it as a Bitmap. Because the format is RGB_565, alpha is dropped.
		 */
		public Bitmap SavePixels(int x, int y, int w, int h, GL10 gl) {
			int b[] = new int[w * h];
			int bt[] = new int[w * h];
			IntBuffer ib = IntBuffer.wrap(b);
			ib.position(0);
			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

			// swap red and blue channels and flip the image vertically
			for (int i = 0, k = 0; i < h; i++, k++) {
				for (int j = 0; j < w; j++) {
					int pix = b[i * w + j];
					int pb = (pix >> 16) & 0xff;
					int pr = (pix << 16) & 0x00ff0000;
					int pix1 = (pix & 0xff00ff00) | pr | pb;
					// GL rows start at the bottom and Bitmap rows at the top, so source row i
					// lands on row h-1-i. With h = 4, row 0 becomes row 3. k always equals i.
					bt[(h - k - 1) * w + j] = pix1;
				}
			}
			Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);
			return sb;
		}

		/**
		 * Writes to the root of external storage and overwrites an existing file of that name.
		 * Failures are only printed, never thrown to the caller.
		 */
		public void SavePNG(int x, int y, int w, int h, String name, GL10 gl, Runnable runwhenfinish) {
			fhandler.post(runwhenfinish);
			Bitmap bmp = SavePixels(x, y, w, h, gl);
			try {
				FileOutputStream fos =
						new FileOutputStream(
								Environment.getExternalStorageDirectory() + "/" + name,
								false);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public class Coordinates {

		float xText;
		float yText;
		float x;
		float y;
		float z;


		public Coordinates(float xText, float yText, float x, float y, float z) {
			this.xText = xText;
			this.yText = yText;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public float getxText() {
			return xText;
		}

		public float getyText() {
			return yText;
		}

		public float getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public float getZ() {
			return z;
		}
	}

	/**
	 * The constants are the values used for auraid.
	 */
	class Aura {
		static final int armor1 = 0;
		static final int armor2 = 1;
		static final int damage = 2;
		static final int lifesteal = 3;
		static final int health = 4;
		static final int regen = 5;
		static final int range = 6;

		int auraid;
		float start;

		public Aura(int auraid, float start) {
			this.auraid = auraid;
			this.start = start;
		}
	}
}
