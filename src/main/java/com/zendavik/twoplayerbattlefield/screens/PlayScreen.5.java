package com.zendavik.twoplayerbattlefield.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.ShopItem;
import com.zendavik.twoplayerbattlefield.models.Tower;
import com.zendavik.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Game screen activity: dialogs, option menu handling, touch handling of the
 * battlefield and the shops, and sharing of the victory screen.
 */
public class PlayScreen extends GameActivity {

	/** Hold a reference to our GLSurfaceView */
	private GLSurfaceView mGLView;

	float gltouchx, gltouchy;
	int wWidth, wHeight;
	boolean isTouched = false;
	boolean isFullscreen = false;
	long startShopping = 0;

	Refer refer;
	MediaPlayer mediaplayer;

	SoundPool sounds;
	int sAura, sCash, sWorker, sOrc, sCollapse;

	ArrayList<Building> buildings = new ArrayList<Building>();
	ArrayList<Tower> towers = new ArrayList<Tower>();
	ArrayList<Player> players = new ArrayList<Player>();

	public class Renderer implements GLSurfaceView.Renderer {
		Mesh countdownMesh, fightMesh, backgroundMesh, iconMesh,
				knightMesh, explosionMesh, achievMesh, creepMesh;
		Texture countdownTexture, backgroundTexture, buildingsTexture,
				iconsTexture, infoTexture, guardinfoTexture, creepsTexture,
				explosionTexture, fireworkTexture, achievTexture;
	}

