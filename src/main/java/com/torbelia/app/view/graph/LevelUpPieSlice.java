package com.torbelia.app.view.graph;

import android.graphics.Path;
import android.graphics.Region;

/**
 * One slice of LevelUpPieGraph: its colour and value, and the path and region the graph computes
 * when it draws the slice.
 */
public class LevelUpPieSlice {

	private int color;
	private float value;
	private Path path;
	private Region region;

	public int getColor() {
		return color;
	}

	public Path getPath() {
		return path;
	}

	public Region getRegion() {
		return region;
	}

	public float getValue() {
		return value;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public void setRegion(Region region) {
		this.region = region;
	}
}
