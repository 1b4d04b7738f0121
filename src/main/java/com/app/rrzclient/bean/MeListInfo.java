/*
 * Holds a title, text and optional icon resource for one list row.
 */
package com.app.rrzclient.bean;

/**
 * One row of MeInfoActivity's list; imgId -1 means no icon.
 */
public class MeListInfo {
	private String title = "";
	private String content = "";
	/**
	 * -1 works as "none" because real resource ids are positive.
	 */
	private int imgId = -1;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getImgId() { return imgId; }
	public void setImgId(int imgId) { this.imgId = imgId; }
}
