/*
 * Holds one legend entry: IDs for its name, image, background colour, text and text colour, plus
 * an active flag. All values are set once in the constructor and are read through getters, with no
 * setters.
 */
package com.pelviza.mobile.android.timecard.legend.builder;

public class LegendItemObject {
	private int nameId;
	private int imageId;
	private int backgroundColorId;
	private int textId;
	private int textColorId;
	private boolean active;
	
	public LegendItemObject(int nameId, int imageId, int backgroundColorId, int textId, int textColorId, boolean active) {
		this.nameId = nameId;
		this.imageId = imageId;
		this.backgroundColorId = backgroundColorId;
		this.textId = textId;
		this.textColorId = textColorId;
		this.active = active;
	}
	
	public int getNameId() {
		return nameId;
	}
	
	public int getImageId() {
		return imageId;
	}
	
	public int getBackgroundColorId() {
		return backgroundColorId;
	}

	public int getTextId() {
		return textId;
	}

	public int getTextColorId() {
		return textColorId;
	}

	public boolean isActive() {
		return active;
	}
}
