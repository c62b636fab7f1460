package com.torbelia.app.bean;

/**
 * The gift detail of GiftBagDetailsActivity, filled by reflection from the JSON keys named like
 * its fields. Nothing reads a field of it yet, so it declares none.
 */
public class DetailGiftBean {
}
