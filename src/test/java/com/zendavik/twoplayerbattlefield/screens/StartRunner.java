/*
 * Prints StartScreen's menu to standard output under Robolectric. start builds the activity
 * through its full setup, prints the title, then walks the decor view tree depth first.
 */
package com.zendavik.twoplayerbattlefield.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches StartScreen under Robolectric, the host here, and prints what the menu
 * shows. Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
	@Test
	public void start() {
		StartScreen menu = Robolectric.buildActivity(StartScreen.class).setup().get();
		System.out.println("== " + menu.getTitle() + " ==");
		print(menu.getWindow().getDecorView());
	}

	private static void print(View view) {
		// CompoundButton is tested first because it is also a TextView. Check boxes print [x] or [
		// ] whether or not they are shown, other text views print only when shown, and groups are
		// walked in child order.
		if (view instanceof CompoundButton)
			System.out.println("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
		else if (view instanceof TextView && view.isShown())
			System.out.println("[ " + ((TextView) view).getText() + " ]");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
