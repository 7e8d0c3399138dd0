/*
 * Describes one overlay on a picture through getters and setters, one per field. The class is
 * Serializable, so an item can be written out with Java serialization, but the placement matrix is
 * left out of that. textsize is a float, and padding and dir are ints that start at 0, which makes
 * a new item horizontal text until set otherwise.
 */
package com.jallenex.struct;

import android.graphics.Matrix;
import java.io.Serializable;

/**
 * A sticker or poster text laid over a picture. type 0 is text (dir 0 horizontal, else vertical;
 * colours as "#rrggbb"), any other type is an image from the file imgurl or else the resource resId. matrix places it on the picture.
 */
public class PosterItem implements Serializable {
	public int type;
	public int dir;
	public int padding;
	public String text;
	public float textsize;
	public String textcolor;
	public String textbgcolor;
	public String imgurl;
	public int resId;
	/**
	 * transient because android.graphics.Matrix is not Serializable; without it, writing the item
	 * would throw. After deserialization the matrix is null until setMatrix is called again.
	 */
	public transient Matrix matrix;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getTextsize() {
		return textsize;
	}

	public void setTextsize(float textsize) {
		this.textsize = textsize;
	}

	public String getTextcolor() {
		return textcolor;
	}

	public void setTextcolor(String textcolor) {
		this.textcolor = textcolor;
	}

	public String getTextbgcolor() {
		return textbgcolor;
	}

	public void setTextbgcolor(String textbgcolor) {
		this.textbgcolor = textbgcolor;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
}
