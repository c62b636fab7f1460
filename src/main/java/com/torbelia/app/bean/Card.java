package com.torbelia.app.bean;

/**
 * A card shown by RhythmAdapter; its uid is the item id.
 */
public class Card {

	private long uid;

	public long getUid() {
		return uid;
	}
}
