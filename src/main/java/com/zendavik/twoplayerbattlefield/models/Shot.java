/*
 * Models a projectile fired at a creep. It flies in a straight line at 0.8 units per second toward
 * where the creep stood when the shot was created. It strikes once it has passed its closest
 * approach, then deals its damage minus armor.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class Shot {
	float lastDistance = 0f;

	private boolean gone = false;

	Creep creep;
	float damage;
	int type;
	public Vector position;

	public double angle_rad;

	/**
	 * c must be non-null, because calcAngle reads its position immediately.
	 */
	public Shot(Vector position, Creep c, float damage, int type) {
		this.position = new Vector(position);
		this.creep = c;
		this.damage = damage;
		this.type = type;

		calcAngle(creep.position);
	}

	public void update(float delta) {

		float s = 0.8f;
		// angle_rad is set once at construction, so the shot does not follow a moving creep unless
		// calcAngle is called again.
		double deltax = (s * delta) * Math.cos(angle_rad);
		double deltay = (s * delta) * Math.sin(angle_rad);

		if (creep != null) {
			lastDistance = creep.position.distance(position);
		}

		position.x += deltax;
		position.y += deltay;

		if (creep != null) {
			// A growing distance means the shot just passed the creep. For example, with damage 8
			// against armor 3, health drops by 5.
			if (lastDistance < creep.position.distance(position)) {
				// Bomb creeps ignore armor. Damage is clamped at zero so armor never heals.
				if (creep.type != Creep.BOMB) {
					damage -= creep.armor;
				}
				if (damage < 0)
					damage = 0;

				creep.health -= damage;
				gone = true;
			}
		} else {
			gone = true;
		}
	}

	public void calcAngle(Vector target) {
		double deltax = target.x - position.x;
		double deltay = target.y - position.y;

		angle_rad = Math.atan2(deltay, deltax);
	}

	public boolean isGone() {
		return gone;
	}

	public int getMeshId() {
		// Mesh ids are 56 plus the shot type.
		return type + 56;
	}
}
