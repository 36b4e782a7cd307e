/*
 * Runs a scrolling gravity-flip runner mini-game for one to four players, with OpenGL drawing in
 * normalized screen coordinates. The help dialog sets the player count and character, and closing
 * it calls startGame. startGame rebuilds the runners and raises initGameFlag, so the GL thread
 * parses the level into sorted blocks before its next frame. Each frame advances the Refer camera,
 * tests every runner against nearby blocks, moves the runners and fireworks, then draws. Taps,
 * buttons and the gamepad call Runner.flip, which toggles gravity on the UI thread. startGame and
 * onDrawFrame lock on the activity so a rebuild never lands in the middle of a frame.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.BlockComparator;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Texture.TextureFilter;
import com.zendavik.twoplayerbattlefield.Texture.TextureWrap;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.twoplayerbattlefield.models.Explosion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OrcJumperScreen extends GameActivity {
	private GLSurfaceView mGLView;

	/**
	 * Display size in pixels, read once in onCreate; the renderer's aspect ratio wWidth / wHeight
	 * comes from these.
	 */
	int wHeight = 0;
	int wWidth = 0;
	/**
	 * Level blocks in ascending grid column after initGame sorts them; updateBlocks drops blocks
	 * the camera has passed, so a full reparse is needed to restart from the beginning.
	 */
	ArrayList<Block> blocks = new ArrayList<OrcJumperScreen.Block>();
	ArrayList<Explosion> fireworks = new ArrayList<Explosion>();
	/**
	 * In multiplayer, list index i holds the runner with character i, and on-screen button i flips
	 * it.
	 */
	ArrayList<Runner> runners = new ArrayList<Runner>();
	/**
	 * Set by initGame; until then onDrawFrame draws but never simulates.
	 */
	boolean running = false;
	Refer refer;

	@Override
	public int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * Created while the activity is constructed on the UI thread, so the dialogs that the GL
	 * thread posts through it run on the UI thread.
	 */
	Handler fhandler = new Handler();
	/**
	 * Posted 2000 ms after a single player reaches the last checkpoint.
	 */
	Runnable rVictoryDialog = new Runnable() {
		@Override
		public void run() {
			showVictoryDialog();
		}
	};

	/**
	 * Posted after a multiplayer round ends, 500 ms after all runners die or 2000 ms after one
	 * reaches the last checkpoint.
	 */
	Runnable rScoreDialog = new Runnable() {
		@Override
		public void run() {
			showScoreDialog();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_glsurface_jumper);

		// The renderer uses these pixel dimensions to keep its quads square.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wHeight = dm.heightPixels;
		wWidth = dm.widthPixels;

		// Each of the four buttons flips the runner at its own index and only consumes ACTION_DOWN
		// when that runner exists; this one serves index 0.
		findViewById(R.id.btnJumperTank).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN && runners.size() > 0) {
					runners.get(0).flip();
					handled = true;
				}
				return handled;
			}
		});

		findViewById(R.id.btnJumperArcher).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN && runners.size() > 1) {
					runners.get(1).flip();
					handled = true;
				}
				return handled;
			}
		});

		findViewById(R.id.btnJumperBloodhunter).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN && runners.size() > 2) {
					runners.get(2).flip();
					handled = true;
				}
				return handled;
			}
		});

		findViewById(R.id.btnJumperWorker).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN && runners.size() > 3) {
					runners.get(3).flip();
					handled = true;
				}
				return handled;
			}
		});

		// Passing 0 hides all four buttons until startGame shows the right ones for the chosen
		// player count.
		initButtons(0);

		// Attach the game renderer to the GLSurfaceView from the layout
		mGLView = (GLSurfaceView) findViewById(R.id.glSurface);
		// The renderer works on the shared blocks, runners and refer from the GL thread.
		mGLView.setRenderer(new Renderer());

		// refer must exist before any Runner is built, because the Runner constructor calls init,
		// which reads refer.checks and refer.checkpoints.
		refer = new Refer();
		runners.add(new Runner());

		// The game starts only when this dialog is closed.
		showHelpDialog();
	}

	/**
	 * Tank and Archer buttons both need two or more players, so a single player has no buttons and
	 * taps anywhere instead; e.g. 3 players shows Tank, Archer and Bloodhunter.
	 */
	private void initButtons(int players) {
		findViewById(R.id.btnJumperTank).setVisibility(players > 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnJumperArcher).setVisibility(players > 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnJumperBloodhunter).setVisibility(players > 2 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnJumperWorker).setVisibility(players > 3 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set under the activity lock by startGame on the UI thread; onDrawFrame consumes it so
	 * initGame runs on the GL thread between frames.
	 */
	boolean initGameFlag = false;

	/**
	 * Rebuilds the level from scratch; called for each new round and, in single player, after
	 * every death, restarting from the last reached checkpoint.
	 */
	public void initGame() {
		running = true;
		blocks.clear();

		// restart reads checkpoints.get(checks - 1) from the previous parse, so it must come
		// before the clear; the other order would throw once checks > 0.
		refer.restart();
		refer.checkpoints.clear();

		// Entries are "column,row,type" separated by "/"; type selects a cell of the 8x8 block
		// atlas and 48 marks a checkpoint. Entries need not be in column order because the list is
		// sorted afterwards.
		String levelTiles = "2,1,1/2,10,9/3,1,2/3,10,10/4,10,10/4,1,2/5,10,10/5,1,2/6,1,2/6,10,10/7,10,10/7,1,2/8,10,10/8,1,2/9,1,2/9,10,10/10,10,10/10,1,2/11,1,2"
				+ "/11,10,10/12,1,2/12,10,10/13,1,2/13,10,10/13,2,6/14,10,10/14,1,2/15,1,2/15,10,10/16,10,10/16,1,2/17,1,2/17,10,10/18,10,10/18,1,2/19,10,10/19,1,2/20,10,10/20,1,2/21,10,10/21,1,2/22,10,10/22,1,2/23,1,2/23,10,10/24,1,2/24,10,10/25,10,10/25,1,2/26,1,2/26,10,10/27,10,10/27,1,2"
				+ "/28,9,14/28,10,10/28,1,2/29,10,10/29,1,2/30,10,10/30,1,2/31,10,10/31,1,2/32,1,2/32,10,10/33,10,10/33,1,2/34,10,10/34,1,2/35,1,2/35,10,10/36,10,10/36,1,2/37,1,2/37,10,10/38,1,2/38,10,10/39,10,10/39,1,2/40,10,10/40,1,2/41,1,2/41,10,10/42,1,2/42,10,10/42,9,14/42,2,6/43,1,2/43,10,10/44,1,2/44,10,10/45,1,2/45,10,10/46,10,10/46,1,2/47,1,2/47,10,10/48,10,10/48,1,2/49,1,2"
				+ "/49,10,10/50,1,2/50,10,10/51,1,2/51,10,10/52,1,2/53,1,2/54,1,2/55,1,2/56,1,2/57,1,2/57,10,10/58,1,2/58,10,10/59,1,2/59,10,10/60,10,10/60,1,2/61,10,10/61,1,2/61,9,14/62,10,10/62,1,2/63,1,2/63,10,10/64,1,2/64,10,10/65,1,2/65,10,10/66,10,10/66,1,2"
				+ "/67,1,2/67,10,10/68,10,10/68,1,4/69,10,10/70,10,10/71,10,10/72,10,10/72,1,1/73,10,10/73,1,2/74,1,2/74,10,10/75,2,48/75,10,10/75,1,2/76,1,2/76,10,10/76,1,2/77,1,2/77,1,2/77,10,10/78,10,10/78,1,2/78,1,2/79,1,2/79,1,2/79,10,10/80,10,10/80,1,2/80,1,2/81,1,2/81,1,2/81,10,10/82,1,2/82,10,10/82,1,2/83,10,10/83,1,2/83,1,2/84,1,2/84,10,10/84,1,2/85,1,2/85,1,2/85,10,10/86,10,10/86,1,2/86,1,2/87,10,10/87,1,2/87,1,2/88,1,2/88,10,10"
				+ "/88,1,2/89,10,10/89,1,2/89,1,2/90,10,10/90,1,2/90,1,2/91,1,2/91,1,2/91,8,14/91,9,14/91,10,10/91,2,6/91,3,6/92,10,10/92,1,2/92,1,2/93,10,10/93,1,2/93,1,2/94,10,10/94,1,2/94,1,2/95,10,10/95,1,2/95,1,2/96,10,10/96,1,2/96,1,2/97,1,2/97,1,2/97,10,10/98,1,2/98,1,2/98,10,10/99,10,10/99,1,2/99,1,2/100,1,2/100,10,10/100,1,2/101,1,2/101,1,2/101,10,10/102,1,2/102,10,10/102,1,2/103,1,2/103,1,2/103,10,10/104,1,2/104,1,2/104,10,10/105,1,2/105,1,2"
				+ "/105,10,10/106,10,10/106,1,2/106,1,2/107,10,10/107,1,2/107,1,2/108,10,10/108,1,2/108,1,2/109,1,2/109,10,10/109,1,2/110,10,10/110,1,2/110,1,2/111,1,2/111,1,2/112,1,2/112,1,2/113,1,2/113,1,2/114,1,2/114,1,2/115,1,2/115,1,2/116,1,2/116,10,10/116,1,2/117,1,2/117,1,2/117,10,10/118,10,10/118,1,2/118,1,2/119,10,10/119,1,2/119,1,2/120,10,10/120,1,2/120,1,2/121,1,2/121,9,9/121,1,2/121,10,12/122,1,2/122,9,10/122,1,2/123,9,10/123,1,2"
				+ "/123,1,2/124,9,10/124,1,2/124,1,2/125,1,2/125,9,10/125,1,2/126,1,2/126,9,10/126,1,2/127,9,10/127,1,2/127,1,2/128,1,2/128,1,2/128,8,9/128,9,12/129,1,2/129,1,2/129,8,10/130,1,2/130,8,10/130,1,2/131,1,2/131,8,10/131,1,2/132,1,2/132,1,2/132,8,10/133,1,2/133,8,10/133,1,2/134,1,2/134,1,2/134,8,10/135,1,2/135,1,2/135,8,10/136,1,2/136,1,2/136,7,1/136,8,12/137,7,2/137,1,2/137,1,2/138,1,2/138,7,2/138,1,2/139,7,2/139,1,2/139,1,2/140,7,2/140,1,2/140,1,2/141,1,2/141,7,2/141,1,2/142,1,2/142,1,2/142,7,2/143,7,2/143,1,2/143,1,2/144,1,2/144,1,2"
				+ "/144,7,2/145,2,6/145,1,4/145,1,2/145,7,2/146,1,2/146,7,2/147,7,2/147,1,2/148,1,1/148,7,2/148,1,2/149,1,2/149,7,2/149,1,2/150,1,2/150,1,2/150,7,2/151,1,2/151,7,2/151,1,2/152,1,2/152,1,2/152,7,2/153,1,2/153,7,2/153,1,2/154,1,2/154,7,2/154,1,2/155,7,2/155,1,2/155,1,2/156,7,2/156,1,2/156,2,6/156,1,2/156,3,6/157,7,2/157,1,2/157,1,2/158,1,2/158,1,2/158,7,2/159,1,2/159,7,2/159,1,2/160,1,2/160,7,2/160,1,2"
				+ "/161,1,2/161,7,2/161,1,2/162,1,2/162,7,2/162,1,2/163,1,2/163,1,2/163,7,2/164,7,2/164,1,2/164,1,2/164,6,14/164,5,14/165,1,2/165,1,2/165,7,2/166,1,2/166,7,2/166,1,2/167,1,2/167,7,2/167,1,2/168,1,2/168,1,2/168,7,2/169,1,2/169,1,2/169,7,2/170,1,2/170,1,2/170,7,2/171,1,4/171,1,2/171,7,2/172,7,2/172,1,2/173,7,2/173,1,2/174,7,4/174,1,4"
				+ "/175,8,9/176,8,10/177,8,10/178,1,1/178,8,10/179,8,10/179,1,2/180,1,2/180,8,10/181,1,2/181,8,10/182,8,10/182,1,2/183,1,2/183,8,10/184,8,10/184,1,2/185,1,2/185,7,14/185,8,10/186,1,2/186,8,10/187,1,2/187,8,10/188,8,10/188,1,2/189,8,10/189,1,2/190,1,2"
				+ "/190,8,10/191,8,10/191,1,2/192,1,2/192,8,10/193,1,2/193,8,10/194,1,2/194,8,10/195,8,10/195,1,2/196,8,10/196,1,2/197,8,10/197,1,2/198,1,2/198,8,10/199,1,2/199,8,10/200,1,2/200,8,10/201,8,10/201,1,2/201,2,6/202,8,10/202,2,6/202,3,6/202,1,2/203,2,6/203,1,4/203,3,6/203,8,12/203,4,6/204,4,1/204,10,9/204,5,48/205,10,10/205,4,2/206,10,10/206,4,2/207,10,10/207,4,2/208,10,10/208,4,2/209,10,10/209,4,2/210,4,2/210,10,10/211,10,10/211,4,2/212,10,10/212,4,2/213,10,10/213,4,2/214,4,2/214,10,10/215,10,10/215,4,2/216,10,10/216,4,2/217,10,10/217,4,2"
				+ "/218,4,2/218,10,10/219,10,10/219,4,2/220,10,10/220,4,2/221,4,2/221,10,10/222,9,14/222,4,2/222,5,6/222,10,10/223,9,14/223,5,6/223,8,14/223,4,2/223,6,6/223,10,10/224,4,2/224,10,10/225,4,2/225,10,10/226,4,2/226,10,10/227,10,10/227,4,2/228,4,2/228,10,10/229,10,10/229,4,2/230,10,10/230,4,2/231,10,10/231,4,2/232,4,2/232,10,10/233,10,10/233,4,2/234,10,10/234,4,2/235,4,2/235,10,10/236,10,10/236,4,2/237,10,10/237,4,2/238,4,4/238,10,12/241,10,9/241,4,1/242,4,2/242,10,10/243,10,10/243,4,2/244,4,2/244,10,10/245,4,2/245,10,10/246,10,10/246,4,2/247,10,10/247,4,2/248,4,2/248,10,10/249,4,2"
				+ "/249,10,10/250,10,12/250,4,4/253,10,9/253,4,1/254,4,2/254,10,10/255,10,10/255,4,2/256,10,10/256,4,2/257,4,2/257,10,10/258,10,10/258,4,2/259,4,2/259,10,10/260,4,2/260,10,10/261,4,4/261,10,12/264,10,9/265,10,10/266,10,10/267,10,10/268,10,10/269,1,1/269,10,10/270,1,2/270,10,10/271,1,2/271,10,10/272,10,10/272,1,2/273,1,2/273,10,10/274,10,10/274,1,2/275,6,14/275,9,14/275,8,14/275,10,12/275,1,2/275,7,14/276,1,2/277,1,2/278,1,2/279,1,2/280,1,2/281,1,2/282,1,2/283,1,2/284,1,2/285,1,2/286,1,2/287,1,2/288,1,2/289,10,10/289,1,2/290,1,2"
				+ "/290,10,10/291,1,2/291,10,10/292,1,2/292,10,10/293,1,2/293,10,10/294,10,10/294,1,2/295,10,10/295,1,4/296,10,10/297,10,10/297,7,14/297,6,14/297,5,14/298,10,10/299,1,1/299,10,12/300,9,9/300,1,2/301,1,2/301,9,10/302,1,2/302,9,10/303,9,10/303,1,2/304,9,10/304,1,2/305,1,2/305,9,10/306,1,2/307,1,2/308,1,2/309,1,2/310,1,2/311,1,2/312,1,2/313,1,2/314,1,2/314,2,6/315,1,2/316,1,2/317,1,2/318,1,2/319,1,2/320,1,2/321,1,2/322,1,2/323,1,2/324,1,2/325,1,2/326,1,2/327,1,2/327,8,9/328,1,2/328,4,1/328,8,10/329,4,2/329,1,2/329,8,10/330,8,10/330,1,2/330,4,2/331,8,10/331,1,2"
				+ "/331,4,2/332,1,2/332,4,2/332,8,10/333,1,2/333,4,2/333,8,10/333,5,48/334,1,2/334,4,2/334,8,10/335,8,10/335,1,2/335,4,2/336,8,10/336,1,2/336,4,2/337,8,10/337,4,2/337,1,2/338,1,2/338,4,2/338,8,10/339,8,10/339,1,2/339,4,2/340,1,2/340,4,2/340,8,10/341,8,10/341,4,2/341,1,2/342,8,10/342,4,2/342,1,2/343,4,2/343,1,2/343,8,10/344,1,2/344,4,2/344,8,10/345,8,10/345,1,2/345,4,2/346,1,4/346,4,2/346,8,10/347,4,2/347,8,10/348,4,2/348,8,10/349,4,2/349,8,10/350,8,10/350,4,2/351,8,10/351,3,14/351,4,4/352,8,10/353,8,10/354,0,1/354,8,10/355,8,10/355,0,2/356,8,10/356,0,2/357,8,10/357,0,2/358,3,9/358,8,10/358,0,2/359,8,10/359,3,10/359,0,2/360,6,14/360,8,12/360,7,14/360,0,2/360,3,10/361,3,10/361,0,2/362,3,10/362,0,2/363,3,10/363,0,2/364,0,2/364,3,10/365,0,2/365,3,10/366,3,10/366,0,2/367,3,10/367,0,2/368,3,10/368,0,2/369,3,10/369,0,2/370,3,10/370,0,2/371,3,10/371,0,2/372,0,2"
				+ "/372,3,10/373,3,10/373,0,2/374,0,2/374,3,10/375,0,2/375,3,10/376,0,2/376,3,10/377,0,2/377,3,10/378,0,2/378,3,10/379,0,2/379,3,10/380,0,2/380,3,10/381,3,10/381,0,2/382,3,10/382,0,2/383,0,4/383,1,6/383,3,10/384,3,10/385,3,10/386,3,10/387,3,10/388,3,10/389,3,10/391,0,1/392,0,2/393,0,2/394,0,2/395,0,2/396,0,2/397,8,10/397,0,2/398,0,2/398,8,10/399,0,2/399,8,10/400,8,10/400,0,2/401,0,2/401,8,10/402,8,10/402,0,2/403,8,10/403,0,2/404,8,10/404,0,2/405,0,2/405,8,10/406,8,10/406,0,2/407,8,10/407,0,2/408,3,6/408,4,6/408,0,2/408,8,10/409,4,14/409,8,10/409,0,2/409,3,14/410,8,10/410,0,2/411,0,2"
				+ "/411,8,10/412,0,2/412,7,14/412,8,10/413,7,14/413,8,10/413,6,14/413,0,2/414,8,10/414,0,2/415,0,2/415,8,10/416,0,2/416,8,10/417,0,2/417,8,10/418,0,2/418,8,10/419,8,10/419,0,2/420,0,2/420,8,10/421,0,2/421,8,10/422,0,2/422,8,10/422,4,14/423,3,6/423,4,6/423,5,6/423,0,2/423,8,10/424,8,10/424,0,2/425,8,10/425,1,48/425,0,2/426,8,10/426,0,2/427,8,10/427,0,2/428,0,2/428,8,10/429,0,2/429,8,10/430,8,10/430,0,2/431,0,2/431,7,14/431,8,10/432,0,2/432,7,14/432,8,10/432,6,14/433,5,14/433,6,14/433,8,10/433,7,14/433,0,2/434,0,2/434,8,10/435,0,2"
				+ "/435,8,10/436,8,10/436,0,2/437,8,10/437,0,2/438,8,10/438,0,2/439,8,10/439,0,2/440,0,2/440,8,10/441,8,10/441,0,2/442,3,14/442,8,10/442,0,2/443,3,14/443,8,10/443,0,2/444,3,14/444,8,10/444,0,2/444,2,14/444,1,14/445,0,4/445,8,12/447,10,9/448,10,10/449,10,10/450,10,10/451,10,10/452,10,10/453,10,10/454,10,10/455,10,10/456,10,10/456,6,1/457,10,10/457,6,2/458,6,2/458,10,12/459,6,2/460,6,2/461,6,2/462,6,2/463,6,2/464,6,2/465,6,4/466,10,9/467,10,10/468,10,10/469,10,12/470,1,1/471,1,2/472,1,2/473,1,2/474,4,9/474,1,2/475,1,2/475,4,10/476,4,10/476,1,2/477,4,10/477,1,2/478,4,10/478,1,2/479,1,2/479,3,14/479,4,10"
				+ "/480,4,10/480,1,2/481,1,2/481,4,10/482,1,2/482,4,10/483,4,10/483,2,6/483,1,2/484,4,10/484,1,2/485,1,2/485,4,10/486,1,2/486,4,10/487,3,14/487,4,10/487,1,2/488,4,10/488,1,2/489,4,10/489,1,2/490,1,2/490,4,10/491,2,6/491,4,10/491,1,2/492,1,2/492,4,10/493,1,2/493,4,10/494,4,10/494,1,2/495,4,10/495,3,14/495,1,2/496,4,10/496,1,2/497,1,4/497,4,10/498,5,9/498,4,12/498,0,1/499,0,2/499,5,10/500,5,10/500,0,2/501,5,10/501,0,2/502,5,10/502,0,2/503,0,2/503,5,10/504,0,2/504,5,10/505,5,12/505,0,4/508,9,9/509,9,10/510,9,10/511,9,10/512,9,10/513,9,10/514,9,12/521,1,2"
				+ "/522,1,2/523,1,2/524,1,2/525,1,2/531,9,10/532,9,10/533,9,10/534,9,10/535,9,10/536,9,10/541,1,1/542,1,2/543,1,2/544,1,2/545,1,2/546,1,2/547,1,2/548,1,2/549,1,2/550,1,2/551,1,2/552,1,2/553,1,2/554,1,2/555,1,2/556,1,2/557,1,2/558,1,2/559,1,2/560,1,2/561,1,2/562,1,2/563,1,2/564,1,2/565,1,2/566,1,2/567,1,2/568,1,2/569,1,2/570,1,2/571,1,2/572,1,2/573,1,4/579,8,14/579,4,6/579,7,14/579,9,14/579,2,6/579,3,6/580,4,1/580,7,9/581,7,10/581,4,2/582,4,2/582,7,10/583,4,2/583,7,10/584,7,10/584,4,2/585,7,10/585,4,2/586,4,2/586,7,10/587,4,2/587,7,10/588,4,2/588,7,10/589,7,10/589,4,2/590,4,2"
				+ "/590,7,10/591,4,4/591,7,12/594,10,9/594,1,1/595,10,10/595,1,2/596,10,10/596,1,2/597,1,2/597,10,10/598,10,10/598,1,2/599,1,2/599,10,10/600,1,2/600,10,10/601,10,10/601,1,2/602,10,10/602,1,2/603,10,10/603,1,2/604,10,10/604,1,2/605,1,2/605,10,10/606,1,2/606,10,10/607,1,2/607,10,10/608,1,2/608,10,10/609,1,2/609,10,10/610,1,2/610,10,10/611,10,10/611,1,2/612,10,12/612,1,4/620,1,1/620,10,9/621,1,2/621,10,10/622,1,2/622,10,10/623,1,2/623,10,10/624,10,10/624,1,2/625,1,2/625,10,10/626,1,2/626,10,10/627,10,10/627,1,2/628,1,2/628,10,10/629,10,10/629,1,2/630,1,2/630,10,10/631,1,2/631,10,10/632,10,10/632,1,2/633,1,2/633,10,10/634,10,12/634,1,4/637,1,6/637,10,14/638,10,14/638,1,6/639,10,14/639,1,6/640,10,14/640,1,6/641,10,14/641,1,6/642,1,6/642,10,14/643,10,14/643,1,6/643,2,6/644,10,14/644,3,6/644,9,14/644,2,6/645,8,14/645,9,14/645,4,6/645,3,6/646,7,14/646,4,6/646,8,14/646,5,6/647,7,14/647,5,6/648,7,14/648,5,6/649,7,14/649,5,6/650,7,14/650,5,6/651,5,6/651,7,14/652,5,6/652,7,14/653,5,6/653,7,14/654,7,14/654,5,6/655,7,14/655,5,6/655,6,48/656,7,14/656,5,6/657,7,14/657,5,6/657,6,6/497,9,9/316,9,9/306,9,10/288,10,9/280,6,9/281,6,10/282,6,10/283,6,10/284,6,10/285,6,10/286,6,10/287,6,10/288,6,12/52,10,12/56,10,9/111,10,12/115,10,9/396,8,10/395,8,10/394,8,10/390,3,12/393,8,9/374,7,10/375,7,10/376,7,10/377,7,10/378,7,10/379,7,10/380,7,10/381,7,12/373,7,9/317,9,10/318,9,10/319,9,10/320,9,10/321,9,10/322,9,10/323,9,10/324,9,12/400,1,6/399,1,6/399,2,6/498,9,10/499,9,10/500,9,10/501,9,10/502,9,10/503,9,12/48,5,1/49,5,2/50,5,2/51,5,2"
				+ "/52,5,2/53,5,2/54,5,2/55,5,2/56,5,2/57,5,2/58,5,2/59,5,2/60,5,2/61,5,2/62,5,2/63,5,2/64,5,2/65,5,2/66,5,2/67,5,4/117,5,4/116,5,2/115,5,2/114,5,2/113,5,2/112,5,2/111,5,2/110,5,2/109,5,2/108,5,2/107,5,2/106,5,2/105,5,2/104,5,1/307,9,10/308,9,10/309,9,12/519,1,1/520,1,2/526,1,2/527,1,2/528,1,2/529,1,4/530,9,9/537,9,10/538,9,10/539,9,10/540,9,10/541,9,10/542,9,12/578,9,12/577,9,10/576,9,10/575,9,10/574,9,10/573,9,10/572,9,9/612,4,9/613,4,10/614,4,10/615,4,10/616,4,10/617,4,10/618,4,10/619,4,10/620,4,12/612,7,1/613,7,2/614,7,2/615,7,2/616,7,2/617,7,2/618,7,2/619,7,2/620,7,4";

		String tmpItems[] = levelTiles.split("/");

		for (String s : tmpItems) {
			String[] item = s.split(",");
			try {
				int x = Integer.valueOf(item[0]);
				// levelLenght ends as the largest column, which drawProgress uses to scale the
				// progress bar; it is never lowered.
				if (x > refer.levelLenght) {
					refer.levelLenght = x;
				}
				Block b = new Block(x, Integer.valueOf(item[1]), Integer.valueOf(item[2]));
				// Checkpoints are stored in string order, and Runner.update only accepts them in
				// list order, so checkpoint entries must appear with ascending columns; the last
				// one acts as the finish line.
				if (b.isCheckpoint()) {
					refer.checkpoints.add((int) b.x);
				}
				blocks.add(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// updateBlocks and drawBlocks stop scanning at the first block past the right edge, which
		// depends on this ordering.
		Collections.sort(blocks, new BlockComparator());
		// Runs after the checkpoints are refilled, so init can place each runner on the current
		// checkpoint.
		for (Runner runner : runners) {
			runner.init();
		}
	}

	/**
	 * Synchronized on the activity, the same lock onDrawFrame holds, so the runner list is never
	 * replaced during a frame.
	 */
	private synchronized void startGame() {
		runners.clear();
		// A single player uses the saved character; in multiplayer, runner i gets character i, so
		// score indices and button indices line up.
		if (refer.numberOfPlayers == 1) {
			Runner runner = new Runner();
			runner.setCharacter(AppManager.getJumperCharacter(this));
			runners.add(runner);
		} else {
			// Multiplayer rounds always start from the level's beginning; single player keeps
			// checks, so initGame resumes at the last checkpoint.
			refer.checks = 0;
			for (int i = 0; i < refer.numberOfPlayers; i++) {
				Runner runner = new Runner();
				runner.setCharacter(i);
				runners.add(runner);
			}
		}
		initButtons(refer.numberOfPlayers);
		initGameFlag = true;
	}

	/**
	 * Lets the player choose a player count and, for one player, a character; the dialog cannot be
	 * dismissed with back, so its button is the only way to start.
	 */
	private void showHelpDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_minigame_jumper_info);
		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		dialog.findViewById(R.id.btnOrcJumperOnlineDownload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.zendavik.orcjumper"));
				startActivity(intent);
			}
		});

		// Both the button and any cancel start the game, after the spinner has already stored the
		// player count in refer.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				startGame();
			}
		});

		final LinearLayout llPlayerChoice = (LinearLayout) dialog.findViewById(R.id.llJumperCharacter);
		final Spinner spinnerPlayerCount = (Spinner) dialog.findViewById(R.id.spinner);
		ArrayAdapter<String> playerCountAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, getResources().getStringArray(R.array.players));
		spinnerPlayerCount.setAdapter(playerCountAdapter);
		// Spinner position p means p + 1 players; the character row is shown only for position 0,
		// since multiplayer assigns characters by index.
		spinnerPlayerCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				refer.setPlayers(position + 1);
				if (position == 0) {
					llPlayerChoice.setVisibility(View.VISIBLE);
				} else {
					llPlayerChoice.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		final ImageView ivCharacter = (ImageView) dialog.findViewById(R.id.ivJumperCharacter);
		// Shows the stored character; a value outside the four constants leaves the image as the
		// layout set it.
		final int character = AppManager.getJumperCharacter(this);
		switch (character) {
			case Runner.TANK: {
				ivCharacter.setImageResource(R.drawable.jumper_tank);
				break;
			}
			case Runner.ARCHER: {
				ivCharacter.setImageResource(R.drawable.jumper_archer);
				break;
			}
			case Runner.BLOODHUNTER: {
				ivCharacter.setImageResource(R.drawable.jumper_bloodhunter);
				break;
			}
			case Runner.WORKER: {
				ivCharacter.setImageResource(R.drawable.jumper_worker);
				break;
			}
		}
		// Each image saves its character at once, and startGame reads it back for single-player
		// rounds.
		dialog.findViewById(R.id.ivJumperTank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ivCharacter.setImageResource(R.drawable.jumper_tank);
				AppManager.setJumperCharacter(OrcJumperScreen.this, Runner.TANK);
			}
		});
		dialog.findViewById(R.id.ivJumperArcher).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ivCharacter.setImageResource(R.drawable.jumper_archer);
				AppManager.setJumperCharacter(OrcJumperScreen.this, Runner.ARCHER);
			}
		});
		dialog.findViewById(R.id.ivJumperBloodhunter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ivCharacter.setImageResource(R.drawable.jumper_bloodhunter);
				AppManager.setJumperCharacter(OrcJumperScreen.this, Runner.BLOODHUNTER);
			}
		});
		dialog.findViewById(R.id.ivJumperWorker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ivCharacter.setImageResource(R.drawable.jumper_worker);
				AppManager.setJumperCharacter(OrcJumperScreen.this, Runner.WORKER);
			}
		});
		dialog.show();
	}

	/**
	 * Shows per-character multiplayer scores; the Tank and Archer rows always show because
	 * multiplayer has at least two players.
	 */
	private void showScoreDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_jumper_score);

		Button btn = (Button) dialog.findViewById(R.id.btnJumperScoreAgain);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// Back or the button both start another round with the same player count; scores persist
		// because refer is never recreated.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				refer.dialog = false;
				startGame();
			}
		});

		((TextView) dialog.findViewById(R.id.tvJumperScoreTank)).setText(String.valueOf(refer.score[Runner.TANK]));
		((TextView) dialog.findViewById(R.id.tvJumperScoreArcher)).setText(String.valueOf(refer.score[Runner.ARCHER]));
		if (refer.numberOfPlayers > 2) {
			((TextView) dialog.findViewById(R.id.tvJumperScoreBloodhunter)).setText(String.valueOf(refer.score[Runner.BLOODHUNTER]));
		} else {
			dialog.findViewById(R.id.trJumperScoreRowBloodhunter).setVisibility(View.GONE);
		}
		if (refer.numberOfPlayers > 3) {
			((TextView) dialog.findViewById(R.id.tvJumperScoreWorker)).setText(String.valueOf(refer.score[Runner.WORKER]));
		} else {
			dialog.findViewById(R.id.trJumperScoreRowWorker).setVisibility(View.GONE);
		}

		dialog.show();
		// Keeps further dialogs from being posted while this one is open.
		refer.dialog = true;
	}

	/**
	 * Single-player finish: records the achievement and closes the activity when dismissed.
	 */
	private void showVictoryDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_victory_jumper);

		Button btn = (Button) dialog.findViewById(R.id.btn_menu);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// Closing the victory dialog ends the activity instead of starting a new round.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				refer.dialog = false;
				finish();
			}
		});

		// Only the first win writes the flag and plays the level-up sound; unlockAchievement below
		// is still called on every win.
		if (!preferences.getBoolean("achievement_orc_jumper", false)) {
			editor.putBoolean("achievement_orc_jumper", true);
			editor.commit();

			MediaPlayer mediaPlayer = MediaPlayer.create(OrcJumperScreen.this, R.raw.levelup);
			// Each player instance is released once its sound ends.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		}

		unlockAchievement(getString(R.string.achievement_finish_orc_jumper));

		dialog.show();
		refer.dialog = true;
	}

	/**
	 * Pausing and resuming the GLSurfaceView stops and restarts its render thread along with the
	 * activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// InputDevice sources and KeyEvent.getSource need API level 9.
		if (Build.VERSION.SDK_INT >= 9) {
			boolean handled = false;
			if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
				// A repeat count of 0 keeps a held button from flipping again on auto-repeat.
				if (event.getRepeatCount() == 0) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BUTTON_A:
							if (runners.size() == 1) {
								runners.get(0).flip();
							}
							// Button A is consumed even in multiplayer, where it flips nothing.
							handled = true;
							break;
					}
				}
				if (handled) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN && runners.size() == 1) {
			runners.get(0).flip();
		}
		return true;
	}

	/**
	 * Runs on the GL thread. With identity matrices, x and y span -1 to 1 across the screen, and
	 * world x is drawn relative to refer.camera_x.
	 */
	class Renderer implements GLSurfaceView.Renderer {
		Mesh creepMesh;
		Mesh blockMesh;
		Mesh countdownMesh;
		Mesh backgroundMesh;
		Mesh explosionMesh;
		Texture blockTexture;
		Texture creepsTexture;
		Texture backgroundTexture;
		Texture countdownTexture;
		Texture fireworkTexture;
		Texture explosionTexture;
		Texture textTexture;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			// Quad heights are multiplied by this ratio so square atlas cells appear square on a
			// landscape screen; e.g. 1920x1080 gives 1.78.
			float aspectRatio = wWidth / (float) wHeight;

			// 64 four-vertex quads (256 vertices), one per cell of an 8x8 atlas; cell v*8+u begins
			// at vertex (v*8+u)*4, hence the getMeshId()*4 offsets in render calls.
			creepMesh = new Mesh(gl, 256, false, true, false);
			for (int v = 0; v < 8; v++) {
				for (int u = 0; u < 8; u++) {

					// The left vertex takes the cell's right u and the reverse, so the sprite is
					// mirrored; the rotations applied when drawing decide the final facing.
					creepMesh.texCoord(0.125f + (u * 0.125f), 0.0f + (v * 0.125f));
					creepMesh.vertex(-0.06f, 0.06f * aspectRatio, 0);

					creepMesh.texCoord(0 + (u * 0.125f), 0.0f + (v * 0.125f));
					creepMesh.vertex(0.06f, 0.06f * aspectRatio, 0);

					creepMesh.texCoord(0 + (u * 0.125f), 0.125f + (v * 0.125f));
					creepMesh.vertex(0.06f, -0.06f * aspectRatio, 0);

					creepMesh.texCoord(0.125f + (u * 0.125f), 0.125f + (v * 0.125f));
					creepMesh.vertex(-0.06f, -0.06f * aspectRatio, 0);
				}
			}

			// Same 8x8 layout as creepMesh, with a half-size of 0.05, so blocks one column (0.1)
			// apart touch horizontally.
			blockMesh = new Mesh(gl, 256, false, true, false);
			for (int v = 0; v < 8; v++) {
				for (int u = 0; u < 8; u++) {

					blockMesh.texCoord(0.125f + (u * 0.125f), 0f + (v * 0.125f));
					blockMesh.vertex(-0.05f, 0.05f * aspectRatio, 0);

					blockMesh.texCoord(0f + (u * 0.125f), 0f + (v * 0.125f));
					blockMesh.vertex(0.05f, 0.05f * aspectRatio, 0);

					blockMesh.texCoord(0f + (u * 0.125f), 0.125f + (v * 0.125f));
					blockMesh.vertex(0.05f, -0.05f * aspectRatio, 0);

					blockMesh.texCoord(0.125f + (u * 0.125f), 0.125f + (v * 0.125f));
					blockMesh.vertex(-0.05f, -0.05f * aspectRatio, 0);
				}
			}

			// Full-screen quad covering -1 to 1 on both axes with the whole texture.
			backgroundMesh = new Mesh(gl, 4, false, true, false);
			backgroundMesh.texCoord(0, 0);
			backgroundMesh.vertex(-1, 1, 0);
			backgroundMesh.texCoord(1, 0);
			backgroundMesh.vertex(1, 1, 0);
			backgroundMesh.texCoord(1, 1);
			backgroundMesh.vertex(1, -1, 0);
			backgroundMesh.texCoord(0, 1);
			backgroundMesh.vertex(-1, -1, 0);

			// 2x2 atlas of countdown frames; frame i = v*2+u, e.g. i = 2 is the lower-left
			// quarter. These quads are not mirrored.
			countdownMesh = new Mesh(gl, 16, false, true, false);
			for (int v = 0; v < 2; v++) {
				for (int u = 0; u < 2; u++) {

					countdownMesh.texCoord(0 + (u * 0.5f), 0 + (v * 0.5f));
					countdownMesh.vertex(-0.5f, 0.5f * aspectRatio, 0);

					countdownMesh.texCoord(0.5f + (u * 0.5f), 0 + (v * 0.5f));
					countdownMesh.vertex(0.5f, 0.5f * aspectRatio, 0);

					countdownMesh.texCoord(0.5f + (u * 0.5f), 0.5f + (v * 0.5f));
					countdownMesh.vertex(0.5f, -0.5f * aspectRatio, 0);

					countdownMesh.texCoord(0f + (u * 0.5f), 0.5f + (v * 0.5f));
					countdownMesh.vertex(-0.5f, -0.5f * aspectRatio, 0);
				}
			}

			// 4x4 atlas of 16 explosion frames, 64 vertices.
			explosionMesh = new Mesh(gl, 64, false, true, false);
			for (int v = 0; v < 4; v++) {
				for (int u = 0; u < 4; u++) {

					explosionMesh.texCoord(0.25f + (u * 0.25f), 0f + (v * 0.25f));
					explosionMesh.vertex(-0.12f, 0.12f * aspectRatio, 0);

					explosionMesh.texCoord(0f + (u * 0.25f), 0f + (v * 0.25f));
					explosionMesh.vertex(0.12f, 0.12f * aspectRatio, 0);

					explosionMesh.texCoord(0f + (u * 0.25f), 0.25f + (v * 0.25f));
					explosionMesh.vertex(0.12f, -0.12f * aspectRatio, 0);

					explosionMesh.texCoord(0.25f + (u * 0.25f), 0.25f + (v * 0.25f));
					explosionMesh.vertex(-0.12f, -0.12f * aspectRatio, 0);
				}
			}

			// Runs again whenever the GL context is created, so textures are reloaded after a
			// context loss; each bitmap is recycled before the next one is decoded.
			try {
				AssetManager assetManager = getAssets();

				Bitmap bitmap = BitmapFactory.decodeStream(assetManager.open("bg_minigame.jpg"));
				backgroundTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

				bitmap = BitmapFactory.decodeStream(assetManager.open("orc_jumper.png"));
				creepsTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

				bitmap = BitmapFactory.decodeStream(assetManager.open("orc_jumper_blocks.png"));
				blockTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

				bitmap = BitmapFactory.decodeStream(assetManager.open("explode.png"));
				explosionTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

				bitmap = BitmapFactory.decodeStream(assetManager.open("text.png"));
				textTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

				bitmap = BitmapFactory.decodeStream(assetManager.open("countdown.png"));
				countdownTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

				bitmap = BitmapFactory.decodeStream(assetManager.open("countdown_run.png"));
				countdownTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

				bitmap = BitmapFactory.decodeStream(assetManager.open("firework.png"));
				fireworkTexture = new Texture(gl, bitmap, TextureFilter.MipMap, TextureFilter.Nearest, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				bitmap.recycle();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		float fpsCounter = 0;
		int fps = 0;

		/**
		 * Counts frames and logs the count once a second.
		 */
		private void updateFPS(float deltaTime) {
			fps++;
			fpsCounter += deltaTime;
			// Log the frame count once per second
			if (fpsCounter >= 1) {
				Log.d("Debug", "FPS:" + fps);
				fps = 0;
				// Subtracting 1 instead of zeroing keeps the leftover time, so the one-second
				// windows do not drift.
				fpsCounter -= 1.0f;
			}
		}

		long lastFrame = 0;
		/**
		 * 1/20 s; a longer frame is drawn but not simulated.
		 */
		float maxDeltaToSimulate = 1 / 20f;

		@Override
		public void onDrawFrame(GL10 gl) {
			// Shares the activity lock with startGame, so initGameFlag and the runner list are
			// read consistently here.
			synchronized (OrcJumperScreen.this) {
				float deltaTime = 0;
				long currentFrameStart = System.nanoTime();
				// The first frame gets deltaTime 0 because there is no earlier timestamp.
				if (lastFrame != 0) {
					deltaTime = (float) (currentFrameStart - lastFrame) / 1000000000;
				}
				lastFrame = currentFrameStart;
				updateFPS(deltaTime);

				// Runs the parse requested by startGame here, on the GL thread, so blocks are
				// never rebuilt while this thread iterates them.
				if (initGameFlag) {
					initGame();
					initGameFlag = false;
				}

				// A long gap, e.g. 200 ms after a resume, is skipped so the world does not jump in
				// one step past cells the docking test needs to see.
				if (running && deltaTime < maxDeltaToSimulate) {
					simulation(deltaTime);
				}

				gl.glClearColor(44 / 255f, 145 / 255f, 179 / 255f, 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				gl.glEnable(GL10.GL_TEXTURE_2D);

				// Identity matrices make drawing coordinates equal normalized screen coordinates.
				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();

				// Depth is off and alpha blending on, so draw order decides overlap: blocks, then
				// runners, progress bar, fireworks, countdown.
				gl.glDisable(GL10.GL_DEPTH_TEST);
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

				drawBlocks(gl);
				drawRunners(gl);
				drawProgress(gl);
				drawFireworks(gl, fireworks);
				// playTime rises 2 per second, so each of the four countdown frames shows for 0.5
				// s.
				if (refer.playTime < 4) {
					drawCountdown(gl, (int) refer.playTime);
				}
			}

		}

		/**
		 * Game logic only runs once playTime passes 3 (1.5 s of simulated time) and until
		 * refer.finished; fireworks keep animating afterwards.
		 */
		public void simulation(float deltaTime) {
			// restart leaves playTime unchanged, so this counter keeps growing across rounds.
			refer.playTime += deltaTime * 2;

			if (refer.playTime > 3 && !refer.finished) {
				refer.update(deltaTime);
				updateBlocks();
				updateRunners(deltaTime);
			}
			updateFireworks(deltaTime);

		}

		/**
		 * Finished explosions are collected first and removed after the loop, because removing
		 * during a for-each would throw ConcurrentModificationException.
		 */
		public void updateFireworks(float deltaTime) {
			ArrayList<Explosion> dead = new ArrayList<Explosion>();
			for (Explosion e : fireworks) {
				e.update(deltaTime);
				if (e.isGone()) {
					dead.add(e);
				}
			}
			fireworks.removeAll(dead);
		}

		/**
		 * In single player, a death reparses the level immediately. In multiplayer, the last
		 * survivor scores once per round, and the round ends when everyone is dead.
		 */
		public void updateRunners(float deltaTime) {
			if (refer.isSinglePlayer()) {
				for (Runner runner : runners) {
					runner.update(deltaTime);
					if (runner.dead) {
						// initGame resets this runner through init, so the loop goes on with a
						// live runner at the last checkpoint.
						initGame();
					}
				}
			} else {
				int deadsCount = 0;
				for (Runner runner : runners) {
					runner.update(deltaTime);
					if (runner.dead) {
						deadsCount++;
					}
				}
				// e.g. 3 players and 3 dead: the round ends, and refer.dialog makes sure only one
				// score dialog is posted.
				if (deadsCount == refer.numberOfPlayers) {
					refer.finished = true;
					if (!refer.dialog) {
						refer.dialog = true;
						fhandler.postDelayed(rScoreDialog, 500);
					}
				} else if (deadsCount == refer.numberOfPlayers - 1 && !refer.scored) {
					for (Runner runner : runners) {
						if (!runner.dead) {
							refer.score[runner.character]++;
							refer.scored = true;
							sparkFirework(runner.position);

						}
					}
				}
			}
		}

		/**
		 * Clears each runner's docking flags and sets them again from nearby blocks; Runner.update
		 * reads them later in the same frame.
		 */
		public void updateBlocks() {
			for (Runner runner : runners) {
				runner.isDocked = false;
				runner.isWayFree = true;

				ArrayList<Block> deletes = new ArrayList<Block>();

				for (Block b : blocks) {
					// Blocks more than 1.1 left of the camera are removed, so a block passed by
					// the camera cannot be used again until initGame.
					if (b.x * 0.1f < refer.camera_x - 1.1f) {
						deletes.add(b);
					}
					// Only checkpoint blocks are non-blockable, so runners pass through checkpoint
					// markers.
					if (b.blockable) {
						runner.checkDocking(b);
					}
					// Because the list is sorted, the first block more than 1.2 right of the
					// camera ends the scan.
					if (b.x * 0.1f > refer.camera_x + 1.2f) {
						break;
					}
				}
				// removeAll runs after the inner loop, which keeps the for-each iteration valid.
				blocks.removeAll(deletes);
			}
		}

		/**
		 * The 0.04 downward offset shifts the sprite relative to the point used in collision
		 * tests.
		 */
		private void drawRunners(GL10 gl) {

			creepsTexture.bind();
			for (Runner runner : runners) {
				gl.glPushMatrix();
				gl.glTranslatef(runner.position.x - refer.camera_x, runner.position.y - 0.04f, 0);

				// With gravity off, the X and Z rotations together only mirror x, cancelling the
				// mesh's mirrored u, so the sprite stands upright; with gravity on, only the Z
				// turn applies and the sprite hangs upside down.
				gl.glRotatef(runner.getXAngle(), 1, 0, 0);
				gl.glRotatef(runner.getYAngle(), 0, 0, 1);
				creepMesh.render(Mesh.PrimitiveType.TriangleFan, runner.getMeshId() * 4, 4);
				gl.glPopMatrix();
			}
		}

		/**
		 * Draws countdown frame i (0-3) at the screen centre, scaled to a 0.25 half-width.
		 */
		private void drawCountdown(GL10 gl, int i) {

			countdownTexture.bind();

			gl.glPushMatrix();
			gl.glTranslatef(0, 0, 0);
			gl.glScalef(0.5f, 0.5f, 1f);
			countdownMesh.render(Mesh.PrimitiveType.TriangleFan, i * 4, 4);

			gl.glPopMatrix();
		}

		/**
		 * Top bar: 20 cells 0.1 wide from x -0.95 to 0.95, with end-cap cells 63 and 56. Markers
		 * are placed at -1 + (column / levelLenght) * 2; e.g. column 75 on a 300-column level
		 * lands at -0.5.
		 */
		private void drawProgress(GL10 gl) {
			blockTexture.bind();

			for (int i = 0; i < 20; i++) {
				int mesh = 60;
				if (i == 0) {
					mesh = 63;
				}
				if (i == 19) {
					mesh = 56;
				}
				gl.glPushMatrix();
				gl.glTranslatef(-0.95f + (i * 0.1f), 0.95f, 0);
				blockMesh.render(Mesh.PrimitiveType.TriangleFan, mesh * 4, 4);
				gl.glPopMatrix();
			}

			if (refer.isSinglePlayer()) {
				// The last checkpoint gets no marker, because the bar's right end already marks
				// the finish.
				for (int i = 0; i < refer.checkpoints.size() - 1; i++) {
					int checkpoint;
					checkpoint = refer.checkpoints.get(i);
					gl.glPushMatrix();
					gl.glTranslatef(-1f + ((float) checkpoint / refer.levelLenght) * 2f, 0.95f, 0);
					blockMesh.render(Mesh.PrimitiveType.TriangleFan, 57 * 4, 4);
					gl.glPopMatrix();
				}
			}

			creepsTexture.bind();

			for (Runner runner : runners) {
				{
					gl.glPushMatrix();

					// Runner x * 10 converts world units back to columns; the marker is drawn at
					// half size and mirrored by the 180 degree Y turn.
					gl.glTranslatef(-1f + ((runner.position.x * 10) / refer.levelLenght) * 2f, 0.95f, 0);
					gl.glScalef(0.5f, 0.5f, 1);
					gl.glRotatef(180, 0, 1, 0);

					creepMesh.render(Mesh.PrimitiveType.TriangleFan, runner.getProgressMeshId() * 4, 4);
					gl.glPopMatrix();
				}
			}
		}

		/**
		 * Draws blocks within 1.1 of the camera, rotated 180 degrees about Y to undo the mesh's
		 * mirrored u.
		 */
		private void drawBlocks(GL10 gl) {

			blockTexture.bind();
			for (Block b : blocks) {

				// In multiplayer, checkpoint blocks are hidden, though the finish still counts.
				if (refer.isSinglePlayer() || !b.isCheckpoint()) {

					if (b.position.x < refer.camera_x - 1.1f) {
						continue;
					}
					// Sorted order allows stopping at the first block past the right edge.
					if (b.position.x > refer.camera_x + 1.1f) {
						break;
					}
					gl.glPushMatrix();

					gl.glTranslatef(b.position.x - refer.camera_x, b.position.y, 0);

					gl.glRotatef(b.getYAngle(), 0, 1, 0);
					blockMesh.render(Mesh.PrimitiveType.TriangleFan, b.getMeshId() * 4, 4);
					gl.glPopMatrix();
				}
			}
		}

		/**
		 * Each explosion is tinted by its own color.
		 */
		private void drawFireworks(GL10 gl, ArrayList<Explosion> fireworks) {

			fireworkTexture.bind();
			for (Explosion e : fireworks) {
				{
					gl.glPushMatrix();
					gl.glTranslatef(e.position.x - refer.camera_x, e.position.y, 0);
					gl.glColor4f(e.color[0], e.color[1], e.color[2], 1f);
					explosionMesh.render(Mesh.PrimitiveType.TriangleFan, e.getMeshId() * 4, 4);
					gl.glPopMatrix();
				}
			}
			// Resets the tint to white so the next frame's blocks and runners are drawn untinted.
			gl.glColor4f(1f, 1f, 1f, 1);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}
	}

	/**
	 * Round state shared by the renderer and runners. restart and update reach it through the
	 * outer refer field, which is the only Refer this activity creates.
	 */
	class Refer {
		/**
		 * Camera advance in the last update; runners with a free path add the same amount so they
		 * keep pace with the screen.
		 */
		public float bonus_x = 0;
		public int levelLenght = 0;
		public float playTime = 0;
		public boolean scored = false;
		/**
		 * Wins per character constant (TANK to WORKER); kept across rounds.
		 */
		int[] score = { 0, 0, 0, 0 };

		/**
		 * Speed goes back to 0.2 and the round flags are cleared; after a checkpoint has been
		 * reached, the camera starts at that checkpoint's world x (column * 0.1).
		 */
		public void restart() {
			bonus_x = 0;
			camera_x = 0;
			speed = 0.2f;
			refer.scored = false;
			refer.finished = false;
			if (checks > 0) {
				camera_x = checkpoints.get(refer.checks - 1) * 0.1f;
			}
		}

		/**
		 * World x shown at the screen's horizontal centre.
		 */
		float camera_x = 0;
		float speed = 0.2f;
		ArrayList<Integer> checkpoints = new ArrayList<Integer>();
		int checks = 0;
		boolean finished = false;
		boolean dialog = false;
		int numberOfPlayers = 1;

		/**
		 * The camera moves (0.1 + speed) per second, and speed grows with distance: 0.3 +
		 * sqrt(0.03 * camera_x), capped at 1.
		 */
		public void update(float deltaTime) {
			refer.bonus_x = 0.1f * deltaTime + refer.speed * deltaTime;
			refer.camera_x += refer.bonus_x;
			// e.g. camera_x 3 gives sqrt(0.09) = 0.3, so speed 0.6; the cap of 1 is reached once
			// camera_x is about 16.3 (column 163).
			refer.speed = (float) (0.3f + Math.sqrt(refer.camera_x * 0.03f));
			if (refer.speed > 1) {
				refer.speed = 1;
			}
		}

		public void setPlayers(int value) {
			numberOfPlayers = value;
		}

		public boolean isSinglePlayer() {
			return numberOfPlayers == 1;
		}
	}

	/**
	 * One level tile: x is its grid column, y its grid row, and type its atlas cell.
	 */
	public class Block {
		public float x;
		public float y;

		Vector position = new Vector();
		boolean blockable = true;
		int type;

		/**
		 * Checkpoint tiles are drawn and counted but never docked on or blocking.
		 */
		static final int CHECKPOINT = 48;

		public Block(float x, float y, int type) {
			this.x = x;
			this.y = y;
			this.type = type;

			if (type == CHECKPOINT) {
				blockable = false;
			}
			// One column is 0.1 screen units, so ten columns fill half the screen width.
			position.x = 0.1f * x;
			// One row is 1/6 unit above a base of -0.95; e.g. row 1 sits at -0.783 and row 10 at
			// 0.717.
			position.y = -0.95f + 0.166666f * y;

		}

		public float getYAngle() {
			return 180;
		}

		/**
		 * Recomputes position from the grid coordinates using the constructor's mapping.
		 */
		public void update(float deltaTime) {
			position.x = x * 0.1f;
			position.y = -0.95f + y * 0.166666f;
		}

		public boolean isCheckpoint() {
			return type == CHECKPOINT;
		}

		public int getMeshId() {
			return type;
		}
	}

	/**
	 * One player's character. gravity chooses whether it falls down onto floors or up onto
	 * ceilings, and flip toggles gravity only while it is docked.
	 */
	class Runner {
		private int character;
		Vector position;
		/**
		 * false: falls toward -y and stands on blocks below; true: falls toward +y and clings to
		 * blocks above.
		 */
		boolean gravity = false;
		boolean isDocked = false;
		/**
		 * Which surface the last dock was on; updateBlocks does not clear these, so they keep
		 * their value while the runner is airborne.
		 */
		boolean dockedBot = false;
		boolean dockedTop = false;
		float moveTime = 0;
		public boolean isWayFree;
		/**
		 * Set when gravity flips while the path ahead is blocked; docking is then ignored until
		 * the path is free again.
		 */
		boolean forceFlip = false;

		public static final int TANK = 0;
		public static final int ARCHER = 1;
		public static final int BLOODHUNTER = 2;
		public static final int WORKER = 3;

		/**
		 * Flip attempts made since the last flip call.
		 */
		int triedToFlip = 0;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Flips only while standing on a surface; otherwise it retries every 20 ms up to
				// ten times, so a tap made up to about 200 ms before landing still counts.
				if (isDocked) {
					gravity = !gravity;
					if (!isWayFree) {
						forceFlip = true;
					}
					handler.removeCallbacks(this);
				} else if (triedToFlip < 10) {
					handler.postDelayed(this, 20);
					triedToFlip++;
				}
			}

		};

		public Runner() {
			init();
		}

		/**
		 * Places the runner 0.2 right of the level start with gravity down, or at the last reached
		 * checkpoint, which also marks the respawn with a firework.
		 */
		private void init() {
			position = new Vector(0.2f, 0, 0);
			gravity = false;
			dead = false;
			// The size check keeps get(checks - 1) within range, e.g. while checkpoints is still
			// empty before the first parse.
			if (refer.checks > 0 && refer.checkpoints.size() >= refer.checks) {
				position = new Vector(refer.checkpoints.get(refer.checks - 1) * 0.1f, 0, 0);
				Explosion e = new Explosion(new Vector(position));
				e.randColor();
				fireworks.add(e);

			}
		}

		/**
		 * Used with getYAngle in drawRunners to turn the sprite upright or upside down.
		 */
		public float getXAngle() {
			return gravity ? 0 : 180;
		}

		public float getYAngle() {
			return 180;
		}

		/**
		 * Cancels any pending retry and starts a new attempt window with a fresh counter.
		 */
		public void flip() {
			handler.removeCallbacks(runnable);
			triedToFlip = 0;
			handler.post(runnable);
		}

		public void update(float deltaTime) {
			if (dead) {

			} else {
				// Animation phase in [0, 1] that wraps about every 1/3 s; getMeshId turns it into
				// a walk frame.
				moveTime += deltaTime * 3;
				if (moveTime > 1) {
					moveTime = 0;
				}
				if (isWayFree) {
					position.x += refer.bonus_x;
					// A runner that fell behind while blocked gains 0.03 per second until it is
					// back to 0.2 ahead of the camera centre.
					if (position.x - refer.camera_x < 0.2f) {
						position.x += 0.03f * deltaTime;
					}
				} else if (isDocked) {
					if (gravity && dockedBot) {
						position.y += (deltaTime * 1);
					} else if (!gravity && dockedTop) {
						position.y -= (deltaTime * 1);
					}
				}
				// Airborne runners fall at 1 unit per second in the gravity direction.
				if (!isDocked) {
					if (gravity)
						position.y += (deltaTime * 1);
					else
						position.y -= (deltaTime * 1);
				}

				// Death comes from leaving the screen vertically or being pushed more than 1 unit
				// left of the camera centre.
				if (position.y < -1 || position.y > 1 || position.x - refer.camera_x < -1) {
					dead = true;
				}

				if (forceFlip && isWayFree) {
					forceFlip = false;
				}

				// refer.checks is shared by all runners, so checkpoint i is taken only by the
				// first runner past column i, and checkpoints must be passed in list order.
				for (int i = 0; i < refer.checkpoints.size(); i++) {
					float check = refer.checkpoints.get(i);
					// position.x * 10 is the runner's column, e.g. x 7.6 is past a checkpoint at
					// column 75.
					if (position.x * 10 > check && refer.checks == i) {
						refer.checks = i + 1;
						if (refer.isSinglePlayer()) {
							Explosion e = new Explosion(new Vector(position));
							e.randColor();
							fireworks.add(e);
						}
						if (refer.checks == refer.checkpoints.size()) {
							refer.finished = true;

							sparkFirework(position);

							if (!refer.dialog) {
								refer.dialog = true;
								// Snapping the camera to the winner keeps the finish in view while
								// the dialog waits.
								refer.camera_x = position.x;
								if (refer.isSinglePlayer()) {
									fhandler.postDelayed(rVictoryDialog, 2000);
								} else {
									refer.score[character]++;
									fhandler.postDelayed(rScoreDialog, 2000);
								}
							}
						}
						// At most one checkpoint is claimed per runner per frame.
						break;
					}
				}

			}
		}

		int lastx = 0;
		int lasty = 0;

		/**
		 * Maps the runner to grid cells and compares them with one block. It docks on the cell
		 * beneath (or above, with gravity up) and records a block in the next column at body
		 * height as blocking the way.
		 */
		public void checkDocking(Block b) {

			// pos_y inverts the block row mapping, e.g. y -0.6 gives (0.4 * 6) - 0.5 = 1.9, so row
			// 1. pos_x adds half a column, so x 7.53 gives 75.8, which truncates to column 75.
			int pos_y = (int) (((position.y + 1) * 6) - 0.5f);
			float pos_x = (position.x * 10) + 0.5f;

			if (lastx != (int) pos_x || lasty != pos_y) {
				lastx = (int) pos_x;
				lasty = pos_y;
			}

			if (gravity == false) {
				// standing on the ground (normal gravity)
				if ((int) pos_x == (int) b.x && pos_y == b.y && forceFlip == false) {
					isDocked = true;
					dockedBot = true;
					dockedTop = false;
				}

				// pos_x + 0.5 looks one column ahead: x 7.46 gives 75.1 + 0.5 = 75.6, so a block
				// at column 75 one row above the floor row stops the runner.
				if (pos_y == b.y - 1 && (int) (pos_x + 0.5f) == (int) b.x) {
					isWayFree = false;
				}
			} else {
				// With gravity up, the block one row above the runner's cell is the ceiling it
				// clings to, and a block in its own row ahead blocks it.
				if ((int) pos_x == (int) (b.x) && pos_y == b.y - 1 && forceFlip == false) {
					isDocked = true;
					dockedBot = false;
					dockedTop = true;
				}

				if (pos_y == b.y && (int) (pos_x + 0.5f) == (int) (b.x)) {
					isWayFree = false;
				}

			}
		}

		public void setCharacter(int character) {
			this.character = character;
		}

		/**
		 * Row `character` of the runner atlas. Running shows frames 1-4 of the row by moveTime,
		 * being blocked holds frame 1, and being airborne shows frame 4; e.g. an ARCHER mid-air is
		 * cell 12.
		 */
		public int getMeshId() {
			int id = 1 + (character * 8);
			if (isDocked || !isWayFree) {
				if (isWayFree) {
					id = (int) (id + moveTime * 3);
				} else {
					id += 0;
				}

			} else {
				id += 3;
			}
			return id;
		}

		/**
		 * Column 0 of the character's row is the progress-bar icon.
		 */
		public int getProgressMeshId() {
			return character * 8;
		}

		private boolean dead = false;
		/**
		 * Runners are built in onCreate and startGame, both on the UI thread, so this handler runs
		 * the flip runnable there.
		 */
		Handler handler = new Handler();
	}

	/**
	 * Bursts 20 randomly colored explosions around a point for wins and last-survivor scores.
	 */
	private void sparkFirework(Vector position) {
		for (int i = 0; i < 20; i++) {
			Explosion e = new Explosion(new Vector(position));
			// Math.random() / 2 - 0.25 spreads each explosion within 0.25 units on either side of
			// the point.
			e.position.x += (Math.random() / 2) + -0.25;
			e.position.y += (Math.random() / 2) + -0.25;
			e.randColor();
			fireworks.add(e);
		}
	}
}
