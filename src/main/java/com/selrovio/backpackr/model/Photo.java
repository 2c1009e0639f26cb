/*
 * Plain holder of two string values, an image ID and a second image reference, each with a getter
 * and a setter.
 */
package com.selrovio.backpackr.model;

public class Photo {
	
	String imageID;
	String otherImage;
	
	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getOtherImage() {
		return otherImage;
	}

	public void setOtherImage(String otherImage) {
		this.otherImage = otherImage;
	}
	
	
}
