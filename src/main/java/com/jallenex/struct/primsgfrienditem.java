/*
 * Plain friend record whose identity is its uid alone, so two records that differ only in
 * nickname, mobile, pic or sex are equal in list lookups.
 */
package com.jallenex.struct;

import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.StringUtils;

public class primsgfrienditem {
	public long uid;
	public String nickname;
	public String mobile;
	public String pic;
	public long sex;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		primsgfrienditem other = (primsgfrienditem) obj;
		if (this.getUid() != other.getUid())
			return false;
		return true;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Returns "" when pic is empty and otherwise the path that ImageUtil builds for TXSMALL_IMG,
	 * never the raw stored value.
	 */
	public String getPic() {
		return StringUtils.isEmpty(pic) ? "" : ImageUtil.getImagePath(pic, ImageUtil.TXSMALL_IMG);
	}

	public long getUid() {
		return uid;
	}

}
