package com.zendavik.twoplayerbattlefield.screens;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.zendavik.twoplayerbattlefield.Achiev;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Explosion;
import com.zendavik.twoplayerbattlefield.models.Fog;
import com.zendavik.twoplayerbattlefield.models.Princess;
import com.zendavik.twoplayerbattlefield.models.Tower;
import com.zendavik.twoplayerbattlefield.models.UndeadGuard;
import java.util.ArrayList;
import javax.microedition.khronos.opengles.GL10;

public class PlayScreen extends GameActivity {

	int sAura;
	int sCash;

	Refer refer;
	ArrayList<Explosion> explosions = new ArrayList<Explosion>();

	ArrayList<Building> buildings = new ArrayList<Building>();
	ArrayList<Tower> towers = new ArrayList<Tower>();

	ArrayList<Creep> creeps = new ArrayList<Creep>();

	ArrayList<Object> level = new ArrayList<Object>();

	ArrayList<Player> players = new ArrayList<Player>();

	ArrayList<float[]> waveinfo = new ArrayList<float[]>();

	Princess princess = new Princess();

	Renderer render = new Renderer();

	Handler fhandler = new Handler();

	Runnable runnablet = new Runnable() {
		@Override
		public void run() {

			showTutorialFinishDialog();
		}
	};

	class Aura {
		final static int armor1 = 0;
		final static int armor2 = 1;

		final static int damage = 2;
		final static int lifesteal = 3;
		final static int health = 4;

		final static int regen = 5;
		final static int range = 6;

		int auraid;
		float start;

		public Aura(int id, float start) {
			auraid = id;
			this.start = start;
		}

	}

	public class Renderer implements GLSurfaceView.Renderer {

		Mesh iconMesh;
		Texture iconsTexture;
		Mesh achievMesh;
		Texture achievTexture;
		Mesh explosionMesh;
		Texture explosionTexture;
		Mesh fightMesh;
		Texture wordTexture;

		private void drawFightButton(GL10 gl, float x, float y, Player p) {
			wordTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.6f, 0.6f, 1.0f);
			// Player 1's button is turned 180 degrees so it faces the opposite side of the screen.
			if (p.id == 1) {
				gl.glRotatef(180, 0, 0, 1);
			}
			fightMesh.render(Mesh.PrimitiveType.TriangleFan);
			gl.glPopMatrix();
		}

		private void drawArrowButton(GL10 gl, float x, float y, Player p,
				boolean direction) {

			iconsTexture.bind();

			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			gl.glScalef(0.5f, 0.5f, 1.0f);

			int index = 15;

			if (direction) {
				index = 14;
			}

			// Player 1's arrow is mirrored horizontally so the same icon points the other way.
			if (p.id == 1) {
				gl.glScalef(-1, 1, 1);
			}

			// Each icon uses 4 vertices in iconMesh, so icon 14 starts at vertex 56.
			iconMesh.render(Mesh.PrimitiveType.TriangleFan, (index * 4), 4);
			gl.glPopMatrix();
		}

		private void drawAchievements(GL10 gl) {
			achievTexture.bind();
			for (int i = 0; i < refer.achievements.size(); i++) {
				Achiev achiev = refer.achievements.get(i);
				gl.glPushMatrix();
				// Rotating before translating mirrors owner 0's achievement through the origin,
				// onto that player's side.
				if (achiev.owner == 0) {
					gl.glRotatef(180, 0, 0, 1);
				}
				gl.glTranslatef(achiev.position.x, achiev.position.y, 0);
				achievMesh.render(Mesh.PrimitiveType.TriangleFan,
						achiev.type * 4, 4);
				gl.glPopMatrix();
			}
		}

		private void drawExplosions(GL10 gl, ArrayList<Explosion> explosions2) {
			explosionTexture.bind();
			for (Explosion explosion : explosions2) {
				gl.glPushMatrix();
				gl.glTranslatef(explosion.position.x, explosion.position.y, 0);
				gl.glScalef(0.5f, 0.5f, 0.5f);

				int id = explosion.getMeshId();

				explosionMesh.render(Mesh.PrimitiveType.TriangleFan, id * 4, 4);
				gl.glPopMatrix();
			}
		}

