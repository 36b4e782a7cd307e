/*
 * Runs a single-screen siege game on a GLSurfaceView: a hero walks to tapped points and strikes
 * nearby creeps, three cages spawn creeps that the player can release through their gates, and
 * boss levels spawn one strong creep. Touch handling on the UI thread and onDrawFrame on the GL
 * thread both lock the activity, so the shared lists and fields only change under that lock. Each
 * frame draws the current state and then, while mode is mRunning, simulate advances spawning, the
 * hero, the creeps and the level timer. start builds the ten-level sequence and must run before
 * the first frame. Dialogs posted to the main looper end or restart a run.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Mesh.PrimitiveType;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Texture.TextureFilter;
import com.zendavik.twoplayerbattlefield.Texture.TextureWrap;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Blood;
import com.zendavik.twoplayerbattlefield.models.Cage;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds all game state as activity fields; the inner classes read and change these fields
 * directly, so the hero, the renderer and touch handling all share one set of lists.
 */
public class HeroSiege extends GameActivity {

	GLSurfaceView mGLView;

	/**
	 * Pixel size used to map touches to GL coordinates. getWindowSize sets it from the display
	 * metrics, onSurfaceChanged replaces it with the surface size, and onSurfaceCreated reads it
	 * for the aspect factor of every mesh.
	 */
	int wHeight, wWidth;

	/**
	 * Last touch in normalized device coordinates, -1 to 1 on both axes with y pointing up.
	 */
	float gltouchx, gltouchy;

	/**
	 * Live creeps of the current stage; each one carries the index of the group, and so of the
	 * cage, that spawned it.
	 */
	ArrayList<SiegeCreep> creeps = new ArrayList<SiegeCreep>();
	Hero hero;
	/**
	 * Levels in play order. stage indexes into this list, and stage reaching its size means the
	 * run is won.
	 */
	ArrayList<HeroSiegeLevel> levels = new ArrayList<HeroSiege.HeroSiegeLevel>();
	/**
	 * Three inventory slots; slot c draws and consumes stack c of hero.items, so stacks beyond the
	 * third are neither shown nor usable.
	 */
	ArrayList<Inventar> inventars = new ArrayList<HeroSiege.Inventar>();
	ArrayList<Blood> bloodbath = new ArrayList<Blood>();
	/**
	 * Shop catalogs, each filled once in initShopItems with fixed grid positions that both drawing
	 * and hit testing use.
	 */
	ArrayList<WeaponItem> weaponItems = new ArrayList<HeroSiege.WeaponItem>();
	ArrayList<ArmorItem> armorItems = new ArrayList<HeroSiege.ArmorItem>();
	ArrayList<ConsumableItem> consumableItems = new ArrayList<HeroSiege.ConsumableItem>();
	ArrayList<HealthItem> healthItems = new ArrayList<HeroSiege.HealthItem>();

	/**
	 * Index of the current entry in levels; it is advanced by simulate and reset by start.
	 */
	int stage = 0;

	/**
	 * Creeps removed as dead since the last report. The end dialogs send it to the leaderboard and
	 * zero it; start does not reset it.
	 */
	int kills = 0;

	/**
	 * Holds one of the four values below; simulate runs only while it equals mRunning, so pausing,
	 * winning and losing all freeze the frame without stopping drawing.
	 */
	int mode = 0;

	int mRunning = 0;
	int mLost = 1;
	int mPause = 2;
	int mWin = 3;

	/**
	 * Multiplier applied to each frame's delta in onDrawFrame; onCreate derives it from the
	 * speed_step preference.
	 */
	float gamespeed = 1f;

	Renderer render = new Renderer();

	boolean isFullscreen = true;

	/**
	 * Shop button targets in GL coordinates. The same vectors place the drawn buttons, so moving
	 * one moves both the picture and its hit area.
	 */
	Vector closeButtonPosition = new Vector(0.65f, 0.3f, 0f);

	Vector shopLeftNavPosition = new Vector(-0.83f, -0.05f, 0f);
	Vector shopRightNavPosition = new Vector(0.83f, -0.05f, 0f);

	/**
	 * True while a finger is down or moving; ACTION_UP clears it.
	 */
	boolean isTouched = false;
	/**
	 * Set once a touch has triggered an action and cleared only on ACTION_UP, so holding or
	 * dragging a finger does not repeat a purchase, an item use or a button press.
	 */
	boolean touchHolder = false;

