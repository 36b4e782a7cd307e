/*
 * A blood splat at the given position that picks one of five mesh ids at random, counts its
 * lifetime down from 15 by each update delta, and reports isGone once lifetime drops below zero.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class Blood {
  public float lifetime = 15;
  public Vector position;
  int meshId = 2;
  private boolean gone = false;

  public Blood(Vector v) {
    position = new Vector(v);
    // Math.random() lies in [0,1), so the cast yields 0 to 4 and each case is reachable.
    switch ((int)(Math.random() * 5)) {
      case 0:
          meshId = 2;
          break;
      case 1:
          meshId = 3;
          break;
      case 2:
          meshId = 4;
          break;
      case 3:
          meshId = 10;
          break;
      case 4:
          meshId = 11;
          break;
    }
  }

  public void update(float delta) {
    lifetime -= delta;
    if(lifetime < 0) {
      gone = true;
    }
  }

  public int getMesh() {
    return meshId;
  }

  public boolean isGone() {
    return gone;
  }
}
