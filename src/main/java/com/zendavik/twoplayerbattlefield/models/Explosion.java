/*
 * An explosion at a fixed position whose lifetime falls from 1 by each update delta, with isGone
 * true once it is below zero. getMeshId turns elapsed time into a rising frame, e.g. lifetime 0.6
 * gives (1 - 0.6) * 15 = 6. randColor replaces the initial color with pure red, green or blue at
 * random.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class Explosion {
  public int[] color = { 1, 0, 1};
  public float lifetime = 1;

  public final Vector position = new Vector();

  private final int EXPLOSION_LIVE_TIME = 1;

  public Explosion(Vector position) {
    this.position.set(position);
  }

  public void update(float delta) {
    lifetime -= delta;
  }
  public void randColor() {
    switch ((int)(Math.random() * 3)) {
      case 0:
          color = new int[] {1, 0,  0};
          break;
      case 1:
          color = new int[] {0, 1,  0};
          break;
      case 2:
          color = new int[] {0, 0,  1};
          break;
      case 3:
          color = new int[] {1, 1,  0};
          break;
    }
  }

  public boolean isGone() {
    return lifetime < 0;
  }

  public int getMeshId() {
    return (int)((1 - lifetime / EXPLOSION_LIVE_TIME) * 15);
  }
}
