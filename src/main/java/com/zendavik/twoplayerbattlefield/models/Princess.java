/*
 * Animates a princess sprite. While she is running she paces up and down between y 0.63 and 0.75.
 * Once victory() is called she walks downward and launches fireworks around herself. Each update
 * call moves her and advances a walk counter, and getMeshId combines that counter with level to
 * pick an animation frame.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

import java.util.ArrayList;

public class Princess {
	public Vector position = new Vector(-0.1f, 0.69f, 0.0f);
	public float angle = 0f;
	public boolean finished = false;
	public ArrayList<Explosion> fireworks = new ArrayList<Explosion>();
	public String name = "";
    public static final String names[] = {"Amirea","Snowdea","Jahzerea","Cressea","Myacea","Annea"};

	public int level = 0;

    public boolean stoneKnight = false;
    public ArrayList<Integer> stoneKnightChilds = new ArrayList<Integer>();

	int mode = 0;

	final int mRunning = 0;
	int direction = 0;
	float movingcounter = 0f;

	float speed = 0.1f;

	float nextFirework = 0.5f;

	public void update(float delta) {

		// The body runs while mode equals mRunning, or after victory unless stoneKnight is set.
		if (mode == mRunning || (finished && !stoneKnight)) {
			// Direction 0 moves up at angle 180; any other value moves down at angle 0.
			if (direction == 0) {
				position.y += speed * delta;
				angle = 180f;
			} else {
				position.y -= speed * delta;
				angle = 0f;
			}

			if (!finished) {
				// The bounds reverse her direction only before victory, so after victory she keeps
				// walking down.
				if (position.y > 0.75f)
					direction = 2;
				if (position.y < 0.63f)
					direction = 0;
			} else {
				if (nextFirework < 0) {
					Explosion e = new Explosion(new Vector(position));
					// Offsets the firework randomly by -0.25 to +0.25 in x from the princess.
					e.position.x += -0.25 + Math.random() / 2;
					e.randColor();
					fireworks.add(e);
					// The next firework comes after a random delay of 0.125 to about 0.458
					// seconds.
					nextFirework = (float) (0.125 + Math.random() / 3);
				} else {
					nextFirework -= delta;
				}

				// Spent explosions are collected first and removed after the loop, because
				// removing during for-each would throw ConcurrentModificationException.
				ArrayList<Explosion> toRemove = new ArrayList<Explosion>();

				for (Explosion e : fireworks) {
					e.update(delta);
					if (e.isGone()) {
						toRemove.add(e);
					}
				}

				fireworks.removeAll(toRemove);
			}
			// At the default speed of 0.1, the counter grows 2 per second.
			movingcounter += 2 * delta * (speed * 10);
		}
	}

	public void victory() {
		finished = true;
		direction = 2;
	}

	public int getMeshId() {
		int id = level * 2;

		// Each level has two frames. For example, at level 3 a counter of 4.7 truncates to 4,
		// which is even, so the id is 7.
		if ((int) movingcounter % 2 == 0) {
			id += 1;
		}

		return id;
	}

	public String getName() {
		return this.name;
	}

    public void addStoneKnightChilds(int[] childs) {
        for(int c : childs) stoneKnightChilds.add(c);
    }
}
