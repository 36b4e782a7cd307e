package com.zendavik.twoplayerbattlefield.screens;

import android.opengl.GLSurfaceView;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Blood;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Explosion;
import com.zendavik.twoplayerbattlefield.models.Shot;
import com.zendavik.twoplayerbattlefield.models.Tower;
import java.util.ArrayList;
import javax.microedition.khronos.opengles.GL10;

public class PlayScreen extends GameActivity {
	public class Renderer implements GLSurfaceView.Renderer {

		Texture wordTexture;
		Mesh wordMesh;
		float lastCpuAction = 4f;

		private void updateCPU(float delta) {
			// Grid indexed [x][y]. -1 marks an empty cell, otherwise the owner index 0 or 1.
			int[][] fields = new int[10][20];// [x][y]

			lastCpuAction += -delta;

			if (lastCpuAction < 0) {
				Player p = players.get(1);
				for (int i = 0; i < fields.length; i++) {
					for (int j = 0; j < fields[i].length; j++) {
						fields[i][j] = -1;
					}
				}

				int[] buildingCount = { 0, 0 };
				// Ends as the smallest y among owner 1 buildings and towers, or 17 if there are
				// none. If the foremost one is at y = 12, the attack at 149 needs 17 - 12 = 5
				// guards.
				int lastbuilding = 17;
				for (Building b : buildings) {
					fields[b.x][b.y] = b.getOwner();
					buildingCount[b.getOwner()]++;
					if (lastbuilding > b.y && b.getOwner() == 1) {
						lastbuilding = b.y;
					}
				}

				int[] towerCount = { 0, 0 };
				for (Tower t : towers) {
					fields[(int) t.x][t.y] = t.owner;
					towerCount[t.owner]++;
					if (lastbuilding > t.y && t.owner == 1) {
						lastbuilding = t.y;
					}
				}

				// Saving blocks all building and aura purchases until a worker is bought.
				if (p.workers.size() < players.get(0).workers.size() || (refer.playTime > 180 && p.workers.size() < 3) || (refer.playTime > 360 && p.workers.size() < 4)) {
					p.saveForWorker = true;
				}

				if (!p.saveForWorker) {
					// Per column, owner 0 type 0 buildings add 1 and each owner 1 building
					// subtracts 1, or 2 for type 5. A later qualifying column overwrites an
					// earlier one, and within a column a type 3 choice overrides type 5.
					int[] frow = new int[9];
					int[] brow = new int[9];
					int c3 = 0;
					int[] towerrow = new int[9];
					for (Building b : buildings) {
						if (b.type == 0 && b.getOwner() == 0) {
							frow[b.x]++;
						} else if (b.getOwner() == 1) {
							if (b.type == 5) {
								frow[b.x] -= 2;
							} else {
								frow[b.x] -= 1;
							}
						}
						if (b.type == 4 && b.getOwner() == 0) {
							brow[b.x]++;
						} else if (b.getOwner() == 1) {
							brow[b.x] -= 1;
						}

						if (refer.dif == 2 && b.type == 3 && b.getOwner() == 1) {
							c3++;
							towerrow[b.x]--;
						}
					}
					if (refer.dif == 2) {
						for (Tower t : towers) {
							if (t.getOwner() == 0) {
								towerrow[(int) t.x]++;
							}
						}
					}

					for (int i = 0; i < frow.length; i++) {
						if (frow[i] > 3) {
							p.saveForCreepType = 5;
							p.saveForCreepPos = i;
						}
						if (brow[i] > 1) {
							tryAddCpuBuilding(i, 0, p);
							tryAddCpuBuilding(i, 0, p);
						}
						if (refer.dif == 2 && towerrow[i] > 0 && c3 == 0) {
							p.saveForCreepType = 3;
							p.saveForCreepPos = i;
						}
					}
				}

				if (p.saveForCreepType != -1) {
					if (tryAddCpuBuilding(p.saveForCreepPos, p.saveForCreepType, p)) {
						p.saveForCreepType = -1;
					}
				}

				int[] creepCount = { 0, 0 };
				// Nine column bins centred at -0.76 + i * 0.1666, each 0.1666 wide. For example,
				// bin 0 spans about -0.843 to -0.677. Only owner 0 creeps are counted.
				int[] creepRange = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				for (Creep c : creeps) {
					if (c.owner == 0) {
						float start = -0.76f;
						float size = 0.1666f;
						for (int count = 0; count < creepRange.length; count++) {
							if (c.position.x > start + count * size - size / 2 && c.position.x < start + size / 2 + count * size) {
								creepRange[count]++;
							}
						}
					}
					creepCount[c.owner]++;
				}

				// CPU creeps must be fewer than 35% of the opponent's; with 20 opposing creeps the
				// CPU needs 6 or fewer.
				if (refer.playTime > 15 && creepCount[1] < creepCount[0] * 0.35f && towerCount[1] <= buildingCount[1] && p.saveForCreepType == -1 && !p.saveForWorker) {
					int x = 0;
					for (int i = 0; i < creepRange.length; i++) {
						// Picks the busiest bin, with ties going to the lowest index. That bin
						// becomes the tower column.
						if (creepRange[i] > creepRange[x]) {
							x = i;
						}
					}
					// Row 10, 11 or 12.
					int y = (int) (10 + Math.random() * 3);
					if (p.money >= Tower.cost[0] && fields[x][y] == -1) {
						Tower t = new Tower(x, y, 0, 1);
						towers.add(t);
						p.money -= Tower.cost[0];
						playSound(sCash);
					}
				}

				if (creepCount[1] < creepCount[0] * 0.6f && p.lastguard.size() >= 17 - lastbuilding && refer.playTime > 40 && !p.undeadsMove) {
					p.undeadsMove = true;
					playSound(sOrc);
				}

				if (refer.playTime > 6 && buildings.size() <= 3) {
					// Before a free cell is found x is 3..6; retries use 3..7.
					int x = (int) (3f + Math.random() * 4f);
					int y = 16;
					while (!fieldsFree(x, y)) {
						x = (int) (3f + Math.random() * 5f);
					}
					int type = (int) (Math.random() * 2f);
					tryAddCpuBuilding(x, type, p);
				}

				if (refer.playTime > 30 && refer.playTime < 120) {
					int type = (int) (Math.random() * 4f);
					int x = (int) (Math.random() * 9f);
					tryAddCpuBuilding(x, type, p);
				}

				if (refer.playTime > 200) {
					int type = (int) (Math.random() * 4f);
					int x = (int) (Math.random() * 9f);
					tryAddCpuBuilding(x, type, p);
				}

				int rand = (int) (Math.random() * p.level.length - 1f);
				if (refer.playTime > 25 && !p.saveForWorker && p.saveForCreepType == -1 && p.level[rand] < Player.levelCost[rand].length && p.money > Player.levelCost[rand][p.level[rand]]) {
					p.buyAura(rand, p.level[rand]);
					playSound(sAura);
				}

				// Runs per column, so up to nine workers or buildings can be bought in one CPU
				// step.
				for (int x = 0; x < 9; x++) {
					int owner[] = { 0, 0 };
					for (int y = 0; y < 17; y++) {
						if (fields[x][y] > -1) {
							owner[fields[x][y]]++;
						}
					}
					if (((owner[1] > p.workers.size() && p.workers.size() < 6) || p.saveForWorker) && p.workerIsBuyable()) {
						p.addWorker();
						playSound(sWorker);
					}

					if (refer.playTime > 6 && buildings.size() <= 3) {
						float rand2 = (float) Math.random();
						if (rand2 > 0.4f && owner[0] <= owner[1] + 1 && p.workerIsBuyable()) {
							p.addWorker();
							playSound(sWorker);
						}
					}

					if (owner[0] > owner[1] && owner[1] < 5) {
						int type = (int) (Math.random() * 3f);
						tryAddCpuBuilding(x, type, p);
					}
				}
				// Next decision comes after 2 to 4 units of delta. The initial 4 delays the first
				// one.
				lastCpuAction = (float) (2f + Math.random() * 2f);
			}
		}

