/*
 * A combat unit whose constructors set type, owner, facing and position, after which setType
 * copies the per-type stats from the static tables and giveExtras adds the owner's level bonuses
 * on top. Four constructors cover different sources: a random edge spawn that charges toward the
 * centre, server data through updateOnline, a wave enemy built from an attribute array, and a
 * spawn with a level array. Each update moves the creep by mode (running straight, charging along
 * an angle, or turning toward chargeposition while fighting) and, outside game mode 7, counts down
 * the attack timer and flips the walking frame. getMeshId turns type, wave texture and the moving
 * flag into a mesh index.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Vector;

public class Creep {

  /**
   * Mode values compared against the mode field by isRunning, isFighting and isCharging.
   */
  public static int mRunning = 0;
  public static int mFighting = 1;
  public static int mCharge = 2;

  public static final int FOOTMAN = 0;
  public static final int TANK = 1;
  public static final int RANGE = 2;
  public static final int BLOODHUNTER = 3;
  public static final int BOMB = 4;
  public static final int DRACO = 5;
  public static final int SOULSTEALER = 6;
  public static final int STONEKNIGHT = 7;
  public static final int CATAPULT = 8; 
  /**
   * Parallel stat tables indexed by the type constants 0 to 8.
   */
  public static final int[] atkDamage = { 4, 6, 5, 12, 50, 8, 4, 5, 6};
  public static final int[] crpHealth = { 7, 20, 8, 16, 1, 15, 10, 5, 10};
  public static final float[] crpAtkRange = {0.1f, 0.1f, 0.2f, 0.1f, 0.01f, 0.1f, 0.1f, 0.1f, 0.25f};
  public static final float[] crpArmor =   {0, 0, 0, 0, 50, 0,0,0, 0 };
  public static final float[] crpSpeed = {0.1f, 0.1f, 0.1f, 0.1f, 2*0.1f, .1f, .1f, .1f, 0.08f}; 
  public static final String[] crpName = {"Footman", "Tank", "Archer", "Bloodhunter","Bombardian","Draco","Soulstealer","Stoneknight", "Catapult", "Catapult" };
  static final float[] atkSpeed = {1, 1, 2, 1, 1, 1, 1, 1, 1};

  // variablen die server driven sind
  public int owner = 0;
  public int type = 0;
  public int angle = 0;
  public int mode = mRunning;
  public float lastAttack = 0;
  public float attackSpeed = 1;
  public float health = 10;
  public float maxHealth = 10;
  public float damage = 6;
  public float speed = 0.1f;
  public float armor = 0;
  public float lifesteal = 0;
  public float viewrange = 0.32f;
  public float attackrange = 0.1f;
  public float movingcounter = 0;
  public boolean splash = true;
  public int stoneKnightLifes = 1;

  public Vector position;
  public Vector chargeposition;
  public int direction;
  public boolean isMoving = false;
  public boolean isAttacking = false;
  public int waveinfoid = 0;
  public float wavestart = 0;
  public int waveid = 0;
  public boolean boomed = false;
  public boolean bombcharged = false;
  public Creep chargedbombar = null;
  public boolean diedForOtherResons = false;
  public double angle_rad;
  boolean wave = false;
  int wavetextureid = 0;

  /**
   * Base mesh id is type*8, with fixed overrides for soulstealer, stoneknight, catapult and type
   * -1 (which gives 48).
   */
  public static int getMID(int type) {
    int id = type * 8;
    if(type == SOULSTEALER)id = 50;
    if(type == - 1)id = 48;
    if(type == STONEKNIGHT)id = 62;
    if(type == CATAPULT)id = 34;

    return id;
  }

  public Creep(int type, float xr, float health, float speed, float start) {
    // kommt aus einem rand ab zufall zu einem gewissen zeitpunkt
    float x = 0;
    float y = 0;
    // One of four edges is picked at random and xr places the creep along it in steps of 0.1, e.g.
    // xr=5 on edge 0 gives (-0.5, -1.2). setType is not called here, so stats other than health
    // and speed keep their field defaults.
    switch ((int)(Math.random() * 4)) {
      case 0:
          x = -1f + 0.1f * xr;
          y = -1.2f;
          break;
      case 1:
          x = -1.2f;
          y = -1f + 0.1f * xr;
          break;
      case 2:
          x = -1f + 0.1f * xr;
          y = 1.2f;
          break;
      case 3:
          x = 1.2f;
          y = -1f + 0.1f * xr;
          break;
    }
    position = new Vector(x, y, 0f);
    this.type = type;
    this.health = health;
    this.speed = speed;
    wavestart = start;
    // Charging toward chargeposition (the origin) makes update steer the creep to the centre.
    mode = mCharge;
    chargeposition = new Vector(0,0,0);
  }

  public Creep(int owner, int type, float x, float y, int angle, float health, int mode, Player p) {
    updateOnline(owner, type, x, y, angle, health, mode, p);
  }

  public Creep(int x, int _type, Float[] attr, float _wavestart, int _waveid) {
    owner = 1;
    // The wave type goes only into wavetextureid for mesh lookup, while type is fixed at 1;
    // attr[0] is the damage and attr[1] the health.
    wavetextureid = _type;
    type = 1;
    position = new Vector(-0.76f + 0.1666f * x, 0.99f, 0f);
    direction = 2;
    angle = 270;
    damage = attr[0];
    health = maxHealth = attr[1];
    attackrange = 0.1f;
    attackSpeed = 1;
    armor = 0;
    speed = 0.1f;
    wave = true;
    wavestart = _wavestart;
    waveid = _waveid;
  }

  public Creep(Vector _p, int _owner, int _type, int[] level) {
    position = _p;
    owner = _owner;
    type = _type;
    // Owner 0 moves up (direction 0, angle 90) and owner 1 moves down (direction 2, angle 270);
    // any other owner keeps direction 0 and angle 0.
    switch (owner) {
      case 0:
          direction = 0;
          angle = 90;
          break;
      case 1:
          direction = 2;
          angle = 270;
          break;
    }
    // setType must come before giveExtras, or the base stats would overwrite the bonuses.
    setType();

    giveExtras(level);
  }

  public void updateOnline(int owner, int type, float x, float y, int angle, float health, int mode, Player p) {
    position = new Vector(x, y, 0f);
    // variablen die server driven sind
    this.owner = owner;
    this.type = type;
    this.angle = angle;
    // Setting the timer to 2 delays the first attack until update has counted it below zero.
    lastAttack = 2;
    this.mode = mode;
    switch (owner) {
      case 0:
          direction = 0;
          break;
      case 1:
          direction = 2;
          break;
    }
    setType();
    giveExtras(p.level);
    // Assigned last because setType and giveExtras both overwrite health; maxHealth keeps the
    // table value plus bonus.
    this.health = health;
  }

  public void setType() {
    damage = atkDamage[type];
    health = maxHealth = crpHealth[type];
    attackrange = crpAtkRange[type];
    attackSpeed = atkSpeed[type];
    armor = crpArmor[type];
    speed = crpSpeed[type];
    if(type == RANGE)splash = false;
  }

  /**
   * The level array is read at indices 0 and 1 for armor, 2 for damage, 3 for lifesteal, 4 for
   * health and 6 for attack range, so it needs at least 7 entries. A range bonus of 2 adds 0.3 for
   * archers only.
   */
  private void giveExtras(int level[]) {
    armor += Player.levelBonus[0][level[0]];
    armor += Player.levelBonus[1][level[1]];
    damage += Player.levelBonus[2][level[2]];
    lifesteal += Player.levelBonus[3][level[3]];
    // Raises health and maxHealth by the same bonus, so a fresh creep starts at full health.
    maxHealth = health += Player.levelBonus[4][level[4]];
    if(type == RANGE)attackrange += 0.15f * Player.levelBonus[6][level[6]];
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void update(float delta, int gamemode) {
    if (isRunning()) {
      if (direction == 0) {
        position.y += speed * delta;
        angle = 90;
      } else {
        position.y -= speed * delta;
        angle = 270;
      }
      // Advances by 20*speed per unit of delta, e.g. 2 per unit at speed 0.1, so the parity used
      // for isMoving flips every half unit.
      movingcounter += 2f * delta * (speed * 10f);
    } else if (isCharging()) {
        // Outside mode 7 the angle is recomputed toward chargeposition, and calcAngle also stores
        // angle_rad; in mode 7 the existing angle is only converted to radians.
        if(gamemode != 7) {
          angle = calcAngle(position,chargeposition );
        }
        else {
          angle_rad = angle * Math.PI / 180;
        }
        double deltax = speed * delta * Math.cos(angle_rad);
        double deltay = speed * delta * Math.sin(angle_rad);
        
        position.x += deltax;
        position.y += deltay;
        movingcounter += 2f * delta;
    } else if(isFighting()) {
    	angle = calcAngle(position, chargeposition);
    }
    if(gamemode != 7) {
      lastAttack -= delta;
      // If a caller resets lastAttack to attackSpeed after a hit, e.g. 1, the flag stays true
      // until lastAttack falls below 0.6.
      isAttacking = lastAttack - attackSpeed > -0.4f;
      // An even integer part of movingcounter selects the moving frame.
      isMoving = (int)(movingcounter) % 2 == 0;
    }
  }

  /**
   * Uses atan2, so the result lies in -180 to 180 degrees and is truncated to int; a target
   * directly left gives 180 and directly below gives -90. angle_rad is stored as a side effect
   * that update's charge step uses.
   */
  public int calcAngle(Vector p1, Vector p2) {
    double deltax = p2.x - p1.x;
    double deltay = p2.y - p1.y;

    angle_rad = Math.atan2(deltay, deltax);
    
    return (int)(angle_rad * 180 / Math.PI);
  }

  /**
   * Wave creeps take their base id from getWavetextureid instead of their type; the moving flag
   * selects the next id as the second frame.
   */
  public int getMeshId() {
    int id = getMID(type);
    if(wave) {
      id = getWavetextureid();
    }
    if (isMoving) {
      id++;
    }
    return id;
  }

  public boolean isAttacking() {
    return isAttacking;
  }

  public boolean isMoving() {
    return isMoving;
  }

  public int getWeaponMeshId() {
    return type == RANGE ? 6 : 5;
  }

  public int getWavetextureid() {
    int id = 0;
    // Wave textures 0 to 7 map to fixed base ids; any other value gives 0.
    switch (wavetextureid) {
      case 0:
          id = 40;
          break;
      case 1:
          id = 42;
          break;
      case 2:
          id = 44;
          break;
      case 3:
          id = 46;
          break;
      case 4:
          id = 50;
          break;
      case 5:
          id = 52;
          break;
      case 6:
          id = 54;
          break;
      case 7:
          id = 58;
          break;
    }
    return id;
  }

  public boolean isRunning() {
    return mode == mRunning;
  }

  public boolean isCharging() {
    return mode == mCharge;
  }

  public boolean isDead() {
    return health <= 0;
  }

  public boolean isFighting() {
    return mode == mFighting;
  }

  /**
   * update lowers lastAttack only outside game mode 7.
   */
  public boolean canAttack() {
    return lastAttack < 0;
  }
}