    private void showPauseDialog(){
		// refer.dialog keeps a second pause dialog from opening while one is shown.
		if (refer.dialog == 0) {
			refer.dialog = 1;
			final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
			// Not cancelable by back or outside touch, so only the button ends the pause.
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_pause);
			Button btn = (Button) dialog.findViewById(R.id.button1);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling sets mode 1, which ends the pause.
					refer.mode = 1;
					refer.dialog = 0;
				}
			});

			dialog.show();
		}

    }

	private void showTutorialStartDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial);
		Button btn = (Button) dialog.findViewById(R.id.btnStart);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				refer.mode = 1;
				refer.dialog = 0;
			}
		});

		dialog.show();
	}

	private void showTutorialFinishDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial_finish);
		Button btn = (Button) dialog.findViewById(R.id.btn_menu);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				finish();
			}
		});

		Button btn1 = (Button) dialog.findViewById(R.id.btn_green_cpu);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				// The button restarts against the weak CPU in gamemode 0 without fog.
				refer.gamemode = 0;
				refer.fog = false;
				refer.dif = 0;
				restart();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				refer.mode = 1;
				refer.dialog = 0;
			}
		});

		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mode 3 marks the game as paused; onResume shows the pause dialog when it finds it.
		refer.mode = 3;
		mGLView.onPause();
		if (mediaplayer != null && mediaplayer.isPlaying()) {
			mediaplayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		if (refer.mode == 3) {
			showPauseDialog();
		}

		// Music restarts only when the sound preference is on, which is the default.
		if (preferences.getBoolean("sound", true)) {
			mediaplayer.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.restart:
			// Only sets a flag; the restart itself happens where restartFlag is read.
			refer.restartFlag = true;
			break;

		case R.id.pause:
			refer.mode = 3;
			showPauseDialog();
			break;

		case R.id.options:
			showOptionsDialog();
			break;

		case R.id.help:
			showHelpDialog();
			break;
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			isTouched = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouched = false;
		}
		// Touches are ignored until playTime exceeds 4.
		if (isTouched && refer.playTime > 4) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);

				if (!isFullscreen) {
					y -= Refer.getStatusBarHeight(getResources());
				}

				// Maps pixels to GL space, x from -1 at the left to 1 at the right and y from 1 at
				// the top to -1 at the bottom; with wWidth 1080, x 270 gives -1 + 0.25 * 2 = -0.5.
				gltouchx = -1 + (float) x / (float) wWidth * 2F;
				gltouchy = 1 - (float) y / (float) wHeight * 2F;
				Player p;

				// The lower half always belongs to player 0; the upper half belongs to player 1
				// only in gamemode 1, otherwise the whole pointer loop stops here.
				if (gltouchy < 0) {
					p = players.get(0);
				} else {
					if (refer.gamemode != 1) {
						break;
					} else {
						p = players.get(1);
					}
				}

				float sizex = 0.1666666F;
				float sizey = 0.2F / 2;
				// Grid cells are 1/6 wide and 0.1 high, offset by 0.15 from the edge; gltouchx
				// -0.5 gives (0.35 / 0.1667) = 2, gltouchy -0.5 gives (0.35 / 0.1) = 3.
				int fieldx = (int) ((gltouchx + 1F - 0.15F) / sizex);
				int fieldy = (int) ((gltouchy + 1F - 0.15F) / sizey);

				if (p.window == 0) {
					if (gltouchx > -0.84F && gltouchx < 0.7F) {

						// lastBuy gives a 300 ms pause between purchases and window changes, so
						// one touch cannot trigger several.
						if (System.currentTimeMillis() - p.lastBuy > 300
								&& fieldsFree(fieldx, fieldy)
								&& fieldIsValid(fieldx, fieldy)) {
							if (refer.gamemode == 8) {
								// Tutorial.
								if (refer.mTutorialStage == 0 && fieldx >= 3
										&& fieldx <= 5 && fieldy <= 1) {
									Utils.toast(
											getApplicationContext(),
											getString(R.string.buy_a_footman));
									refer.mTutorialStage = 1;
								} else {
									return true;
								}
							}
							showBuildingShop(fieldx, fieldy, p);
						}
						// Only runs on an occupied field, so it never fires together with the shop
						// branch above.
						if (!fieldsFree(fieldx, fieldy)
								&& System.currentTimeMillis() - p.lastBuy > 300) {
							if (refer.gamemode == 8) {
								// Tutorial.
							} else {
								p.window = 3;
								p.focusedObject = getBuildingObject(fieldx,
										fieldy);
								p.lastBuy = System.currentTimeMillis();
							}
						}
					} else if (gltouchx > 0.7F) {

						if ((p.id == 0 && gltouchy < -0.85F)
								|| (p.id == 1 && gltouchy > 0.85F && System
										.currentTimeMillis() - p.lastBuy > 300)) {
							if (refer.gamemode == 8) {
								// Tutorial.
								if (refer.mTutorialStage == 2) {
									Utils.toast(
											getApplicationContext(),
											getString(R.string.buy_armor_aura_for_all_creeps));
									refer.mTutorialStage = 3;
								} else if (refer.mTutorialStage == 4) {
									Utils.toast(
											getApplicationContext(),
											getString(R.string.buy_a_mineworker));
									refer.mTutorialStage = 5;
								} else {
									return true;
								}
							}

							p.window = 2;
						}
					} else if (gltouchx < -0.84F) {
						// The middle of the left edge is reserved for the options button; continue
						// skips to the next pointer and the dialog opens after the loop.
						if ((gltouchy > -0.1F && gltouchy < 0.1F)) {
							// this area opens the options dialog
							continue;
						}
						if (p.lastguard.size() > 0 && !p.undeadsMove) {

							if (refer.gamemode == 8) {
								// Tutorial.
								if (refer.mTutorialStage == 8) {
									Utils.toast(
											getApplicationContext(),
											getString(R.string.release_undead_guards));
									refer.mTutorialStage = 9;
								} else {
									return true;
								}
							}
							p.window = 4;
						}
					}

				} else if (p.window == 2) {
					int z = 0;
					// z walks shopicons in the same order as the levelCost rows and columns; the
					// last level category is left out, and the last shopicon is the mineworker.
					for (int c = 0; c < p.level.length - 1; c++) {
						for (int c2 = 0; c2 < Player.levelCost[c].length; c2++) {
							if (iconTouch(p.shopicons.get(z).v, gltouchx,
									gltouchy)
									&& !p.shopicons.get(z).locked) {

								if (refer.gamemode == 8) {
									// Tutorial.
									if (refer.mTutorialStage == 3 && z == 0) {
										Utils.toast(
												getApplicationContext(),
												getString(R.string.close_shop));
										refer.mTutorialStage = 7;

									} else {
										return true;
									}
								}
								addAura(p, c, c2);

							}
							z++;
						}
					}
					// select mineworker
					if (iconTouch(
							p.shopicons.get(p.shopicons.size() - 1).v,
							gltouchx, gltouchy)
							&& System.currentTimeMillis() - p.lastBuy > 300
							&& !p.shopicons.get(z).locked
							&& p.workerIsBuyable()) {

						if (refer.gamemode == 8) {
							// Tutorial.
							if (refer.mTutorialStage == 5) {
								Utils.toast(getApplicationContext(),
										getString(R.string.close_shop));
								refer.mTutorialStage = 6;
							} else {
								return true;
							}
						}
						p.addWorker();
						playSound(sWorker);
					}

					// Close shop
					if (iconTouch(new Vector(p.closeButton), gltouchx,
							gltouchy)) {
						if (refer.gamemode == 8) {
							// Tutorial.
							if (refer.mTutorialStage == 7
									|| refer.mTutorialStage == 6) {
								if (refer.mTutorialStage == 7) {
									refer.mTutorialStage = 4;
								} else if (refer.mTutorialStage == 6) {
									Utils.toast(
											getApplicationContext(),
											getString(R.string.undead_guards));
									refer.mTutorialStage = 8;
									Player p2 = players.get(1);
									p2.undeadsMove = true;
								}

							} else {
								return true;
							}
						}
						p.window = 0;
						p.lastBuy = System.currentTimeMillis();
					}
				} else if (p.window == 3) {
					// Close info
					if (iconTouch(new Vector(p.closeButtonInfo), gltouchx,
							gltouchy) && System.currentTimeMillis() - p.lastBuy > 300) {
						p.window = 0;
						p.lastBuy = System.currentTimeMillis();
					}
					// Upgrade
					else if (iconTouch(new Vector(p.upgradeicons.get(0).v),
							gltouchx, gltouchy) && System.currentTimeMillis() - p.lastBuy > 300) {
						if (p.focusedObject.getClass() == Tower.class) {
							Tower t = ((Tower) p.focusedObject);
							// Only a tower of type 0 can be upgraded, and only to type 1.
							if (t.type < 1 && p.money > Tower.cost[1]) {
								t.type = 1;
								t.setType();
								p.money -= Tower.cost[1];

								p.lastBuy = System.currentTimeMillis();
							}
						}
					}
					// Collapse
					else if (iconTouch(new Vector(p.collapseButton), gltouchx,
							gltouchy) && System.currentTimeMillis() - p.lastBuy > 300) {
						// Exact class comparison decides which list the focused object is removed
						// from.
						if (p.focusedObject.getClass() == Tower.class) {
							towers.remove(p.focusedObject);
						} else {
							buildings.remove(p.focusedObject);
						}

						p.window = 0;
						p.lastBuy = System.currentTimeMillis();

						playSound(sCollapse);
					} else {
						// Touching another occupied field while the info window is open switches
						// focus to it.
						if (!fieldsFree(fieldx, fieldy)) {
							p.window = 3;
							p.focusedObject = getBuildingObject(fieldx, fieldy);
							p.lastBuy = System.currentTimeMillis();
						}

					}

				} else if (p.window == 4) {
					// Close info
					if (refer.gamemode != 8) {
						if (iconTouch(new Vector(p.closeButtonInfo), gltouchx,
								gltouchy)) {
							p.window = 0;
							p.lastBuy = System.currentTimeMillis();
						}
					}
					// Charge
					if (iconTouch(new Vector(p.fightButton), gltouchx, gltouchy)) {
						if (refer.gamemode == 8) {
							// Tutorial.
							if (refer.mTutorialStage == 9) {
								refer.mTutorialStage = 10;
							} else {
								return true;
							}
						}
						p.window = 0;
						p.lastBuy = System.currentTimeMillis();

						p.undeadsMove = true;
						playSound(sOrc);

					}
				} else {

					// Select buildingtype -> shop2
					if (System.currentTimeMillis() - startShopping > 400) {
						for (int c = p.getShopPageExtraIndex(); c < p
								.getShopPageExtraMaximum(); c++) {
							ShopItem sitem = p.shopicons2.get(c);
							if (iconTouch(sitem.v, gltouchx, gltouchy)
									&& !sitem.locked) {
								// Tutorial section...
								if (refer.gamemode == 8) {
									// Tutorial.
									if (refer.mTutorialStage == 1 && c == 0) {
										Utils.toast(
												getApplicationContext(),
												getString(R.string.open_shop));
										refer.mTutorialStage = 2;

										// Place the same building for the second player.
										Player p2 = players.get(1);
										// In the tutorial the same building type is placed for
										// player 2 in row 15 of the same column.
										addBuilding(p.colorpickFieldID[0], 15,
												sitem.itemId, p2);
									} else {
										return true;
									}
								}
								// Stops scanning after a successful purchase, since it already
								// closed the shop.
								if (!sitem.isTower) {
									if (addBuilding(p.colorpickFieldID[0],
											p.colorpickFieldID[1],
											sitem.itemId, p))
										break;
								} else if (refer.towers) {
									if (addTower(p.colorpickFieldID[0],
											p.colorpickFieldID[1],
											sitem.itemId, p))
										break;
								}
							}
						}
					}

					// A purchase above already set window to 0, so the close and page controls are
					// only checked while the shop is still open.
					if (p.window == 1) {

						if (refer.gamemode != 8) {
							// Close shop
							if (iconTouch(new Vector(p.closeButton), gltouchx,
									gltouchy)
									&& System.currentTimeMillis() - p.lastBuy > 300) {
								p.window = 0;
								p.lastBuy = System.currentTimeMillis();
							}
							// Choose next shop page
							if (p.shopPage == 0
									&& iconTouch(new Vector(p.arrowRightButton),
											gltouchx, gltouchy)
									&& System.currentTimeMillis() - p.lastBuy > 300) {
								p.shopPage = 1;
							} else if (p.shopPage == 1
									&& iconTouch(new Vector(p.arrowLeftButton),
											gltouchx, gltouchy)
									&& System.currentTimeMillis() - p.lastBuy > 300) {
								p.shopPage = 0;
							}
						}
					}
				}
			}
		}

		// Checked after the loop so the options dialog opens once per event, not once per pointer.
		if (gltouchx < -0.84F && gltouchy > -0.1F && gltouchy < 0.1F) {
			showOptionsDialog();
		}

		try {
			// Blocks the UI thread for 30 ms on every touch event, which limits how often events
			// are handled.
			Thread.sleep(30);
		} catch (Exception e) {
		}
		return true;
	}

	private boolean fieldIsValid(int fieldx, int fieldy) {

		if (refer.gamemode == 7) {
			return (fieldx >= 0 && fieldx < 9 && fieldy >= 2 && fieldy < 6);
		} else {
			// Row 8 covers gltouchy from -0.05 to 0.05, the strip between both halves, so nothing
			// can be placed there.
			return (fieldx >= 0 && fieldx < 9 && fieldy >= 0 && fieldy <= 16 && fieldy != 8);
		}
	}

	private boolean addBuilding(int x, int y, int type, Player p) {
		if (p.money >= Building.cost[type]) {
			buildings.add(new Building(x, y, type, p.id));
			p.money -= Building.cost[type];
			p.lastBuy = System.currentTimeMillis();
			p.window = 0;
			playSound(sCash);

			// Counts buildings per player id; towers are not counted.
			refer.builedBuildings[p.id]++;

			return true;
		}
		return false;
	}

	private boolean addTower(int x, int y, int type, Player p) {
		if (p.money >= Tower.cost[type]) {
			towers.add(new Tower(x, y, type, p.id));
			p.money -= Tower.cost[type];
			p.lastBuy = System.currentTimeMillis();
			p.window = 0;
			playSound(sCash);

			return true;
		}
		return false;
	}

	private void addAura(Player p, int cat, int level) {
		// An aura level can only be bought when it is the player's next level in that category.
		if (p.level[cat] == level && p.money >= Player.levelCost[cat][level]) {
			p.buyAura(cat, level);
			playSound(sAura);
		}
	}

	public void playSound(int soundID) {
		if (preferences.getBoolean("sound", true)) {
			// Plays at both volumes full, priority 0, no loop, at 1.5 times speed.
			sounds.play(soundID, 1.0f, 1.0f, 0, 0, 1.5f);
		}
	}

	/**
	 * Returns 1 for id 0 and 0 for every other id.
	 */
	private int OID(int id) {
		if (id == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	private void showBuildingShop(int x, int y, Player p) {
		p.window = 1;
		p.colorpickFieldID[0] = x;
		p.colorpickFieldID[1] = y;
		p.lastBuy = System.currentTimeMillis();
		startShopping = System.currentTimeMillis();
	}

	/**
	 * The hit box is a 0.2 by 0.2 square centred on v, tested against gltouchx and gltouchy.
	 */
	private boolean iconTouch(Vector v, float x, float y) {
		if (gltouchx > v.x - 0.1F && gltouchx < v.x + 0.1F
				&& gltouchy > v.y - 0.1F && gltouchy < v.y + 0.1F) {
			return true;
		}
		return false;
	}

	/**
	 * A field counts as taken by any tower or building, whichever player owns it.
	 */
	private boolean fieldsFree(int x, int y) {
		for (int i = 0; i < towers.size(); i++) {
			Tower t = towers.get(i);
			if (t.x == x && t.y == y) {
				return false;
			}
		}
		for (int i = 0; i < buildings.size(); i++) {
			Building b = buildings.get(i);
			if (b.x == x && b.y == y) {
				return false;
			}
		}
		return true;
	}

	/** Returns correct Building-Class-Object. */
	private Object getBuildingObject(int x, int y) {
		for (int i = 0; i < towers.size(); i++) {
			Tower tower = towers.get(i);
			if (tower.x == x && tower.y == y) {
				return tower;
			}
		}
		for (int i = 0; i < buildings.size(); i++) {
			Building b = buildings.get(i);
			if (b.x == x && b.y == y) {
				return b;
			}
		}
		return null;
	}

	public void share() {

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/orc_genocide_victoryscreen.png");
		// Stays empty when insertImage throws.
		String u = "";
		try {
			u = MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse(u);

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(shareIntent, "share"));
	}

	/**
	 * Looks for an activity whose lowercased package or class name contains type; the first match
	 * gets the text, subject and image.
	 */
	private void initShareIntent(String type) {
		boolean found = false;

		String gtype = "";
		// gtype stays empty for game modes other than 0, 3 and 4, and for a dif outside 0 to 2.
		switch (refer.gamemode) {
		case 0:

			if (refer.dif == 0) {
				gtype = "(weak cpu) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			} else if (refer.dif == 1) {
				gtype = "(normal cpu) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			} else if (refer.dif == 2) {
				gtype = "(hard cpu) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			}
			break;
		case 3:
			gtype = "(wave) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			break;
		case 4:
			gtype = "(story) - https://play.google.com/store/apps/details?id=com.zendavik.orcgenocide";
			break;
		}

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/orc_genocide_victoryscreen.png");
		String u = "";
		try {
			u = MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse(u);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		// When no activity can handle the intent, nothing is shared.
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Log.d("DEBUG", info.activityInfo.packageName);
				if (info.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(type)
						|| info.activityInfo.name.toLowerCase(Locale.getDefault()).contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, "Victory");
					share.putExtra(Intent.EXTRA_TEXT, "Orc Genocide " + gtype);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			// Without a match, falls back to the general chooser in share().
			if (!found) {

				share();
				return;
			}

			startActivity(Intent.createChooser(share, "Select"));
		}

	}

}
