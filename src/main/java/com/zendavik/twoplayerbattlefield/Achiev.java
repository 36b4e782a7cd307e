/*
 * Holds an achievement marker's owner, type and remaining lifetime; each update subtracts delta
 * from the lifetime and slides the marker downward.
 */
package com.zendavik.twoplayerbattlefield;

public class Achiev {

    public int type = 0;
    public Vector position = new Vector(0, 0, 0);
    public int owner;
    public float lifetime;

    float start;

    public Achiev(int _owner, int _type, int _lifetime) {
        owner = _owner;
        lifetime = _lifetime;
        type = _type;
    }

    public void update(float delta) {
        lifetime -= delta;

        // Falls at 0.6 per unit of delta until y is at or below -0.9, so the last step can
        // overshoot slightly.
        if (position.y > -0.9) {
            position.y -= 0.6f * delta;
        }
    }
}
