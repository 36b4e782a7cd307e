package com.zendavik.twoplayerbattlefield.screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Texture.TextureFilter;
import com.zendavik.twoplayerbattlefield.Texture.TextureWrap;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlayScreen extends GameActivity { 

	Refer refer;
	int wHeight;
	int wWidth;
    
    /**
     * Pairs a texture coordinate (xText, yText) with a vertex position, so getMesh can shift the
     * pairing for landscape.
     */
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
 
    public class Renderer implements GLSurfaceView.Renderer {
    	
        Texture shopTexture;
        Texture achievTexture;
        Texture backgroundTexture;
        Texture textTexture;
        Texture wordTexture;
        Texture infoTexture;
        Texture guardinfoTexture;
    	Texture buildingsTexture;
        Texture creepsTexture;
        Texture princessTexture;
    	Texture iconsTexture;
    	Texture explosionTexture;
    	Texture fireworkTexture;
    	Texture countdownTexture;

        // fighting mesh
        Mesh fightMesh;
    	Mesh knightMesh;
    	Mesh backgroundMesh;
        Mesh roboMesh;
        Mesh creepMesh;
    	Mesh iconMesh;
    	Mesh explosionMesh;
    	Mesh[] textMesh;
    	Mesh achievMesh;
    	Mesh wordMesh;
        Mesh countdownMesh;

        boolean isLandscape = false;
        
    	long lastFrame = 0;
    	float lastCpuAction = 4;
        float fpsCounter = 0;
        int fps = 0;

        /**
         * Uses the renderer's isLandscape as it is at call time. Meshes built here are not rebuilt
         * if the flag changes later.
         */
        private Mesh getMesh(GL10 gl, ArrayList<Coordinates> coords) {
    		return getMesh(gl, coords, isLandscape);
    	}

    	// In landscape each texture coordinate is paired with the next vertex, rotating the quad
    	private Mesh getMesh(GL10 gl, ArrayList<Coordinates> coords, boolean isLandscape) {
    		Mesh mesh = new Mesh( gl,
    				   			coords.size(),
    				   			false,
    				   			true,
    				   			false);

    		for(int i=0; i<coords.size(); i++) {
    			Coordinates actual = coords.get(i);
    			
    			mesh.texCoord(actual.getxText(), actual.getyText() );
				if (isLandscape) {
					// The wrap to index 0 happens only at the end of the whole list, so the last
					// texture coordinate of each quad except the final one takes the first vertex
					// of the following quad. This gives the intended rotation only because every
					// quad in one list shares the same four vertex positions.
					int next = i == coords.size() - 1 ? 0 : i+1;
						Coordinates neu = coords.get(next);
						mesh.vertex(neu.getX(), neu.getY(), neu.getZ());
				} else {
					mesh.vertex(actual.getX(), actual.getY(), actual.getZ());
				}
    		}
    		return mesh;
    	}


        @Override
        public void onSurfaceCreated (GL10 gl, EGLConfig config) {
        	// This is float division, so a zero height gives Infinity or NaN rather than an
        	// exception. Vertical extents are multiplied by this ratio to keep quads square on
        	// screen. At 1080x1920 the ratio is 0.5625, so a quad 0.2 wide is 0.1125 tall, and
        	// both map to 108 pixels.
        	float aspectRatio = (float)wWidth/(float)wHeight;
        	
        	backgroundMesh = new Mesh( gl,
        							   4,
        							   false,
        							   true,
        							   false);

        	// Corners go top-left, top-right, bottom-right, bottom-left, and every quad below
        	// keeps this order, which the landscape rotation in getMesh relies on. This quad fills
        	// the whole viewport with no aspect correction.
        	backgroundMesh.texCoord(0f, 0f);
        	backgroundMesh.vertex(-1f, 1f, 0f);
        	backgroundMesh.texCoord(1f, 0f);
        	backgroundMesh.vertex(1f, 1f, 0f);
        	backgroundMesh.texCoord(1f, 1f);
        	backgroundMesh.vertex(1f, -1f, 0f);
        	backgroundMesh.texCoord(0f, 1f);
         	backgroundMesh.vertex(-1f, -1f, 0f);
            
        	// 0.125f (1/8) is the width and height of one icon
         	float size = 0.06f;
         	ArrayList<Coordinates> rend = new ArrayList<Coordinates>();
         	rend.add(new Coordinates(0f, 0f, -0.1f, 0.1f*aspectRatio, 0f));
         	rend.add(new Coordinates(1f, 0f, 0.1f, 0.1f*aspectRatio, 0f));
         	rend.add(new Coordinates(1f, 1f, 0.1f, -0.1f*aspectRatio, 0f));
         	rend.add(new Coordinates(0f, 1f, -0.1f, -0.1f*aspectRatio, 0f));

         	roboMesh = getMesh(gl, rend);

        	// 0.125 is the icon size, we are creating 64 first
        	creepMesh = new Mesh( gl,
					  256, // 8x8x4
					  false,
					  true,
					  false);

        	for(int y=0; y<8; y++) {
        		for(int x=0; x<8; x++) {
        			// Cell (x, y) occupies vertices (y*8 + x)*4 to +3. The left vertex takes the
        			// cell's right-edge u, so the sprite is mirrored horizontally. For x=2, y=1, u
        			// runs from 0.375 to 0.25 and v from 0.125 to 0.25.
        			creepMesh.texCoord(0.125f + x * 0.125f, 0f + y * 0.125f);
        			creepMesh.vertex(-size, size*aspectRatio, 0f);

        			creepMesh.texCoord(0f + x * 0.125f, 0f + y * 0.125f);
        			creepMesh.vertex(size, size*aspectRatio, 0f);

        			creepMesh.texCoord(0f + x * 0.125f, 0.125f + y * 0.125f);
        			creepMesh.vertex(size, -size*aspectRatio, 0f);

        			creepMesh.texCoord(0.125f + x * 0.125f, 0.125f + y * 0.125f);
        			creepMesh.vertex(-size, -size*aspectRatio, 0f);
        		}
        	}

        	ArrayList<Coordinates> first = new ArrayList<Coordinates>();
        	float sizeBig = 0.2f;
        	for(int y = 0; y < 8; y++) {
        		for (int x = 0; x < 8; x++) {
        			// Uses the same mirrored 8x8 cell order as creepMesh, but it is built through
        			// getMesh, so it also rotates in landscape.
        			first.add(new Coordinates((1 + x) * 0.125f, 0f + y * 0.125f, -sizeBig, sizeBig*aspectRatio, 0f));
        			first.add(new Coordinates((0 + x) * 0.125f, 0f + y * 0.125f, sizeBig, sizeBig*aspectRatio, 0f));
        			first.add(new Coordinates((0 + x) * 0.125f, (1 + y) * 0.125f, sizeBig, -sizeBig*aspectRatio, 0f));
        			first.add(new Coordinates((1 + x) * 0.125f, (1 + y) * 0.125f, -sizeBig, -sizeBig*aspectRatio, 0f));

        		}
        	}
        	iconMesh = getMesh(gl, first);
        	
        	explosionMesh = new Mesh( gl,
									  64, // 4x4x4
									  false,
									  true,
									  false);
        
        	for(int y=0; y<4; y++) {
        		for(int x=0; x<4; x++) {
        			// Frame y*4 + x starts at vertex (y*4 + x)*4 and is mirrored horizontally like
        			// creepMesh.
        			explosionMesh.texCoord(0.25f + x * 0.25f, 0f + y * 0.25f);
        			explosionMesh.vertex(-0.12f, 0.12f*aspectRatio, 0f);

        			explosionMesh.texCoord(0f + x * 0.25f, 0f + y * 0.25f);
        			explosionMesh.vertex(0.12f, 0.12f*aspectRatio, 0f);

        			explosionMesh.texCoord(0f + x * 0.25f, 0.25f + y * 0.25f);
        			explosionMesh.vertex(0.12f, -0.12f*aspectRatio, 0f);

        			explosionMesh.texCoord(0.25f + x * 0.25f, 0.25f + y * 0.25f);
        			explosionMesh.vertex(-0.12f, -0.12f*aspectRatio, 0f);
        		}
        	}
        	

        	achievMesh = new Mesh( gl,
        			16, // 4x1x4
        			false,
        			true,
        			false);


        	// Row y of the medal sheet starts at vertex y*4 and spans the full texture width.
        	for(int y=0; y<4; y++) {
        		achievMesh.texCoord(0f, 0f + y * 0.25f);
      			achievMesh.vertex(-0.4f, 0.1f*aspectRatio, 0f);
        		achievMesh.texCoord(1f, 0f + y * 0.25f);
      			achievMesh.vertex(0.4f, 0.1f*aspectRatio, 0f);
        		achievMesh.texCoord(1f, 0.25f + y * 0.25f);
      			achievMesh.vertex(0.4f, -0.1f*aspectRatio, 0f);

      			achievMesh.texCoord(0f, 0.25f + y * 0.25f);
      			achievMesh.vertex(-0.4f, -0.1f*aspectRatio, 0f);
      	}        	
        
    	wordMesh = new Mesh( gl,
 			   128, // 2x16x4
 			   false,
 			   true,
 			   false);

		// x is the outer loop, so entries run down the left column first. Entry x*16 + y starts at
		// vertex (x*16 + y)*4, so the right column's first word is entry 16.
		for(int x=0; x<2; x++) {
	    	for(int y=0; y<16; y++) {
	    		wordMesh.texCoord(0.0f + x * 0.5f, 0f + y * 0.0625f);
	    		wordMesh.vertex(-0.4f, 0.05f*aspectRatio, 0f);
	    		
	    		wordMesh.texCoord(0.5f + x * 0.5f, 0f + y * 0.0625f);
	    		wordMesh.vertex(0.4f, 0.05f*aspectRatio, 0f);
	    		
	    		wordMesh.texCoord(0.5f + x * 0.5f, 0.0625f + y * 0.0625f);
	    		wordMesh.vertex(0.4f, -0.05f*aspectRatio, 0f);
	
	    		wordMesh.texCoord(0.0f + x * 0.5f, 0.0625f + y * 0.0625f);
	    		wordMesh.vertex(-0.4f, -0.05f*aspectRatio, 0f);
	    	}
    	}        	

        
        ArrayList<Coordinates> coords = new ArrayList<Coordinates>();
        sizeBig = 0.5f;
    	// Four cells in row order y*2 + x, each a quarter of the texture.
    	for(int y = 0; y < 2; y++) {
    		for (int x = 0; x < 2; x++) {
   				coords.add(new Coordinates(0f + x * 0.5f, 0f + y * 0.5f, -sizeBig, sizeBig*aspectRatio, 0f));
   				coords.add(new Coordinates(0.5f + x * 0.5f, 0f + y * 0.5f, sizeBig, sizeBig*aspectRatio, 0f));
   				coords.add(new Coordinates(0.5f + x * 0.5f, 0.5f + y * 0.5f, sizeBig, -sizeBig*aspectRatio, 0f));
   				coords.add(new Coordinates(0f + x * 0.5f, 0.5f + y * 0.5f, -sizeBig, -sizeBig*aspectRatio, 0f));

    		}
    	}

    	countdownMesh = getMesh(gl, coords);

		   
        	ArrayList<Coordinates> magic = new ArrayList<Coordinates>();
        	sizeBig = 0.4f;


        	// Fighting
   				magic.add(new Coordinates(0.5f, 0.875f, -sizeBig, 0.1f*aspectRatio, 0f));
   				magic.add(new Coordinates(1f, 0.875f, sizeBig, 0.1f*aspectRatio, 0f));
   				magic.add(new Coordinates(1f, 1f, sizeBig, -0.1f*aspectRatio, 0f));
   				magic.add(new Coordinates(0.5f, 1f, -sizeBig, -0.1f*aspectRatio, 0f));
   				
   				
        	// Passes false so this banner is never rotated, whatever isLandscape holds.
        	fightMesh = getMesh(gl, magic, false);
        	

    		// Knight
    		knightMesh = new Mesh( gl,
        							   4,
        							   false,
        							   true,
        							   false);

    		// The knight uses the bottom-left cell, u 0 to 0.25 and v 0.75 to 1.
    		knightMesh.texCoord(0f, 0.75f);
    		knightMesh.vertex(-0.1f, 0.1f*aspectRatio, 0f);
    		knightMesh.texCoord(0.25f, 0.75f);
    		knightMesh.vertex(0.1f, 0.1f*aspectRatio, 0f);
    		knightMesh.texCoord(0.25f, 1f);
    		knightMesh.vertex(0.1f, -0.1f*aspectRatio, 0f);
    		knightMesh.texCoord(0f, 1f);
     		knightMesh.vertex(-0.1f, -0.1f*aspectRatio, 0f);
     		
            // If any asset fails to open, the textures after it stay null. The exception is only
            // printed, and the mesh setup below still runs.
            try {
            	Bitmap bmp;
            	// Game modes 4, 3 and 7 each get their own background, and every other value falls
            	// back to bg.jpg.
            	if (refer.gamemode == 4) {
                	bmp = BitmapFactory.decodeStream(getAssets().open("bg_story.jpg"));
            	} else if (refer.gamemode == 3) {
            		bmp = BitmapFactory.decodeStream(getAssets().open("bg2.jpg"));
            	} else if (refer.gamemode == 7) {
            		bmp = BitmapFactory.decodeStream(getAssets().open("bg_online.jpg"));
            	} else {
            		bmp = BitmapFactory.decodeStream(getAssets().open("bg.jpg"));
            	}
                // Each bitmap is recycled right after its Texture is built, so only one decoded
                // bitmap is held at a time.
                backgroundTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("text.png"));
                textTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
                
            	Locale currentLocale = getResources().getConfiguration().locale;
            	Log.d("DEBUG", "language:" + currentLocale);
                // Matches any locale string containing "zh", such as zh_CN or zh_TW. Only the
                // medal and word sheets differ; both branches load shop2.png.
                if (currentLocale.toString().contains("zh")) {
                    bmp = BitmapFactory.decodeStream(getAssets().open("shop2.png"));
                    shopTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();

                    bmp = BitmapFactory.decodeStream(getAssets().open("medalions_zh.png"));
                    achievTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();
                    
                    bmp = BitmapFactory.decodeStream(getAssets().open("words_zh.png"));
                    wordTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();        
            	} else {
                    bmp = BitmapFactory.decodeStream(getAssets().open("shop2.png"));
                    shopTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();

                    bmp = BitmapFactory.decodeStream(getAssets().open("medalions.png"));
                    achievTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();
                    
                    bmp = BitmapFactory.decodeStream(getAssets().open("words.png"));
                    wordTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                    bmp.recycle();        
            	}
                
                bmp = BitmapFactory.decodeStream(getAssets().open("info.png"));
                infoTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("undead.png"));
                guardinfoTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
                
                bmp = BitmapFactory.decodeStream(getAssets().open("buildings.png"));
                buildingsTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("creeps.png"));
                creepsTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("princesses.png"));
                princessTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("icons.png"));
                iconsTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("explode.png"));
                explosionTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();

                bmp = BitmapFactory.decodeStream(getAssets().open("firework.png"));
                fireworkTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
                
                bmp = BitmapFactory.decodeStream(getAssets().open("countdown.png"));
                countdownTexture = new Texture(gl, bmp, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
                bmp.recycle();
            
            } catch (IOException e) {            	
                e.printStackTrace();
            }
            textMesh = new Mesh[23];
            
            // Each entry maps to a cell of the 5x5 grid in the text texture
            for (int i=0; i<textMesh.length; i++) {
            	int x=0;
            	int y=0;
            	// Cell (x, y) covers u from x*0.2 to (x+1)*0.2 and v from y*0.2 to (y+1)*0.2.
            	// Entry 7 is x=2, y=3, so u runs from 0.4 to 0.6 and v from 0.6 to 0.8. Index 19
            	// has no case, so it keeps cell (0, 0) until it is replaced below.
            	switch (i) {
            	case 0: x=0; y=2; break;
            	case 1: x=1; y=2; break;
            	case 2: x=2; y=2; break;
            	case 3: x=3; y=2; break; 
            	case 4: x=4; y=2; break;
            	case 5: x=0; y=3; break;
            	case 6: x=1; y=3; break;
            	case 7: x=2; y=3; break;
            	case 8: x=3; y=3; break;
            	case 9: x=4; y=3; break;
            	case 10: x=4; y=0; break;
            	case 11: x=3; y=0; break;
            	case 12: x=4; y=1; break;
            	case 13: x=3; y=1; break; 
            	case 14: x=0; y=0; break;
            	case 15: x=2; y=0; break;
            	case 16: x=1; y=0; break;
            	case 17: x=2; y=1; break;
            	case 18: x=1; y=1; break;
            	case 20: x=0; y=1; break;
            	case 21: x=4; y=4; break;
            	case 22: x=3; y=4; break;
            	}
		        textMesh[i] = new Mesh( gl,
							   4,
							   false,
							   true,
							   false);

		        textMesh[i].texCoord(0f + x * 0.2f, 0f + y * 0.2f);
		        textMesh[i].vertex(-0.1f, 0.1f*aspectRatio, 0f);
		
		        textMesh[i].texCoord((x + 1) * 0.2f, 0f + y * 0.2f);
		        textMesh[i].vertex(0.1f, 0.1f*aspectRatio, 0f);
		
		        textMesh[i].texCoord((x + 1) * 0.2f, (y + 1) * 0.2f);
		        textMesh[i].vertex(0.1f, -0.1f*aspectRatio, 0f);
		
		        textMesh[i].texCoord(0f + x * 0.2f, (y + 1) * 0.2f);
		        textMesh[i].vertex(-0.1f, -0.1f*aspectRatio, 0f);
            }
            // Entry 19 is replaced by a mesh over a wider region of the last row
            textMesh[19] = new Mesh( gl,
					   4,
					   false,
					   true,
					   false);

	        // This must run after the loop, which also fills index 19. It samples three cells of
	        // row 4 (u 0 to 0.6) into the same 0.2-wide quad, so that image is squeezed
	        // horizontally. Cells 3 and 4 of that row belong to entries 22 and 21.
	        textMesh[19].texCoord(0f, 0.8f);
	        textMesh[19].vertex(-0.1f, 0.1f*aspectRatio, 0f);
	
	        textMesh[19].texCoord(0.6f, 0.8f);
	        textMesh[19].vertex(0.1f, 0.1f*aspectRatio, 0f);
	
	        textMesh[19].texCoord(0.6f, 1f);
	        textMesh[19].vertex(0.1f, -0.1f*aspectRatio, 0f);
	
	        textMesh[19].texCoord(0f, 1f);
	        textMesh[19].vertex(-0.1f, -0.1f*aspectRatio, 0f);
 
        }

        // Call back after onSurfaceCreated() or whenever the window's size changes.
        @Override
        public void onSurfaceChanged (GL10 gl, int w, int h) {
                // Only the viewport follows the new size. Meshes keep the aspect ratio they were
                // built with in onSurfaceCreated.
                gl.glViewport(0, 0, w, h);
        }

     
	}

}
