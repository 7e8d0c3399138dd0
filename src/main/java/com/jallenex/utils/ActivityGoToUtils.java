/*
 * Static helpers that move from a given Activity to other screens of the app. Most build an
 * explicit Intent and start the target, and several then finish the caller unless it is the home
 * screen, so the screen being left does not stay on the back stack. The home routes work with the
 * KKeyeActivityMgr singleton. It either brings an existing screen forward or is told to go home
 * before a new XiuGouActivity is started. These routes also leave the wanted mode in
 * XiuGouActivity's static tpActivity field. The order routes choose their target from the last
 * activity name recorded by that manager.
 */
package com.jallenex.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jallenex.activity.CartActivity;
import com.jallenex.activity.CollectActivity;
import com.jallenex.activity.CollectShopsActivity;
import com.jallenex.activity.CommentActivity;
import com.jallenex.activity.HomeActivity;
import com.jallenex.activity.OtherSunActivity;
import com.jallenex.activity.PriMsgActivity;
import com.jallenex.activity.SearchActivity;
import com.jallenex.activity.XiuGouActivity;
import com.jallenex.activity.XiuGouHomeActivity;
import com.jallenex.activity.XiuGouOrderActivity;
import com.jallenex.activity.XiuGouQiangActivity;
import com.jallenex.activity.XiuGouShaiActivity;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.struct.JsonGuanzhuItem;

