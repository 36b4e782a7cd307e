package com.zendavik.twoplayerbattlefield.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zendavik.orcgenocide.R;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.manager.AppManager;
import com.zendavik.twoplayerbattlefield.models.Princess;
import java.util.ArrayList;

/**
 * Game screen for one match. Each dialog sets refer.mode to 3 while it is open and writes its own
 * number into refer.dialog (5 for end-of-game dialogs, 2 for help, 6 for options). Closing a
 * dialog sets them back to 1 and 0.
 */
public class PlayScreen extends GameActivity
{
	ArrayList<Player> players = new ArrayList<Player>();
	Princess princess = new Princess();
	MediaPlayer mediaplayer;
	boolean adfree = false;
	Refer refer;

	/**
	 * Shared cancel handler for the end-of-game dialogs. The buttons call dialog.cancel() rather
	 * than dismiss(), so this runs on every close path, back press included, and mode and dialog
	 * are always reset.
	 */
	private void cancelFinishDialog()
	{
		refer.mode = 1;
		refer.dialog = 0;
	}

	private void showDefeatedDialog()
	{
		refer.mode = 3;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_defeat);
		Button btn = (Button) dialog.findViewById(R.id.btn_menu2);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				finish();
			}
		});

		Button btn1 = (Button) dialog.findViewById(R.id.btn_again2);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is set before cancel(), so it is already in place when the cancel
				// listener puts mode back to 1.
				refer.restartFlag = true;
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});
		dialog.show();
		// Every end-of-game dialog reports player 0's kill count to the leaderboard, defeat and
		// the splitscreen score included.
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	private void showStoryVictoryDialog()
	{
		refer.mode = 3;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_victory);

		TextView t = (TextView) dialog.findViewById(R.id.txt_Text);
		String textpart = String.format(getString(R.string.rescued_princess_x), princess.getName());
		// Levels above 5 end with the stone knight instead of a princess, so the rescue text is
		// replaced.
		if (refer.mlevel > 5)
		{
			textpart = getString(R.string.defeated_the_stoneknight);
		}
		t.setText(String.format(getString(R.string.victory_text), textpart));

		dialog.findViewById(R.id.llBattleReport).setVisibility(View.GONE);

		initShareLayout(dialog);

		dialog.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				finish();
			}
		});

		dialog.findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				refer.restartFlag = true;
				dialog.cancel();
			}
		});

		Button btn = (Button) dialog.findViewById(R.id.btn_next);
		btn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Reaching level 3 without adfree ends the activity instead of advancing. Example:
				// finishing level 1 finishes the screen, while finishing level 0 moves on to level
				// 1 and restarts.
				if (refer.mlevel + 1 == 3 && !adfree)
				{
					dialog.cancel();
					finish();
				}
				else
				{
					refer.mlevel++;
					refer.restartFlag = true;
					dialog.cancel();
				}
			}
		});
		// From level 11 on, the next-level button is not made visible.
		if (refer.mlevel < 11)
			btn.setVisibility(View.VISIBLE);

		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});

		// Check if a achievement is completed
		if (refer.gamemode == 4 && refer.mlevel == 0)
		{
			editor.putBoolean("achievement_aura_sword3", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_amirea));
		}
		if (refer.gamemode == 4 && refer.mlevel == 1)
		{
			editor.putBoolean("achievement_aura_lifesteal3", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_snowdea));
		}
		if (refer.gamemode == 4 && refer.mlevel == 2)
		{
			editor.putBoolean("achievement_aura_life2", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_jahzerea));
		}
		if (refer.gamemode == 4 && refer.mlevel == 3)
		{
			editor.putBoolean("achievement_aura_armor3", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_cressea));
		}
		if (refer.gamemode == 4 && refer.mlevel == 4)
		{
			editor.putBoolean("achievement_aura_armor2b", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_myacea));
		}
		if (refer.gamemode == 4 && refer.mlevel == 5)
		{
			editor.putBoolean("achievement_aura_sword4", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_rescue_princess_annea));
		}
		if (refer.gamemode == 4 && refer.mlevel == 11)
		{
			editor.putBoolean("achievement_aura_stoneknight", true);
			editor.apply();
			unlockAchievement(getString(R.string.achievement_defeat_the_stone_knights));
		}
		// story_level only advances when the current level equals the saved progress. Replaying an
		// earlier level changes nothing and does not count toward the arcade achievement again.
		// Example: saved 2, finishing level 2 stores 3; finishing level 1 leaves it at 2.
		if (preferences.getInt("story_level", 0) == refer.mlevel)
		{
			editor.putInt("story_level", refer.mlevel + 1);
			editor.apply();
			incrementAchievement(getString(R.string.achievement_finish_the_arcade_mode), 1);
		}
		dialog.show();
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	private void showVictoryDialog()
	{
		refer.mode = 3;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_victory);

		TextView t = (TextView) dialog.findViewById(R.id.txt_Text);
		t.setText(String.format(getString(R.string.victory_text), getString(R.string.the_enemy)));

		// The report is filled before the wave-mode check below hides it, so players must still
		// hold two entries here.
		initBattleReportLayout(dialog);
		initShareLayout(dialog);

		Button btn = (Button) dialog.findViewById(R.id.btn_menu);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				finish();
			}
		});

		Button btn1 = (Button) dialog.findViewById(R.id.btn_again);
		btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refer.restartFlag = true;
				dialog.cancel();
			}
		});

		if (refer.isWaveMode())
		{
			dialog.findViewById(R.id.llBattleReport).setVisibility(View.GONE);
			editor.putBoolean("achievement_creep_draco", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_finish_the_wave_mode));
		}

		if (refer.isCPUMode())
		{
			if (refer.dif == 0)
			{
				editor.putBoolean("achievement_creep_bloodhunter", true);
				editor.commit();
				unlockAchievement(getString(R.string.achievement_defeat_the_easy_cpu));
			}
			else if (refer.dif == 1)
			{
				editor.putBoolean("achievement_creep_soulstealer", true);
				editor.commit();
				unlockAchievement(getString(R.string.achievement_defeat_the_medium_cpu));
			}
			else if (refer.dif == 2)
			{
				editor.putBoolean("achievement_aura_range2", true);
				editor.commit();
				unlockAchievement(getString(R.string.achievement_defeat_the_hard_cpu));
			}
		}
		// Short and long match achievements are exclusive: below 120 or above 900 of playTime.
		// Values in between unlock neither.
		if (refer.playTime < 120)
		{
			editor.putBoolean("achievement_shortmatch", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_short_match));
		}
		if (refer.playTime > 900)
		{
			editor.putBoolean("achievement_longmatch", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_long_match));
		}
		if (refer.kills[0] > 500)
		{
			editor.putBoolean("achievement_overkill", true);
			editor.commit();
			unlockAchievement(getString(R.string.achievement_killer));
		}
		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});
		dialog.show();
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	private void showSplitscreenScoreDialog()
	{
		refer.mode = 3;
		refer.dialog = 5;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_splitscreen_score);
		initBattleReportLayout(dialog);
		initShareLayout(dialog);

		Button btn = (Button) dialog.findViewById(R.id.btn_again3);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refer.restartFlag = true;
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelFinishDialog();
			}
		});

		dialog.show();
		incrementLeaderBoardScore(getString(R.string.leaderboard_orc_kills), refer.kills[0]);
	}

	/**
	 * Column 0 is the first player. Column 1 is the second player in PVP mode and the CPU
	 * otherwise. Needs refer's per-side arrays and players to have at least two entries.
	 */
	private void initBattleReportLayout(final Dialog dialog)
	{
		TextView tvLenght = (TextView) dialog.findViewById(R.id.tvReportLenght);
		tvLenght.setText(refer.getGameLength());

		TextView tvName0 = (TextView) dialog.findViewById(R.id.tvReportName0);
		tvName0.setText(AppManager.getPlayer1Name(this));

		TextView tvName1 = (TextView) dialog.findViewById(R.id.tvReportName1);
		String player2Name;
		if (refer.isPVPMode())
		{
			player2Name = AppManager.getPlayer2Name(this);
		}
		else
		{
			player2Name = getString(R.string.cpu);
		}
		tvName1.setText(player2Name);

		TextView tvBuildingsDestroyed0 = (TextView) dialog.findViewById(R.id.tvReportBuildingDestroyed0);
		tvBuildingsDestroyed0.setText(String.valueOf(refer.destroyedBuildings[0]));

		TextView tvBuildingsDestroyed1 = (TextView) dialog.findViewById(R.id.tvReportBuildingDestroyed1);
		tvBuildingsDestroyed1.setText(String.valueOf(refer.destroyedBuildings[1]));

		TextView tvBuildingsSummed0 = (TextView) dialog.findViewById(R.id.tvReportBuildingBuilded0);
		tvBuildingsSummed0.setText(String.valueOf(refer.builedBuildings[0]));

		TextView tvBuildingsSummed1 = (TextView) dialog.findViewById(R.id.tvReportBuildingBuilded1);
		tvBuildingsSummed1.setText(String.valueOf(refer.builedBuildings[1]));

		TextView txtTopKills = (TextView) dialog.findViewById(R.id.tvReportUnitKills0);
		txtTopKills.setText(String.valueOf(refer.kills[0]));

		TextView txtBottomKills = (TextView) dialog.findViewById(R.id.tvReportUnitKills1);
		txtBottomKills.setText(String.valueOf(refer.kills[1]));

		TextView tvUnitsSummed0 = (TextView) dialog.findViewById(R.id.tvReportUnitSummed0);
		tvUnitsSummed0.setText(String.valueOf(refer.summedUnits[0]));

		TextView tvUnitsSummed1 = (TextView) dialog.findViewById(R.id.tvReportUnitSummed1);
		tvUnitsSummed1.setText(String.valueOf(refer.summedUnits[1]));

		TextView tvCoins0 = (TextView) dialog.findViewById(R.id.tvReportCoins0);
		tvCoins0.setText(String.valueOf(players.get(0).getTotalCoins()));

		TextView tvCoins1 = (TextView) dialog.findViewById(R.id.tvReportCoins1);
		tvCoins1.setText(String.valueOf(players.get(1).getTotalCoins()));

		TextView tvWorker0 = (TextView) dialog.findViewById(R.id.tvReportWorker0);
		tvWorker0.setText(String.valueOf(players.get(0).workers.size()));

		TextView tvWorker1 = (TextView) dialog.findViewById(R.id.tvReportWorker1);
		tvWorker1.setText(String.valueOf(players.get(1).workers.size()));

		// Aura
		TextView tvAuraCosts0 = (TextView) dialog.findViewById(R.id.tvReportAuraCosts0);
		tvAuraCosts0.setText(String.valueOf(players.get(0).getAuraCosts()));

		TextView tvAuraCosts1 = (TextView) dialog.findViewById(R.id.tvReportAuraCosts1);
		tvAuraCosts1.setText(String.valueOf(players.get(1).getAuraCosts()));

		TextView tvAuraCount0 = (TextView) dialog.findViewById(R.id.tvReportAuraCount0);
		tvAuraCount0.setText(String.valueOf(players.get(0).getAuraCount()));

		TextView tvAuraCount1 = (TextView) dialog.findViewById(R.id.tvReportAuraCount1);
		tvAuraCount1.setText(String.valueOf(players.get(1).getAuraCount()));

		// Wins
		TextView txtTopWins = (TextView) dialog.findViewById(R.id.tvReportWins0);
		txtTopWins.setText(String.valueOf(refer.wins[0]));

		TextView txtBottomWins = (TextView) dialog.findViewById(R.id.tvReportWins1);
		txtBottomWins.setText(String.valueOf(refer.wins[1]));
	}

	private void initShareLayout(Dialog dialog)
	{
		ImageButton ibtn = (ImageButton) dialog.findViewById(R.id.btn_share1);
		ibtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initShareIntent("face");
			}
		});
		ImageButton ibtn1 = (ImageButton) dialog.findViewById(R.id.btn_share2);
		ibtn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initShareIntent("plus");
			}
		});
		ImageButton ibtn2 = (ImageButton) dialog.findViewById(R.id.btn_share3);
		ibtn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initShareIntent("twi");
			}
		});
		ImageButton ibtn3 = (ImageButton) dialog.findViewById(R.id.btn_share4);
		ibtn3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				share();
			}
		});
	}

	/**
	 * This dialog is not cancelable and has no cancel listener. Its only button therefore resets
	 * mode and dialog itself before closing.
	 */
	private void showHelpDialog()
	{
		refer.mode = 3;
		refer.dialog = 2;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_info);

		final CheckBox ckbShowagain = (CheckBox) dialog.findViewById(R.id.checkBox1);
		// Defaults to checked when the preference has never been saved.
		ckbShowagain.setChecked(preferences.getBoolean("show_help_on_startup", true));

		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editor.putBoolean("show_help_on_startup", ckbShowagain.isChecked());
				editor.commit();
				refer.mode = 1;
				refer.dialog = 0;
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * mode is set to 3 before the guard. A second call while the options dialog is open returns
	 * early and opens no duplicate, but mode still ends up 3.
	 */
	private void showOptionsDialog()
	{
		refer.mode = 3;
		if (refer.dialog == 6)
		{
			return;
		}
		refer.dialog = 6;
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_options);
		// The player name field is hidden; it is not editable from inside a match.
		dialog.findViewById(R.id.tvOptionsPlayerName).setVisibility(View.GONE);
		dialog.findViewById(R.id.etOptionsPlayer).setVisibility(View.GONE);

		final CheckBox ckbSound = (CheckBox) dialog.findViewById(R.id.checkBox1);
		ckbSound.setChecked(preferences.getBoolean("sound", true));

		final CheckBox ckbFullscreen = (CheckBox) dialog.findViewById(R.id.cbFullscreen);
		ckbFullscreen.setChecked(preferences.getBoolean("fullscreen", true));

		// Speed steps run 0 to 6 and map to 0.5 + step * 0.25, giving 0.5 to 2.0. The default step
		// 2 gives 1.0.
		int speedSteps = preferences.getInt("speed_step", 2);
		final TextView tvSpeed = (TextView) dialog.findViewById(R.id.tvSpeed);
		// The label is filled from the saved step, while the seek bar below is filled from the
		// current game speed.
		tvSpeed.setText(String.valueOf(speedSteps * 0.25f + 0.5f));

		SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.seekBar1);
		seekbar.setMax(6);
		// Inverse of the step mapping, truncated to int. Example: gameSpeed 1.25 gives (1.25 -
		// 0.5) / 0.25 = 3.
		seekbar.setProgress((int) ((refer.gameSpeed - 0.5f) / 0.25f));

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
				// Speed is applied only when the user releases the thumb. Dragging updates the
				// label alone.
				int steps = bar.getProgress();
				editor.putInt("speed_step", steps);
				refer.gameSpeed = 0.5f + steps * 0.25f;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser)
			{
				tvSpeed.setText(String.valueOf(0.5f + step * 0.25f));
			}
		});

		Button btn = (Button) dialog.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editor.putBoolean("sound", ckbSound.isChecked());
				editor.putBoolean("fullscreen", ckbFullscreen.isChecked());
				editor.commit();

				// The preference is read back after commit, so the player follows the stored
				// value.
				if (preferences.getBoolean("sound", true))
				{
					mediaplayer.start();
				}
				else
				{
					mediaplayer.pause();
				}

				Refer.setFullscreen(getWindow(), preferences.getBoolean("fullscreen", true));
				// The window size is measured again after the fullscreen flag changes, since the
				// usable area may differ.
				getWindowSize();

				dialog.cancel();
			}
		});

		Button btnRestrt = (Button) dialog.findViewById(R.id.btnRestart);
		btnRestrt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Restart runs before cancel(), so the cancel listener's reset of mode and dialog
				// comes last.
				restart();
				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new Dialog.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				refer.mode = 1;
				refer.dialog = 0;
			}
		});
		// Allowing touch-outside cancel also makes the dialog cancelable, overriding the
		// setCancelable(false) above. Every close path therefore reaches the cancel listener,
		// which clears dialog 6 so options can open again.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
