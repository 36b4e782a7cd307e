package com.zendavik.twoplayerbattlefield.screens;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Princess;
import com.zendavik.twoplayerbattlefield.models.Tower;
import java.util.ArrayList;

/**
 * Screen that builds story levels. Each level is a princess plus a list of buildings, towers and
 * auras.
 */
public class PlayScreen extends GameActivity {
	Refer refer;
	/**
	 * The list is typed Object, so one entry can be a Building, a Tower or an Aura. Code that
	 * reads it has to check the type of each entry before using it. Entries stay in the order they
	 * were added.
	 */
	ArrayList<Object> level = new ArrayList<Object>();
	/**
	 * This instance is only a default. addStoryLevels replaces it, so nothing set on it before a
	 * level is built carries over.
	 */
	Princess princess = new Princess();

	/**
	 * Appends the entries for story level mlevel to level and sets up a fresh princess. The list
	 * is not cleared here, so entries already in it stay ahead of the new ones. A value of mlevel
	 * outside 0 to 11 matches no case, which leaves level unchanged and the new princess without a
	 * name or stoneKnight setting.
	 */
	private void addStoryLevels(int mlevel) {
		// A new Princess is created first so that name, stoneKnight and the stone knight values
		// from an earlier level are dropped before this level's values are set.
		princess = new Princess();
		// This reads the level from refer rather than from the parameter. refer must therefore be
		// assigned before this method runs, or this line throws a NullPointerException.
		princess.level = refer.mlevel;
		// Cases 0 to 5 name the princess. Cases 6 to 11 turn on stoneKnight instead and assign no
		// name.
		switch (mlevel) {
		case 0:// Amirea
			princess.name = "Amirea";
			// Every Building and Tower in these levels passes 1 as its fourth argument.
			level.add(new Building(2, 16, 0, 1, 10));
			level.add(new Building(6, 16, 0, 1, 25));
			level.add(new Building(1, 15, 0, 1, 50));
			level.add(new Building(1, 16, 0, 1, 50));
			level.add(new Building(3, 13, 1, 1, 80));
			level.add(new Building(5, 13, 1, 1, 80));
			// Auras go into the same list as buildings and towers. Their second argument is stored
			// as the aura's start value.
			level.add(new Aura(Aura.armor1, 90));
			level.add(new Aura(Aura.damage, 90));
			level.add(new Tower(2,12,0,1,100));
			level.add(new Tower(4,12,0,1,100));
			level.add(new Tower(6,12,0,1,100));
			level.add(new Aura(Aura.damage, 130));
			level.add(new Aura(Aura.armor1, 130));
			level.add(new Aura(Aura.damage, 150));
			level.add(new Aura(Aura.lifesteal, 170));
			level.add(new Aura(Aura.lifesteal, 190));
			level.add(new Building(7, 15, 0, 1, 255));
			level.add(new Building(7, 16, 0, 1, 255));
			break;
		case 1:// Snowdea
			princess.name = "Snowdea";
			level.add(new Aura(Aura.damage, 10));
			level.add(new Building(2,16,0,1,20));
			level.add(new Building(2,15,0,1,20));
			level.add(new Building(2,14,0,1,20));
			level.add(new Building(2,13,0,1,20));
			level.add(new Building(2,12,0,1,20));
			level.add(new Building(6,16,0,1,55));
			level.add(new Building(6,15,0,1,55));
			level.add(new Building(6,14,0,1,55));
			level.add(new Building(6,13,0,1,55));
			level.add(new Building(6,12,0,1,55));
			level.add(new Building(3,13,4,1,60));
			level.add(new Building(4,13,4,1,60));
			level.add(new Building(5,13,4,1,60));
			level.add(new Tower(3,12,0,1,100));
			level.add(new Tower(4,12,0,1,100));
			level.add(new Tower(5,12,0,1,100));
			level.add(new Aura(Aura.damage, 130));
			level.add(new Aura(Aura.armor1, 130));
			level.add(new Building(0, 16, 1, 1, 140));
			level.add(new Building(8, 16, 1, 1, 140));
			level.add(new Aura(Aura.damage, 150));
			level.add(new Aura(Aura.lifesteal, 170));
			level.add(new Aura(Aura.lifesteal, 190));
			level.add(new Building(0, 15, 1, 1, 200));
			level.add(new Building(8, 15, 1, 1, 200));
			break;
		case 2: // Jahzerea
			princess.name = "Jahzerea";
			level.add(new Building(2,16,2,1,15));
			level.add(new Building(2,15,1,1,15));
			level.add(new Building(2,14,1,1,15));
			level.add(new Building(6,16,2,1,25));
			level.add(new Building(6,15,1,1,25));
			level.add(new Building(6,14,1,1,25));
			level.add(new Building(3,13,0,1,45));
			level.add(new Building(4,13,0,1,45));
			level.add(new Building(5,13,0,1,45));
			level.add(new Tower(0,13,0,1,100));
			level.add(new Tower(1,13,0,1,100));
			level.add(new Tower(7,13,0,1,100));
			level.add(new Tower(8,13,0,1,100));
			level.add(new Building(1,16,4,1,65));
			level.add(new Building(1,15,5,1,65));
			level.add(new Building(1,14,1,1,65));
			level.add(new Building(7,16,4,1,85));
			level.add(new Building(7,15,5,1,85));
			level.add(new Building(7,14,1,1,85));
			level.add(new Building(0,16,2,1,115));
			level.add(new Building(0,15,1,1,115));
			level.add(new Building(0,14,1,1,115));
			level.add(new Building(0,16,2,1,155));
			level.add(new Building(0,15,1,1,155));
			level.add(new Building(0,14,1,1,155));
			break;
		case 3: // Cressea
			princess.name="Cressea";
			level.add(new Building(1,16,4,1,10));
			level.add(new Building(1,15,4,1,10));
			level.add(new Building(1,14,4,1,10));
			level.add(new Building(7,16,4,1,20));
			level.add(new Building(7,15,4,1,20));
			level.add(new Building(7,14,4,1,20));
			level.add(new Tower(0,11,0,1,25));
			level.add(new Tower(2,11,0,1,25));
			level.add(new Tower(4,11,0,1,25));
			level.add(new Tower(6,11,0,1,25));
			level.add(new Tower(8,11,0,1,25));
			level.add(new Aura(Aura.damage, 30));
			level.add(new Building(2,16,2,1,50));
			level.add(new Building(2,15,5,1,50));
			level.add(new Building(2,14,1,1,50));
			level.add(new Building(6,16,2,1,60));
			level.add(new Building(6,15,5,1,60));
			level.add(new Building(6,14,1,1,60));
			level.add(new Building(3,13,4,1,80));
			level.add(new Building(4,13,4,1,80));
			level.add(new Building(5,13,4,1,80));
			level.add(new Tower(3,12,0,1,90));
			level.add(new Tower(5,12,0,1,90));
			level.add(new Building(4,12,5,1,100));
			level.add(new Aura(Aura.damage, 120));
			break;
		case 4: // Myacea
			princess.name="Myacea";
			level.add(new Building(2,16,3,1,10));
			level.add(new Building(2,15,6,1,20));
			level.add(new Tower(2,11,0,1,25));
			level.add(new Tower(6,11,0,1,25));
			level.add(new Building(6,16,0,1,40));
			level.add(new Building(6,15,0,1,40));
			level.add(new Building(6,14,0,1,40));
			level.add(new Aura(Aura.damage, 120));
			level.add(new Building(0,16,6,1,60));
			level.add(new Building(8,16,6,1,60));
			level.add(new Building(1,16,0,1,70));
			level.add(new Building(1,15,0,1,70));
			level.add(new Building(7,16,2,1,90));
			level.add(new Building(7,15,1,1,90));
			level.add(new Aura(Aura.damage, 120));
			level.add(new Building(0,15,0,1,10));
			level.add(new Building(0,14,0,1,10));
			level.add(new Building(0,13,0,1,10));
			level.add(new Building(0,12,0,1,10));
			level.add(new Building(8,15,0,1,10));
			level.add(new Building(8,14,0,1,10));
			level.add(new Building(8,13,0,1,10));
			level.add(new Building(8,12,0,1,10));
			break;
		case 5: // Annea
			princess.name="Annea";
			level.add(new Tower(0,11,0,1,5));
			level.add(new Tower(2,11,0,1,5));
			level.add(new Tower(4,11,0,1,5));
			level.add(new Tower(6,11,0,1,5));
			level.add(new Tower(8,11,0,1,5));
			level.add(new Building(1,16,0,1,15));
			level.add(new Building(1,15,6,1,15));
			level.add(new Building(7,16,0,1,15));
			level.add(new Building(7,15,6,1,15));
			level.add(new Tower(1,12,0,1,25));
			level.add(new Tower(3,12,0,1,25));
			level.add(new Tower(5,12,0,1,25));
			level.add(new Tower(7,12,0,1,25));
			level.add(new Building(2,16,1,1,45));
			level.add(new Building(2,15,1,1,45));
			level.add(new Building(2,14,2,1,45));
			level.add(new Building(6,16,1,1,45));
			level.add(new Building(6,15,1,1,45));
			level.add(new Building(6,14,2,1,45));
			level.add(new Aura(Aura.damage, 60));
			level.add(new Aura(Aura.armor1, 60));
			level.add(new Building(3,13,3,1,85));
			level.add(new Building(4,13,5,1,85));
			level.add(new Building(5,13,3,1,85));
			level.add(new Building(0,16,0,1,115));
			level.add(new Building(0,15,6,1,115));
			level.add(new Building(0,14,3,1,115));
			level.add(new Building(0,13,4,1,115));
			level.add(new Building(8,16,0,1,155));
			level.add(new Building(8,15,6,1,155));
			level.add(new Building(8,14,3,1,155));
			level.add(new Building(8,13,4,1,155));
			level.add(new Aura(Aura.damage, 160));
			level.add(new Aura(Aura.armor1, 160));
			level.add(new Building(1,13,1,1,185));
			level.add(new Building(2,13,5,1,185));
			level.add(new Building(7,13,1,1,185));
			level.add(new Building(6,13,5,1,185));
			break;
		// From here on, each case sets stoneKnight before calling addStoneKnightChilds. That call
		// comes before any entry is added to level.
		case 6:
			princess.stoneKnight=true;
			// The array is created inline, so every call gets its own array. No other reference to
			// it exists in this class.
			princess.addStoneKnightChilds(new int[] {9,17,22,28,35,40,43,50,55,65,67,69,70,120,121,150,190,191,192,193,194});
			level.add(new Tower(3,13,0,1,15));
			level.add(new Tower(5,13,0,1,16));
			level.add(new Aura(Aura.armor1, 20));
			level.add(new Aura(Aura.damage, 21));
			level.add(new Aura(Aura.lifesteal, 31));
			level.add(new Aura(Aura.health, 32));
			level.add(new Aura(Aura.damage, 33));
			level.add(new Aura(Aura.damage, 45));
			level.add(new Aura(Aura.damage, 60));
			level.add(new Building(2,16,6,1,75));
			level.add(new Building(2,15,6,1,80));
			level.add(new Building(6,16,6,1,100));
			level.add(new Building(6,15,6,1,105));
			level.add(new Building(0,16,4,1,125));
			level.add(new Building(0,15,4,1,130));
			level.add(new Building(0,14,4,1,135));
			level.add(new Building(1,16,4,1,155));
			level.add(new Building(1,15,4,1,160));
			level.add(new Building(1,14,4,1,165));
			level.add(new Aura(Aura.armor1, 170));
			level.add(new Aura(Aura.armor1, 171));
			level.add(new Aura(Aura.lifesteal, 180));
			level.add(new Aura(Aura.lifesteal, 181));
			level.add(new Building(8,16,3,1,225));
			level.add(new Building(8,15,3,1,230));
			level.add(new Building(8,14,3,1,235));
			level.add(new Building(7,16,3,1,305));
			level.add(new Building(7,15,3,1,310));
			level.add(new Building(7,14,3,1,315));
			break;
		case 7:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {10,16,10,23,26,29,31,33,36,90,100,110});
			level.add(new Building(0,16,0,1,50));
			level.add(new Building(0,15,0,1,50));
			level.add(new Building(0,14,0,1,50));
			level.add(new Building(0,13,0,1,50));
			level.add(new Building(8,16,4,1,75));
			level.add(new Building(8,15,4,1,75));
			level.add(new Building(8,14,4,1,75));
			level.add(new Building(8,13,4,1,75));
			level.add(new Tower(1,11,0,1,85));
			level.add(new Tower(3,11,0,1,85));
			level.add(new Tower(5,11,0,1,85));
			level.add(new Tower(7,11,0,1,85));
			level.add(new Building(1,16,0,1,100));
			level.add(new Building(1,15,0,1,100));
			level.add(new Building(1,14,0,1,100));
			level.add(new Building(1,13,0,1,100));
			level.add(new Building(7,16,4,1,120));
			level.add(new Building(7,15,4,1,120));
			level.add(new Building(7,14,4,1,120));
			level.add(new Building(7,13,4,1,120));
			level.add(new Building(7,12,5,1,120));
			level.add(new Building(8,12,5,1,120));
			level.add(new Building(3,13,3,1,160));
			level.add(new Building(4,13,5,1,160));
			level.add(new Building(5,13,3,1,160));
			level.add(new Building(2,16,0,1,200));
			level.add(new Building(2,15,0,1,200));
			level.add(new Building(2,14,0,1,200));
			level.add(new Building(2,13,0,1,200));
			level.add(new Aura(Aura.armor1, 220));
			level.add(new Aura(Aura.armor2, 221));
			level.add(new Aura(Aura.damage, 222));
			level.add(new Aura(Aura.lifesteal, 223));
			level.add(new Aura(Aura.health, 224));
			level.add(new Building(6,16,4,1,230));
			level.add(new Building(6,15,4,1,230));
			level.add(new Building(6,14,4,1,230));
			level.add(new Building(6,13,4,1,230));
			level.add(new Aura(Aura.damage, 250));
			level.add(new Aura(Aura.damage, 251));
			level.add(new Aura(Aura.damage, 252));
			break;
		case 8:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {5,10,20,30,40,50,60,62,64,66,68,70});
			level.add(new Aura(Aura.damage, 5));
			level.add(new Aura(Aura.damage, 6));
			level.add(new Aura(Aura.damage, 7));
			level.add(new Aura(Aura.damage, 8));
			level.add(new Building(3,16,5,1,20));
			level.add(new Building(2,16,4,1,20));
			level.add(new Building(3,15,2,1,30));
			level.add(new Building(2,15,2,1,30));
			level.add(new Building(6,16,0,1,45));
			level.add(new Building(7,16,0,1,45));
			level.add(new Building(8,16,0,1,45));
			level.add(new Aura(Aura.lifesteal, 50));
			level.add(new Aura(Aura.lifesteal, 51));
			level.add(new Aura(Aura.lifesteal, 52));
			level.add(new Building(6,15,1,1,110));
			level.add(new Building(6,14,1,1,110));
			level.add(new Building(6,13,1,1,110));
			break;
		case 9:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {40,60,80,100,120,140,160,180,200,220,240,260,280,300});
			level.add(new Building(2,16,2,1,15));
			level.add(new Building(2,15,1,1,15));
			level.add(new Building(2,14,1,1,15));
			level.add(new Building(6,16,2,1,35));
			level.add(new Building(6,15,1,1,35));
			level.add(new Building(6,14,1,1,35));
			level.add(new Building(3,13,0,1,45));
			level.add(new Building(4,13,0,1,45));
			level.add(new Building(5,13,0,1,45));
			level.add(new Tower(0,13,0,1,100));
			level.add(new Tower(1,13,0,1,100));
			level.add(new Tower(7,13,0,1,100));
			level.add(new Tower(8,13,0,1,100));
			level.add(new Building(1,16,4,1,65));
			level.add(new Building(1,15,5,1,65));
			level.add(new Building(1,14,1,1,65));
			level.add(new Building(7,16,4,1,85));
			level.add(new Building(7,15,5,1,85));
			level.add(new Building(7,14,1,1,85));
			level.add(new Building(0,16,2,1,125));
			level.add(new Building(0,15,1,1,125));
			level.add(new Building(0,14,1,1,125));
			level.add(new Building(1,16,2,1,185));
			level.add(new Building(1,15,1,1,185));
			level.add(new Building(1,14,1,1,185));
			level.add(new Aura(Aura.damage, 190));
			level.add(new Aura(Aura.lifesteal, 191));
			level.add(new Aura(Aura.health, 192));
			level.add(new Aura(Aura.health, 193));
			level.add(new Building(8,16,6,1,250));
			level.add(new Building(8,15,6,1,252));
			level.add(new Building(8,14,6,1,254));
			break;
		case 10:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {50,55,60,70,300,301,302,303,500,501,502,503,504,505,506,507,508,509,510});
			level.add(new Aura(Aura.range, 5));
			level.add(new Tower(0,12,0,1,10));
			level.add(new Tower(1,12,0,1,11));
			level.add(new Tower(4,12,0,1,12));
			level.add(new Tower(7,12,0,1,13));
			level.add(new Tower(8,12,0,1,14));
			level.add(new Building(0,16,2,1,18));
			level.add(new Building(0,15,1,1,20));
			level.add(new Building(6,13,0,1,45));
			level.add(new Building(7,13,0,1,45));
			level.add(new Building(8,13,0,1,45));
			level.add(new Building(6,14,2,1,70));
			level.add(new Building(7,14,2,1,70));
			level.add(new Building(8,14,2,1,70));
			level.add(new Building(6,15,2,1,100));
			level.add(new Building(7,15,2,1,100));
			level.add(new Building(8,15,2,1,100));
			level.add(new Aura(Aura.range, 115));
			level.add(new Building(6,16,2,1,140));
			level.add(new Building(7,16,2,1,140));
			level.add(new Building(8,16,2,1,140));
			level.add(new Aura(Aura.damage, 180));
			level.add(new Building(3,13,1,1,210));
			level.add(new Building(4,13,1,1,210));
			level.add(new Building(5,13,1,1,210));
			level.add(new Aura(Aura.damage, 250));
			level.add(new Aura(Aura.damage, 260));
			level.add(new Building(0,13,1,1,310));
			level.add(new Building(1,13,1,1,310));
			level.add(new Building(2,13,1,1,310));
			level.add(new Aura(Aura.lifesteal, 350));
			level.add(new Aura(Aura.lifesteal, 351));
			level.add(new Aura(Aura.lifesteal, 352));
			level.add(new Aura(Aura.armor1, 400));
			level.add(new Aura(Aura.armor1, 401));
			level.add(new Aura(Aura.armor1, 402));
			level.add(new Aura(Aura.armor2, 451));
			level.add(new Aura(Aura.armor2, 452));
			break;
		case 11:
			princess.stoneKnight=true;
			princess.addStoneKnightChilds(new int[] {5,15,30,40,50,60,62,64,66,68,70,190,192,220,222,224,226,300,301,302,303,304,305});
			level.add(new Building(2,16,5,1,20));
			level.add(new Building(2,15,6,1,22));
			level.add(new Building(1,16,0,1,40));
			level.add(new Building(1,15,0,1,40));
			level.add(new Building(0,16,0,1,50));
			level.add(new Building(0,15,0,1,60));
			level.add(new Aura(Aura.armor1,65));
			level.add(new Aura(Aura.damage,65));
			level.add(new Aura(Aura.lifesteal,70));
			level.add(new Aura(Aura.health,70));
			level.add(new Tower(1,12,0,1,75));
			level.add(new Tower(3,12,0,1,75));
			level.add(new Tower(5,12,0,1,75));
			level.add(new Tower(7,12,0,1,75));
			level.add(new Building(3,13,3,1,100));
			level.add(new Building(4,13,5,1,100));
			level.add(new Building(5,13,3,1,100));
			level.add(new Building(6,16,1,1,150));
			level.add(new Building(6,15,1,1,150));
			level.add(new Building(6,14,1,1,150));
			level.add(new Building(6,13,1,1,150));
			level.add(new Building(7,16,2,1,230));
			level.add(new Building(7,15,2,1,230));
			level.add(new Building(7,14,2,1,230));
			level.add(new Building(7,13,2,1,230));
			level.add(new Building(0,14,6,1,330));
			level.add(new Building(1,14,6,1,332));
			level.add(new Building(2,14,6,1,334));
			level.add(new Aura(Aura.damage,350));
			level.add(new Aura(Aura.damage,352));
			level.add(new Aura(Aura.health,370));
			level.add(new Aura(Aura.range,372));
			level.add(new Building(8,16,4,1,400));
			level.add(new Building(8,15,4,1,400));
			level.add(new Building(8,14,4,1,400));
			level.add(new Building(8,13,4,1,400));
			break;
		}
	}

	/**
	 * Non-static inner class, so every Aura keeps a reference to the PlayScreen that created it.
	 * Outside PlayScreen, creating one needs an enclosing instance. The constants are compile-time
	 * ints, which Java allows as static members of an inner class.
	 */
	class Aura {
		int auraid;
		/**
		 * The callers pass int literals here, and they widen to float without loss because they
		 * are far below 2^24. For example, 400 is stored as 400.0f.
		 */
		float start;
		/**
		 * Aura type ids run from 0 to 6. armor1 and armor2 are separate ids, so a level can add
		 * both kinds to the same list, as case 7 does at 220 and 221.
		 */
		static final int armor1 = 0;
		static final int armor2 = 1;
		static final int damage = 2;
		static final int lifesteal = 3;
		static final int health = 4;
		static final int regen = 5;
		static final int range = 6;

		/**
		 * Takes the id as a plain int with no range check, so any value is stored as given.
		 * Callers here only pass the named constants.
		 */
		public Aura(int id, float start) {
			auraid = id;
			this.start = start;
		}
	}
}