		float fpsCounter = 0;
		int fps = 0;

		public void simulate(float delta) {

			// Scaling here makes every timer below run in game time, so gameSpeed speeds up or
			// slows down spawns, cooldowns and animations alike.
			delta *= refer.gameSpeed;

			if (refer.mode != 3) {

				refer.update(delta);

				// For the first 4 seconds of playTime only refer.update runs; units, towers, shots
				// and modes stay frozen.
				if (refer.playTime > 4) {

					updateBuildings(delta);
					updateTower(delta);

					updateCreeps(delta);

					updateShots(delta);

					updateBloodbath(delta);

					updateWorker(delta);

					updateExplosions(delta);

					switch (refer.gamemode) {
					case 0:
						updateCPU(delta);
						break;
					case 3:
						updateLevel(delta);
						updateWaveInfo(delta);
						break;
					case 4:
						updateStory(delta);
						break;
					default:
						break;
					}

					updatePlayer(delta);

					updateRefer(delta);

					// Moving the stage to 11 before posting makes the dialog post only once.
					// fhandler runs it on the thread that built PlayScreen, not on the render
					// thread.
					if (refer.gamemode == 8) {
						if (refer.mTutorialStage == 10) {
							refer.mTutorialStage = 11;
							fhandler.post(runnablet);
						}
					}
				}
			}
		}

		private void updateFPS(float delta) {
			fps++;
			fpsCounter += delta;
			if (fpsCounter >= 0) {
				Log.d(TAG, "FPS:" + fps);
				fps = 0;
				fpsCounter -= 1;
			}
		}

		private void updateStory(float delta) {

			if (fieldsFree(3, 14) && fieldsFree(5, 14)
					&& !princess.finished) {
				princess.victory();
				playGameoverSound();

			}

			if (princess.finished) {
				if (refer.mode != 2
						&& princess.position.y < -.5f) {
					refer.mode = 2;
					refer.winner = 0;
				} else if (princess.stoneKnight
						&& refer.mode != 2) {
					refer.mode = 2;
					refer.winner = 0;
				}
			}

			// Only the head of stoneKnightChilds is checked, so at most one child spawns per
			// frame, and later times wait for the earlier ones.
			if (princess.stoneKnight && princess.stoneKnightChilds.size() > 0) {
				if (princess.stoneKnightChilds.get(0).intValue() < refer.playTime) {

					Creep newCreep = new Creep(new Vector(princess.position),
							1, 7, players.get(1).level);
					creeps.add(newCreep);
					princess.stoneKnightChilds.remove(0);
				}
			}

			// Level entries are released strictly in list order, one per frame at most. An entry
			// whose start time has not come yet holds back everything behind it.
			if (level.size() > 0) {

				Object object = level.get(0);
				Class<?> classaura = object.getClass();

				if (Building.class == classaura) {
					Building b = (Building) object;
					if (refer.playTime > b.start) {
						buildings.add(b);
						level.remove(b);
						playSound(sCash);
					}

				} else if (Aura.class == classaura) {
					Aura au = (Aura) object;
					if (refer.playTime > au.start) {
						players.get(1).level[au.auraid]++;
						level.remove(au);
						playSound(sAura);
					}

				} else if (Tower.class == classaura) {
					Tower t = (Tower) object;
					if (refer.playTime > t.start) {
						towers.add(t);
						level.remove(t);
						playSound(sCash);
					}

				}

			}
		}

