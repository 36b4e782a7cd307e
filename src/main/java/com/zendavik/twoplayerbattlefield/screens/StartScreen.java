/*
 * The main menu, which maps each button to a screen. The story, Orc Smasher, Orc Jumper and Hero
 * Siege buttons start their screens as they are. The match buttons start PlayScreen with a game
 * mode, a difficulty, level 0 and the state of the fog box at the moment of the click.
 * Splitscreen, waves and tutorial always pass the easy difficulty. When the launching intent asks
 * for it, onCreate ends by starting the pro purchase, whose listener records the pro version only
 * when paid and shows a toast either way.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.android.vending.billing.Billing;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.util.Utils;

/**
 * The main menu. Started with the extra buyproversion=true, it runs the pro purchase.
 */
public class StartScreen extends Activity {
	static final String EXTRA_BUY_PRO_VERSION = "buyproversion";
	static final String SKU_PRO_VERSION = "proversion";

	/**
	 * Read inside each match click, so a change to the box made after the menu opened still
	 * counts.
	 */
	CheckBox cbFog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_start);
		cbFog = (CheckBox) findViewById(R.id.cbFog);

		startOnClick(R.id.btnStory, StoryScreen.class);
		startMatchOnClick(R.id.btnEasy, Refer.CPU, Refer.EASY);
		startMatchOnClick(R.id.btnNormal, Refer.CPU, Refer.NORMAL);
		startMatchOnClick(R.id.btnHard, Refer.CPU, Refer.HARD);
		startMatchOnClick(R.id.btnSplitscreen, Refer.SPLITSCREEN, Refer.EASY);
		startMatchOnClick(R.id.btnWaves, Refer.WAVES, Refer.EASY);
		startMatchOnClick(R.id.btnTutorial, Refer.TUTORIAL, Refer.EASY);
		startOnClick(R.id.btnOrcSmasher, OrcSmasherScreen.class);
		startOnClick(R.id.btnOrcJumper, OrcJumperScreen.class);
		startOnClick(R.id.btnHeroSiege, HeroSiege.class);

		// Runs last, once the layout and every button are in place.
		if (getIntent().getBooleanExtra(EXTRA_BUY_PRO_VERSION, false))
			buyProVersion();
	}

	/**
	 * Declared final because the anonymous listener captures it.
	 */
	private void startOnClick(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartScreen.this, screen));
			}
		});
	}

	/** PlayScreen reads its extras without a null check, so every match carries them all. */
	private void startMatchOnClick(int buttonId, final int gamemode, final int dif) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartScreen.this, PlayScreen.class);
				intent.putExtra(PlayScreen.EXTRA_GAMEMMODE, gamemode);
				// These two keys are literals rather than PlayScreen constants, so they have to be
				// kept in step with PlayScreen by hand.
				intent.putExtra("dif", dif);
				intent.putExtra(PlayScreen.EXTRA_LEVEL, 0);
				intent.putExtra("fog", cbFog.isChecked());
				startActivity(intent);
			}
		});
	}

	void buyProVersion() {
		Billing.purchase(this, SKU_PRO_VERSION, new Billing.PurchaseListener() {
			@Override
			public void onPurchaseFinished(String sku, boolean paid) {
				if (paid) {
					AppManager.setProVersion(StartScreen.this);
					Utils.toast(StartScreen.this, getString(R.string.pro_version_bought));
				} else {
					Utils.toast(StartScreen.this, getString(R.string.pro_version_not_bought));
				}
			}
		});
	}
}
