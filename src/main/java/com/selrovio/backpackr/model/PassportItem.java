/*
 * Mutable record for one passport stamp entry: a title, colour, image URL, visit date, text size,
 * identifier and x, y and z positions, all kept as strings. The constructor takes every value in
 * that order and each field has a plain getter and setter, so callers must parse any numeric
 * values themselves.
 */
package com.selrovio.backpackr.model;

public class PassportItem {
	String title;
	String color;
	/**
	 * Unlike the other fields, bitMapURL is public, so code can read and change it directly as
	 * well as through its accessors.
	 */
	public String bitMapURL;
	String  dateVisited;
	String txtSize;
	String  passportID;
	String  x_pos;
	String  y_pos;
	String  z_pos;

	public PassportItem(String title,String color, String bitMapURL, String dateVisited, String txtSize, String passportID, String x_pos, String y_pos, String z_pos) {
		this.title=title;
		this.color=color;
		this.bitMapURL=bitMapURL;
		this.dateVisited=dateVisited;
		this.txtSize=txtSize;
		this.passportID=passportID;
		this.x_pos=x_pos;
		this.y_pos=y_pos;
		this.z_pos=z_pos;

	}


	public String getX_pos() {
		return x_pos;
	}

	public void setX_pos(String x_pos) {
		this.x_pos= x_pos;
	}

	public String getY_pos() {
		return y_pos;
	}

	public void setY_pos(String y_pos) {
		this.y_pos= y_pos;
	}

	public String getZ_pos() {
		return z_pos;
	}

	public void setZ_pos(String z_pos) {
		this.z_pos= z_pos;
	}


	public String getpassportID() {
		return passportID;
	}

	public void setpassportID(String passportID) {
		this.passportID= passportID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title= title;
	}

	public String getbitMapURL() {
		return bitMapURL;
	}

	public void setbitMapURL(String bitMapURL) {
		this.bitMapURL= bitMapURL;
	}

	public String getdateVisited() {
		return dateVisited;
	}

	public void setdateVisited(String dateVisited) {
		this.dateVisited= dateVisited;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color= color;
	}

	public String gettxtSize() {
		return txtSize;
	}

	public void settxtSize(String txtSize) {
		this.txtSize= txtSize;
	}
}
