/*
 * A spawning structure on a grid: the cell (x, y) maps to a screen position, and type indexes the
 * respawn and bHealth tables to set the spawn interval and the full health. update counts
 * lastSpawn down by the frame delta and canSpawn turns true once it is negative; nothing in this
 * class resets lastSpawn after a spawn.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class Building {
  /**
   * Parallel tables indexed by type, so type must stay within 0 to 9.
   */
  public static final int[] respawn = {  5,  9,  9,  9, 12,  9, 12,  9, 14,  6 };
  public static final int[]cost    =  {  2,  4,  5,  6,  2,  6,  6,  6,  6,  6 };
  static final int[]bHealth = { 50, 100,    75, 150, 100,   150, 150, 200, 150, 6};
  public float health;
  public float maxHealth;
  /**
   * Starts at 2, so the first spawn becomes possible after 2 units of accumulated delta.
   */
  public float lastSpawn = 2;
  public float spawnDuration = 4;
  public int id;
  public Vector position;
  public int level = 1;
  public float start;
  public int type;
  public float healthbarDistance = -0.02f;
  public int x;
  public int y;
  float summonTime = 0f;
  private int owner = 0;

  public Building(int _x, int _y, int _type, int _owner)
  {
    x = _x;
    y = _y;
    type = _type;
    owner = _owner;
    // For example, x=3, y=2 gives (-0.76 + 0.4998, 0.2 - 0.8) = (-0.2602, -0.6).
    position = new Vector(-0.76f + 0.1666f * x, y * 0.1f - 0.8f, 0); 
    setType();
  }

  public Building(int _x, int _y, int _type, int _owner, float _start)
  {
    x = _x;
    y = _y;
    type = _type;
    owner = _owner;
    start = _start;
    position = new Vector(-0.76f + 0.1666f * x, y * 0.1f - 0.8f, 0); 
    setType();
  }

  public void setType()
  {
    spawnDuration = respawn[type];
    health = maxHealth = bHealth[type];
    if(type != 0)healthbarDistance = -0.04f;
  }

  /**
   * Base id is type*8, with types 7 and 8 remapped to 2 and 10; below half health the next id is
   * used, e.g. type 1 at 40 of 100 health gives 9.
   */
  public int getMeshId() {
    int id = type * 8;
    if(type == 7)id = 2;
    if(type == 8)id = 10;
    if(health < maxHealth / 2f) {
      id++;
    }
    return id;
  }

  public int getOwner() {
    return owner;
  }

  public boolean isDestroyed() {
    return health <= 0;
  }

  public float getHealth() {
    return health;
  }

  public boolean canSpawn() {
    return lastSpawn < 0;
  }

  public void update(float delta) {
    lastSpawn -= delta;
  }
  
}
