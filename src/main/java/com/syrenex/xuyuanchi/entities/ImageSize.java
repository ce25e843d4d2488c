package com.syrenex.xuyuanchi.entities;

import java.io.Serializable;

/**
 * A size a taken picture is saved in; suffix is added to the file name of that copy.
 */
public class ImageSize implements Serializable {
	private static final long serialVersionUID = 1L;

	public int width;
	public int height;
	public String suffix;

	public ImageSize(int width, int height, String suffix) {
		this.width = width;
		this.height = height;
		this.suffix = suffix;
	}
}