		/**
		 * Places a CPU building in column x on the lowest free row scanning down from 16, only if
		 * that row is above 8 (rows 9..16). Returns true only when it was placed and paid for.
		 */
		private boolean tryAddCpuBuilding(int x, int type, Player p) {
			if (p.money >= Building.cost[type] && !p.saveForWorker && (p.saveForCreepType == type || p.saveForCreepType == -1)) {
				int y = 16;
				while (!fieldsFree(x, y)) {
					y--;
				}
				if (y > 8) {
					Building b2 = new Building(x, y, type, 1);
					buildings.add(b2);
					p.money -= Building.cost[type];
					refer.builedBuildings[p.id]++;
					playSound(sCash);
					return true;
				}
			}
			return false;
		}

		private void updateCreeps(float delta) {
			// Iterates backwards by index because a dead creep is removed and split creeps are
			// appended inside this loop. Appended creeps sit above i, so they are first updated
			// next frame.
			for (int i = creeps.size() - 1; i >= 0; i--) {
				Creep c = creeps.get(i);
				c.update(delta, refer.gamemode);
				// In gamemode 7 creeps only move; targeting, combat, deaths and removal are
				// skipped.
				if (refer.gamemode != 7) {
					if (c.isRunning() || c.isCharging()) {
						boolean charged = false;
						for (Creep c2 : creeps) {
							if (c.owner != c2.owner && c.position.distance(c2.position) < c.viewrange && c2.type != 4) {
								c.setMode(Creep.mCharge);
								c.chargeposition = new Vector(c2.position);
								charged = true;
							}
						}
						// Creeps target buildings and towers only on the enemy half: owner 0 needs
						// y > 0, owner 1 needs y < 0.
						if (!charged && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Building b : buildings) {
								if (c.owner != b.getOwner() && c.position.distance(b.position) < c.viewrange) {
									c.setMode(Creep.mCharge);
									c.chargeposition = new Vector(b.position);
									charged = true;
								}
							}
						}
						if (!charged && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Tower t : towers) {
								if (c.owner != t.owner && c.position.distance(t.position) < c.viewrange) {
									c.setMode(Creep.mCharge);
									c.chargeposition = new Vector(t.position);
									charged = true;
								}
							}
						}
						if (c.type == 4) {
							for (int j = creeps.size() - 1; j >= 0; j--) {
								Creep c2 = creeps.get(j);
								// Pairs a type 4 creep with one enemy type 2 creep through
								// chargedbombar. It takes a creep that is unpaired on both sides
								// or already paired with c.
								if (c.owner != c2.owner && c2.type == 2 && ((c2.chargedbombar == null && c.chargedbombar == null) || c2.chargedbombar == c)) {
									c.setMode(Creep.mCharge);
									c.chargeposition = new Vector(c2.position);
									c2.chargedbombar = c;
									c.chargedbombar = c2;
									charged = true;
								}
							}
						}
						if (!charged) {
							if (c.mode == Creep.mCharge) {
								c.mode = Creep.mRunning;
							}
						}
					}
					if (c.isCharging()) {
						boolean fight = false;
						for (Creep c2 : creeps) {
							if (c.owner != c2.owner && c.position.distance(c2.position) < c.attackrange) {
								c.setMode(Creep.mFighting);
								fight = true;
							}
						}
						if (!fight && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Building b : buildings) {
								if (c.owner != b.getOwner() && c.position.distance(b.position) < c.attackrange) {
									c.setMode(Creep.mFighting);
									fight = true;
								}
							}
						}
						if (!fight && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Tower t : towers) {
								if (c.owner != t.owner && c.position.distance(t.position) < c.attackrange) {
									c.setMode(Creep.mFighting);
								}
							}
						}
					}
					if (c.isFighting() && c.canAttack()) {
						boolean attacked = false;
						for (Creep c2 : creeps) {
							if (c.owner != c2.owner && c.position.distance(c2.position) < c.attackrange) {
								float damage = c.damage;
								if (c2.type == 5 && c.type == 0) {
									damage = damage * 0.6f;
								}

								// Armor is subtracted after the 0.6 factor and the result is
								// clamped at 0. For example, damage 10 against armor 2 on a type 5
								// target from a type 0 attacker gives 6 - 2 = 4.
								damage = damage - c2.armor;
								if (damage < 0) {
									damage = 0;
								}
								c2.health -= damage;

								c.health += c.lifesteal;
								if (c.health > c.maxHealth) {
									c.health = c.maxHealth;
								}
								if (c.type == 4) {
									c.health = 0;
									explosions.add(new Explosion(c.position));
								}
								c.lastAttack = c.attackSpeed;
								c.angle = c.calcAngle(c.position, c2.position);
								attacked = true;
								if (!c.splash) {
									break;
								}
							}
						}
						if (!attacked && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Building b : buildings) {
								if (c.owner != b.getOwner() && c.position.distance(b.position) < c.attackrange) {
									float damage = c.damage;
									// Buildings and towers take raw damage with no armor
									// reduction.
									b.health -= damage;

									c.lastAttack = c.attackSpeed;
									c.calcAngle(c.position, b.position);
									if (c.type == 4) {
										c.health = 0;
										explosions.add(new Explosion(c.position));
									}
									attacked = true;
									if (!c.splash) {
										break;
									}
								}
							}
						}
						if (!attacked && (((c.owner == 0 && c.position.y > 0) || (c.owner == 1 && c.position.y < 0)))) {
							for (Tower t : towers) {
								if (c.owner != t.owner && c.position.distance(t.position) < c.attackrange) {
									float damage = c.damage;
									if (c.type == 8) {
										damage = damage * 2;
									}
									t.health -= damage;

									c.lastAttack = c.attackSpeed;
									c.calcAngle(c.position, t.position);
									if (c.type == 4) {
										c.health = 0;
										explosions.add(new Explosion(c.position));
									}
									if (!c.splash) {
										break;
									}
								}
							}
						}
						// Returns to charge after every swing so the next frame re-checks targets
						// and range.
						c.mode = Creep.mCharge;
					}

					// A creep outside the [-1,1] square is killed and flagged so it does not count
					// as a kill. It costs a life to players.get(OID(c.owner)).
					if (c.position.x > 1 || c.position.x < -1 || c.position.y > 1 || c.position.y < -1) {
						Player p = players.get(OID(c.owner));
						p.lives = p.lives - 1;
						c.health = 0;
						c.diedForOtherResons = true;
					}

					if (c.isDead()) {

						bloodbath.add(new Blood(c.position));
						if (!c.diedForOtherResons) {
							refer.kills[OID(c.owner)]++;
						}
						if (refer.gamemode == 3 && c.owner == 1 && waveinfo.size() > c.waveinfoid) {
							waveinfo.get(c.waveinfoid)[0]--;
						}

						// On death, type 6 sends a shot to every enemy creep within 0.45. Type 1
						// creeps and armor above damage get 0 damage.
						if (c.type == 6) {
							for (Creep c2 : creeps) {
								if (c.owner != c2.owner && c.position.distance(c2.position) < 0.45f) {
									float damage = c.damage;
									damage = damage - c2.armor;
									if (c2.type == 1 || damage < 0) {
										damage = 0;
									}

									Shot s = new Shot(c.position, c2, damage, 1);
									shots.add(s);
								}
							}
						}
						// Each death splits the creep into two copies 0.1 to either side, each
						// with one fewer stoneKnightLifes, until the count reaches 0.
						if (c.type == 7 && c.stoneKnightLifes > 0) {
							Creep c3 = new Creep(new Vector(c.position.x - 0.1f, c.position.y, c.position.z), c.owner, c.type, players.get(c.owner).level);
							c3.stoneKnightLifes = c.stoneKnightLifes - 1;
							creeps.add(c3);
							c3 = new Creep(new Vector(c.position.x + 0.1f, c.position.y, c.position.z), c.owner, c.type, players.get(c.owner).level);
							c3.stoneKnightLifes = c.stoneKnightLifes - 1;
							creeps.add(c3);
						}
						creeps.remove(c);
					}
				}
			}
		}

		private void updateBloodbath(float delta) {
			// Removal is collected and applied after the loop so the list is not modified while
			// iterating.
			ArrayList<Blood> l = new ArrayList<Blood>();
			for (Blood b : bloodbath) {
				b.update(delta);
				if (b.isGone()) {
					l.add(b);
				}
			}
			bloodbath.removeAll(l);
		}

		private void updateShots(float delta) {
			ArrayList<Shot> l = new ArrayList<Shot>();
			for (Shot s : shots) {
				s.update(delta);
				if (s.isGone()) {
					l.add(s);
				}
			}
			shots.removeAll(l);
		}

		private void updateBuildings(float delta) {
			ArrayList<Building> l = new ArrayList<Building>();
			for (Building b : buildings) {
				b.update(delta);
				if (b.canSpawn()) {
					// Resets the spawn timer. The new creep has the building's type and the
					// owner's aura levels.
					b.lastSpawn = b.spawnDuration;
					Creep c = new Creep(new Vector(b.position), b.getOwner(), b.type, players.get(b.getOwner()).level);

					creeps.add(c);
					refer.summedUnits[b.getOwner()]++;
				}
				if (b.isDestroyed()) {
					playSound(sCollapse);
					refer.destroyedBuildings[OID(b.getOwner())]++;
					l.add(b);
				}
			}
			buildings.removeAll(l);
		}

		private void updateTower(float delta) {
			ArrayList<Tower> l = new ArrayList<Tower>();
			for (Tower t : towers) {
				t.update(delta);
				if (t.canAttack()) {
					// shoot at the first enemy creep in range
					for (Creep c2 : creeps) {
						// Range bonus is levelBonus[6] scaled by 0.12; the damage bonus at 474 is
						// added unscaled. Type 3 creeps are never targeted.
						float attackrangebonus = Player.levelBonus[6][players.get(t.owner).level[6]] * 0.12f;
						if (t.owner != c2.owner && t.position.distance(c2.position) < t.attackrange + attackrangebonus && c2.type != 3) {
							float damage = t.damage;
							float damageBonus = Player.levelBonus[2][players.get(t.owner).level[2]];
							damage = damage + damageBonus;

							Shot s = new Shot(t.position, c2, damage, 0);
							shots.add(s);

							t.lastAttack = t.attackSpeed;
							break;
						}
					}
				}
				if (t.isDestroyed()) {
					l.add(t);
					playSound(sCollapse);
				}
			}
			towers.removeAll(l);
		}

		private void updateExplosions(float delta) {
			ArrayList<Explosion> l = new ArrayList<Explosion>();
			for (Explosion e : explosions) {
				e.update(delta);
				if (e.isGone()) {
					l.add(e);
				}
			}
			explosions.removeAll(l);
		}

		private void drawWord(GL10 gl, int word, float x, float y, float size, int mode) {
			wordTexture.bind();
			gl.glPushMatrix();
			// Rotating before translating turns the word about the screen origin. Mode 3 rotates
			// after scaling, so the word flips in place.
			if (mode == 5) {
				gl.glRotatef(180, 0, 0, 1);
			}
			gl.glTranslatef(x, y, 0);
			gl.glScalef(size, size, 1);
			if (mode == 3) {
				gl.glRotatef(180, 0, 0, 1);
			}
			// Each word occupies four consecutive vertices in wordMesh.
			wordMesh.render(Mesh.PrimitiveType.TriangleFan, word * 4, 4);
			gl.glPopMatrix();
		}
	}

	Refer refer;

	// sound ids
	int sWorker;
	int sCash;
	int sCollapse;
	int sAura;
	int sOrc;

	ArrayList<Explosion> explosions = new ArrayList<Explosion>();
	ArrayList<Building> buildings = new ArrayList<Building>();
	ArrayList<Tower> towers = new ArrayList<Tower>();
	ArrayList<Creep> creeps = new ArrayList<Creep>();
	ArrayList<Object> level = new ArrayList<Object>();
	ArrayList<Player> players = new ArrayList<Player>();
	ArrayList<Blood> bloodbath = new ArrayList<Blood>();
	ArrayList<Shot> shots = new ArrayList<Shot>();
	ArrayList<float[]> waveinfo = new ArrayList<float[]>();

}
