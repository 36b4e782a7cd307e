/*
 * A mutable three-float value with copying and straight-line distance over all three axes. set
 * returns this so calls can chain, and the copy constructor goes through set.
 */
package com.zendavik.twoplayerbattlefield;

/**
 * A point or direction in the game's normalised screen space (x and y from -1 to 1).
 */
public class Vector {
	public float x, y, z;

	public Vector() {
	}

	public Vector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector(Vector other) {
		set(other);
	}

	public Vector set(Vector other) {
		x = other.x;
		y = other.y;
		z = other.z;
		return this;
	}

	public float distance(Vector other) {
		float dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
