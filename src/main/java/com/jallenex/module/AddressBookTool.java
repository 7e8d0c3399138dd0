package com.jallenex.module;

import com.jallenex.db.FriendDBHelper;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Address-book helpers.
 */
public class AddressBookTool {

    /**
     * Merges the friends from the server into the local friend table. A server friend whose
     * mobile number is already in the local list updates that row by its number (id, nickname,
     * picture, sex, follow and fan flags; the contact name stays); one whose id is already in the
     * local list updates that row by its id (nickname, picture); any other server friend is added
     * as a new row.
     */
    public static void updateLocalFriendList(List<AddBookListItem> serverFriendList,
                                             List<AddBookListItem> localFriendList) {
        if (serverFriendList == null || serverFriendList.size() == 0) {
            return;
        }
        Set<String> localMobiles = new HashSet<String>();
        Set<Long> localIds = new HashSet<Long>();
        if (localFriendList != null) {
            for (AddBookListItem local : localFriendList) {
                if (StringUtils.isNotEmpty(local.getMobile())) {
                    localMobiles.add(local.getMobile());
                }
                localIds.add(local.getId());
            }
        }
        List<AddBookListItem> updateList = new ArrayList<AddBookListItem>();
        List<AddBookListItem> addList = new ArrayList<AddBookListItem>();
        for (AddBookListItem server : serverFriendList) {
            if (StringUtils.isNotEmpty(server.getMobile()) && localMobiles.contains(server.getMobile())) {
                FriendDBHelper.getInstance().updateItem(server);
            } else if (localIds.contains(server.getId())) {
                updateList.add(server);
            } else {
                addList.add(server);
            }
        }
        FriendDBHelper.getInstance().updateItemList(updateList);
        FriendDBHelper.getInstance().addItemList(addList);
    }
}
