/*
 * Describes a tower on the grid. Its damage, range and health come from the per-type tables,
 * indexed by type 0 to 3. Its world position comes from column x and row y. update counts
 * lastAttack down by delta, and canAttack reports true once it falls below zero.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class Tower {
	public float lastAttack = 0f;
	public float attackSpeed = 1f;
	public float attackrange = 0.15f;

	public static final int NORMAL = 0;

	public float damage;
	public int owner = 0;
	public float health, maxHealth;

	public float x, start;
	public int y;

	public int id;

	public int type;
	public Vector position;

	public static final float[] atkRange = { 0.15f, 0.15f, 0.15f, 0.4f };
	public static final int cost[] = {2,6,10,10};
    public static final int atkDamage[] = {8,12,30,15};
    public static final int tHealth[] = {70,150,250,200};

	public Tower(float x, int y, int type, int owner) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.owner = owner;

		// Columns are spaced 0.1666 apart from -0.76 and rows 0.1 apart from -0.8. For example, x
		// 3 and y 2 give (-0.2602, -0.6).
		position = new Vector(-0.76f + 0.1666f * this.x, y * 0.1f - 0.8f, 0f);

        setType();
	}

	/**
	 * Same as the first constructor, but it also records start.
	 */
	public Tower(float x, int y, int type, int owner, float start) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.owner = owner;
		this.start = start;
		position = new Vector(-0.76f + 0.1666f * this.x, y * 0.1f - 0.8f, 0f);

        setType();
	}

	public void setType() {
        // type must be 0 to 3, or these table lookups throw ArrayIndexOutOfBoundsException.
        damage = atkDamage[type];
        attackrange = atkRange[type];
        health = maxHealth = tHealth[type];

        // The stats are loaded before this step, so a type-2 tower keeps type-2 stats while
        // getType and getMeshId treat it as type 0.
        if (type == 2) type = 0;
    }

	public int getOwner() {
		return owner;
	}

	public int getType() {
		return type;
	}

	public int getMeshId() {
		int resid = 56;

		// Types 1 and 3 use the second mesh pair, and a tower below half health adds 1. For
		// example, type 3 at 90 of 200 health gives 59.
		if (type == 3 || type == 1) {
			resid += 2;
		}

		if (health < maxHealth / 2) {
			resid += 1;
		}
		return resid;
	}

	public boolean isDestroyed() {
		return health <= 0;
	}

	public void update(float delta) {
		lastAttack -= delta;
	}

	public boolean canAttack() {
		return lastAttack < 0;
	}
}
