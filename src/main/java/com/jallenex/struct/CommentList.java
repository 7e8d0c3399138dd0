/*
 * Holds one getcomment reply as three lists and an optional show. ShowItem converts that show into
 * the HomeListItem shape the screens use.
 */
package com.jallenex.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of getcomment: the comments, the users in them, the ids of the users who liked the show
 * and, when sent, the show itself.
 */
public class CommentList {

	/**
	 * The lists start empty, so readers get an empty list rather than null unless a setter is
	 * passed null.
	 */
	private List<ContentPlListItem> items = new ArrayList<ContentPlListItem>();
	private List<ContentUserItem> users = new ArrayList<ContentUserItem>();
	private List<Long> showlikeusers = new ArrayList<Long>();
	private JsonHomeListItem homeItem;

	public List<ContentPlListItem> items() {
		return items;
	}

	/**
	 * Each _$eq setter replaces the whole list reference; nothing is merged.
	 */
	public void items_$eq(List<ContentPlListItem> items) {
		this.items = items;
	}

	public List<ContentUserItem> userItems() {
		return users;
	}

	public void users_$eq(List<ContentUserItem> users) {
		this.users = users;
	}

	public List<Long> showlikeusers() {
		return showlikeusers;
	}

	public void showlikeusers_$eq(List<Long> showlikeusers) {
		this.showlikeusers = showlikeusers;
	}

	public void setHomeItem(JsonHomeListItem homeItem) {
		this.homeItem = homeItem;
	}

	/**
	 * The show as the screens keep it, built the way the list screens build theirs; null when the
	 * reply had no show.
	 */
	public HomeListItem ShowItem() {
		if (homeItem == null) {
			return null;
		}
		JsonHomeListItem jh = homeItem;
		// A new HomeListItem is made on every call.
		HomeListItem hl = new HomeListItem();
		// Numeric ids and counts become strings through String.valueOf; for example, userid 7
		// becomes "7".
		hl.setOnwerid(String.valueOf(jh.userid));
		hl.setShowid(String.valueOf(jh.id));
		hl.setContent(jh.description);
		hl.setDpcount(String.valueOf(jh.commentcnt));
		hl.setImgsrc(jh.img);
		hl.setPraisecount(String.valueOf(jh.likecnt));
		// pubtimestamp is shifted by the fixed offset before it becomes text, so pubtimestamp 1000
		// gives "1388505601000".
		hl.setSundate(String.valueOf(jh.pubtimestamp + 1388505600000L));
		hl.setSuntype(jh.showtype);
		hl.setCantalk(jh.cantalk);
		hl.setOnwersex(jh.sex);
		hl.setLiked(jh.liked);
		hl.setLabel(jh.label);
		hl.setDistance(jh.distance);
		hl.setCantalkReal(jh.cantalkreal);
		hl.setIspublic(jh.ispublic);
		hl.setNickname(jh.nickname);
		hl.setImg(jh.headimg);
		hl.setLongitude(jh.longitude);
		hl.setLatitude(jh.latitude);
		hl.setType(jh.type);
		hl.setGoodsid(jh.goodsid);
		hl.setStar(jh.star);
		hl.setImgcount(jh.imgcount);
		hl.setSubimgs(jh.subimgs);
		hl.setVoicedescription(jh.voicedescription);
		hl.setIsdel(jh.isdel);
		return hl;
	}
}
