/*
 * Holds one process-wide friend list that is created lazily on the first getInstance call and
 * filled from UserInfoDBHelper.GetFirendInfo. getInstance checks the volatile field before calling
 * the synchronized syncInit, which checks it again, so only one thread builds and loads the list.
 * After that, add and getfriend both work on the same in-memory list and match entries by uid.
 */
package com.jallenex.struct;

import com.jallenex.db.UserInfoDBHelper;

import java.util.ArrayList;
import java.util.List;

public class primsgfirendlist{
	
	private static volatile primsgfirendlist instance =null;
	private List<primsgfrienditem> items=new ArrayList<primsgfrienditem>();
	
	private static synchronized void syncInit() {
		if (instance == null) {
			primsgfirendlist created = new primsgfirendlist();
			UserInfoDBHelper dbHelper1 = UserInfoDBHelper.getInstance();
			List<primsgfrienditem> temp = dbHelper1.GetFirendInfo();
			created.items_$eq(temp);
			instance = created;
		}
	}
	
	public static primsgfirendlist getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	public List<primsgfrienditem> items() {
		return items;
	}

	public void items_$eq(List<primsgfrienditem> items) {
		this.items = items;
	}
	
	public void add(primsgfrienditem fitem){
		if(fitem!=null){
			// contains and remove go through primsgfrienditem.equals, which compares only uid, so
			// an entry with the same uid is removed and the new one is appended, leaving the most
			// recent add last.
			if(items.contains(fitem)){
				items.remove(fitem);
				items.add(fitem);
			}else{
				items.add(fitem);
			}
		}
	}

	/**
	 * Scans linearly by uid and returns null when the list is null, empty or has no match; it may
	 * also write a pic into the stored item.
	 */
	public primsgfrienditem getfriend(long fid){
		if(items==null||items.size()<=0){
			return null;
		}
		for(primsgfrienditem item:items){
			if(item.getUid()==fid){
				// friend 101 gets a default avatar when none is set
				if(fid==101&&(item.pic==null||"".contentEquals(item.pic))){
					item.setPic("http://images.example/showup/brand/brand.png");
				}
				return item;
			}
		}
		return null;
	}
}