public class ActivityGoToUtils {
	//私信
	public static void GoPriMsg(Activity ac)
	{
		Intent intent=new Intent();
		intent.setClass(ac, PriMsgActivity.class);
		ac.startActivity(intent);
		// The caller is left open when it is HomeActivity, and is not finished again when it is
		// already finishing.
		if (!(ac instanceof HomeActivity)&&!ac.isFinishing()) {
			ac.finish();
		}
	}
	//到搜索界面
	public static void GoSearch(Activity ac)
	{
		Intent intent=new Intent();
		intent.setClass(ac, SearchActivity.class);
		ac.startActivity(intent);
		if (!(ac instanceof HomeActivity)&&!ac.isFinishing()) {
			ac.finish();
		}
	}
	//到主界面秀圈
	public static void GoHome(Activity ac,KKeyeKeyConfig kksp,boolean ispz)
	{
		// tpActivity is a static field shared with XiuGouActivity, so it is set to 0 before any
		// navigation happens.
		XiuGouActivity.tpActivity=0;
		kksp.putBoolean(KKeyeKeyConfig.KEY_GOHOME, ispz);
		if (KKeyeActivityMgr.getInstance().GetHome()!=null) {
			KKeyeActivityMgr.getInstance().goHome();
		}
		else
		{
			// goHome is called in both branches. When no home screen exists, a XiuGouActivity is
			// also started with the int extra type 0.
			KKeyeActivityMgr.getInstance().goHome();
			Intent intent=new Intent();
			intent.setClass(ac, XiuGouActivity.class);
			intent.putExtra("type",0);
			ac.startActivity(intent);
		}
		if (!(ac instanceof HomeActivity)&&!ac.isFinishing()) {
			ac.finish();
		}
	}
	//其他界面到主界面秀圈
	public static void GoHomeByOther(Activity ac,KKeyeKeyConfig kksp,boolean ispz)
	{
		kksp.putBoolean(KKeyeKeyConfig.KEY_GOHOME, ispz);
		if (KKeyeActivityMgr.getInstance().GetHome()!=null) {
			KKeyeActivityMgr.getInstance().goHome();
		}
		else
		{
			// Unlike GoHome, no activity is started here when no home screen exists; the manager's
			// backHome handles that case.
			KKeyeActivityMgr.getInstance().backHome();
		}
		if (!(ac instanceof HomeActivity)&&!ac.isFinishing()) {
			ac.finish();
		}
	}
	
	
	//到主界面晒图
	public static void GoHomeShai(Activity ac,String url)
	{
	
		// No activity is started and ac is not used: mode 3 and the url are left in
		// XiuGouActivity's static fields before the manager returns home.
		XiuGouActivity.tpActivity=3;
		XiuGouActivity.url=url;
		KKeyeActivityMgr.getInstance().goHome();
	
	}
	//秀圈评论
	public static void GoComment(Activity ac)
	{
		Intent intent=new Intent();
		intent.setClass(ac, CommentActivity.class);
		ac.startActivity(intent);
	}
	//关注的晒
    public static void ToGuanZhuSun(Activity ac,JsonGuanzhuItem guanzhu)
	{
		// A null item does nothing. When the item's id equals the stored USER_ID, the comment
		// screen opens. Otherwise the item is passed as a Parcelable under "TEMP" and
		// OtherSunActivity is started for a result with request code 0. The caller stays open in
		// both cases.
		if (guanzhu!=null) {
			String UserID=KKeyeKeyConfig.getInstance().getString(KKeyeKeyConfig.USER_ID, "");
			if (guanzhu.getId().contentEquals(UserID)) {
				GoComment(ac);
			}
			else
			{
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putParcelable("TEMP", guanzhu);
				intent.putExtras(b);
				intent.setClass(ac, OtherSunActivity.class);
				ac.startActivityForResult(intent, 0);
			}
		}

	}
	//到秀购主界面
	public static void GoGouHome(Activity ac)
	{
		XiuGouActivity.tpActivity=1;
		if (KKeyeActivityMgr.getInstance().GetGouHome()!=null) {
			KKeyeActivityMgr.getInstance().goGouHome();
		}
		else
		{
			KKeyeActivityMgr.getInstance().goGouHome();
			Intent intent=new Intent();
			intent.setClass(ac, XiuGouActivity.class);
			// The "type" extra is a String here, not an int as in GoHome, so a reader must fetch
			// it with the matching getter.
			intent.putExtra("type","1");
			ac.startActivity(intent);
		}
		// Here the caller that is kept open is XiuGouHomeActivity, not HomeActivity.
		if (!ac.isFinishing()&&!(ac instanceof XiuGouHomeActivity)) {
			ac.finish();
		}
	}
	//到秀购抢购界面
		public static void GoQiang(Activity ac)
		{
			// An existing XiuGouQiang screen is brought forward by the manager; otherwise a new
			// one is started.
			if (KKeyeActivityMgr.getInstance().GetGouQiang()!=null) {
				KKeyeActivityMgr.getInstance().goGouQiang();
			}
			else
			{
				Intent intent=new Intent();
				intent.setClass(ac, XiuGouQiangActivity.class);
				ac.startActivity(intent);
			}
			if (!ac.isFinishing()&&!(ac instanceof XiuGouHomeActivity)) {
				ac.finish();
			}
		}
	//从秀购主界面去晒图
		public static void GoShaiDan(Activity ac)
		{
			Intent intent=new Intent();
			intent.setClass(ac, XiuGouShaiActivity.class);
			ac.startActivity(intent);
		}
		//我的收藏
		public static void GoShoucang(Activity ac)
		{
			Intent intent=new Intent();
			intent.setClass(ac, CollectActivity.class);
			ac.startActivity(intent);
		}
		//购物车
		public static void GoGouwuche(Activity ac)
		{
			Intent intent=new Intent();
			intent.setClass(ac, CartActivity.class);
			ac.startActivity(intent);
		}
		//我的秀购订单
		public static void GoShaiOrder(Activity ac)
		{
			Intent intent=new Intent();
			intent.setClass(ac, XiuGouOrderActivity.class);
			ac.startActivity(intent);
		}
		public static void BackOrder(Activity ac)
		{
			String lastActivity=KKeyeActivityMgr.getInstance().getActivityName();
			// Coming back from one of the three named purchase or payment screens goes to the
			// shopping home instead of returning to them. Any other name, or a null name, just
			// finishes the caller.
			if (lastActivity!=null&&(lastActivity.equals("activity.PurchaseSucceedActivity")||lastActivity.equals("activity.OrderSucceedActivity")||lastActivity.equals("activity.PayMentActivity"))) {
				GoGouHome(ac);
			}
			else
			{
				ac.finish();
			}

		}
		//跳到收藏店铺
		public static void GoCollectShops(Activity ac)
		{
			Intent intent=new Intent();
			intent.setClass(ac, CollectShopsActivity.class);
			ac.startActivity(intent);
		}

        public  static void GoPayToOrder(Activity ac)
		{
			String lastActivity=KKeyeActivityMgr.getInstance().getActivityName();
			// A null name and ConfirmOrderActivity both open a new order list without finishing
			// the caller; any other recorded name only finishes it.
			if (lastActivity!=null) {
				if (lastActivity.equals("activity.ConfirmOrderActivity")) {
					Intent intent=new Intent();
					intent.setClass(ac, XiuGouOrderActivity.class);
					ac.startActivity(intent);
				}
				else
				{
					ac.finish();
				}
			}
			else
			{
				Intent intent=new Intent();
				intent.setClass(ac, XiuGouOrderActivity.class);
				ac.startActivity(intent);
			}
		}
}
