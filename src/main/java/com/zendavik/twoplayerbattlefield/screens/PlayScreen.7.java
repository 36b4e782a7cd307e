package com.zendavik.twoplayerbattlefield.screens;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Blood;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Explosion;
import com.zendavik.twoplayerbattlefield.models.Fog;
import com.zendavik.twoplayerbattlefield.models.Princess;
import com.zendavik.twoplayerbattlefield.models.Shot;
import com.zendavik.twoplayerbattlefield.models.Tower;
import com.zendavik.twoplayerbattlefield.models.UndeadGuard;
import com.zendavik.util.Utils;
import java.util.ArrayList;
import javax.microedition.khronos.opengles.GL10;

public class PlayScreen extends GameActivity {
	ArrayList<Explosion> explosions = new ArrayList<Explosion>();
	ArrayList<Building> buildings = new ArrayList<Building>();
	ArrayList<Tower> towers = new ArrayList<Tower>();
	ArrayList<Creep> creeps = new ArrayList<Creep>();
	ArrayList<Player> players = new ArrayList<Player>();
	ArrayList<Blood> bloodbath = new ArrayList<Blood>();
	ArrayList<Shot> shots = new ArrayList<Shot>();
	ArrayList<float[]> waveinfo = new ArrayList<float[]>();
	Princess princess = new Princess();

	int wWidth, wHeight;
	
	Renderer render = new Renderer();
	
	Refer refer;

	Handler fhandler = new Handler();

	// Shows the victory dialog after the victory screenshot was saved
	Runnable runnablev = new Runnable() {
		@Override
		public void run() {
			if (refer.gamemode == 4)
				showStoryVictoryDialog();
			else
				showVictoryDialog();
		}
	};
	Runnable runnabled = new Runnable() {
		@Override
		public void run() {
			showDefeatedDialog();
		}
	};
	Runnable runnables = new Runnable() {
		@Override
		public void run() {
			showSplitscreenScoreDialog();
		}
	};
	
	public class Renderer implements GLSurfaceView.Renderer {
		long lastFrame = 0;
		Mesh backgroundMesh;
		Texture backgroundTexture, fireworkTexture;
		Texture buildingsTexture, iconsTexture, creepsTexture, princessTexture;
		Mesh creepMesh, iconMesh, explosionMesh, countdownMesh, knightMesh;
		Texture countdownTexture;
		