	@Override
	public int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_glsurface);

		mGLView = (GLSurfaceView) findViewById(R.id.glSurface);

		// The renderer is attached before the game state exists; its callbacks run on the GL
		// thread and rely on start having filled levels and hero by the first frame.
		mGLView.setRenderer(render);

		getWindowSize();

		// Slot positions sit along the bottom edge at y -0.87; taps within 0.15 of one use that
		// slot.
		inventars.add(new Inventar(new Vector(-0.7f, -0.87f, 0)));
		inventars.add(new Inventar(new Vector(-0.275f, -0.87f, 0)));
		inventars.add(new Inventar(new Vector(0.15f, -0.87f, 0)));

		initShopItems();
		initArmorItems();

		// start runs before showHelpDialog because start sets mode to mRunning and would otherwise
		// undo the pause the dialog sets.
		start();

		if (preferences.getBoolean("show_help_on_startup_siege", true)) {
			showHelpDialog();
		}

		// Maps the stored step to a speed factor: the default step 2 gives 0.5 + 2 * 0.25 = 1.0,
		// step 0 gives 0.5 and step 4 gives 1.5.
		gamespeed = 0.5f + (preferences.getInt("speed_step", 2) * 0.25f);
	}

	/**
	 * Reads the display size for touch mapping and, when the window is not fullscreen, subtracts
	 * the status bar so the height matches the drawable area.
	 */
	public void getWindowSize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		wHeight = displaymetrics.heightPixels;
		wWidth = displaymetrics.widthPixels;

		isFullscreen = Refer.isFullscreen(getWindow());

		if (!isFullscreen) {
			wHeight -= Refer.getStatusBarHeight(getResources());
		}
	}

	public void initArmorItems() {
	}

	/**
	 * Fills the shop catalogs and places every entry on a five-column grid. An item's id is also
	 * its tile index in itemsMesh, which is how drawShopItem and drawInventar pick its picture.
	 */
	public void initShopItems() {
		// Arguments are tile id, name, cost in gold, added damage and the hero weapon type, which
		// selects the hero's sprite row in getMeshId.
		weaponItems.add(new WeaponItem(0, "Knive", 1, 1, Hero.wSword));

		weaponItems.add(new WeaponItem(1, "", 3, 2, Hero.wSword));
		weaponItems.add(new WeaponItem(2, "", 4, 3, Hero.wSword));

		weaponItems.add(new WeaponItem(3, "", 10, 5, Hero.wSword));
		weaponItems.add(new WeaponItem(4, "", 20, 10, Hero.wSword));
		weaponItems.add(new WeaponItem(7, "", 20, 10, Hero.wStick));

		weaponItems.add(new WeaponItem(5, "", 25, 12, Hero.wSword));
		weaponItems.add(new WeaponItem(6, "", 30, 15, Hero.wSword));
		weaponItems.add(new WeaponItem(8, "", 40, 17, Hero.wStick));

		weaponItems.add(new WeaponItem(6, "", 50, 20, Hero.wSword));
		weaponItems.add(new WeaponItem(9, "", 70, 25, Hero.wStick));

		// Grid cell i sits at x = -0.56 + (i % 5) * 0.28 and y = 0.1 - (i / 5) * 0.185; for
		// example weapon 7 lands at column 2, row 1, which is (0.0, -0.085).
		float size = 0.28f;
		for (int i = 0; i < weaponItems.size(); i++) {
			WeaponItem item = weaponItems.get(i);
			item.position = new Vector(-0.7f + (size / 2f) + (i % 5) * size, 0.1f - (i / 5) * 0.185f, 0f);
		}

		// Arguments are tile id, name, cost, the amount of health restored on use, and the
		// consumable type.
		consumableItems.add(new ConsumableItem(66, "", 1, 150, ConsumableItem.TYPE_HEALTH));
		consumableItems.add(new ConsumableItem(67, "", 2, 500, ConsumableItem.TYPE_HEALTH));
		for (int i = 0; i < consumableItems.size(); i++) {
			ConsumableItem item = consumableItems.get(i);
			item.position = new Vector(-0.7f + (size / 2f) + (i % 5) * size, 0.1f - (i / 5) * 0.185f, 0f);
		}

		// Arguments are tile id, name, cost and the amount added to maximum health; the loop below
		// puts them on row 2 (y -0.27) so they share shop window 0 with the consumables on row 0.
		healthItems.add(new HealthItem(34, "", 1, 50));
		healthItems.add(new HealthItem(35, "", 2, 100));
		healthItems.add(new HealthItem(36, "", 3, 150));
		healthItems.add(new HealthItem(37, "", 4, 200));
		healthItems.add(new HealthItem(38, "", 6, 400));

		// health items are placed from the third row on
		for (int i = 10; i < healthItems.size() + 10; i++) {
			HealthItem item = healthItems.get(i-10);
			item.position = new Vector(-0.7f + (size / 2f) + (i % 5) * size, 0.1f - (i / 5) * 0.185f, 0f);
		}

		// Arguments are tile id, name, cost and the armor added to the hero's base armor; only the
		// highest-valued item bought counts.
		armorItems.add(new ArmorItem(48, "", 1, 1));
		armorItems.add(new ArmorItem(49, "", 5, 3));
		armorItems.add(new ArmorItem(50, "", 8, 4));
		armorItems.add(new ArmorItem(51, "", 14, 5));
		armorItems.add(new ArmorItem(52, "", 20, 8));
		armorItems.add(new ArmorItem(53, "", 25, 10));
		armorItems.add(new ArmorItem(54, "", 30, 12));
		armorItems.add(new ArmorItem(55, "", 40, 15));
		for (int i = 0; i < armorItems.size(); i++) {
			ArmorItem item = armorItems.get(i);
			item.position = new Vector(-0.7f + (size / 2f) + (i % 5) * size, 0.1f - (i / 5) * 0.185f, 0f);
		}

	}

	// basics to initiate instance vars here

	public synchronized void start() {
		// Resets a run: a fresh Hero brings back the starting gold, stats and items, the creep,
		// blood and level lists are emptied, and ten levels are rebuilt. Because the levels are
		// new objects, their timers, cage flags and boss flags start over as well. The method is
		// synchronized so it cannot run while onDrawFrame or onTouchEvent holds the lock.
		hero = new Hero();
		stage = 0;

		creeps.clear();
		bloodbath.clear();
		levels.clear();

		// Each normal level lasts 80 seconds. HeroCreepGroup takes start position, max, spawn
		// interval, health, damage, creep type, xp and gold; for example, this level's orc group
		// spawns at most 10 creeps, one every 5 seconds, each with 25 health and 5 damage, worth
		// 20 xp and 1 gold.
		HeroSiegeLevel level0 = new HeroSiegeLevel(80f);
		// Group list index must match the Cage array index: group i spawns at startPosition[i], is
		// opened at doorPosition[i] and shows its stats at infoPosition[i].
		HeroCreepGroup ordinaryCury = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 5, 1,
				0, 2, 0);
		level0.groups.add(ordinaryCury);
		HeroCreepGroup ordinaryOrc = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 25, 5,
				4, 20, 1);
		level0.groups.add(ordinaryOrc);
		HeroCreepGroup ordinarySoldier = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 10, 3,
				1, 10, 0);
		level0.groups.add(ordinarySoldier);
		levels.add(level0);

		HeroSiegeLevel level1 = new HeroSiegeLevel(80f);
		HeroCreepGroup ordinaryCury1 = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 15, 4,
				0, 2, 0);
		level1.groups.add(ordinaryCury1);
		HeroCreepGroup ordinaryOrc1 = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 30, 9,
				6, 20, 1);
		level1.groups.add(ordinaryOrc1);
		HeroCreepGroup ordinarySoldier1 = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 20, 5,
				1, 10, 0);
		level1.groups.add(ordinarySoldier1);
		levels.add(level1);

		HeroSiegeLevel level2 = new HeroSiegeLevel(80f);
		HeroCreepGroup ordinaryCury2 = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 17, 6,
				0, 2, 0);
		level2.groups.add(ordinaryCury2);
		HeroCreepGroup ordinaryOrc2 = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 40, 12,
				7, 20, 1);
		level2.groups.add(ordinaryOrc2);
		HeroCreepGroup ordinarySoldier2 = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 35, 8,
				1, 10, 0);
		level2.groups.add(ordinarySoldier2);
		levels.add(level2);

		HeroSiegeLevel level3 = new HeroSiegeLevel(80f);
		HeroCreepGroup ordinaryCury3 = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 20, 8,
				0, 4, 0);
		level3.groups.add(ordinaryCury3);
		HeroCreepGroup ordinaryOrc3 = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 50, 15,
				7, 25, 2);
		level3.groups.add(ordinaryOrc3);
		HeroCreepGroup ordinarySoldier3 = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 40, 10,
				1, 15, 0);
		level3.groups.add(ordinarySoldier3);
		levels.add(level3);

		// Boss levels use a 999-second timer, so in practice they end when every creep is dead;
		// BossCreep takes health, damage, xp and gold, and bossId picks the entry from boss.
		HeroSiegeLevel boss1 = new HeroSiegeLevel(999f);
		boss1.type = HeroSiegeLevel.TYPE_HERO;
		boss1.boss.add(new BossCreep(500, 15, 50, 10));
		boss1.bossId = 0;
		levels.add(boss1);

		HeroSiegeLevel level5 = new HeroSiegeLevel(80f);
		HeroCreepGroup ordinaryCury5 = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 25, 10,
				0, 5, 0);
		level5.groups.add(ordinaryCury5);
		HeroCreepGroup ordinaryOrc5 = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 200, 17,
				7, 25, 2);
		level5.groups.add(ordinaryOrc5);
		HeroCreepGroup ordinarySoldier5 = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 40, 12,
				1, 15, 0);
		level5.groups.add(ordinarySoldier5);
		levels.add(level5);

		HeroSiegeLevel level6 = new HeroSiegeLevel(80f);
		HeroCreepGroup ordinaryCury6 = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 40, 15,
				0, 10, 0);
		level6.groups.add(ordinaryCury6);
		HeroCreepGroup ordinaryOrc6 = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 140, 23,
				7, 30, 2);
		level6.groups.add(ordinaryOrc6);
		HeroCreepGroup ordinarySoldier6 = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 40, 18,
				1, 20, 0);
		level6.groups.add(ordinarySoldier6);
		levels.add(level6);

		HeroSiegeLevel level7 = new HeroSiegeLevel(80f);
		HeroCreepGroup ordinaryCury7 = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 50, 15,
				0, 15, 0);
		level7.groups.add(ordinaryCury7);
		HeroCreepGroup ordinaryOrc7 = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 200, 23,
				7, 35, 3);
		level7.groups.add(ordinaryOrc7);
		HeroCreepGroup ordinarySoldier7 = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 80, 14,
				1, 25, 0);
		level7.groups.add(ordinarySoldier7);
		levels.add(level7);

		HeroSiegeLevel level8 = new HeroSiegeLevel(80f);
		HeroCreepGroup ordinaryCury8 = new HeroCreepGroup(Cage.startPosition[0], 15, 2, 50, 16,
				0, 20, 0);
		level8.groups.add(ordinaryCury8);
		HeroCreepGroup ordinaryOrc8 = new HeroCreepGroup(Cage.startPosition[1], 10, 5, 300, 24,
				7, 40, 3);
		level8.groups.add(ordinaryOrc8);
		HeroCreepGroup ordinarySoldier8 = new HeroCreepGroup(Cage.startPosition[2], 10, 3, 80, 15,
				1, 30, 0);
		level8.groups.add(ordinarySoldier8);
		levels.add(level8);

		HeroSiegeLevel boss9 = new HeroSiegeLevel(999f);
		boss9.type = HeroSiegeLevel.TYPE_HERO;
		boss9.boss.add(new BossCreep(2500, 30, 50, 10));
		boss9.bossId = 0;
		levels.add(boss9);

		mode = mRunning;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch state is updated outside the lock so that ACTION_UP always clears touchHolder,
		// even while a frame is still being drawn.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
			isTouched = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouched = false;
			touchHolder = false;
		}

		// Shares the lock that onDrawFrame takes on the activity, so purchases, item use and cage
		// releases never change state halfway through a frame.
		synchronized (this) {
			if (isTouched && !touchHolder) {
				for (int i = 0; i < event.getPointerCount(); i++) {
					// Converts pixels to normalized coordinates: on a 1080-pixel-wide screen x =
					// 540 maps to -1 + 0.5 * 2 = 0, and y = 0 maps to 1, the top edge.
					float x = (int) event.getX(i);
					float y = (int) event.getY(i);

					if (!isFullscreen)
						y -= Refer.getStatusBarHeight(getResources()); // statusbar of android

					gltouchx = (-1f + ((x / wWidth) * 2f));
					gltouchy = (1f - ((y / wHeight) * 2f));

					Vector touchPosition = new Vector(gltouchx, gltouchy, 0f);

					// A tap within 0.15 of slot c uses one item from stack c, but only if the hero
					// owns at least c + 1 stacks. Every item type is removed from its stack; only
					// TYPE_HEALTH changes health, and it is capped at getMaxHealth.
					for (int c = 0; c < inventars.size(); c++) if (inventars.get(c).position.distance(touchPosition) < 0.15f) if (hero.items.size() > c) {
						ConsumableItem item = hero.items.get(c).get(0);
						if (item.type == ConsumableItem.TYPE_HEALTH) {
							hero.health += hero.items.get(c).get(0).effect;
							if (hero.health > hero.getMaxHealth())
								hero.health = hero.getMaxHealth();
						}

						touchHolder = true;

						// Removing an emptied stack moves the later stacks one slot to the left,
						// so the slot-to-stack mapping follows list order rather than item id.
						hero.items.get(c).remove(0);
						if (hero.items.get(c).size() == 0)
							hero.items.remove(c);
					}

					// While the shop is open, every tap goes to the shop and nothing reaches the
					// battlefield. touchHolder stops a second action within the same gesture.
					if (showShop) {
						if (!touchHolder) {
							if (windowId == 1) {
								for (int c = 0; c < weaponItems.size(); c++) {
									WeaponItem item = weaponItems.get(c);
									// Weapons can only be upgraded: a weapon is bought when it is
									// within 0.1 of the touch, affordable and does strictly more
									// damage than the current one. Setting weaponType changes the
									// hero sprite.
									if (touchPosition.distance(item.position) < 0.1f) if (hero.gold >= item.cost) if (hero.weaponItem == null || item.damaga > hero.weaponItem.damaga) {
										hero.gold -= item.cost;
										hero.weaponItem = item;
										hero.weaponType = item.type;
										touchHolder = true;
									}
								}
							} else if (windowId == 0) {
								// Consumables stack by id: a purchase joins the first stack whose
								// head has the same id, or else opens a new stack at the end of
								// hero.items.
								for (ConsumableItem item : consumableItems) if (touchPosition.distance(item.position) < 0.1f) if (hero.gold >= item.cost) {
									hero.gold -= item.cost;

									boolean added = false;

									for (ArrayList<ConsumableItem> items : hero.items) {
										if (items.size() > 0 && items.get(0).id == item.id) {
											items.add(item);
											added = true;
											break;
										}
									}

									if (!added) {
										ArrayList<ConsumableItem> items = new ArrayList<HeroSiege.ConsumableItem>();
										items.add(item);
										hero.items.add(items);
									}

									touchHolder = true;
								}

								for (int c = 0; c < healthItems.size(); c++) {
									HealthItem item = healthItems.get(c);
									// Health items are upgrade-only. Buying one also adds its effect
									// to current health immediately, up to the new maximum.
									if (touchPosition.distance(item.position) < 0.1f) if (hero.gold >= item.cost) if (hero.healthItem == null || item.effect > hero.healthItem.effect) {
										hero.gold -= item.cost;
										hero.healthItem = item;
										hero.health = Math.min(hero.health + item.effect, hero.getMaxHealth());
										touchHolder = true;
									}
								}
							}

							// This is a separate if, not part of the else chain above; it only
							// matches when windowId is 2, and armor, like weapons, can only be
							// upgraded.
							if (windowId == 2) {
								for (int c = 0; c < armorItems.size(); c++) {
									ArmorItem item = armorItems.get(c);
									if (touchPosition.distance(item.position) < 0.1f) if (hero.gold >= item.cost) if (hero.armorItem == null || item.armor > hero.armorItem.armor) {
										hero.gold -= item.cost;
										hero.armorItem = item;
										touchHolder = true;
									}
								}
							}

							if (closeButtonPosition.distance(touchPosition) < 0.1f) {
								showShop = false;
								touchHolder = true;
							}

							// Navigation keeps windowId within 0..maxWindowId, so the shop has
							// three pages: 0 for consumables and health, 1 for weapons and 2 for
							// armor.
							if (shopLeftNavPosition.distance(touchPosition) < 0.1f) {
								if (windowId > 0) {
									windowId--;
									touchHolder = true;
								}
							}

							if (shopRightNavPosition.distance(touchPosition) < 0.1f) {
								if (windowId < maxWindowId) {
									windowId++;
									touchHolder = true;
								}
							}
						}
					} else {
						// Outside the shop, the screen splits by height: above Cage.bottom[0] is
						// the cage row, between that and -0.5 is the walkable field, and the lower
						// right corner opens the shop.
						HeroSiegeLevel level = levels.get(stage);
						if (gltouchy > Cage.bottom[0]) {

							for (int c = 0; c < level.groups.size(); c++) {

								HeroCreepGroup group = level.groups.get(c);
								// Cage c and group c share an index, so a tap inside cage c
								// releases only an occupied group c; an already opened cage
								// ignores taps.
								if (Cage.isPositionInCage(new Vector(gltouchx, gltouchy, 0f), c)) {
									if (group.caged) {
										group.caged = false;

										for (SiegeCreep creep : creeps) {
											if (creep.groupid == c) {
												// Released creeps walk to the door entry and then to
												// a point 0.2 below it; heroPosition is assigned the
												// hero's own Vector object, so the creeps see the
												// hero's later moves without further updates.
												creep.mode = SiegeCreep.mChargeGateEnter;
												creep.heroPosition = hero.position;
												creep.gatePositionEnter = new Vector(Cage.doorPosition[c]);
												creep.gatePositionExit = new Vector(Cage.doorPosition[c]);
												creep.gatePositionExit.y -= 0.2f;
											}
										}

										// Returning here skips the 30 ms sleep below and any other
										// pointers in this event.
										return true;
									}
								}
							}
						} else if (gltouchy < Cage.bottom[0] && gltouchy > -0.5f) {
							// Sets the hero's walk target; resetting lastMoveToChange makes
							// drawHero show the target marker for the next 0.5 seconds.
							hero.chargeposition = new Vector(gltouchx, gltouchy, 0f);
							hero.lastMoveToChange = 0f;
						} else if (gltouchx > 0.5f && gltouchy < -0.75f) {
							showShop = true;
						}
					}
				}
			}
		}

		// make pause
		try {
			// Delays the UI thread 30 ms after each handled event, which limits how often move
			// events are processed.
			Thread.sleep(30);
		}
		catch (Exception e) {
		}
		return true;
	}

	/**
	 * Called from simulate on the GL thread, so the dialog is built inside a Runnable posted to
	 * the main looper. Again restarts through start, and the menu button closes the activity.
	 */
	private void showDefeatedDialog() {

		// Works only in Thread with Looper
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(HeroSiege.this, R.style.Theme_Dialog);
				dialog.setCancelable(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_defeat);

				Button btn = (Button) dialog.findViewById(R.id.btn_menu2);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						finish();
					}
				});

				Button btn2 = (Button) dialog.findViewById(R.id.btn_again2);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();

						start();
					}
				});

				// Cancelling with the back key leaves mode at mLost, so the game stays frozen
				// behind the closed dialog.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				dialog.show();

				// The kill count is reported and zeroed once, when the dialog appears, not when a
				// button is pressed.
				incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), kills);
				kills = 0;

			}
		});
	}

	/**
	 * Runs on the UI thread from onCreate, so it builds the dialog directly; the game stays paused
	 * until the start button is pressed.
	 */
	private void showHelpDialog() {
		mode = mPause;

		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		// Not cancelable, so the button is the only way out, and it cancels the dialog so that the
		// cancel listener resumes the game.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_siege_info);

		final CheckBox ckbShowagain = (CheckBox) dialog.findViewById(R.id.cbInfoSiege);

		ckbShowagain.setChecked(preferences.getBoolean("show_help_on_startup_siege", true));

		Button btn = (Button) dialog.findViewById(R.id.btnInfoSiegeStart);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stores whether the checkbox is still ticked, so unticking it stops onCreate from
				// showing this dialog next time.
				editor.putBoolean("show_help_on_startup_siege", ckbShowagain.isChecked());
				editor.commit();

				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mode = mRunning;
			}
		});
		dialog.show();

	}

	/**
	 * Like the defeat dialog, this is called from the GL thread and posts its work to the main
	 * looper. Setting mPause first stops simulate from running again before the dialog appears.
	 */
	private void showVictoryDialog() {
		mode = mPause;

		// Works only in Thread with Looper
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(HeroSiege.this, R.style.Theme_Dialog);
				dialog.setCancelable(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_victory_siege);

				Button btn = (Button) dialog.findViewById(R.id.btn_menu);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						finish();
					}
				});

				Button btn2 = (Button) dialog.findViewById(R.id.btn_again);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start();

						dialog.cancel();
					}
				});

				// Stores a local achievement flag the first time only; after that the flag is left
				// unchanged.
				if (!preferences.getBoolean("achievement_herosiege", false)) {
					editor.putBoolean("achievement_herosiege", true);
					editor.apply();
				}

				dialog.show();

				unlockAchievement(getString(R.string.achievement_finish_hero_siege));

				incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), kills);
				kills = 0;
			}
		});

	}

	/**
	 * Base of every shop entry. id doubles as the tile index in itemsMesh, and position is
	 * assigned by initShopItems after construction.
	 */
	class Item {
		int cost;
		int id;
		String name;

		Vector position;
	}

	/**
	 * Weapon entry; damaga is added to the hero's base damage, and type becomes hero.weaponType.
	 */
	class WeaponItem extends Item {

		int damaga;
		int type;

		public WeaponItem(int id, String name, int cost, int damaga, int type) {
			this.id = id;
			this.name = name;
			this.cost = cost;
			this.damaga = damaga;

			this.type = type;
		}

	}

	/**
	 * Armor entry; armor is added to the hero's level-based armor in getArmor.
	 */
	class ArmorItem extends Item {
		int armor;

		public ArmorItem(int id, String name, int cost, int armor) {
			this.id = id;
			this.name = name;
			this.cost = cost;
			this.armor = armor;

		}
	}

	/**
	 * Stackable, single-use entry kept in hero.items; effect is the health restored when the type
	 * is TYPE_HEALTH.
	 */
	class ConsumableItem extends Item {

		final static int TYPE_HEALTH = 1;
		final static int TYPE_FREEZE = 2;

		int type = TYPE_HEALTH;

		int effect;

		public ConsumableItem(int id, String name, int cost, int effect, int type) {
			this.id = id;
			this.name = name;
			this.cost = cost;
			this.effect = effect;

			this.type = type;
		}
	}

	/**
	 * Permanent upgrade; effect raises getMaxHealth, and the purchase also heals by the same
	 * amount.
	 */
	class HealthItem extends Item {
		int effect;

		public HealthItem(int id, String name, int cost, int effect) {
			this.id = id;
			this.name = name;
			this.cost = cost;
			this.effect = effect;
		}
	}

	/**
	 * One stage of a run. A TYPE_NORMAL level uses groups and its timer; a TYPE_HERO level spawns
	 * boss.get(bossId) once and ends when no creeps remain.
	 */
	class HeroSiegeLevel {

		final static int TYPE_NORMAL = 1;
		final static int TYPE_HERO = 2;

		int type = TYPE_NORMAL;

		ArrayList<BossCreep> boss = new ArrayList<HeroSiege.BossCreep>();
		public int bossId;

		ArrayList<HeroCreepGroup> groups = new ArrayList<HeroSiege.HeroCreepGroup>();

		/**
		 * time counts down from maxTime in simulate; drawInfo shows the elapsed time as maxTime -
		 * time.
		 */
		public float maxTime;
		float time;

		public HeroSiegeLevel(float time) {
			maxTime = time;
			this.time = time;
		}

	}

	class HeroCreepGroup {

		/**
		 * max caps the number of live creeps from this group; spawnTimeCounter collects seconds
		 * toward the next spawn.
		 */
		int max;
		float spawnTime;
		Vector startPosition;
		float spawnTimeCounter = 0;

		int health;
		int damage;

		int type;

		/**
		 * Rewritten by simulate every frame from the live creeps that carry this group's index.
		 */
		int size = 0;

		/**
		 * While caged, the group keeps spawning; a tap on the cage releases it, and it is caged
		 * again once none of its creeps are left.
		 */
		public boolean caged = true;

		int xp;
		int gold;

		public HeroCreepGroup(Vector startPosition, int max, int spawnTime, int health, int damage, int type, int xp,
				int gold) {
			this.startPosition = startPosition;
			this.max = max;
			this.spawnTime = spawnTime;

			this.health = health;

			this.damage = damage;

			this.type = type;

			this.xp = xp;
			this.gold = gold;
		}
	}

	/**
	 * Boss stats for a TYPE_HERO level; caged flips to false after its single creep has been
	 * spawned.
	 */
	class BossCreep {

		int health;

		int damage;

		boolean caged = true;

		int gold;
		public int xp;

		public BossCreep(int health, int damage, int xp, int gold) {
			this.health = health;
			this.damage = damage;

			this.gold = gold;
			this.xp = xp;
		}
	}

	/**
	 * Player character. update moves and fights each frame; level, xp, damage, armor and maxHealth
	 * grow through heroLevels, while items add on top in the getters.
	 */
	class Hero {

		public HealthItem healthItem;

		/**
		 * Weapon types; each one selects a block of 16 tiles in the hero atlas through getMeshId.
		 */
		static final int whand = 0;
		static final int wSword = 1;
		static final int wStick = 2;

		public ArrayList<HeroLevel> heroLevels = new ArrayList<HeroSiege.HeroLevel>();

		public float speed = 0.10f;
		public float movingcounter = 0;

		int level = 0;
		/**
		 * Facing in degrees, which drawHero uses with an offset of +90; angle_rad holds the same
		 * value in radians for the movement step.
		 */
		int angle = 90;

		int xp = 0;

		float health = 100f;
		float maxHealth = 100;

		int mana = 50;
		int maxMana = 50;

		int armor = 0;

		/**
		 * attackSpeed is the number of seconds between strikes, and attackRange is the strike
		 * radius in GL units.
		 */
		float attackSpeed = 1f;
		float lastAttack = 0;
		float attackRange = 0.1f;

		boolean attacking = false;

		double angle_rad;

		float lifeRegenration = 1f;
		float lastHealthregeneration = 0f;

		boolean isMoving = false;

		int gold = 2;

		int weaponType = whand;
		boolean hasShield = false;

		/**
		 * Seconds since the last move command; it starts at 1 so no target marker is drawn before
		 * the first tap.
		 */
		float lastMoveToChange = 1f;

		/**
		 * Consumable stacks in slot order; every stack holds items with the same id, and the first
		 * item is the one used.
		 */
		ArrayList<ArrayList<ConsumableItem>> items = new ArrayList<ArrayList<ConsumableItem>>();

		WeaponItem weaponItem;

		public ArmorItem armorItem;

		private int damage = 2;
		Vector position = new Vector(0, 0, 0);
		public Vector chargeposition = new Vector(0, 0, 0);

		public Hero() {
			// One entry per level-up, in order; arguments are xp needed, then damage, armor, max
			// health and max mana gains. After all nine, isOutLeveld stops any further levelling.
			heroLevels.add(new HeroLevel(30, 2, 0, 5, 5));
			heroLevels.add(new HeroLevel(100, 3, 1, 10, 5));
			heroLevels.add(new HeroLevel(220, 4, 0, 20, 5));
			heroLevels.add(new HeroLevel(500, 4, 1, 30, 5));

			heroLevels.add(new HeroLevel(900, 5, 1, 50, 20));
			heroLevels.add(new HeroLevel(1400, 5, 2, 100, 20));
			heroLevels.add(new HeroLevel(2000, 6, 2, 120, 25));
			heroLevels.add(new HeroLevel(3000, 6, 2, 140, 25));
			heroLevels.add(new HeroLevel(5000, 6, 2, 180, 25));
		}

		/**
		 * Advances the hero by time seconds: movement toward chargeposition, a timed strike at
		 * every creep in range, health regeneration, walk animation and at most one level-up per
		 * call.
		 */
		public void update(float time) {
			if (position.distance(chargeposition) > 0.1f) {
				angle = SiegeCreep.calcAngle(position, chargeposition, angle_rad);

				angle_rad = angle * Math.PI / 180;

				// Moves speed * time along the facing; at 0.1 units per second a 16 ms frame moves
				// about 0.0016 units, and movement stops once the hero is within 0.1 of the
				// target.
				double deltax = speed * time * Math.cos(angle_rad);
				double deltay = speed * time * Math.sin(angle_rad);

				position.x += deltax;
				position.y += deltay;

				// The counter rises by 2 per second, so isMoving below alternates every half
				// second and sets the walk animation frame.
				movingcounter += time * 2;
			}
			// attacking creeps
			if (lastAttack > attackSpeed) {

				// Hits every creep within range at once. Kill rewards use the current level's
				// group or boss values; this method only lowers creep health and does not set
				// isDead or remove creeps.
				for (SiegeCreep creep : creeps) {
					if (creep.position.distance(position) < attackRange) {
						creep.health -= getDamage();

						if (creep.health <= 0) {
							HeroSiegeLevel level = levels.get(stage);
							if (level.type == HeroSiegeLevel.TYPE_NORMAL) {
								hero.xp += level.groups.get(creep.groupid).xp;
								hero.gold += level.groups.get(creep.groupid).gold;
							} else {
								hero.xp += level.boss.get(level.bossId).xp;
								hero.gold += level.boss.get(level.bossId).gold;
							}
						}
					}
				}

				// The timer restarts at 0 after a strike, so strikes occur about once every
				// attackSpeed seconds of scaled game time.
				lastAttack = 0;
			} else {
				lastAttack += time;
			}
			// healthregeneration
			if (lastHealthregeneration >= 1.0f) {// 1 Hz
				// Regenerates lifeRegenration once per accumulated second; subtracting 1 instead
				// of zeroing keeps leftover time, so frame jitter does not slow the rate.
				if (health < getMaxHealth()) {
					health += lifeRegenration;

				}
				lastHealthregeneration -= 1.0f;
			}

			lastHealthregeneration += time;

			isMoving = ((int) movingcounter) % 2 == 0;

			// isOutLeveld is checked first because getXPForNextLevel would index past heroLevels
			// at the final level.
			if (!isOutLeveld() && xp >= getXPForNextLevel()) {
				levelUp();
			}

			lastMoveToChange += time;
		}

		/**
		 * Base damage from levels plus the equipped weapon; for example 2 + 3 for the 3-damage
		 * weapon gives 5.
		 */
		public int getDamage() {
			int dmg = damage;
			if (weaponItem != null)
				dmg += weaponItem.damaga;
			return dmg;
		}

		public int getArmor() {
			int arm = armor;
			if (armorItem != null)
				arm += armorItem.armor;
			return arm;
		}

		/**
		 * Level-based maximum plus the health item's effect, truncated to int.
		 */
		public int getMaxHealth() {
			int hlt = (int) maxHealth;
			if (healthItem != null)
				hlt += healthItem.effect;

			return hlt;
		}

		/**
		 * Called on every stage change; it refills health and mana to their current maximums.
		 */
		public void nextStage() {
			health = hero.getMaxHealth();
			mana = maxMana;
		}

		/**
		 * Consumes the xp for the current level and applies its gains; for example 35 xp at level
		 * 0 becomes 5 xp, damage 4, max health 105 and max mana 55 at level 1.
		 */
		public void levelUp() {
			if (level < heroLevels.size()) {
				HeroSiege.HeroLevel heroLevel = heroLevels.get(level);
				xp -= heroLevel.xp;
				damage += heroLevel.damage;
				armor += heroLevel.armor;
				maxHealth += heroLevel.maxHealth;
				maxMana += heroLevel.maxMana;
				level++;
			}
		}

		public boolean isOutLeveld() {
			return level == heroLevels.size();
		}

		public int getXPForNextLevel() {
			return heroLevels.get(level).xp;
		}

		/**
		 * Tile index in the 8x8 hero atlas: weaponType * 16, plus 8 when armor is equipped, plus 3
		 * during the moving frame; a sword with armor while moving gives 16 + 8 + 3 = 27.
		 */
		public int getMeshId() {
			int id = (weaponType * 2 * 8) + (armorItem != null ? 8 : 0);
			if (isMoving)
				id += 3;

			return id;
		}
	}

	class Inventar {
		Vector position;

		public Inventar(Vector position) {
			this.position = position;
		}
	}

	/**
	 * Gains for one level-up; xp is the amount needed to reach it.
	 */
	class HeroLevel {
		int xp;
		int damage;
		int maxHealth;
		int maxMana;
		int armor;

		/**
		 * The parameter order differs from the field order: armor is the third argument, before
		 * maxHealth.
		 */
		public HeroLevel(int xp, int damage, int armor, int maxHealth, int maxMana) {
			this.xp = xp;
			this.damage = damage;
			this.maxHealth = maxHealth;
			this.maxMana = maxMana;
			this.armor = armor;
		}
	}

	/**
	 * The shop overlay is open; onTouchEvent sends taps to the shop while it is open, and
	 * onDrawFrame draws it above everything else.
	 */
	boolean showShop = false;

	/**
	 * Current shop page, 0 to maxWindowId; drawShopItems and onTouchEvent both branch on it.
	 */
	int windowId = 0;
	int maxWindowId = 2;

	/**
	 * GL callbacks: builds the meshes and textures once, then each frame draws everything and
	 * advances the game, all under the activity lock.
	 */
	public class Renderer implements GLSurfaceView.Renderer {
		Texture backgroundTexture;

		Mesh backgroundMesh, squareMesh;

		Texture creepsTexture;
		Mesh creepMesh;

		Texture textTexture;
		Mesh[] textMesh;

		Texture wordTexture;
		Mesh wordMesh;

		Texture heroTexture;

		Texture itemsTexture;
		Mesh itemsMesh;

		Texture inventarTexture;

		Texture doorTexture;
		Mesh doorMesh;

		Texture shopTexture;
		Vector shopPosition = new Vector(0.7f, -0.85f, 0f);

		/**
		 * Replaces the pixel size with the real surface size, which touch mapping then uses.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			gl.glViewport(0, 0, w, h);
			wWidth = w;
			wHeight = h;
		}

		/**
		 * Builds the quads and atlases and loads all textures; vertices are scaled by the
		 * width-to-height ratio at this moment, so quads keep their aspect on screen.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			backgroundMesh = new Mesh(gl, 4, false, true, false);

			// Y ist vertauscht
			backgroundMesh.texCoord(0.0f, 0.0f);
			backgroundMesh.vertex(-1, 1, 0);
			backgroundMesh.texCoord(1.0f, 0.0f);
			backgroundMesh.vertex(1, 1, 0);
			backgroundMesh.texCoord(1.0f, 1.0f);
			backgroundMesh.vertex(1, -1, 0);
			backgroundMesh.texCoord(0.0f, 1.0f);
			backgroundMesh.vertex(-1, -1, 0);

			// Aspect factor applied to every quad's y extent; on a 1080x1920 surface it is 0.5625.
			final float scaley = (float) wWidth / wHeight;

			// Quad with half-extent 0.1, used for the shop panel.
			squareMesh = new Mesh(gl, 4, false, true, false);

			// Y ist vertauscht
			squareMesh.texCoord(0.0f, 0.0f);
			squareMesh.vertex(-0.1f, 0.1f * scaley, 0);
			squareMesh.texCoord(1.0f, 0.0f);
			squareMesh.vertex(0.1f, 0.1f * scaley, 0);
			squareMesh.texCoord(1.0f, 1.0f);
			squareMesh.vertex(0.1f, -0.1f * scaley, 0);
			squareMesh.texCoord(0.0f, 1.0f);
			squareMesh.vertex(-0.1f, -0.1f * scaley, 0);

			// 64 quads of 4 vertices, one for each cell of an 8x8 atlas; cell n starts at vertex n
			// * 4, and the u coordinates run from right to left, so the picture is mirrored
			// horizontally.
			creepMesh = new Mesh(gl, 256, false, true, false);
			int stepsX = 8;
			int stepsY = 8;

			for (int y = 0; y < stepsY; y++) {
				for (int x = 0; x < stepsX; x++) {

					float f = 1f / stepsX;

					// Y ist vertauscht
					creepMesh.texCoord(0.000f + f + x * f, 0.000f + y * f);
					creepMesh.vertex(-0.06f, 0.06f * scaley, 0);
					creepMesh.texCoord(0.000f + x * f, 0.000f + y * f);
					creepMesh.vertex(0.06f, 0.06f * scaley, 0);
					creepMesh.texCoord(0.000f + x * f, f + y * f);
					creepMesh.vertex(0.06f, -0.06f * scaley, 0);
					creepMesh.texCoord(0.000f + f + x * f, f + y * f);
					creepMesh.vertex(-0.06f, -0.06f * scaley, 0);

				}
			}

			// 256 quads over a 16x16 atlas; f = 4/64 is one cell, and item ids and the fixed tile
			// numbers used while drawing index these quads.
			itemsMesh = new Mesh(gl, 1024, false, true, false);
			stepsX = 16;
			stepsY = 16;
			for (int y = 0; y < stepsY; y++) {
				for (int x = 0; x < stepsX; x++) {

					float f = 4f / 64f;

					// Y ist vertauscht
					itemsMesh.texCoord(0.000f + f + x * f, 0.000f + y * f);
					itemsMesh.vertex(-0.1f, 0.1f * scaley, 0);
					itemsMesh.texCoord(0.000f + x * f, 0.000f + y * f);
					itemsMesh.vertex(0.1f, 0.1f * scaley, 0);
					itemsMesh.texCoord(0.000f + x * f, f + y * f);
					itemsMesh.vertex(0.1f, -0.1f * scaley, 0);
					itemsMesh.texCoord(0.000f + f + x * f, f + y * f);
					itemsMesh.vertex(-0.1f, -0.1f * scaley, 0);

				}
			}

			// Four quads over a 2x2 gate atlas; drawGates picks a tile by cage and open state.
			doorMesh = new Mesh(gl, 16, false, true, false);
			stepsX = 2;
			stepsY = 2;
			for (int y = 0; y < stepsY; y++) {
				for (int x = 0; x < stepsX; x++) {

					float f = 0.5f;

					// Y ist vertauscht
					doorMesh.texCoord(0.000f + f + x * f, 0.000f + y * f);
					doorMesh.vertex(-0.12f, 0.12f * scaley, 0);
					doorMesh.texCoord(0.000f + x * f, 0.000f + y * f);
					doorMesh.vertex(0.12f, 0.12f * scaley, 0);
					doorMesh.texCoord(0.000f + x * f, f + y * f);
					doorMesh.vertex(0.12f, -0.12f * scaley, 0);
					doorMesh.texCoord(0.000f + f + x * f, f + y * f);
					doorMesh.vertex(-0.12f, -0.12f * scaley, 0);

				}
			}

			// 32 quads of wide word strips. The outer loop runs over the two columns, so quad id
			// covers column id / 16 and row id % 16; for example id 25 is column 1, row 9.
			wordMesh = new Mesh(gl, 128, false, true, false);
			stepsX = 2;
			stepsY = 16;

			for (int x = 0; x < stepsX; x++) {
				for (int y = 0; y < stepsY; y++) {
					float f = 0.5f;

					// Y ist vertauscht
					wordMesh.texCoord(0.000f + x * f, 0.0000f + y * 0.0625f);
					wordMesh.vertex(-0.4f, 0.05f * scaley, 0);

					wordMesh.texCoord(0.500f + x * f, 0.0000f + y * 0.0625f);
					wordMesh.vertex(0.4f, 0.05f * scaley, 0);

					wordMesh.texCoord(0.500f + x * f, 0.0625f + y * 0.0625f);
					wordMesh.vertex(0.4f, -0.05f * scaley, 0);

					wordMesh.texCoord(0.000f + x * f, 0.0625f + y * 0.0625f);
					wordMesh.vertex(-0.4f, -0.05f * scaley, 0);

				}
			}

			// One quad for each glyph of a 5x5 atlas, each 0.2 wide; digits 0-9 take indices 0-9,
			// so getTextTextureIndex can use a parsed digit directly as an index.
			int anzahlbuchstaben = 23;
			float xys = 1f / 5f;
			textMesh = new Mesh[anzahlbuchstaben];
			for (int i = 0; i < anzahlbuchstaben; i++) {
				int textx = 0;
				int texty = 0;

				switch (i) {
				case 0: // 0
					textx = 0;
					texty = 2;
					break;
				case 1: // 1
					textx = 1;
					texty = 2;
					break;
				case 2: // 2
					textx = 2;
					texty = 2;
					break;
				case 3: // 3
					textx = 3;
					texty = 2;
					break;
				case 4: // 4
					textx = 4;
					texty = 2;
					break;
				case 5: // 5
					textx = 0;
					texty = 3;
					break;
				case 6: // 6
					textx = 1;
					texty = 3;
					break;
				case 7: // 7
					textx = 2;
					texty = 3;
					break;
				case 8: // 8
					textx = 3;
					texty = 3;
					break;
				case 9: // 9
					textx = 4;
					texty = 3;
					break;
				case 10: // #
					textx = 4;
					texty = 0;
					break;
				case 11: // *
					textx = 3;
					texty = 0;
					break;
				case 12: // -
					textx = 4;
					texty = 1;
					break;
				case 13: // /
					textx = 3;
					texty = 1;
					break;
				case 14: // space
					textx = 0;
					texty = 0;
					break;
				case 15: // close button
					textx = 2;
					texty = 0;
					break;
				case 16: // (
					textx = 1;
					texty = 0;
					break;
				case 17: // |
					textx = 2;
					texty = 1;
					break;
				case 18: // =
					textx = 1;
					texty = 1;
					break;
				case 19: // $, replaced below
					textx = 0;
					texty = 0;
					break;
				case 20: // )
					textx = 0;
					texty = 1;
					break;

				case 21: // ;
					textx = 4;
					texty = 4;
					break;
				case 22: // !
					textx = 3;
					texty = 4;
					break;
				}

				textMesh[i] = new Mesh(gl, 4, false, true, false);

				textMesh[i].texCoord(0.0f + textx * xys, 0.0f + texty * xys);
				textMesh[i].vertex(-0.1f, 0.1f * scaley, 0);

				textMesh[i].texCoord(0.0f + (textx + 1) * xys, 0.0f + texty * xys);
				textMesh[i].vertex(0.1f, 0.1f * scaley, 0);

				textMesh[i].texCoord(0.0f + (textx + 1) * xys, 0.0f + (texty + 1) * xys);
				textMesh[i].vertex(0.1f, -0.1f * scaley, 0);

				textMesh[i].texCoord(0.0f + textx * xys, 0.0f + (texty + 1) * xys);
				textMesh[i].vertex(-0.1f, -0.1f * scaley, 0);
			}
			// Glyph 19 is rebuilt to cover u 0 to 0.6, three cells of the bottom row, and drawText
			// stretches it three times in x to match.
			int i = 19;

			// wide glyph spanning three columns of the last row
			textMesh[i] = new Mesh(gl, 4, false, true, false);

			textMesh[i].texCoord(0.0f + 0 * xys, 0.0f + 4 * xys);
			textMesh[i].vertex(-0.1f, 0.1f * scaley, 0);

			textMesh[i].texCoord(0.0f + (2) * xys * 1.5f, 0.0f + 4 * xys);
			textMesh[i].vertex(0.1f, 0.1f * scaley, 0);

			textMesh[i].texCoord(0.0f + (2) * xys * 1.5f, 0.0f + 1f);
			textMesh[i].vertex(0.1f, -0.1f * scaley, 0);

			textMesh[i].texCoord(0.0f + 0 * xys, 0.0f + 1f);
			textMesh[i].vertex(-0.1f, -0.1f * scaley, 0);

			// All textures load inside one try block, so a failure on one asset skips the ones
			// after it and leaves them null.
			try {
				InputStream assetStream = getAssets().open("bg_hero.jpg");

				Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
				backgroundTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

				assetStream = getAssets().open("creeps.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				creepsTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

				assetStream = getAssets().open("hero.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				heroTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

				assetStream = getAssets().open("inventar.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				inventarTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

				assetStream = getAssets().open("text.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				textTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();
				assetStream = getAssets().open("words.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				wordTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

				assetStream = getAssets().open("items.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				itemsTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

				assetStream = getAssets().open("gate.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				doorTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

				assetStream = getAssets().open("shop2.png");

				bitmap = BitmapFactory.decodeStream(assetStream);
				shopTexture = new Texture(gl, bitmap, TextureFilter.MipMap,
						TextureFilter.Nearest, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
				bitmap.recycle();

			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Time stamp of the previous frame in nanoseconds; 0 means no frame has been drawn yet.
		 */
		long lastFrame = 0;

		/**
		 * Draws one frame and then steps the game. Holding the activity lock keeps touch handling
		 * and start from changing lists while they are being iterated.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (HeroSiege.this) {
				try {
					// get the current time
					long currentFrameStart = System.nanoTime();

					// calculate the time delta in seconds
					float delta = 0;
					// The first frame uses a delta of 0; after that the delta is the elapsed
					// seconds times gamespeed, for example 16 ms at speed 1.5 gives 0.024.
					if (lastFrame != 0)
						delta = (float) (currentFrameStart - lastFrame) / (1000000000f);

					delta *= gamespeed;

					lastFrame = currentFrameStart;

					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

					gl.glEnable(GL10.GL_TEXTURE_2D);

					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					// reset the scene
					gl.glMatrixMode(GL10.GL_PROJECTION);
					gl.glLoadIdentity();
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glLoadIdentity();
					gl.glEnable(GL10.GL_BLEND);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

					backgroundTexture.bind();
					backgroundMesh.render(PrimitiveType.TriangleFan);

					// Once stage passes the last level, only the background is drawn and
					// simulation stops, while the victory dialog handles the rest.
					if (stage < levels.size()) {

						drawBloodbath(gl);
						// Draw order sets the layers: blood under creeps, health bars over them,
						// gates and hero above, then the HUD and the shop on top.
						drawCreeps(gl);
						drawHealtbars(gl);
						drawGates(gl);
						drawHero(gl);

						drawInventar(gl);
						drawInfo(gl);

						if (showShop) {
							drawShop(gl);
						}

						// Simulation runs after drawing, so each frame shows the state from before
						// its own step.
						if (mode == mRunning)
							simulate(delta);

					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Advances one scaled step: counts down the level, runs the spawning or boss logic,
		 * updates the hero, blood and creeps, then checks the stage timer and defeat.
		 */
		public void simulate(float delta) {
			HeroSiegeLevel level = levels.get(stage);
			level.time -= delta;
			if (level.type == HeroSiegeLevel.TYPE_NORMAL) {

				// A caged group adds one creep each time its counter passes spawnTime; for
				// example, the first cage (max 15, every 2 s) fills in about 30 seconds.
				for (int i = 0; i < level.groups.size(); i++) {
					HeroCreepGroup group = level.groups.get(i);
					if (group.caged) {
						group.spawnTimeCounter += delta;

						if (group.spawnTimeCounter > group.spawnTime) {
							// A full cage that is still closed is wiped on the next spawn tick;
							// the marked creeps are removed later in this same step, and the cage
							// starts refilling.
							if (group.size == group.max) {
								// kill all cage creeps
								killCreepsByGroupId(i);
							} else {
								group.size++;
								SiegeCreep creep = new SiegeCreep(new Vector(group.startPosition), i, group.type);

								creep.damage = group.damage;
								creep.health = creep.maxHealth = group.health;

								creeps.add(creep);
							}

							group.spawnTimeCounter = 0;
						}
					}

					// Recounting from the live creeps keeps size correct after kills; when an
					// opened group reaches 0, it is caged again and resumes spawning.
					group.size = getGroupSizeById(i);

					if (group.size == 0)
						group.caged = true;
				}
			} else {
				// The boss is spawned once from cage 1 and charges the hero straight away; the
				// level ends when no creeps remain, which also finishes the run after the last
				// level.
				BossCreep b = level.boss.get(level.bossId);
				if (b.caged) {

					SiegeCreep creep = new SiegeCreep(new Vector(Cage.startPosition[1]), 1, 6);

					creep.damage = b.damage;
					creep.health = creep.maxHealth = b.health;
					creep.mode = SiegeCreep.mChargeHero;
					creep.heroPosition = hero.position;
					creep.speed = 0.12f;

					creeps.add(creep);

					b.caged = false;
				}

				if (creeps.size() == 0) {
					stage++;

					hero.nextStage();
					// check victory
					if (stage >= levels.size()) {
						mode = mWin;

						showVictoryDialog();
					}
				}
			}

			// The hero acts before removeDeadCreeps and the creeps after it, so creeps flagged
			// dead this step neither act nor stay visible.
			hero.update(delta);

			updateBloodbath(delta);

			removeDeadCreeps();

			for (SiegeCreep c : creeps) {
				c.update(delta, hero);
			}

			// When a normal level's timer runs out, every remaining creep is flagged dead, the
			// stage advances and the hero is refilled; the creeps are removed in the next step.
			if (level.time < 0 && stage < levels.size()) {
				stage++;

				for (SiegeCreep creep : creeps) {
					creep.isDead = true;
				}

				hero.nextStage();
			}

			// Defeat clamps health to 0 for the HUD and sets mLost, so simulate, and this dialog
			// call with it, does not run again.
			if (hero.health <= 0) {
				showDefeatedDialog();
				hero.health = 0;

				mode = mLost;
			}
		}

		/**
		 * Counts the live creeps spawned by group groupId, which simulate uses to correct group
		 * sizes.
		 */
		public int getGroupSizeById(int groupId) {

			int count = 0;
			for (SiegeCreep creep : creeps) {
				if (creep.groupid == groupId)
					count++;
			}

			return count;
		}

		/**
		 * Removes every creep flagged dead, leaving a blood mark at its position and counting it
		 * toward kills.
		 */
		public void removeDeadCreeps() {
			ArrayList<SiegeCreep> deadCreeps = new ArrayList<SiegeCreep>();
			for (SiegeCreep c : creeps) {
				if (c.isDead) {
					deadCreeps.add(c);

					bloodbath.add(new Blood(c.position));

					kills++;
				}
			}

			creeps.removeAll(deadCreeps);
		}

		/**
		 * Only flags the creeps; removeDeadCreeps removes them later.
		 */
		public void killCreepsByGroupId(int groupId) {
			for (SiegeCreep c : creeps) {
				if (c.groupid == groupId) {
					c.isDead = true;
				}
			}
		}

		/**
		 * Ages the blood marks and drops the ones that have faded out.
		 */
		private void updateBloodbath(float time) {
			for (int i = 0; i < bloodbath.size(); i++) {
				Blood b = bloodbath.get(i);
				b.update(time);

				if (b.isGone())
					bloodbath.remove(b);
			}
		}

		/**
		 * Draws the HUD: each cage's stats or the boss's stats, hero health, damage, armor, xp,
		 * gold, the stage banner or countdown, and the shop icon.
		 */
		private void drawInfo(GL10 gl) {
			HeroSiegeLevel level = levels.get(stage);
			if (level.type == HeroSiegeLevel.TYPE_NORMAL) {
				for (int i = 0; i < level.groups.size(); i++) {
					HeroCreepGroup group = level.groups.get(i);

					Vector infoPosition = Cage.infoPosition[i];

					// Cage line: current and maximum creep count, health, damage and a gold value
					// shown only when it is non-zero. The symbol suffixes are glyphs from
					// getTextTextureIndex.
					drawText(gl, group.size + "|" + group.max, infoPosition.x - 0.3f, infoPosition.y, 0.3f, 0.04f, 0,
							new float[] { 1, 1, 1, 1 });
					drawText(gl, group.health + "#", infoPosition.x - 0.07f, infoPosition.y, 0.3f, 0.04f, 0,
							new float[] { 1, 0, 0, 1 });
					drawText(gl, group.damage + "-", infoPosition.x + 0.09f, infoPosition.y, 0.3f, 0.04f, 0, new float[] {
							1, 1, 1, 1 });

					if (group.gold > 0)
						drawText(gl, group.gold + "*", infoPosition.x + 0.22f, infoPosition.y, 0.3f, 0.04f, 0, new float[] {
								1, 1, 0, 1 });
				}

			} else {
				BossCreep b = level.boss.get(level.bossId);
				drawText(gl, b.health + "#", -0.2f, 0.975f, 0.3f, 0.04f, 0, new float[] { 1, 0, 0, 1 });
				drawText(gl, b.damage + "-", 0.0f, 0.975f, 0.3f, 0.04f, 0, new float[] { 1, 1, 1, 1 });

				drawText(gl, b.gold + "*", 0.2f, 0.975f, 0.3f, 0.04f, 0, new float[] { 1, 1, 0, 1 });
			}

			drawHeroHealthbar(gl);
			// Centers by whole half-lengths: "100|100" has 7 characters, so x = -(7 / 2) * 0.03 =
			// -0.09.
			String text = (int) hero.health + "|" + hero.getMaxHealth();
			drawText(gl, text, 0.0f - ((text.length() / 2) * 0.03f), -0.55f, 0.2f, 0.03f, 0, new float[] { 1, 1, 1, 1 });

			drawText(gl, "-" + hero.getDamage(), -0.47f, -0.66f, 0.5f, 0.06f, 0, new float[] { 1, 1, 1, 1 });

			drawText(gl, "=" + hero.getArmor(), -0.72f, -0.66f, 0.5f, 0.06f, 0, new float[] { 1, 1, 1, 1 });

			if (!hero.isOutLeveld()) {
				text = hero.xp + "|" + hero.getXPForNextLevel();
				drawText(gl, text, 0.1f - ((text.length() * 0.06f) / 2f), -0.66f, 0.5f, 0.06f, 0,
						new float[] { 1, 1, 1, 1 });
			}

			text = "*" + hero.gold;
			// Right-aligns the gold: "*2" has 2 characters, so it starts at 0.8 - 0.16 = 0.64.
			drawText(gl, text, 0.8f - (text.length() * 0.08f), -0.66f, 0.5f, 0.08f, 0, new float[] { 1, 1, 0, 1 });

			// During a level's first 3 seconds the stage number and wide glyph slide down from y
			// 1.0 to 0.85 and stop there after 1.5 s; afterwards normal levels show the whole
			// seconds left.
			float levelTime = level.maxTime - level.time;
			if (levelTime < 3) {
				// stage number slides in during the first seconds of a level
				float y = 1f - levelTime / 10f;

				if (levelTime > 1.5f) {
					y = 0.85f;
				}

				drawText(gl, "" + (stage + 1), 0.21f, y, 0.9f, 0.1f, 0, new float[] { 0, 0, 0, 3f / levelTime });

				drawText(gl, "$", -0.09f, y, 0.9f, 0.1f, 0, new float[] { 0, 0, 0, 3f / levelTime });
			} else if (level.type == HeroSiegeLevel.TYPE_NORMAL) {
				text = String.valueOf((int) level.time);

				float size = 0.4f;
				// The countdown grows to full size for the last 3 whole seconds and is hidden once
				// it truncates to 0.
				if ((int) level.time < 4)
					size = 1f;

				if ((int) level.time != 0)
					drawText(gl, text, 0.0f - ((text.length() / 2) * 0.03f), -0.4f, size, 0.05f, 0, new float[] { 1, 1, 1,
							1 });
			}

			// Shop icon, tile 82 of the items atlas, drawn at 1.5 scale where onTouchEvent opens
			// the shop.
			itemsTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(shopPosition.x, shopPosition.y, 0.0f);
			gl.glScalef(1.5f, 1.5f, 1.5f);
			gl.glRotatef(0, 0f, 0f, 1);
			itemsMesh.render(PrimitiveType.TriangleFan, 82 * 4, 4);
			gl.glPopMatrix();

		}

		/**
		 * Draws the hero bar with creepMesh untextured: at ratio r it is shifted by (r - 1) *
		 * 0.675 and scaled 11.25 * r, so its left edge stays at -0.675; for example at half health
		 * it spans -0.675 to 0. The color moves from green (0, 0.75) toward red as r falls.
		 */
		private void drawHeroHealthbar(GL10 gl) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(0, 0.5f, 0, 1);

			gl.glPushMatrix();
			gl.glColor4f(2f * (1f - hero.health / hero.getMaxHealth()), 0.75f * (hero.health / hero.getMaxHealth()), 0, 1);
			float scale = hero.health / hero.getMaxHealth();
			gl.glTranslatef(0.0f + (scale - 1f) * 0.675f, -0.55f, 0.0f);
			gl.glScalef(11.25f * scale, 0.3f, 1f);

			creepMesh.render(PrimitiveType.TriangleFan);
			gl.glPopMatrix();

			gl.glColor4f(1f, 1f, 1f, 1f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}

		/**
		 * Panel is squareMesh scaled 8, about 0.8 units to each side of the center, then the
		 * current page and the close button.
		 */
		private void drawShop(GL10 gl) {
			shopTexture.bind();
			gl.glPushMatrix();
			gl.glTranslatef(0.00f, 0.00f, 0);
			gl.glScalef(8f, 8f, 1);
			squareMesh.render(PrimitiveType.TriangleFan);
			gl.glPopMatrix();

			drawShopItems(gl);

			drawCloseButton(gl, closeButtonPosition.x, closeButtonPosition.y);
		}

		private void drawCloseButton(GL10 gl, float x, float y) {
			textTexture.bind();

			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			textMesh[15].render(PrimitiveType.TriangleFan);
			gl.glPopMatrix();
		}

		/**
		 * Draws tile meshId of the items atlas at (x, y); the shop uses 97 for right and 98 for
		 * left.
		 */
		private void drawArrowButton(GL10 gl, float x, float y, int meshId) {
			itemsTexture.bind();

			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			itemsMesh.render(PrimitiveType.TriangleFan, meshId * 4, 4);
			gl.glPopMatrix();
		}

		/**
		 * Each cell draws frame tile 64 at 1.25 scale, the item tile on top and, when the item
		 * costs more than the hero's gold, a dark overlay.
		 */
		private void drawShopItem(GL10 gl, Vector position, int meshId, int cost) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, 0.0f);
			gl.glScalef(1.25f, 1.25f, 1f);
			itemsMesh.render(PrimitiveType.TriangleFan, 64 * 4, 4);
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, 0.0f);

			itemsMesh.render(PrimitiveType.TriangleFan, meshId * 4, 4);
			gl.glPopMatrix();

			// darken items the hero cannot afford
			if (cost > hero.gold) {
				drawIconLayer(gl, position.x, position.y, 1.25f);
				itemsTexture.bind();
			}
		}

		/**
		 * Each page draws its title word and icons first and the price and value texts after,
		 * because drawText binds the glyph texture. A page shows only the arrows it can follow,
		 * matching the 0..2 limits in onTouchEvent.
		 */
		private void drawShopItems(GL10 gl) {
			if (windowId == 1) {
				drawWord(gl, 25, -0.1f, 0.290f, 1.5f);
				itemsTexture.bind();
				for (int i = 0; i < weaponItems.size(); i++) {
					Item item = weaponItems.get(i);
					drawShopItem(gl, item.position, item.id, item.cost);
				}

				for (int i = 0; i < weaponItems.size(); i++) {
					WeaponItem item = weaponItems.get(i);
					float costExtraSpace = 0f;
					// Two-digit prices move 0.04 to the left so that their gold glyph ends at the
					// same place as a one-digit price.
					if (item.cost > 9)
						costExtraSpace = 0.04f;
					drawText(gl, item.cost + "*", item.position.x + 0.04f - costExtraSpace, item.position.y + 0.04f, 0.3f,
							0.04f, 0, new float[] { 1, 1, 0, 1 });
					drawText(gl, "" + item.damaga, item.position.x - 0.07f, item.position.y - 0.04f, 0.3f, 0.04f, 0,
							new float[] { 1, 1, 1, 1 });
				}

				drawArrowButton(gl, shopRightNavPosition.x, shopRightNavPosition.y, 97);
				drawArrowButton(gl, shopLeftNavPosition.x, shopLeftNavPosition.y, 98);
			} else if (windowId == 0) {
				drawWord(gl, 22, -0.1f, 0.290f, 1.5f);
				itemsTexture.bind();
				for (int i = 0; i < consumableItems.size(); i++) {
					Item item = consumableItems.get(i);
					drawShopItem(gl, item.position, item.id, item.cost);
				}

				for (int i = 0; i < consumableItems.size(); i++) {
					ConsumableItem item = consumableItems.get(i);
					float costExtraSpace = 0f;
					if (item.cost > 9)
						costExtraSpace = 0.04f;
					drawText(gl, item.cost + "*", item.position.x + 0.04f - costExtraSpace, item.position.y + 0.04f, 0.3f,
							0.04f, 0, new float[] { 1, 1, 0, 1 });
					drawText(gl, "" + item.effect, item.position.x - 0.07f, item.position.y - 0.04f, 0.3f, 0.04f, 0,
							new float[] { 1, 1, 1, 1 });
				}

				drawWord(gl, 21, -0.1f, -0.08f, 1.5f);
				itemsTexture.bind();
				for (int i = 0; i < healthItems.size(); i++) {
					Item item = healthItems.get(i);
					drawShopItem(gl, item.position, item.id, item.cost);
				}

				for (int i = 0; i < healthItems.size(); i++) {
					HealthItem item = healthItems.get(i);
					float costExtraSpace = 0f;
					if (item.cost > 9)
						costExtraSpace = 0.04f;
					drawText(gl, item.cost + "*", item.position.x + 0.04f - costExtraSpace, item.position.y + 0.04f, 0.3f,
							0.04f, 0, new float[] { 1, 1, 0, 1 });
					drawText(gl, "" + item.effect, item.position.x - 0.07f, item.position.y - 0.04f, 0.3f, 0.04f, 0,
							new float[] { 1, 1, 1, 1 });
				}

				drawArrowButton(gl, shopRightNavPosition.x, shopRightNavPosition.y, 97);
			} else if (windowId == 2) {
				drawWord(gl, 18, -0.1f, 0.290f, 1.5f);
				itemsTexture.bind();
				for (int i = 0; i < armorItems.size(); i++) {
					Item item = armorItems.get(i);
					drawShopItem(gl, item.position, item.id, item.cost);
				}

				for (int i = 0; i < armorItems.size(); i++) {
					ArmorItem item = armorItems.get(i);
					float costExtraSpace = 0f;
					if (item.cost > 9)
						costExtraSpace = 0.04f;
					drawText(gl, item.cost + "*", item.position.x + 0.04f - costExtraSpace, item.position.y + 0.04f, 0.3f,
							0.04f, 0, new float[] { 1, 1, 0, 1 });
					drawText(gl, "" + item.armor, item.position.x - 0.07f, item.position.y - 0.04f, 0.3f, 0.04f, 0,
							new float[] { 1, 1, 1, 1 });
				}

				drawArrowButton(gl, shopLeftNavPosition.x, shopLeftNavPosition.y, 98);
			}
		}

		/**
		 * Hero at double creep scale, rotated to its facing; the tile comes from getMeshId in the
		 * hero atlas.
		 */
		private void drawHero(GL10 gl) {
			heroTexture.bind();

			gl.glPushMatrix();
			gl.glTranslatef(hero.position.x, hero.position.y, 0.0f);
			gl.glScalef(2f, 2f, 2f);
			gl.glRotatef(hero.angle + 90, 0, 0, 1);

			creepMesh.render(PrimitiveType.TriangleFan, hero.getMeshId() * 4, 4);
			gl.glPopMatrix();
			// Target marker, tile 96, shown for half a second after each move tap.
			if (hero.lastMoveToChange < 0.5f) {
				itemsTexture.bind();

				gl.glPushMatrix();
				gl.glTranslatef(hero.chargeposition.x, hero.chargeposition.y, 0f);

				itemsMesh.render(PrimitiveType.TriangleFan, 96 * 4, 4);
				gl.glPopMatrix();
			}
		}

		/**
		 * Each creep uses its own tile; while attacking, a weapon tile at 0.8 scale is drawn over
		 * it with the same rotation.
		 */
		private void drawCreeps(GL10 gl) {

			creepsTexture.bind();
			for (SiegeCreep c : creeps) {
				gl.glPushMatrix();
				gl.glTranslatef(c.position.x, c.position.y, 0.0f);
				gl.glScalef(1, 1, 1f);
				gl.glRotatef(c.angle + 90, 0, 0, 1);

				creepMesh.render(PrimitiveType.TriangleFan, c.getMeshId() * 4, 4);
				gl.glPopMatrix();

				if (c.isAttacking()) {
					gl.glPushMatrix();
					gl.glTranslatef(c.position.x, c.position.y, 0.0f);
					gl.glScalef(0.8f, 0.8f, 1f);
					gl.glRotatef(c.angle + 90, 0, 0, 1);

					creepMesh.render(PrimitiveType.TriangleFan, c.getWeaponId() * 4, 4);
					gl.glPopMatrix();
				}

			}
		}

		private void drawHealtbars(GL10 gl) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(0, 0.5f, 0, 1);

			for (int i = 0; i < creeps.size(); i++) {
				SiegeCreep c = creeps.get(i);

				drawBar(gl, c.position, c.health, c.maxHealth, 0.05f);
			}

			gl.glColor4f(1f, 1f, 1f, 1f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}

		/**
		 * Bar above a position, 0.5 * ratio wide and colored like the hero bar; nothing is drawn
		 * at zero health or below.
		 */
		private void drawBar(GL10 gl, Vector position, float health, float maxHealth, float yext) {
			if (health > 0) {
				gl.glPushMatrix();
				gl.glColor4f(2f * (1f - health / maxHealth), 0.75f * (health / maxHealth), 0, 1);
				gl.glTranslatef(position.x, position.y + yext, 0.0f);
				gl.glScalef(0.5f * (health / maxHealth), 0.1f, 1f);

				creepMesh.render(PrimitiveType.TriangleFan);
				gl.glPopMatrix();
			}
		}

		/**
		 * Marks with less than one second of lifetime left are drawn with alpha equal to that
		 * time, then the color is reset to white for later draws.
		 */
		private void drawBloodbath(GL10 gl) {
			for (int i = 0; i < bloodbath.size(); i++) {
				Blood b = bloodbath.get(i);
				creepsTexture.bind();

				gl.glPushMatrix();
				gl.glTranslatef(b.position.x, b.position.y, 0.0f);
				gl.glScalef(1, 1, 1f);

				if (b.lifetime < 1f) {
					gl.glColor4f(1f, 1f, 1f, b.lifetime);
				}

				creepMesh.render(PrimitiveType.TriangleFan, b.getMesh() * 4, 4);
				gl.glPopMatrix();

				if (b.lifetime < 1f) {
					gl.glColor4f(1f, 1f, 1f, 1f);
				}
			}
		}

		/**
		 * On normal levels gate 1 uses tiles 2 and 3 and the others use 0 and 1, with +1 when the
		 * group has been released. On boss levels gate 1 shows tile 3 and the others show tile 0.
		 */
		private void drawGates(GL10 gl) {
			doorTexture.bind();
			HeroSiegeLevel level = levels.get(stage);
			if (level.type == HeroSiegeLevel.TYPE_NORMAL) {
				for (int i = 0; i < level.groups.size(); i++) {
					HeroCreepGroup group = level.groups.get(i);
					gl.glPushMatrix();
					gl.glTranslatef(Cage.doorPosition[i].x, Cage.doorPosition[i].y, 0.0f);
					int doorTile = 0;
					if (i == 1)
						doorTile = 2;

					if (!group.caged)
						doorTile += 1;

					doorMesh.render(PrimitiveType.TriangleFan, doorTile * 4, 4);
					gl.glPopMatrix();
				}
			} else {
				for (int i = 0; i < Cage.doorPosition.length; i++) {

					gl.glPushMatrix();
					gl.glTranslatef(Cage.doorPosition[i].x, Cage.doorPosition[i].y, 0.0f);
					int doorTile = 0;
					if (i == 1)
						doorTile = 3;

					doorMesh.render(PrimitiveType.TriangleFan, doorTile * 4, 4);
					gl.glPopMatrix();
				}
			}
		}

		/**
		 * Draws the three slot frames, then the first item and stack size of each of the first
		 * three stacks.
		 */
		private void drawInventar(GL10 gl) {
			inventarTexture.bind();

			for (Inventar in : inventars) {
				gl.glPushMatrix();
				gl.glTranslatef(in.position.x, in.position.y, 0.0f);
				gl.glScalef(3f, 3f, 3f);

				creepMesh.render(PrimitiveType.TriangleFan, 0, 4);
				gl.glPopMatrix();

			}

			for (int i = 0; i < hero.items.size(); i++) {
				ArrayList<ConsumableItem> items = hero.items.get(i);
				if (items.size() > 0 && i < inventars.size()) {
					itemsTexture.bind();

					Inventar inventar = inventars.get(i);

					gl.glPushMatrix();
					gl.glTranslatef(inventar.position.x, inventar.position.y, 0f);
					gl.glScalef(1.5f, 1.5f, 1.5f);
					itemsMesh.render(PrimitiveType.TriangleFan, items.get(0).id * 4, 4);
					gl.glPopMatrix();

					drawText(gl, "" + items.size(), inventar.position.x + 0.09f, inventar.position.y + 0.06f, 0.3f,
							0.04f, 0, new float[] { 1, 1, 1, 1 });
				}
			}
		}

		/**
		 * Untextured black quad at 75% alpha with the item tile's size, used to dim items the hero
		 * cannot afford.
		 */
		private void drawIconLayer(GL10 gl, float x, float y, float size) {
			gl.glPushMatrix();
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glTranslatef(x, y, 0f);
			gl.glScalef(size, size, 1f);
			gl.glColor4f(0f, 0f, 0f, 0.75f);
			itemsMesh.render(PrimitiveType.TriangleFan, 0 * 4, 4);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glPopMatrix();
		}

		/**
		 * Draws text
		 *
		 * @param gl
		 * @param text
		 *            Text to be drawn
		 * @param x
		 *            X position
		 * @param y
		 *            Y position
		 * @param size
		 * @param space
		 * @param direction
		 *            5 rotates the text by 180 degrees, 3 rotates each glyph by 180 degrees and reverses the order
		 * @param rgb
		 *            color, optionally with alpha
		 */
		private void drawText(GL10 gl, String text, float x, float y, float size, float space, int direction,
				float[] rgb) {
			// Color stays in effect for every glyph and is reset to white at the end, so later
			// textured draws are not tinted.
			float alpha = 1;
			if (rgb.length > 3)
				alpha = rgb[3];

			gl.glColor4f(rgb[0], rgb[1], rgb[2], alpha);

			textTexture.bind();

			for (int i = 0; i < text.length(); i++) {
				int index = i;
				int textureindex = getTextTextureIndex(text, index);

				gl.glPushMatrix();
				if (direction == 5)
					gl.glRotatef(180, 0f, 0f, 1);

				gl.glTranslatef(x + i * space, y, 0.0f);

				float sizex = size;
				// The wide glyph 19 is stretched three times in x to match its three-cell texture
				// span.
				if (textureindex == 19)
					sizex *= 3;

				gl.glScalef(sizex, size, 1f);

				// Direction 3 rotates each glyph in place and reads the string backwards while
				// keeping the positions, so the text reads correctly after a 180-degree turn.
				if (direction == 3) {
					gl.glRotatef(180, 0f, 0f, 1);
					index = text.length() - 1 - i;
					textureindex = getTextTextureIndex(text, index);
				}

				textMesh[textureindex].render(PrimitiveType.TriangleFan);
				gl.glPopMatrix();
			}

			gl.glColor4f(1f, 1f, 1f, 1f);
		}

		/**
		 * Maps one character to a textMesh index: a character that parses as a digit gives its own
		 * value, listed symbols get fixed slots, and any other character falls back to 0, the
		 * digit zero glyph.
		 */
		private int getTextTextureIndex(String string, int index) {
			int textureindex = 0;
			try {
				textureindex = Integer.parseInt(String.valueOf(string.charAt(index)));
			}
			catch (Exception e) {
				switch (string.charAt(index)) {
				case '!':
					textureindex = 22;
					break;
				case '/':
					textureindex = 13;
					break;
				case '*':
					textureindex = 11;
					break;
				case '#':
					textureindex = 10;
					break;
				case '-':
					textureindex = 12;
					break;
				case ' ':
					textureindex = 14;
					break;
				case '|':
					textureindex = 17;
					break;
				case '=':
					textureindex = 18;
					break;
				case '(':
					textureindex = 16;
					break;
				case ')':
					textureindex = 20;
					break;
				case '$':
					textureindex = 19;
					break;
				case ';':
					textureindex = 21;
					break;
				}
			}
			return textureindex;
		}

		/**
		 * Draws quad id of the word atlas at (x, y), scaled by size.
		 */
		private void drawWord(GL10 gl, int id, float x, float y, float size) {
			wordTexture.bind();

			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0.0f);
			gl.glScalef(size, size, 1f);
			wordMesh.render(PrimitiveType.TriangleFan, id * 4, 4);
			gl.glPopMatrix();
		}
	}

}
