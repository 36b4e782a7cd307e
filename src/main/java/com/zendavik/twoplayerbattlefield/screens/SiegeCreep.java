/*
 * Models a siege creep as a state machine driven once per frame by update. It starts caged,
 * wandering at random angles inside its group's cage. When its mode is set from outside, it heads
 * to the gate entrance, then the gate exit, then the hero. Within 0.1 of heroPosition it fights,
 * and it chases again when the hero moves away. update also sets isMoving for animation and isDead
 * when health reaches zero.
 */
package com.zendavik.twoplayerbattlefield.screens;

import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Cage;

public class SiegeCreep {
	public Vector position;
	public int groupid;
	Vector startPosition;

	public int type = 0;
	public int angle = 0;
	public int mode = 0;

	public float lastAttack = 0f;
	public float attackSpeed = 1f;

	public float health = 10;
	public float maxHealth = 10;

	public int damage = 6;
	public float speed = 0.05f;
	public float armor = 0;
	public float lifesteal = 0.0f;
	
	public float viewrange = 0.32f;
	public float attackrange = 0.1f;

	public float movingcounter = 0f;
	public boolean splash = true;
	
	public boolean isMoving = false, isAttacking = false, isDead = false;
	
	double angle_rad;
	float lastWallHit = 0f;
	boolean outOfOrder = false;
	
	public final static int mRunning = 0, mFighting = 1, mChargeHero = 2, mCaged = 3, mChargeGateEnter = 4, mChargeGateExit = 5; 
	
	//Charge
	public Vector heroPosition, gatePositionEnter, gatePositionExit;
	
	public SiegeCreep(Vector pos, int groupid, int type) {
		this.position = pos;
		this.groupid = groupid;
		// startPosition is a copy, so the home point stays fixed while position, which is shared
		// with the caller, moves.
		this.startPosition = new Vector(pos);
		this.mode = mCaged;
		this.type = type;
		calcRandomaAngle();
		// Speed ends up between 0.05 and 0.15.
		speed += Math.random()*0.1f;
	}
	
	/**
	 * Assigning the angle_rad parameter changes only a local copy, so callers recompute angle_rad
	 * from the returned whole degrees.
	 */
	public static int calcAngle(Vector v1, Vector v2, double angle_rad) {
		double deltax = v2.x - v1.x;
		double deltay = v2.y - v1.y;
		
		angle_rad = Math.atan2(deltay, deltax);
		return (int) (180*angle_rad/Math.PI);
	}
	
	/**
	 * The mesh base is type * 8, except that -1 maps to 48, 6 to 50 and 7 to 62.
	 */
	final static int getMID(int type) {
		int mid = type * 8;
		if (type == 6) {
			mid = 50;
		}
		if (type == -1) {
			mid = 48;
		}
		if (type == 7) {
			mid = 62;
		}
		return mid;
	}

	public void update(float delta, HeroSiege.Hero hero) {
		switch (mode) {
		case mCaged:
			// The creep keeps moving while inside its cage, or within 0.1 seconds of a wall hit so
			// it can move back in. On a first exit it picks a new random angle. If it is still
			// outside after that grace period, it heads back toward startPosition.
			if (lastWallHit < 0.10f || Cage.isPositionInCage(position, groupid)) {
				angle_rad = angle * Math.PI / 180;
				double deltax = (speed * delta) * Math.cos(angle_rad);
				double deltay = (speed * delta) * Math.sin(angle_rad);

				position.x += deltax;
				position.y += deltay;

				movingcounter += 2 * delta;
				
				// outOfOrder clears only after the grace timer has fully run out while the creep
				// is inside the cage.
				if (lastWallHit > 0.1f)
					outOfOrder = false;

			} else {
				if (outOfOrder) {
					angle = calcAngle(position, startPosition, angle_rad);
					angle_rad = angle * Math.PI / 180;
				} else {
					outOfOrder = true;
					calcRandomaAngle();
				}
				lastWallHit = 0f;
			}
			
			// lastWallHit stops growing just past 0.10, so it only ever measures that short grace
			// window.
			if  (lastWallHit < 0.10f) {
				lastWallHit += delta;
			}
			
			break;
		case mRunning:
			break;
		case mFighting:
			if (position.distance(heroPosition) < 0.1f) {
				// The creep strikes once lastAttack exceeds attackSpeed. Damage is reduced by hero
				// armor and floored at 0, so damage 6 against armor 4 deals 2.
				if (lastAttack > attackSpeed) {
					int dmg = (damage - hero.getArmor());
					if (dmg < 0)
						dmg = 0;
					hero.health -= dmg;
					lastAttack = 0f;
				} else {
					lastAttack += delta;
				}
			} else {
				mode = mChargeHero;
			}
			break;
		case mChargeHero:
			moveToChargedPosition(delta, heroPosition);
			if (position.distance(heroPosition) < 0.1f) {
				mode = mFighting;
			}
			break;
		case mChargeGateEnter:
			moveToChargedPosition(delta, gatePositionEnter);
			if (position.distance(gatePositionEnter) < 0.1f) {
				mode = mChargeGateExit;
			}
			break;
		case mChargeGateExit:
			moveToChargedPosition(delta, gatePositionExit);
			if (position.distance(gatePositionExit) < 0.1f) {
				mode = mChargeHero;
			}
			break;
		}

		// The counter grows 2 per second while moving, so isMoving flips every half second.
		if ((int) movingcounter % 2 == 0) {
			isMoving = true;
		} else {
			isMoving = false;
		}

		if (health <= 0)
			isDead = true;
	}
	
	/**
	 * Shared by the three charge modes, this re-aims at the target on every call before stepping
	 * speed * delta.
	 */
	public void moveToChargedPosition(float delta, Vector targetPosition){
		angle = calcAngle(position, targetPosition, angle_rad);
		angle_rad = angle * Math.PI / 180;
		double deltax = (speed * delta) * Math.cos(angle_rad);
		double deltay = (speed * delta) * Math.sin(angle_rad);

		position.x += deltax;
		position.y += deltay;

		movingcounter += 2 * delta;
	}

	public void calcRandomaAngle() {
		angle = (int) (Math.random() * 360);
	}

	public int getMeshId() {
		int id = getMID(type);

		if (isMoving) {
			id += 1;
		}

		return id;
	}

	public boolean isAttacking() {
		return isAttacking;
	}

	public boolean isMoving() {
		return isMoving;
	}
	
	public int getWeaponId(){
		// Type 2 uses weapon 6; every other type uses 5.
		switch(type) {
		case 2:
			return 6;
		default:
			return 5;
		}
	}
}