		@Override
		public void onDrawFrame(GL10 unused) {

			try {
				// ---------------------------------------------
				// Calculate frame time
				float delta = 0;
				long currentFrameStart = System.nanoTime();
				// The first frame has no previous timestamp, so delta stays 0 instead of spanning
				// the time since boot. At 60 fps, 16,666,667 ns gives about 0.0167 s.
				if (lastFrame != 0)
					delta = (currentFrameStart - lastFrame) / 1000000000.0f;
				lastFrame = currentFrameStart;

				// ---------------------------------------------

				// ---------------------------------------------
				// Simulation
				simulate(delta);
				// ---------------------------------------------

				// ---------------------------------------------
				// Drawing

				GL10 gl = unused;
				
				// Clear color buffer and depth buffer
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	            gl.glEnable(GL10.GL_TEXTURE_2D);

	            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				gl.glEnable(GL10.GL_TEXTURE_2D);

				// Reset projection-modelview matrix
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				// enable alpha blending

				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				
				// Everything is drawn back to front with alpha blending, so each later call covers
				// the earlier ones.
				backgroundTexture.bind(); 
				 backgroundMesh.render(Mesh.PrimitiveType.TriangleFan);
				

				drawBloodbath(gl);
				drawCreeps(gl);
				drawUndeadGuards(gl);
				drawShots(gl);
				drawBuildings(gl);
				drawHealthbars(gl);
				drawMineworker(gl);

				drawExplosions(gl, explosions);				
				if (refer.fog)
					drawFog(gl);
				drawIcons(gl);
				// Player 0's money and lives sit at the bottom. Player 1's are drawn at the top
				// only when a second player is in play, because gamemodes 3 and 4 never read
				// players.get(1).
				drawText(gl, ""+players.get(0).money+"*", -0.65f, -0.95f, 0.7f, 0.1f, 1, new float[]{1,1,0});
				drawText(gl, ""+players.get(0).lives+"#", -0.95f, -0.95f, 0.7f, 0.1f, 1, new float[]{1,0,0});
				if(refer.gamemode!=3 && refer.gamemode!=4){
					drawText(gl, ""+players.get(1).money+"*", -0.65f, 0.95f, 0.7f, 0.1f, 3, new float[]{1,1,0});
					drawText(gl, ""+players.get(1).lives+"#", -0.95f, 0.95f, 0.7f, 0.1f, 3, new float[]{1,0,0});
				}
				else if(refer.gamemode == 3 && refer.playTime>4){
					drawWaveInfo(gl);
				}
				
				if(refer.gamemode==4){
					if(!princess.stoneKnight){
						drawPrincess(gl, delta);
					}
					else{
						drawStoneKnight(gl);
					}
				}
				// This runs once per game: tookscreen is set in every branch, and nothing happens
				// until the game has been over for 3 seconds. Only player 0 winning or gamemode 1
				// saves a screenshot. A winner of 1 just queues the defeat dialog on the handler.
				if (!refer.tookscreen && refer.finishTime>3f) {
					if (refer.gamemode == 1) {
						// Achievements are drawn into this frame first so that they are in the
						// saved image.
						drawAchievements(gl);
						refer.mode=3;
						SavePNG(0, 0, wWidth, wHeight, "orc_genocide_victoryscreen.png", gl,
								runnables);
						refer.tookscreen=true;
					} else {
						if (refer.winner == 0){
							drawAchievements(gl);
							refer.mode=3;
							SavePNG(0, 0, wWidth, wHeight, "orc_genocide_victoryscreen.png", gl,
									runnablev);
							refer.tookscreen=true;
						}
						else if (refer.winner == 1){
							fhandler.post(runnabled);
							refer.mode=3;
							refer.tookscreen=true;
						}
					}
				}
				// Each player's window value picks one overlay. Values other than 1 to 4 draw
				// none.
				for (Player p : players) {
					if (p.window == 1)
						drawBuildingsShop(gl, p);
					else if (p.window == 2)
						drawAuraShop(gl, p);
					else if (p.window == 3)
						drawInfo(gl, p);
					else if (p.window == 4)
						drawUndeadGuardsInfo(gl, p);
				}
				
				// The countdown frame is (int) playTime, which is 0 to 3 while playTime is below
				// 4.
				if (refer.playTime < 4) {
					drawCountdown(gl, (int) refer.playTime);
				}

				drawAchievements(gl);

				// The restart runs after the frame has been drawn, and the flag is cleared
				// afterwards so it runs only once.
				if (refer.restartFlag) {
					restart();
					refer.restartFlag = false;
				}
				if(refer.gamemode == 8 && refer.playTime > 4){
					if(refer.mTutorialStage == -1){
						Looper.getMainLooper();
						Looper.prepare();
						Utils.toast(getApplicationContext(), "Build a Creep-Building");
						refer.mTutorialStage = 0;
					}
					drawTutoriaFinger(gl, delta);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private void drawTutoriaFinger(GL10 gl, float delta) {
			// The finger scale swings between about 0.75 and 1.5 at one unit per second, so each
			// swing takes roughly 0.75 s.
			if(refer.fingerSimulationState){
				refer.fingerSimulationValue += delta;
				if(refer.fingerSimulationValue > 1.5f)
					refer.fingerSimulationState = false;
			}
			else{
				refer.fingerSimulationValue -= delta;
				if(refer.fingerSimulationValue < 0.75f)
					refer.fingerSimulationState = true;
			}
			// Under the identity projection (-2, -2) is off screen, so stages without a case draw
			// nothing visible.
			Vector position = new Vector(-2f, -2f, 0f);
			switch (refer.mTutorialStage) {
			case 0:
				position = Refer.posBuilding;
				break;
			case 1:
				position = Refer.posShopFootman;
				break;
			case 2:
				position = Refer.posShop;
				break;
			case 3:
				position = Refer.posShopAmor;
				break;		
			case 4:
				position = Refer.posShop;
				break;
			case 5:
				position = Refer.posShopWorker;
				break;
			case 6:
				position = Refer.posCloseButton;
				break;	
			case 7:
				position = Refer.posCloseButton;
				break;
			case 8:
				position = Refer.posUndeadGuards;
				break;
			case 9:
				position = Refer.posSendUndeadGuards;
				break;	
			}
			iconsTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, 0f);
			// The x scale is negated to mirror the finger icon.
			gl.glScalef(-1, 1, 1);
			gl.glScalef(refer.fingerSimulationValue, refer.fingerSimulationValue, 0);
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, 28, 4);
			gl.glPopMatrix();	
		}		
		private void drawCountdown(GL10 gl, int count) {
			countdownTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(0, 0, 0);
			gl.glScalef(0.8f, 0.8f, 1);
			countdownMesh.render(Mesh.PrimitiveType.TriangleFan, count*4, 4);
			gl.glPopMatrix();
		}

		private void drawBuildings(GL10 gl) {
			buildingsTexture.bind();
			for (Building b : buildings) {
				gl.glPushMatrix();
				gl.glTranslatef(b.position.x, b.position.y, 0);
				gl.glScalef(1.5f, 1.5f, 1);
				// Owner 1 sits at the opposite edge and is rotated 180° to face the other way.
				if (b.getOwner() == 1)
					gl.glRotatef(180f, 0, 0, 1);
				creepMesh.render(Mesh.PrimitiveType.TriangleFan,
						b.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
			for (Tower t : towers) {
				gl.glPushMatrix();
				gl.glTranslatef(t.position.x, t.position.y, 0);
				gl.glScalef(1.5f, 1.5f, 1);
				if (t.owner == 1)
					gl.glRotatef(180f, 0, 0, 1);
				creepMesh.render(Mesh.PrimitiveType.TriangleFan,
						t.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
		}

		private void drawCreeps(GL10 gl) {
			creepsTexture.bind();
			for (Creep c : creeps) {
				gl.glPushMatrix();
				gl.glTranslatef(c.position.x, c.position.y, 0);
				gl.glRotatef(c.angle + 90, 0, 0, 1);
				creepMesh.render(Mesh.PrimitiveType.TriangleFan,
						c.getMeshId() * 4, 4);
				gl.glPopMatrix();

				// When the creep is attacking, its weapon is drawn on top at 0.8 scale with the
				// same rotation.
				if(c.isAttacking()){
					gl.glPushMatrix();
					gl.glTranslatef(c.position.x, c.position.y, 0);
					gl.glScalef(0.8f, 0.8f, 1);
					gl.glRotatef(c.angle + 90, 0, 0, 1);
					creepMesh.render(Mesh.PrimitiveType.TriangleFan,
							c.getWeaponMeshId() * 4, 4);
					gl.glPopMatrix();
				}
			}
		}

		private void drawStoneKnight(GL10 gl) {
			princessTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(princess.position.x,	princess.position.y, 0);
			gl.glScalef(1.5f, 1.5f, 1.5f);
			gl.glRotatef(princess.angle, 0, 0, 1);
			knightMesh.render(Mesh.PrimitiveType.TriangleFan);
			gl.glPopMatrix();
		}
		private void drawPrincess(GL10 gl, float delta) {
			princessTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(princess.position.x,	princess.position.y, 0);
			gl.glRotatef(princess.angle, 0, 0, 1);
			creepMesh.render(Mesh.PrimitiveType.TriangleFan, princess.getMeshId()*4, 4);
			gl.glPopMatrix();
			drawFireworks(gl, princess.fireworks);
			
			// The princess only advances while mode is 1.
			if (refer.mode == 1)
				princess.update(delta);
		}
		private void drawFireworks(GL10 gl, ArrayList<Explosion> fireworks) {
			fireworkTexture.bind();
			for (Explosion explosion : fireworks) {
				gl.glPushMatrix();
				gl.glTranslatef(explosion.position.x, explosion.position.y, 0);
				gl.glColor4f(explosion.color[0],explosion.color[1],explosion.color[2], 1);
				explosionMesh.render(Mesh.PrimitiveType.TriangleFan,
						explosion.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
			// The colour is reset so that firework tints don't carry over to later draws.
			gl.glColor4f(1,1,1,1);
		}
		
		private void drawWaveInfo(GL10 gl) {
			int cy = -1;
			for (float[] tmpwaveinfo : waveinfo) {
				// Index 4 is the entry's alpha. Entries at 0 are skipped and take no row, so the
				// third shown entry sits at y 0.9 - 2*0.15 = 0.6.
				if(tmpwaveinfo[4]>0){
					cy++;
					creepsTexture.bind();
					gl.glPushMatrix();
					gl.glColor4f(1,1,1,tmpwaveinfo[4]);
					float y = 0.9f - cy*0.15f, x = 0.82f;
					gl.glTranslatef(x+0.03f, y, 0);
					gl.glScalef(1, 1, 1);
				    creepMesh.render(Mesh.PrimitiveType.TriangleFan,(int) tmpwaveinfo[1] * 4, 4);
					gl.glPopMatrix();
					drawText(gl, String.valueOf((int) tmpwaveinfo[0]), x-0.11f, y, 0.45f, 0.04f, 1, new float[]{0,0,0,tmpwaveinfo[4]});
					drawText(gl, "# "+String.valueOf((int) tmpwaveinfo[3]), x-0.12f, y-0.06f, 0.35f, 0.03f, 1, new float[]{1,0,0,tmpwaveinfo[4]});
					drawText(gl, "- "+String.valueOf((int) tmpwaveinfo[2]), x+0.05f, y-0.06f, 0.35f, 0.03f, 1, new float[]{0,0,0,tmpwaveinfo[4]});
				}
			}
			// For the first 1.5 s of a wave the banner slides from y 1 down to 0.85 (1 - 1.5/10),
			// and then it stays there. Its alpha, 3 - waveTime, starts fading once it drops below
			// 1 at 2 s and reaches 0 at 3 s.
			if(refer.waveTime<3){//when a new wave starts
				float y = 1 - refer.waveTime/10f;
				if (refer.waveTime > 1.5f)
					y = 0.85f;
				// waveid is zero-based, so it is shown plus one.
				drawText(gl, ""+(refer.waveid+1), 0.1f, y, 0.9f, 0.1f, 0, new float[]{0,0,0,3-refer.waveTime});
				drawText(gl, "$", -0.2f, y, 0.9f, 0.1f, 0, new float[]{0,0,0,3-refer.waveTime});				
			}
			else
				drawText(gl, ""+(refer.waveid+1), -0.92f, 0.93f, 0.9f, 0.1f, 0, new float[]{0,0,0});
		}
		private void drawUndeadGuards(GL10 gl) {
			for(Player p : players){
				for (UndeadGuard c : p.lastguard) {
					creepsTexture.bind();
					gl.glPushMatrix();
					gl.glTranslatef(c.position.x, c.position.y, 0);
					gl.glScalef(1, 1, 1);
					gl.glRotatef(c.angle + 90, 0, 0, 1);
				    creepMesh.render(Mesh.PrimitiveType.TriangleFan,(int) c.getMeshId() * 4, 4);
					gl.glPopMatrix();
				}
			}
		}
		private void drawBloodbath(GL10 gl) {
			for (Blood b : bloodbath) {
				creepsTexture.bind();
				gl.glPushMatrix();
				gl.glTranslatef(b.position.x, b.position.y, 0);
				gl.glScalef(1, 1, 1);
				// Blood fades out over its last second of lifetime. The colour is reset afterwards
				// so later quads aren't tinted.
				if(b.lifetime<1){
					gl.glColor4f(1,1,1, b.lifetime);
				}
			    creepMesh.render(Mesh.PrimitiveType.TriangleFan,(int) b.getMesh() * 4, 4);
				gl.glPopMatrix();
				if(b.lifetime<1){
					gl.glColor4f(1,1,1,1);
				}
			}
		}
		private void drawShots(GL10 gl) {
			for (Shot s : shots) {
				creepsTexture.bind();
				gl.glPushMatrix();
				gl.glTranslatef(s.position.x, s.position.y, 0);
				gl.glScalef(0.4f, 0.4f, 1);
			    creepMesh.render(Mesh.PrimitiveType.TriangleFan,(int) s.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
		}
		/**
		 * For player 1, x and y are negated before the 180° rotation. The quad therefore lands at
		 * the caller's x, y, turned upside down. The overlay and text calls below get the negated
		 * values.
		 */
		private void drawIcon(GL10 gl, float x, float y, Player p, int group,
				int index, boolean locked) {
			if (p.id == 1) {
				x *= -1;
				y *= -1;
			}
			iconsTexture.bind();
			gl.glPushMatrix();
			if (p.id == 1) {
				gl.glRotatef(180f, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.5f, 0.5f, 1);
			// Each group takes 8 icon slots. Group 6 is shifted back a row and on by one, so group
			// 6 index 0 gives slot 41, next to group 5 index 0 at slot 40.
			int type = 8*group+index;			
			if(group==6)
				type = 8*(group-1)+index+1;
			// Each quad in the mesh has 4 vertices, so slot n starts at vertex n*4. The same rule
			// applies to every render call with an offset.
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, type * 4, 4);
			gl.glPopMatrix();

			// An icon is dimmed when its level is the current one but can't be afforded, or when
			// it is not reached yet.
			if (p.level[group] == index && p.money < Player.levelCost[group][index])
				drawIconLayer(gl, x, y, p, 0.5f);
			else if (p.level[group] < index)
				drawIconLayer(gl, x, y, p, 0.5f);

			if (locked) {
				drawIconLayer(gl, x, y, p, 0.5f);
				drawText(gl, ";", x, y+0.042f, 0.4f, 0.03f, p.itemTextDirection, new float[] { 1, 0, 0 });
			} else if (p.level[group] <= index) {
				drawText(gl, Player.levelCost[group][index] + " *", x - 0.02f, y + 0.045f, 0.3f, 0.03f, p.itemTextDirection, new float[] { 1, 1, 0 });
			}
			// This reads levelBonus at index+1, so each bonus row needs one entry more than the
			// cost row.
			if (p.level[group] - 1 <= index) {
				drawText(gl, "( " + Player.levelBonus[group][index+1], x - 0.01f, y - 0.045f, 0.3f, 0.03f, p.itemTextDirection, new float[] { 1, 1, 1 });
			}
		}
		private void drawWorkerIcon(GL10 gl, float x, float y, Player p,
				boolean locked) {
			iconsTexture.bind();
			gl.glPushMatrix();
			if (p.id == 1) {
				gl.glRotatef(180f, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.5f, 0.5f, 1);
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, 24 * 8, 4);
			gl.glPopMatrix();

			// In gamemode 3 the worker icon is always dimmed.
			if (p.money < p.workerCost() || refer.gamemode == 3)
				drawIconLayer(gl, x, y, p, 0.5f);

			if (locked) {
				drawIconLayer(gl, x, y, p, 0.5f);
				drawText(gl, ";", x, y+0.042f, 0.4f, 0.03f, p.itemTextDirection, new float[] { 1, 0, 0 });
			} else {
				drawText(gl, p.workerCost() + " *", x - 0.02f, y + 0.045f, 0.3f, 0.03f, p.itemTextDirection, new float[] { 1, 1, 0 });
			}
		}
		private void drawIconLayer(GL10 gl, float x, float y, Player p,
				float size) {
			// Texturing is off here so the quad draws as flat black at 0.75 alpha. It is turned
			// back on after the quad.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glPushMatrix();
			if (p.id == 1) {
				gl.glRotatef(180f, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(size, size, 1);

			gl.glColor4f(0, 0, 0, 0.75f);
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, 0, 4);
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
		private void drawFog(GL10 gl) {
			iconsTexture.bind();
			for(Fog f : refer.fogs){
				gl.glPushMatrix();
				gl.glTranslatef(f.position.x, f.position.y, 0);
				gl.glScalef(0.6f, 0.6f, 1);
				gl.glRotatef(f.angle, 0, 0, 1);
				iconMesh.render(Mesh.PrimitiveType.TriangleFan, f.textid*4, 4); 
				gl.glPopMatrix();
			}
		}
		
	}
}