		/**
		 * Creeps of the current wave are released once waveTime passes their wavestart. When the
		 * head belongs to a later wave, the wave only advances after no owner-1 creep of the
		 * current wave is alive.
		 */
		private void updateLevel(float delta) {
			refer.waveTime += delta;
			if (level.size() > 0) {
				Object object = level.get(0);
				Class<?> classaura = object.getClass();
				if (Creep.class == classaura) {

					Creep waveCreep = (Creep) level.get(0);

					if (waveCreep.waveid == refer.waveid
							&& refer.waveTime > waveCreep.wavestart) {
						creeps.add(waveCreep);
						level.remove(waveCreep);
					}

					if (waveCreep.waveid != refer.waveid) {
						boolean waveisalive = false;
						for (int i = creeps.size() - 1; i >= 0; --i) {

							Creep aliveCreep = creeps.get(i);

							if (aliveCreep.owner == 1
									&& aliveCreep.waveid == refer.waveid) {
								waveisalive = true;
							}
						}

						if (!waveisalive) {
							refer.waveTime = 0;
							refer.waveid++;

							newWaveinfo();
						}

					}
				}
				if (waveinfo.size() <= 0) {
					newWaveinfo();
				}

			} else { // every wave has been sent
				// The mode check makes the win and its achievements happen once. Player 0 wins as
				// soon as no owner-1 creep is left after the last wave was sent.
				if (refer.mode != 2) {
					boolean win = true;
					for (Creep creep : creeps) {
						if (creep.owner == 1) {
							win = false;
							break;
						}
					}
					if (win) {
						refer.mode = 2;
						refer.winner = 0;

						Achiev achiev = new Achiev(1, 2, 20);
						refer.achievements.add(achiev);

						Achiev achiev2 = new Achiev(0, 3, 20);
						refer.achievements.add(achiev2);
					}
				}
			}
		}

		/**
		 * This groups the current wave's creeps by texture id and damage. Each entry holds [count,
		 * texture id, damage, health, fade], with fade starting at 1. For example, three creeps
		 * with texture 2 and damage 5 give one entry with count 3. Building and tower health is
		 * also refilled for every new wave.
		 */
		private void newWaveinfo() {
			waveinfo.clear();

			float[] tmpwaveinfo = new float[5];

			for (int i = 0; i < level.size(); i++) {// every creep

				Object object = level.get(0);
				Class<?> classaura = object.getClass();

				if (Creep.class == classaura) {
					Creep creep = (Creep) level.get(i);

					if (i == 0) {
						// The wave id is taken from the first creep still in level. Workers are
						// topped up to 2 at wave 6 and to 3 at wave 11.
						refer.waveid = creep.waveid;

						if (refer.waveid == 6
								&& players.get(0).workers.size() < 2) {
							players.get(0).newWorker();
						}

						if (refer.waveid == 11
								&& players.get(0).workers.size() < 3) {
							players.get(0).newWorker();
						}
					}

					if (refer.waveid == creep.waveid) {

						boolean exists = false;

						for (int j = 0; j < waveinfo.size(); j++) {

							float[] existing = waveinfo.get(j); // Wave infos
																// which are
																// stored
																// already

							if (creep.getWavetextureid() == existing[1]
									&& creep.damage == existing[2]) {// same
																		// texture
																		// and
																		// damage
								existing[0]++;
								creep.waveinfoid = j;
								exists = true;

							}
						}
						if (!exists) {
							tmpwaveinfo[0] = 1;
							tmpwaveinfo[1] = creep.getWavetextureid();
							tmpwaveinfo[2] = creep.damage;
							tmpwaveinfo[3] = creep.health;
							tmpwaveinfo[4] = 1;
							creep.waveinfoid = waveinfo.size();
							// A clone is stored because tmpwaveinfo is reused for every new group.
							waveinfo.add(tmpwaveinfo.clone());

						}
					}
				}
			}

			for (Building b : buildings) {
				b.health = b.maxHealth;
			}

			for (Tower t : towers) {
				t.health = t.maxHealth;
			}
		}

		private void updateWaveInfo(float delta) {
			for (float tmpwaveinfo[] : waveinfo) {
				if (tmpwaveinfo[0] <= 0) {
					// Once an entry's count reaches 0, its fade value drops by 0.5 per second of
					// game time, from 1 to 0 in 2 seconds.
					tmpwaveinfo[4] -= delta / 2.f;
				}
			}
		}

		private void updateRefer(float delta) {
			if (refer.mode == 2) {
				refer.finishTime += delta;
			}

			if (refer.fog) {

				if (refer.lastFogCheck < 0) {
					for (int i = creeps.size() - 1; i >= 0; --i) {
						Creep creep = creeps.get(i);
						if (creep.owner == 0) {

							for (int j = 0; j < refer.fogs.size(); j++) {
								Fog fog = refer.fogs.get(j);
								if (creep.position.distance(fog.position) < 0.2f) {
									refer.fogs.remove(fog);
								}
							}
						}
					}
					refer.lastFogCheck = 1.0f;
				} else {
					refer.lastFogCheck -= 1.0f;
				}

			}

			for (int i = 0; i < refer.achievements.size(); i++) {
				Achiev achiev = refer.achievements.get(i);
				achiev.update(delta);
				if (achiev.lifetime < 0) {
					refer.achievements.remove(achiev);
				}
			}

		}

