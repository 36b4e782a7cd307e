/*
 * Plain JUnit checks of the match rules, with no Android or GL. Each test builds a Player, Creep,
 * Shot, Building, Tower or Refer directly, sets fields, and reads back the numbers the rules give.
 * UNLOCKED is all false and serves as both array arguments of Player.
 */
package com.zendavik.twoplayerbattlefield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.Shot;
import com.zendavik.twoplayerbattlefield.models.Tower;

import org.junit.Test;

/** The rules the matches rest on: costs, levels, hits and the match record. */
public class ModelsTest {
	private static final boolean[] UNLOCKED = new boolean[18];

	@Test
	public void workersGetDearerAndAurasChargeTheirLevelCost() {
		Player p = new Player(0, UNLOCKED, UNLOCKED);
		p.money = 30;
		assertEquals(10, p.workerCost());
		p.addWorker();
		assertEquals(20, p.money);
		assertEquals(15, p.workerCost());
		p.money = 14;
		assertFalse(p.workerIsBuyable());

		p.money = 20;
		// Buying aura 2 at levels 0 and 1 costs 6 in all (20 down to 14) and lifts its level to 2,
		// yet it still counts as one aura.
		p.buyAura(2, 0);
		p.buyAura(2, 1);
		assertEquals(14, p.money);
		assertEquals(6, p.getAuraCosts());
		assertEquals(2, p.level[2]);
		assertEquals(1, p.getAuraCount());
	}

	@Test
	public void creepsTakeTheirTypeThenTheOwnersLevelBonuses() {
		int[] level = { 1, 1, 2, 0, 1, 0, 1, 0 };
		Creep archer = new Creep(new Vector(0, 0, 0), 1, Creep.RANGE, level);
		assertEquals(2f, archer.armor, 0);
		assertEquals(Creep.atkDamage[Creep.RANGE] + 3, archer.damage, 0);
		assertEquals(Creep.crpHealth[Creep.RANGE] + 3, archer.maxHealth, 0);
		assertEquals(0.35f, archer.attackrange, 1e-6);
		assertFalse(archer.splash);
		assertEquals(270, archer.angle);

		Creep footman = new Creep(new Vector(0, 0, 0), 0, Creep.FOOTMAN, level);
		assertEquals(Creep.crpAtkRange[Creep.FOOTMAN], footman.attackrange, 0);
	}

	@Test
	public void shotsHitWhenPassingTheCreepAndArmorNeverHeals() {
		int[] level = new int[8];
		Creep target = new Creep(new Vector(0, 0.5f, 0), 1, Creep.TANK, level);
		target.armor = 2;
		// Armor 2 against 5 damage. Raising armor to 10 then leaves health at 17, so damage below
		// armor takes nothing off and never adds any.
		shoot(target, 5);
		assertEquals(17f, target.health, 1e-4);

		target.armor = 10;
		shoot(target, 5);
		assertEquals(17f, target.health, 1e-4);

		Creep bomb = new Creep(new Vector(0, 0.5f, 0), 1, Creep.BOMB, level);
		bomb.health = 10;
		// The bomb, with no owner levels, loses the full 4.
		shoot(bomb, 4);
		assertEquals(6f, bomb.health, 1e-4);
	}

	private static void shoot(Creep target, float damage) {
		// Starts 0.5 below the target and gets at most 20 steps of 0.1 s to be gone.
		Shot shot = new Shot(new Vector(0, 0, 0), target, damage, 0);
		for (int i = 0; i < 20 && !shot.isGone(); i++)
			shot.update(0.1f);
		assertTrue(shot.isGone());
	}

	@Test
	public void buildingAndTowerTypesSetTheirStats() {
		Building b = new Building(3, 2, 2, 0);
		assertEquals(Building.respawn[2], b.spawnDuration, 0);
		assertEquals(75f, b.maxHealth, 0);
		b.health = 30;
		assertEquals(17, b.getMeshId());
		assertEquals(2, new Building(0, 0, 7, 1).getMeshId());

		Tower t = new Tower(3, 2, 2, 0);
		// The same arguments that made the building give a tower of type 0, with its own damage
		// and health.
		assertEquals(0, t.getType());
		assertEquals(30f, t.damage, 0);
		assertEquals(250f, t.maxHealth, 0);
		assertEquals(58, new Tower(0, 0, 3, 0).getMeshId());
	}

	@Test
	public void resetClearsTheMatchButKeepsWinsAndRebuildsFog() {
		Refer refer = new Refer(true);
		refer.wins[0] = 2;
		refer.kills[1] = 5;
		refer.mode = Refer.mFinish;
		// 3725.4 s is 1 h, 2 min and 5.4 s; the clock shows whole seconds only, 01:02:05.
		refer.update(3725.4f);
		assertEquals("01:02:05", refer.getGameLength());

		refer.reset();
		assertEquals(0, refer.kills[1]);
		assertEquals(2, refer.wins[0]);
		assertEquals(Refer.mRunning, refer.mode);
		assertEquals(75, refer.fogs.size());
		assertEquals("00:00:00", refer.getGameLength());

		Refer noFog = new Refer(false);
		noFog.reset();
		assertTrue(noFog.fogs.isEmpty());
	}
}
