/*
 * Models a guard that walks right at 0.2 per second and counts as gone past x 1.2. Owner 1 starts
 * mirrored in y, and the animation frame alternates as a walk counter grows.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class UndeadGuard {
	public int owner = 0;
	public int angle = 90;
	int type = 1;
	float movingcounter = 0f;

	public Vector position;

	public UndeadGuard(Vector p, int owner) {
		// p is stored without copying, so the flip below also changes the caller's vector.
		this.position = p;
		this.owner = owner;
		if (this.owner == 1)
			position.y *= -1;
	}

	public void update(float delta){
		movingcounter += 2*delta;
		position.x+=0.2f*delta;
	}
	
	public int getMeshId() {
		// With type 1 the frames are 14 and 15.
		int id = 6 + type * 8;

		if ((int) movingcounter % 2 == 0) {
			id += 1;
		}

		return id;
	}
	
	public boolean isGone() {
		if (position.x > 1.2f) {
			return true;
		} else {
			return false;
		}
	}
	
	public float getAttackRange() {
		return 0.06f;
	}
}
