/*
 * Serializable gift-wall entry with the same public string fields as the search result, plus
 * showDate. Only _id and showDate have accessors, so the other fields are read and written
 * directly.
 */
package com.torbelia.app.bean;

import java.io.Serializable;

public class GiftWallBean implements Serializable {
	
    public  String _id         =  "";
    public  String appname     =  "";
    public  String apptype     =  "";
    public  String appsize     =  "";
    public  String appurl      =  "";
    public  String applogo     =  "";
    public  String time     	=  "";
    /**
     * GiftWallItemListBean sorts entries on ntime, compared as plain strings.
     */
    public  String ntime     =  "";
    public  String num     =  "";
    public  String giftnum     =  "";
    public  String showDate     =  "";

	public String get_id() {
		return _id;
	}

	public String getShowDate() {
		return showDate;
	}

	public void set_id(String _id) {
		this._id = _id;
	} 
	public void setShowDate(String showDate) {
		this.showDate = showDate;
	} 



}
