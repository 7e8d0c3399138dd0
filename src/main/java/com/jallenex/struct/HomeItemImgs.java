/*
 * A mutable pair of a picture URL and its tag list. labels is not initialised here, so it stays
 * null until a setter or the parser fills it.
 */
package com.jallenex.struct;

import java.util.List;

/**
 * A picture of a show with its tags, parsed from the subimgs JSON string.
 */
public class HomeItemImgs {
	public String imgurl;
	public List<HomeItemLables> labels;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public List<HomeItemLables> getLabels() {
		return labels;
	}

	public void setLabels(List<HomeItemLables> labels) {
		this.labels = labels;
	}
}
