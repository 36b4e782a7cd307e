/*
 * Static geometry for three cage areas indexed by group id 0 to 2: a rectangle per group plus
 * start, info and door positions. isPositionInCage uses strict comparisons, so a point exactly on
 * an edge counts as outside, and a group id outside 0 to 2 throws ArrayIndexOutOfBoundsException.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class Cage {
  public static final float left[] = { -1f, -0.27f, 0.39f };
  public static final float top[] = { 0.9f, 0.9f,0.9f };
  public static final float right[] = { -0.39f, 0.27f, 1.0f };
  public static final float bottom[] = { 0.72f, 0.8f, 0.72f };
  public static final Vector startPosition[] ={
    new Vector(-0.6f, 0.8f, 0f),
    new Vector(0f, 0.8f, 0f),
    new Vector(0.6f, 0.8f, 0f)
  };
  public static final Vector infoPosition[] ={
    new Vector(-0.6f, 0.975f, 0f),
    new Vector(0f, 0.975f, 0f),
    new Vector(0.75f, 0.975f, 0f)
  };
  public static final Vector doorPosition[] = {
    new Vector(-0.66f, 0.68f, 0f),
    new Vector(0f, 0.73f, 0f),
    new Vector(0.66f, 0.68f, 0f)
  };

  public Cage() {
  }

  /**
   * Example: group 1 with position (0, 0.85) is inside, since -0.27 < 0 < 0.27 and 0.8 < 0.85 <
   * 0.9.
   */
  public static boolean isPositionInCage(final Vector position, int groupid) {
    if (position.x > left[groupid] && position.x < right[groupid] && position.y > bottom[groupid] && position.y < top[groupid])
      return true;
    return false;
  }
}
