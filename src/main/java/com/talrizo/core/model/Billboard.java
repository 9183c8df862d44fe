/*
 * Bean with a single image string; it holds the value only and does no loading itself.
 */
package com.talrizo.core.model;

/**
 * Billboard of the startup data; its image is preloaded before listeners are told.
 */
public class Billboard extends BaseModel {

	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
