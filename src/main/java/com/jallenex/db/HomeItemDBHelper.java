/*
 * Provides a singleton front for home list storage over two table helpers: HomeItemTableDBHelper
 * for items and ShowInfoTableDBHelper for each show's image source. Each method opens a fresh
 * table helper, runs one call and closes it before returning. Only the two list readers are
 * synchronized, so they run one at a time across threads while the other methods do not wait.
 * String show ids are parsed to int, and -1 is used when parsing fails.
 */
package com.jallenex.db;

import com.jallenex.struct.HomeListItem;

import java.util.ArrayList;
import java.util.List;

public class HomeItemDBHelper {

    private static HomeItemDBHelper instance=null;
    public synchronized static HomeItemDBHelper getInstance(){
        if(instance==null){
            instance = new HomeItemDBHelper();
        }
        return instance;
    }

	private HomeItemDBHelper(){

    }

    /**
     * The item row is written and its helper closed before the image row is added under the item's
     * show id. The two inserts are separate, so if the second one throws, the first stays stored.
     * Returns "" on every path, including for a null item.
     */
    public String addHomeListItem(HomeListItem lit) {
        if(lit==null) return "";
        HomeItemTableDBHelper tmpdb=new HomeItemTableDBHelper();
        tmpdb.openWritable();
		tmpdb.insert(lit);
		tmpdb.close();
        //添加图片信息表数据
        ShowInfoTableDBHelper showdb=new ShowInfoTableDBHelper();
        showdb.openWritable();
        showdb.insert(lit.getShowid(),lit.getImgsrc());
        showdb.close();
        return "";
    }

    /**
     * ltype is the type filter; HomeItemDBAsyncTask passes its own request code here, such as 0, 1
     * or 2.
     */
    public synchronized List<HomeListItem> getAllSelfCreateItem(long ltype){
        List<HomeListItem> retList = new ArrayList<>();
        HomeItemTableDBHelper tmpdb=new HomeItemTableDBHelper();
        tmpdb.openReadable();
        retList =  tmpdb.select(ltype);
        tmpdb.close();
        return retList;
    }

    /**
     * Returns one page of type ltype items; how a page is sized and ordered is left to
     * selectMySun.
     */
    public synchronized List<HomeListItem> getAllSelfCreateItemOnPage(long ltype,int page){
        List<HomeListItem> retList = new ArrayList<>();
        HomeItemTableDBHelper tmpdb=new HomeItemTableDBHelper();
        tmpdb.openReadable();
        retList =  tmpdb.selectMySun(ltype,page);
        tmpdb.close();
        return retList;
    }

    public long delSelfHomeItem(HomeListItem sci) {
        HomeItemTableDBHelper tmpdb=new HomeItemTableDBHelper();
        tmpdb.openWritable();
        long ret = tmpdb.delete(sci);
        tmpdb.close();
        return ret;
    }

    /**
     * Deletes only items of the given type; HomeItemDBAsyncTask passes 3.
     */
    public void delAllHomeItem(int type){
        HomeItemTableDBHelper tmpdb=new HomeItemTableDBHelper();
        tmpdb.openWritable();
        tmpdb.deleteAll(type);
        tmpdb.close();
    }

    public String getshowUrl(String showid){
        ShowInfoTableDBHelper showdb=new ShowInfoTableDBHelper();
        showdb.openReadable();
        String url=showdb.select(showid);
        showdb.close();
        return  url;
    }

    /**
     * For example, "12" looks up show 12, while "abc" or null makes parseInt throw and falls back
     * to -1.
     */
    public HomeListItem getShowInfo(String showID){
        int i_ShowID=-1;
        try{
            i_ShowID=Integer.parseInt(showID);
        }catch (Exception ep){

        }
        HomeListItem sunitem = null;
        HomeItemTableDBHelper homedb=new HomeItemTableDBHelper();
        homedb.openReadable();

        sunitem = homedb.getSunInfo(i_ShowID);

        homedb.close();
        return  sunitem;
    }

    /**
     * Returns null rather than an empty list when no item exists, which HomeItemDBAsyncTask
     * reports as a failed download.
     */
    public List<HomeListItem> getSunInfo(int showid){
        List<HomeListItem> retList = new ArrayList<>();
        HomeItemTableDBHelper homedb=new HomeItemTableDBHelper();
        homedb.openReadable();
        HomeListItem result = homedb.getSunInfo(showid);
        homedb.close();
        if(result == null){
            retList = null;
        }else{
            retList.add(result);
        }
        return retList;
    }

    /**
     * HomeItemDBAsyncTask calls this with type 21, 22 or 23 and with showid and val converted from
     * its Integer arguments.
     */
    public void updateSunInfo(int type,String showid,String val){
        HomeItemTableDBHelper homedb = new HomeItemTableDBHelper();
        homedb.openWritable();
        homedb.UpdateSunInfo(type, showid, val);
        homedb.close();
    }

    public void UpdateSuninfoCnt(String showid,String liked,String zancnt,String dpcnt){
        HomeItemTableDBHelper homedb = new HomeItemTableDBHelper();
        homedb.openWritable();
        homedb.UpdateSuninfoCnt(showid,liked,zancnt,dpcnt);
        homedb.close();
    }

	/**
	 * Parses showID the same way as getShowInfo, with -1 on failure, but reads through
	 * getPLSunInfo.
	 */
	public HomeListItem getPLShowInfo(String showID){

        int i_ShowID=-1;
        try{
            i_ShowID=Integer.parseInt(showID);
        }catch (Exception ep){

        }
        HomeListItem sunitem = null;
        HomeItemTableDBHelper homedb=new HomeItemTableDBHelper();
        homedb.openReadable();

        sunitem = homedb.getPLSunInfo(i_ShowID);

        homedb.close();
        return  sunitem;
    }

}
