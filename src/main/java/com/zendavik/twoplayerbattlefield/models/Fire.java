/*
 * A looping flame animation: aliveTime starts at a random offset below 1, grows by delta until it
 * reaches liveTime 2 and then resets to 0, and getMeshId counts frames down from 8, e.g. aliveTime
 * 0.5 gives 6.
 */
package com.zendavik.twoplayerbattlefield.models;

public class Fire {
  private float aliveTime = 0;
  private float liveTime = 2f;

  public Fire() {
    aliveTime += Math.random();
  }

  public void update(float delta) {
    if (aliveTime < liveTime) {
      aliveTime += delta;
    } else {
      aliveTime = 0;
    }
  }

  public int getMeshId() {
    return (int)((liveTime - aliveTime) / liveTime * 8f);
  }
}
