/*
 * Holds one shop entry: a position, item and sub-item ids, a locked flag and a word id. The three
 * constructors differ only in whether they set subitemId and wordid; any field they skip keeps its
 * default of 0.
 */
package com.zendavik.twoplayerbattlefield.models;

import com.zendavik.twoplayerbattlefield.Vector;

public class ShopItem {
	public boolean isTower = false;
	public Vector v;
	public int itemId;
	public int subitemId;
	public boolean locked;
	public int wordid;
	public ShopItem(Vector v, int itemId, int subitemId, boolean locked) {
		super();
		this.v = v;
		this.itemId = itemId;
		this.locked = locked;
		this.subitemId = subitemId;
	}

	public ShopItem(Vector v, int itemId, int subitemId, boolean locked, int wordid) {
		super();
		this.v = v;
		this.itemId = itemId;
		this.locked = locked;
		this.subitemId = subitemId;
		this.wordid = wordid;
	}
	public ShopItem(Vector v, int itemId, boolean locked) {
		super();
		this.v = v;
		this.itemId = itemId;
		this.locked = locked;
	}
}