		private void updatePlayer(float delta) {
			for (Player p : players) {

				// Undeadguards
				if (p.undeadsMove) {

					ArrayList<UndeadGuard> list = new ArrayList<UndeadGuard>();
					for (UndeadGuard guard : p.lastguard) {

						guard.update(delta);

						for (Creep creep : creeps) {
							if (guard.owner != creep.owner) {
								if (guard.position.distance(creep.position) < guard
										.getAttackRange()) {
									creep.health = 0; // Attack enemies
								}
							}
						}

						if (guard.isGone()) {
							list.add(guard);
						}
					}
					p.lastguard.removeAll(list);

					if (p.lastguard.size() == 0) {
						p.undeadsMove = false;
					}
				}

				// A new guard is added every 5 seconds, but only while none are moving and guards
				// are enabled.
				if ((p.lastAddguard < 0) && !p.undeadsMove
						&& refer.isUndeadguradsEnabled()) {
					p.addGuard();
					p.lastAddguard = 5.0f;
				} else {
					p.lastAddguard -= delta;
				}

				// Every 2 seconds, the regen level's bonus heals all of this player's creeps,
				// buildings and towers, capped at their max health.
				if (p.level[Aura.regen] > 0) {
					if (p.lastHealing < 0) {

						for (Creep creep : creeps) {
							if (creep.owner == p.id) {
								creep.health += (float) Player.levelBonus[Aura.regen][p.level[Aura.regen]];
								if (creep.health > creep.maxHealth)
									creep.health = creep.maxHealth;
							}
						}

						for (Building b : buildings) {
							if (b.getOwner() == p.id) {
								b.health += (float) Player.levelBonus[Aura.regen][p.level[Aura.regen]];
								if (b.health > b.maxHealth)
									b.health = b.maxHealth;
							}
						}

						for (Tower t : towers) {
							if (t.owner == p.id) {
								t.health += (float) Player.levelBonus[Aura.regen][p.level[Aura.regen]];
								if (t.health > t.maxHealth)
									t.health = t.maxHealth;
							}
						}
						p.lastHealing = 2.0f;
					} else {
						p.lastHealing -= delta;
					}
				}

				// lost condition
				if (p.lives <= 0 && refer.gamemode != 8) {
					if (!refer.gameover && refer.gamemode != 7) {
						setWinner(OID(p.id));
					}
					p.lives = 0;
					p.money = 0;
				}
			}
		}

		/**
		 * The gameover flag makes this run once per game. Achievement type 2 goes to OID(winnerid)
		 * and type 3 to the winner, and all fog is cleared.
		 */
		private void setWinner(int winnerid) {
			if (!refer.gameover) {
				refer.mode = 2;

				refer.winner = winnerid;
				refer.wins[winnerid]++;
				refer.gameover = true;

				Achiev achiev = new Achiev(OID(winnerid), 2, 20);
				refer.achievements.add(achiev);

				Achiev achiev2 = new Achiev(winnerid, 3, 20);
				refer.achievements.add(achiev2);

				refer.fogs.clear();

				playGameoverSound();
			}
		}

		private void playGameoverSound() {
			if (preferences.getBoolean("sound", true)) {
				try {
					AssetFileDescriptor afd = getResources()
							.openRawResourceFd(com.zendavik.orcgenocide.R.raw.gameover);
					// MediaPlayer only accepts a new data source after reset; prepare is
					// synchronous, so start can follow directly.
					mediaplayer.reset();
					mediaplayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					mediaplayer.prepare();
					mediaplayer.start();
					afd.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void updateWorker(float delta) {
			for (Player player : players) {
				for (Player.Worker w : player.workers) {
					w.update(delta);
				}
			}
		}
	}

	MediaPlayer mediaplayer;
}
