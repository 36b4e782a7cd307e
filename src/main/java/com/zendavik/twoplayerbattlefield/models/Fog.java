/*
 * A fog patch at a position built from v with one of four random looks: texture 49 or 50 (textid +
 * 1), each drawn at angle 0 or 180.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class Fog {
  public Vector position;
  public int angle = 0;
  public int textid = 49;
  public Fog(Vector v) {
    position = new Vector(v);

    // Math.random()*4 gives 0 to 3; case 0 falls to default and keeps texture 49 at angle 0.
    switch ((int)(Math.random() * 4)) {
      default:
          angle = 0;
          break;
      case 1:
          angle = 180;
          textid++;
          break;
      case 2:
          angle = 180;
          break;
      case 3:
          angle = 0;
          textid++;
          break;
    }
  }
}
