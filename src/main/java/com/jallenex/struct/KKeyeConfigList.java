/*
 * Builds an in-memory table of configuration entries and passes lists of such entries to a
 * database task for storage. Each entry is a KKeyeConfigItem carrying a key, a value, a type code
 * and a description. Constructing KKeyeConfigList runs initkey, which empties the static keylist
 * and refills it. When KKeyeSharedPreferences holds a non-empty USER_ID, the values of the first
 * block are copied from that storage; otherwise they are fixed literals, and a final block of ten
 * entries takes fixed values in both cases. The string constants serve both as the storage keys
 * read and as each entry's CFIG_MKEY, and InsertList is a separate step that hands a list to
 * KKeyeKeyConfigDBAsyncTask.
 */
package com.jallenex.struct;

import com.jallenex.bases.ResponseObject;
import com.jallenex.db.KKeyeKeyConfigDBAsyncTask;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no instance fields of its own. What each construction builds goes into the static
 * keylist rather than into the new object, so discarding an instance leaves the entries in place
 * for any code that reads keylist.
 */
public class KKeyeConfigList extends ResponseObject {
   /**
    * Log tag used by InsertList when it catches an exception. Its text is the simple class name,
    * and because it is public, static and not final, other code can reassign it.
    */
   public static String TAG = KKeyeConfigList.class.getSimpleName();

    /**
     * This list is static and shared by every instance. Each constructor call clears it and then
     * adds a full set of entries. Both
     * branches of initkey add 49 entries and the shared tail adds 10, so each call leaves 59 entries
     * with the same 59 keys in the same order.
     */
    public static List<KKeyeConfigItem> keylist = new ArrayList<KKeyeConfigItem>();

    public static final String SP_NAME		= "jallenex";
    /**
     * In the no-user branch this entry and most flag-like entries start at "0". In the user branch
     * a key with nothing stored yields "" instead, so a check written only for "0" will not match
     * the empty value.
     */
    public static final String KEY_ISRUNNING = "mimiruning";

    /**
     * Both message keys are used only in the shared tail of initkey, after the if/else, so they
     * get the same entries whichever branch runs.
     */
    public static final String KEY_MSG_SETSHENGYIN		= "MSG_SETSHENGYIN";
    public static final String KEY_MSG_SETZHENDONG		= "MSG_SETZHENDONG";

    /**
     * One of twelve keys whose entries get CFIG_TYPE "1". The others are KEY_CITY, KEY_PROVINCE,
     * the four coordinate keys, PRSHOWID, PUSHPAGE, PRCNT, PLCNT and PRFID; every other key gets
     * "0", except TIETU_WAN.
     */
    public static final String PRODUCT_ID = "tempprduct";
    public static final String MOBILE  	= "mobile";//本地用户手机号
    /**
     * The value under this key decides which branch initkey takes. Any non-empty text selects the
     * branch that copies stored values, and empty text selects the literal defaults.
     */
    public static final String USER_ID  = "userid";//本地用户ID

    /**
     * Without a user the sex entry starts at "0", while nickname and image start at "". With a
     * user all three are copied from storage as they stand.
     */
    public static final String USER_SEX 	= "USEX";
    public static final String USER_NICK 	= "NICK";
    public static final String USER_IMAG 	= "USERIMAG";

    /**
     * These three keys are read from storage only after USER_ID has been found non-empty. A token
     * stored while USER_ID is empty therefore appears in keylist as "", with the exit and login
     * flags at "0".
     */
    public static final String TOKEN 	= "token";
    public static final String EXITLOGIN = "exitlogin";
    public static final String IS_LOGIN = "isLogin";

    /**
     * These three keys are added one after another, right after IS_LOGIN, all with CFIG_TYPE "0"
     * and an empty CFIG_DESCRIBE.
     */
    public static final String SCONTACTVER	= "scver";
    public static final String LCONTACTVER	= "lcver";
    public static final String CHECKVERTIME	= "checkvertime";

    public static final String PASSWORD = "password";

    /**
     * The five share keys and SHARE_PATH default to "" in both branches and all get CFIG_TYPE "0".
     */
    public static final String SHARE_QQ = "SHAREQQ";
    public static final String SHARE_QZONE = "SHAREQZONE";
    public static final String SHARE_WXQ = "SHAREWEIXIN";
    public static final String SHARE_WXF = "SHAREWXF";
    public static final String SHARE_SINAWEIBO = "SHARESINAWEIBO";

    public static final String SHARE_PATH = "savepath";

    /**
     * The four coordinate keys, KEY_CITY and KEY_PROVINCE all carry CFIG_TYPE "1" and default to
     * "". In keylist they are added as city, province, then LAT, LNG, LATOLD, LNGOLD, which is not
     * the order of these declarations.
     */
    public static final String KEY_LAT		= "KEY_LAT";
    public static final String KEY_LNG		= "KEY_LNG";
    public static final String KEY_LATOLD		= "KEY_LATOLD";
    public static final String KEY_LNGOLD		= "KEY_LNGOLD";
    public static final String KEY_CITY		= "KEY_CITY";
    public static final String KEY_PROVINCE		= "KEY_PROVINCE";
    /**
     * KEY_PRIMSG_TIP is added before KEY_SUN_TIP in keylist, the reverse of their declaration
     * order. Without a user, both start at "0".
     */
    public static final String KEY_SUN_TIP		= "KEYSUNTIP";
    public static final String KEY_PRIMSG_TIP		= "KEYPRIMSGTIP";

    /**
     * Added only in the shared tail with the fixed value "0". A date stored under this key is not
     * copied into keylist by initkey.
     */
    public static final String KEY_QIANDAO_DATE		= "ZIDONG_QIANDAO_DATE";
    /**
     * Defaults to "0" without a user. Its entry is placed after the four coordinate entries and
     * before KEY_UUID.
     */
    public static final String KEY_GOHOME		= "gohome";

    /**
     * Second entry of keylist in both branches, right after KEY_SHOW_GUIDE_DY. It starts at "0"
     * without a user.
     */
    public static final String KEY_CREATESHORTCUT		= "createShortCut";

    /**
     * Without a user the UUID entry is "", so a value kept under this key appears in keylist only
     * while USER_ID is non-empty.
     */
    public static final String KEY_UUID		= "UUID";

    public static final String BUGCRASH		= "Crash";

    public static final String DELETE_SHOW		= "delshow";

    /**
     * Of these five, PRSHOWID and PRFID default to "", while PUSHPAGE, PRCNT and PLCNT default to
     * "0". All five get CFIG_TYPE "1".
     */
    public static final String PRSHOWID		= "PRSHOWID";
    public static final String PUSHPAGE		= "PUSHPAGE";
    public static final String PRCNT 	= "PRCNT";
    public static final String PLCNT 	= "PLCNT";
    public static final String PRFID 	= "PRFID";

    public static final String GUANZHUCNT = "GUANZHUCNT";
    public static final String FENSICNT = "FENSICNT";

    /**
     * The show type entry starts at "0" without a user and comes right after the two count entries
     * in keylist.
     */
    public static final String KEY_SHOWTYPE = "SHOWTYPE";
    public static final String MYSUNSHOWID = "MYSUNSHOWID";
    /**
     * First entry of keylist in both branches. It starts at "0" without a user.
     */
    public static final String KEY_SHOW_GUIDE_DY = "showGuide";//用户引导
    public static final String KEY_GOODSID = "GOODSID";
    /**
     * TIETUVERL and TIETUVERS both start at "0" without a user. In keylist they sit right after
     * PRFID and before the two count entries.
     */
    public static final String TIETUVERL 	= "tietulver";//本地贴图版本
    public static final String TIETUVERS 	= "tietusver";//线上贴图版本
    /**
     * The only key whose entry gets CFIG_TYPE "3". It is added in the shared tail with the value
     * "", so it is identical in both branches.
     */
    public static final String TIETU_WAN 	= "tietu_wan";

    /**
     * All three login keys default to "" in both branches. KEY_LOGIN_TOKEN is added before
     * KEY_LOGIN_TYPE, and KEY_LOGIN_TIP is the last entry before the shared tail.
     */
    public static final String KEY_LOGIN_TYPE 	= "login_type";//登录类型
    public static final String KEY_LOGIN_TOKEN 	= "login_token";//登录身份
    public static final String KEY_LOGIN_TIP     = "KEY_LOGIN_TIP";//登录提示
    /**
     * KEY_PINGLUN_NIMING is fixed at "1" in the tail. The two HAIBAO colour keys are fixed at "0"
     * and form the last two entries of keylist.
     */
    public static final String KEY_PINGLUN_NIMING     = "PINGLUN_NIMING";//匿名评论状态
    public static final String KEY_HAIBAO_COLOR = "HAIBAO_COLOR";//海报字体颜色
    public static final String KEY_HAIBAO_BACKGROUND_COLOR = "HAIBAO_BACKGROUND_COLOR";//海报背景颜色

    /**
     * These three keys are placed in the tail in declaration order, between the message settings
     * and the HAIBAO keys.
     */
    public static final String KEY_SHOPPINGCART_COUNT = "SHOPPINGCART_COUNT";//购物车数量
    public static final String KEY_PAY_TYPE = "KEY_PAY_TYPE";//支付方式
    public static final String KEY_SHIP_TYPE = "KEY_SHIP_TYPE";//配送方式

    /**
     * Every construction reads from KKeyeSharedPreferences and refills the shared keylist. The
     * constructor and initkey never write back to storage; the only write path in this class is
     * InsertList.
     */
    public KKeyeConfigList()
    {
        // initkey replaces the contents of the shared list. If code is still iterating keylist
        // from an earlier construction, that iteration sees the change, and an ArrayList iterator
        // can then fail with ConcurrentModificationException on its next step.
        initkey();
    }

    // 已登录时取本地保存的值，否则使用默认值；CFIG_TYPE 为 "0"、"1" 或 "3"
    private void initkey()
    {
        // The storage handle is fetched again on every construction and used only for reads. In
        // the no-user branch, its single use is the USER_ID lookup.
        KKeyeSharedPreferences sp = KKeyeSharedPreferences.getInstance();
        // Clearing first is what keeps the list from growing; without it each construction would
        // append another 59 entries and keys would repeat. The list object itself is kept, so
        // references to keylist held elsewhere see the new contents.
        keylist.clear();
        // With USER_ID stored as "1001", the test is true and the first block copies stored
        // values. With USER_ID absent or stored as "", equals("") holds and the literal defaults
        // are used. Only emptiness is checked, not the content of the id.
        if (!sp.getString(USER_ID, "").equals("")) {
            //保存引导页
            String tempstr = sp.getString(KEY_SHOW_GUIDE_DY, "");
            // Every entry follows the same steps: read the value, set key, value, type and
            // description, then append. A key with nothing stored yields the fallback "" here,
            // whereas the default branch puts "0" for this same key.
            KKeyeConfigItem item1 = new KKeyeConfigItem();
            item1.setCFIG_MKEY(KEY_SHOW_GUIDE_DY);
            item1.setCFIG_MVAL(tempstr);
            item1.setCFIG_TYPE("0");
            item1.setCFIG_DESCRIBE("是否显示引导页");
            keylist.add(item1);

            //保存创建快捷方式
            tempstr = sp.getString(KEY_CREATESHORTCUT, "");
            KKeyeConfigItem item2 = new KKeyeConfigItem();
            item2.setCFIG_MKEY(KEY_CREATESHORTCUT);
            item2.setCFIG_MVAL(tempstr);
            item2.setCFIG_TYPE("0");
            item2.setCFIG_DESCRIBE("是否创建快捷方式");
            keylist.add(item2);

            // SP_NAME is also read here as an ordinary key. When no user is stored, the other
            // branch sets its value to the same text, "jallenex"; here, if that key has no stored
            // entry, the value is "".
            tempstr = sp.getString(SP_NAME, "");
            KKeyeConfigItem item3 = new KKeyeConfigItem();
            item3.setCFIG_MKEY(SP_NAME);
            item3.setCFIG_MVAL(tempstr);
            item3.setCFIG_TYPE("0");
            item3.setCFIG_DESCRIBE("");
            keylist.add(item3);

            //保存运行
            tempstr = sp.getString(KEY_ISRUNNING, "");
            // The stored value is copied as is. Without a user, this entry is "0".
            KKeyeConfigItem item4 = new KKeyeConfigItem();
            item4.setCFIG_MKEY(KEY_ISRUNNING);
            item4.setCFIG_MVAL(tempstr);
            item4.setCFIG_TYPE("0");
            item4.setCFIG_DESCRIBE("是否运行");
            keylist.add(item4);

            //保存产品ID
            tempstr = sp.getString(PRODUCT_ID, "");
            // First CFIG_TYPE "1" entry. With a user and nothing stored, its value is "", where
            // the default branch sets "0".
            KKeyeConfigItem item5 = new KKeyeConfigItem();
            item5.setCFIG_MKEY(PRODUCT_ID);
            item5.setCFIG_MVAL(tempstr);
            item5.setCFIG_TYPE("1");
            item5.setCFIG_DESCRIBE("产品ID");
            keylist.add(item5);

            //保存手机号
            tempstr = sp.getString(MOBILE, "");
            KKeyeConfigItem item6 = new KKeyeConfigItem();
            item6.setCFIG_MKEY(MOBILE);
            item6.setCFIG_MVAL(tempstr);
            item6.setCFIG_TYPE("0");
            item6.setCFIG_DESCRIBE("手机");
            keylist.add(item6);

            //保存UID
            tempstr = sp.getString(USER_ID, "");
            // USER_ID is read a second time here, the same key the branch condition tested. This
            // entry therefore holds the non-empty id that selected the branch, unless storage
            // changed between the two reads.
            KKeyeConfigItem item7 = new KKeyeConfigItem();
            item7.setCFIG_MKEY(USER_ID);
            item7.setCFIG_MVAL(tempstr);
            item7.setCFIG_TYPE("0");
            item7.setCFIG_DESCRIBE("用户ID");
            keylist.add(item7);

            //保存性别
            tempstr = sp.getString(USER_SEX, "");
            KKeyeConfigItem item8 = new KKeyeConfigItem();
            item8.setCFIG_MKEY(USER_SEX);
            item8.setCFIG_MVAL(tempstr);
            item8.setCFIG_TYPE("0");
            item8.setCFIG_DESCRIBE("用户性别");
            keylist.add(item8);


            //保存用户昵称
            tempstr = sp.getString(USER_NICK, "");
            KKeyeConfigItem item9 = new KKeyeConfigItem();
            item9.setCFIG_MKEY(USER_NICK);
            item9.setCFIG_MVAL(tempstr);
            item9.setCFIG_TYPE("0");
            item9.setCFIG_DESCRIBE("用户昵称");
            keylist.add(item9);

            //保存用户头像
            tempstr = sp.getString(USER_IMAG, "");
            KKeyeConfigItem item10 = new KKeyeConfigItem();
            item10.setCFIG_MKEY(USER_IMAG);
            item10.setCFIG_MVAL(tempstr);
            item10.setCFIG_TYPE("0");
            item10.setCFIG_DESCRIBE("用户头像");
            keylist.add(item10);


            //保存用户身份
            tempstr = sp.getString(TOKEN, "");
            KKeyeConfigItem item11 = new KKeyeConfigItem();
            item11.setCFIG_MKEY(TOKEN);
            item11.setCFIG_MVAL(tempstr);
            item11.setCFIG_TYPE("0");
            item11.setCFIG_DESCRIBE("用户身份");
            keylist.add(item11);

            //保存退出状态
            tempstr = sp.getString(EXITLOGIN, "");
            KKeyeConfigItem item12 = new KKeyeConfigItem();
            item12.setCFIG_MKEY(EXITLOGIN);
            item12.setCFIG_MVAL(tempstr);
            item12.setCFIG_TYPE("0");
            item12.setCFIG_DESCRIBE("退出登录");
            keylist.add(item12);

            //是否登录
            tempstr = sp.getString(IS_LOGIN, "");
            // The login flag is copied from storage rather than derived from USER_ID. keylist can
            // therefore pair a non-empty user id with any stored IS_LOGIN value, including "".
            KKeyeConfigItem item13 = new KKeyeConfigItem();
            item13.setCFIG_MKEY(IS_LOGIN);
            item13.setCFIG_MVAL(tempstr);
            item13.setCFIG_TYPE("0");
            item13.setCFIG_DESCRIBE("是否登录");
            keylist.add(item13);

            //保存scver
            tempstr = sp.getString(SCONTACTVER, "0");
            // SCONTACTVER and LCONTACTVER are the only reads in this branch that pass "0" rather
            // than "" as the fallback. An unset version therefore reads "0" whichever branch runs,
            // while CHECKVERTIME gives "" in both.
            KKeyeConfigItem item14 = new KKeyeConfigItem();
            item14.setCFIG_MKEY(SCONTACTVER);
            item14.setCFIG_MVAL(tempstr);
            item14.setCFIG_TYPE("0");
            item14.setCFIG_DESCRIBE("");
            keylist.add(item14);

            //保存lcver
            tempstr = sp.getString(LCONTACTVER, "0");
            KKeyeConfigItem item15 = new KKeyeConfigItem();
            item15.setCFIG_MKEY(LCONTACTVER);
            item15.setCFIG_MVAL(tempstr);
            item15.setCFIG_TYPE("0");
            item15.setCFIG_DESCRIBE("");
            keylist.add(item15);

            //保存checkvertime
            tempstr = sp.getString(CHECKVERTIME, "");
            KKeyeConfigItem item16 = new KKeyeConfigItem();
            item16.setCFIG_MKEY(CHECKVERTIME);
            item16.setCFIG_MVAL(tempstr);
            item16.setCFIG_TYPE("0");
            item16.setCFIG_DESCRIBE("");
            keylist.add(item16);

            //保存用户密码
            tempstr = sp.getString(PASSWORD, "");
            KKeyeConfigItem item17 = new KKeyeConfigItem();
            item17.setCFIG_MKEY(PASSWORD);
            item17.setCFIG_MVAL(tempstr);
            item17.setCFIG_TYPE("0");
            item17.setCFIG_DESCRIBE("密码");
            keylist.add(item17);

            //保存qq分享标识
            tempstr = sp.getString(SHARE_QQ, "");
            KKeyeConfigItem item18 = new KKeyeConfigItem();
            item18.setCFIG_MKEY(SHARE_QQ);
            item18.setCFIG_MVAL(tempstr);
            item18.setCFIG_TYPE("0");
            item18.setCFIG_DESCRIBE("qq分享");
            keylist.add(item18);

            //保存qq空间分享标识
            tempstr = sp.getString(SHARE_QZONE, "");
            KKeyeConfigItem item19 = new KKeyeConfigItem();
            item19.setCFIG_MKEY(SHARE_QZONE);
            item19.setCFIG_MVAL(tempstr);
            item19.setCFIG_TYPE("0");
            item19.setCFIG_DESCRIBE("qq空间分享");
            keylist.add(item19);

            //保存微信分享标识
            tempstr = sp.getString(SHARE_WXQ, "");
            KKeyeConfigItem item20 = new KKeyeConfigItem();
            item20.setCFIG_MKEY(SHARE_WXQ);
            item20.setCFIG_MVAL(tempstr);
            item20.setCFIG_TYPE("0");
            item20.setCFIG_DESCRIBE("微信分享");
            keylist.add(item20);

            //保存微信朋友圈分享标识
            tempstr = sp.getString(SHARE_WXF, "");
            KKeyeConfigItem item21 = new KKeyeConfigItem();
            item21.setCFIG_MKEY(SHARE_WXF);
            item21.setCFIG_MVAL(tempstr);
            item21.setCFIG_TYPE("0");
            item21.setCFIG_DESCRIBE("微信朋友圈分享");
            keylist.add(item21);

            //保存微博分享标识
            tempstr = sp.getString(SHARE_SINAWEIBO, "");
            KKeyeConfigItem item22 = new KKeyeConfigItem();
            item22.setCFIG_MKEY(SHARE_SINAWEIBO);
            item22.setCFIG_MVAL(tempstr);
            item22.setCFIG_TYPE("0");
            item22.setCFIG_DESCRIBE("微博分享");
            keylist.add(item22);

            //保存图片路径
            tempstr = sp.getString(SHARE_PATH, "");
            KKeyeConfigItem item23 = new KKeyeConfigItem();
            item23.setCFIG_MKEY(SHARE_PATH);
            item23.setCFIG_MVAL(tempstr);
            item23.setCFIG_TYPE("0");
            item23.setCFIG_DESCRIBE("保存路径");
            keylist.add(item23);

            //保存城市
            tempstr = sp.getString(KEY_CITY, "");
            // From here through item29, the entries get CFIG_TYPE "1" in both branches. Changing a
            // type here needs the same change in the default branch to keep the two branches
            // alike.
            KKeyeConfigItem item24 = new KKeyeConfigItem();
            item24.setCFIG_MKEY(KEY_CITY);
            item24.setCFIG_MVAL(tempstr);
            item24.setCFIG_TYPE("1");
            item24.setCFIG_DESCRIBE("城市");
            keylist.add(item24);

            //保存省份
            tempstr = sp.getString(KEY_PROVINCE, "");
            KKeyeConfigItem item25 = new KKeyeConfigItem();
            item25.setCFIG_MKEY(KEY_PROVINCE);
            item25.setCFIG_MVAL(tempstr);
            item25.setCFIG_TYPE("1");
            item25.setCFIG_DESCRIBE("省份");
            keylist.add(item25);

            //保存城市经纬度
            tempstr = sp.getString(KEY_LAT, "");
            // Coordinates are read and kept as text. No parsing or range check happens here, so a
            // stored "" or any other text passes straight into the entry.
            KKeyeConfigItem item26 = new KKeyeConfigItem();
            item26.setCFIG_MKEY(KEY_LAT);
            item26.setCFIG_MVAL(tempstr);
            item26.setCFIG_TYPE("1");
            item26.setCFIG_DESCRIBE("经纬度");
            keylist.add(item26);

            //保存城市经纬度
            tempstr = sp.getString(KEY_LNG, "");
            KKeyeConfigItem item27 = new KKeyeConfigItem();
            item27.setCFIG_MKEY(KEY_LNG);
            item27.setCFIG_MVAL(tempstr);
            item27.setCFIG_TYPE("1");
            item27.setCFIG_DESCRIBE("经纬度");
            keylist.add(item27);

            //保存原经纬度
            tempstr = sp.getString(KEY_LATOLD, "");
            KKeyeConfigItem item28 = new KKeyeConfigItem();
            item28.setCFIG_MKEY(KEY_LATOLD);
            item28.setCFIG_MVAL(tempstr);
            item28.setCFIG_TYPE("1");
            item28.setCFIG_DESCRIBE("原经纬度");
            keylist.add(item28);

            //保存原经纬度
            tempstr = sp.getString(KEY_LNGOLD, "");
            KKeyeConfigItem item29 = new KKeyeConfigItem();
            item29.setCFIG_MKEY(KEY_LNGOLD);
            item29.setCFIG_MVAL(tempstr);
            item29.setCFIG_TYPE("1");
            item29.setCFIG_DESCRIBE("原经纬度");
            keylist.add(item29);

            //回到首页后是否拍照
            tempstr = sp.getString(KEY_GOHOME, "");
            // Copied from storage. Its description is the only one in the list that contains a
            // comma.
            KKeyeConfigItem item30 = new KKeyeConfigItem();
            item30.setCFIG_MKEY(KEY_GOHOME);
            item30.setCFIG_MVAL(tempstr);
            item30.setCFIG_TYPE("0");
            item30.setCFIG_DESCRIBE("回到首页后,是否拍照");
            keylist.add(item30);

            //保存UUID
            tempstr = sp.getString(KEY_UUID, "");
            // UUID and crash entries keep an empty CFIG_DESCRIBE in both branches, like the three
            // version entries and the SP_NAME entry.
            KKeyeConfigItem item31 = new KKeyeConfigItem();
            item31.setCFIG_MKEY(KEY_UUID);
            item31.setCFIG_MVAL(tempstr);
            item31.setCFIG_TYPE("0");
            item31.setCFIG_DESCRIBE("");
            keylist.add(item31);

            //保存crash标签
            tempstr = sp.getString(BUGCRASH, "");
            KKeyeConfigItem item32 = new KKeyeConfigItem();
            item32.setCFIG_MKEY(BUGCRASH);
            item32.setCFIG_MVAL(tempstr);
            item32.setCFIG_TYPE("0");
            item32.setCFIG_DESCRIBE("");
            keylist.add(item32);

            //私信提醒
            tempstr = sp.getString(KEY_PRIMSG_TIP, "");
            KKeyeConfigItem item33 = new KKeyeConfigItem();
            item33.setCFIG_MKEY(KEY_PRIMSG_TIP);
            item33.setCFIG_MVAL(tempstr);
            item33.setCFIG_TYPE("0");
            item33.setCFIG_DESCRIBE("私信提醒");
            keylist.add(item33);

            //保存提醒标签
            tempstr = sp.getString(KEY_SUN_TIP, "");
            KKeyeConfigItem item34 = new KKeyeConfigItem();
            item34.setCFIG_MKEY(KEY_SUN_TIP);
            item34.setCFIG_MVAL(tempstr);
            item34.setCFIG_TYPE("0");
            item34.setCFIG_DESCRIBE("");
            keylist.add(item34);


            //当前私信showid
            tempstr = sp.getString(PRSHOWID, "");
            // A second run of CFIG_TYPE "1" entries starts here and ends with PRFID. Counts such
            // as PRCNT keep their stored text, for example "5", with no conversion to a number.
            KKeyeConfigItem item35 = new KKeyeConfigItem();
            item35.setCFIG_MKEY(PRSHOWID);
            item35.setCFIG_MVAL(tempstr);
            item35.setCFIG_TYPE("1");
            item35.setCFIG_DESCRIBE("当前私信showid");
            keylist.add(item35);

            //跳转页面
            tempstr = sp.getString(PUSHPAGE, "");
            KKeyeConfigItem item36 = new KKeyeConfigItem();
            item36.setCFIG_MKEY(PUSHPAGE);
            item36.setCFIG_MVAL(tempstr);
            item36.setCFIG_TYPE("1");
            item36.setCFIG_DESCRIBE("打开应用后跳转页面");
            keylist.add(item36);

            //未读私信个数
            tempstr = sp.getString(PRCNT, "");
            // The local name jumps from item36 to item38. Names have no effect on the list, which
            // gets one entry per add call, so positions in keylist run on without a gap.
            KKeyeConfigItem item38 = new KKeyeConfigItem();
            item38.setCFIG_MKEY(PRCNT);
            item38.setCFIG_MVAL(tempstr);
            item38.setCFIG_TYPE("1");
            item38.setCFIG_DESCRIBE("未读私信个数");
            keylist.add(item38);

            //未读评论个数
            tempstr = sp.getString(PLCNT, "");
            KKeyeConfigItem item39 = new KKeyeConfigItem();
            item39.setCFIG_MKEY(PLCNT);
            item39.setCFIG_MVAL(tempstr);
            item39.setCFIG_TYPE("1");
            item39.setCFIG_DESCRIBE("未读评论个数");
            keylist.add(item39);

            //给我发布私信ID
            tempstr = sp.getString(PRFID, "");
            KKeyeConfigItem item40 = new KKeyeConfigItem();
            item40.setCFIG_MKEY(PRFID);
            item40.setCFIG_MVAL(tempstr);
            item40.setCFIG_TYPE("1");
            item40.setCFIG_DESCRIBE("给我发布私信ID");
            keylist.add(item40);

            //保存贴图版本
            tempstr = sp.getString(TIETUVERL, "");
            KKeyeConfigItem item41 = new KKeyeConfigItem();
            item41.setCFIG_MKEY(TIETUVERL);
            item41.setCFIG_MVAL(tempstr);
            item41.setCFIG_TYPE("0");
            item41.setCFIG_DESCRIBE("本地贴图版本");
            keylist.add(item41);

            //保存贴图版本
            tempstr = sp.getString(TIETUVERS, "");
            KKeyeConfigItem item42 = new KKeyeConfigItem();
            item42.setCFIG_MKEY(TIETUVERS);
            item42.setCFIG_MVAL(tempstr);
            item42.setCFIG_TYPE("0");
            item42.setCFIG_DESCRIBE("线上贴图版本");
            keylist.add(item42);

            // GUANZHUCNT and FENSICNT follow the same pattern. With a user and no stored count,
            // each value is "" rather than the "0" of the default branch, so parsing it as a
            // number must handle the empty string.
            tempstr = sp.getString(GUANZHUCNT, "");
            KKeyeConfigItem item43 = new KKeyeConfigItem();
            item43.setCFIG_MKEY(GUANZHUCNT);
            item43.setCFIG_MVAL(tempstr);
            item43.setCFIG_TYPE("0");
            item43.setCFIG_DESCRIBE("关注数量");
            keylist.add(item43);

            tempstr = sp.getString(FENSICNT, "");
            KKeyeConfigItem item44 = new KKeyeConfigItem();
            item44.setCFIG_MKEY(FENSICNT);
            item44.setCFIG_MVAL(tempstr);
            item44.setCFIG_TYPE("0");
            item44.setCFIG_DESCRIBE("粉丝数量");
            keylist.add(item44);

            //保存Show类型
            tempstr = sp.getString(KEY_SHOWTYPE, "");
            KKeyeConfigItem item45 = new KKeyeConfigItem();
            item45.setCFIG_MKEY(KEY_SHOWTYPE);
            item45.setCFIG_MVAL(tempstr);
            item45.setCFIG_TYPE("0");
            item45.setCFIG_DESCRIBE("Show类型");
            keylist.add(item45);

            tempstr = sp.getString(KEY_GOODSID, "");
            KKeyeConfigItem item46 = new KKeyeConfigItem();
            item46.setCFIG_MKEY(KEY_GOODSID);
            item46.setCFIG_MVAL(tempstr);
            item46.setCFIG_TYPE("0");
            item46.setCFIG_DESCRIBE("商品ID");
            keylist.add(item46);

            tempstr = sp.getString(DELETE_SHOW, "");
            KKeyeConfigItem item47 = new KKeyeConfigItem();
            item47.setCFIG_MKEY(DELETE_SHOW);
            item47.setCFIG_MVAL(tempstr);
            item47.setCFIG_TYPE("0");
            item47.setCFIG_DESCRIBE("删除晒晒的");
            keylist.add(item47);

            // KEY_LOGIN_TOKEN is read and added before KEY_LOGIN_TYPE. Code that reads keylist by
            // index would see every later position shift if an entry here were inserted, removed
            // or moved.
            tempstr = sp.getString(KEY_LOGIN_TOKEN, "");
            KKeyeConfigItem item48 = new KKeyeConfigItem();
            item48.setCFIG_MKEY(KEY_LOGIN_TOKEN);
            item48.setCFIG_MVAL(tempstr);
            item48.setCFIG_TYPE("0");
            item48.setCFIG_DESCRIBE("登录身份");
            keylist.add(item48);


            tempstr = sp.getString(KEY_LOGIN_TYPE, "");
            KKeyeConfigItem item49 = new KKeyeConfigItem();
            item49.setCFIG_MKEY(KEY_LOGIN_TYPE);
            item49.setCFIG_MVAL(tempstr);
            item49.setCFIG_TYPE("0");
            item49.setCFIG_DESCRIBE("登录类型");
            keylist.add(item49);

            // KEY_LOGIN_TIP closes the user branch as its 49th entry. The shared tail is appended
            // next, after the if/else.
            tempstr = sp.getString(KEY_LOGIN_TIP, "");
            KKeyeConfigItem item50 = new KKeyeConfigItem();
            item50.setCFIG_MKEY(KEY_LOGIN_TIP);
            item50.setCFIG_MVAL(tempstr);
            item50.setCFIG_TYPE("0");
            item50.setCFIG_DESCRIBE("登陆提示");
            keylist.add(item50);
        }
        else
        {
            //保存引导页
            KKeyeConfigItem item1 = new KKeyeConfigItem();
            // Nothing is read from storage in this branch. Every value is a literal: mostly "0"
            // for flags, counters and versions, and "" for ids, text and coordinates.
            item1.setCFIG_MKEY(KEY_SHOW_GUIDE_DY);
            item1.setCFIG_MVAL("0");
            item1.setCFIG_TYPE("0");
            item1.setCFIG_DESCRIBE("是否显示引导页");
            keylist.add(item1);

            //保存创建快捷方式
            KKeyeConfigItem item2 = new KKeyeConfigItem();
            item2.setCFIG_MKEY(KEY_CREATESHORTCUT);
            item2.setCFIG_MVAL("0");
            item2.setCFIG_TYPE("0");
            item2.setCFIG_DESCRIBE("是否创建快捷方式");
            keylist.add(item2);

            KKeyeConfigItem item3 = new KKeyeConfigItem();
            item3.setCFIG_MKEY(SP_NAME);
            item3.setCFIG_MVAL("jallenex");
            item3.setCFIG_TYPE("0");
            item3.setCFIG_DESCRIBE("");
            keylist.add(item3);

            //保存运行
            KKeyeConfigItem item4 = new KKeyeConfigItem();
            item4.setCFIG_MKEY(KEY_ISRUNNING);
            item4.setCFIG_MVAL("0");
            item4.setCFIG_TYPE("0");
            item4.setCFIG_DESCRIBE("是否运行");
            keylist.add(item4);

            //保存产品ID
            KKeyeConfigItem item5 = new KKeyeConfigItem();
            item5.setCFIG_MKEY(PRODUCT_ID);
            item5.setCFIG_MVAL("0");
            item5.setCFIG_TYPE("1");
            item5.setCFIG_DESCRIBE("产品ID");
            keylist.add(item5);

            //保存手机号
            KKeyeConfigItem item6 = new KKeyeConfigItem();
            item6.setCFIG_MKEY(MOBILE);
            item6.setCFIG_MVAL("");
            item6.setCFIG_TYPE("0");
            item6.setCFIG_DESCRIBE("手机");
            keylist.add(item6);

            //保存UID
            KKeyeConfigItem item7 = new KKeyeConfigItem();
            item7.setCFIG_MKEY(USER_ID);
            // The user id is "" here, consistent with the test that chose this branch.
            item7.setCFIG_MVAL("");
            item7.setCFIG_TYPE("0");
            item7.setCFIG_DESCRIBE("用户ID");
            keylist.add(item7);

            //保存性别
            KKeyeConfigItem item8 = new KKeyeConfigItem();
            item8.setCFIG_MKEY(USER_SEX);
            item8.setCFIG_MVAL("0");
            item8.setCFIG_TYPE("0");
            item8.setCFIG_DESCRIBE("用户性别");
            keylist.add(item8);


            //保存用户昵称
            KKeyeConfigItem item9 = new KKeyeConfigItem();
            item9.setCFIG_MKEY(USER_NICK);
            item9.setCFIG_MVAL("");
            item9.setCFIG_TYPE("0");
            item9.setCFIG_DESCRIBE("用户昵称");
            keylist.add(item9);

            //保存用户头像
            KKeyeConfigItem item10 = new KKeyeConfigItem();
            item10.setCFIG_MKEY(USER_IMAG);
            item10.setCFIG_MVAL("");
            item10.setCFIG_TYPE("0");
            item10.setCFIG_DESCRIBE("用户头像");
            keylist.add(item10);


            //保存用户身份
            KKeyeConfigItem item11 = new KKeyeConfigItem();
            item11.setCFIG_MKEY(TOKEN);
            item11.setCFIG_MVAL("");
            item11.setCFIG_TYPE("0");
            item11.setCFIG_DESCRIBE("用户身份");
            keylist.add(item11);

            //保存退出状态
            KKeyeConfigItem item12 = new KKeyeConfigItem();
            item12.setCFIG_MKEY(EXITLOGIN);
            item12.setCFIG_MVAL("0");
            item12.setCFIG_TYPE("0");
            item12.setCFIG_DESCRIBE("退出登录");
            keylist.add(item12);

            //是否登录
            KKeyeConfigItem item13 = new KKeyeConfigItem();
            item13.setCFIG_MKEY(IS_LOGIN);
            item13.setCFIG_MVAL("0");
            item13.setCFIG_TYPE("0");
            item13.setCFIG_DESCRIBE("是否登录");
            keylist.add(item13);

            //保存scver
            KKeyeConfigItem item14 = new KKeyeConfigItem();
            item14.setCFIG_MKEY(SCONTACTVER);
            item14.setCFIG_MVAL("0");
            item14.setCFIG_TYPE("0");
            item14.setCFIG_DESCRIBE("");
            keylist.add(item14);

            //保存lcver
            KKeyeConfigItem item15 = new KKeyeConfigItem();
            item15.setCFIG_MKEY(LCONTACTVER);
            item15.setCFIG_MVAL("0");
            item15.setCFIG_TYPE("0");
            item15.setCFIG_DESCRIBE("");
            keylist.add(item15);

            //保存checkvertime
            KKeyeConfigItem item16 = new KKeyeConfigItem();
            item16.setCFIG_MKEY(CHECKVERTIME);
            item16.setCFIG_MVAL("");
            item16.setCFIG_TYPE("0");
            item16.setCFIG_DESCRIBE("");
            keylist.add(item16);

            //保存用户密码
            KKeyeConfigItem item17 = new KKeyeConfigItem();
            item17.setCFIG_MKEY(PASSWORD);
            item17.setCFIG_MVAL("");
            item17.setCFIG_TYPE("0");
            item17.setCFIG_DESCRIBE("密码");
            keylist.add(item17);

            //保存qq分享标识
            KKeyeConfigItem item18 = new KKeyeConfigItem();
            item18.setCFIG_MKEY(SHARE_QQ);
            item18.setCFIG_MVAL("");
            item18.setCFIG_TYPE("0");
            item18.setCFIG_DESCRIBE("qq分享");
            keylist.add(item18);

            //保存qq空间分享标识
            KKeyeConfigItem item19 = new KKeyeConfigItem();
            item19.setCFIG_MKEY(SHARE_QZONE);
            item19.setCFIG_MVAL("");
            item19.setCFIG_TYPE("0");
            item19.setCFIG_DESCRIBE("qq空间分享");
            keylist.add(item19);

            //保存微信分享标识
            KKeyeConfigItem item20 = new KKeyeConfigItem();
            item20.setCFIG_MKEY(SHARE_WXQ);
            item20.setCFIG_MVAL("");
            item20.setCFIG_TYPE("0");
            item20.setCFIG_DESCRIBE("微信分享");
            keylist.add(item20);

            //保存微信朋友圈分享标识
            KKeyeConfigItem item21 = new KKeyeConfigItem();
            item21.setCFIG_MKEY(SHARE_WXF);
            item21.setCFIG_MVAL("");
            item21.setCFIG_TYPE("0");
            item21.setCFIG_DESCRIBE("微信朋友圈分享");
            keylist.add(item21);

            //保存微博分享标识
            KKeyeConfigItem item22 = new KKeyeConfigItem();
            item22.setCFIG_MKEY(SHARE_SINAWEIBO);
            item22.setCFIG_MVAL("");
            item22.setCFIG_TYPE("0");
            item22.setCFIG_DESCRIBE("微博分享");
            keylist.add(item22);

            //保存图片路径
            KKeyeConfigItem item23 = new KKeyeConfigItem();
            item23.setCFIG_MKEY(SHARE_PATH);
            item23.setCFIG_MVAL("");
            item23.setCFIG_TYPE("0");
            item23.setCFIG_DESCRIBE("保存路径");
            keylist.add(item23);

            //保存城市
            KKeyeConfigItem item24 = new KKeyeConfigItem();
            item24.setCFIG_MKEY(KEY_CITY);
            // City, province and all four coordinates start empty, with the same CFIG_TYPE "1" as
            // in the user branch.
            item24.setCFIG_MVAL("");
            item24.setCFIG_TYPE("1");
            item24.setCFIG_DESCRIBE("城市");
            keylist.add(item24);

            //保存省份
            KKeyeConfigItem item25 = new KKeyeConfigItem();
            item25.setCFIG_MKEY(KEY_PROVINCE);
            item25.setCFIG_MVAL("");
            item25.setCFIG_TYPE("1");
            item25.setCFIG_DESCRIBE("省份");
            keylist.add(item25);

            //保存城市经纬度
            KKeyeConfigItem item26 = new KKeyeConfigItem();
            item26.setCFIG_MKEY(KEY_LAT);
            item26.setCFIG_MVAL("");
            item26.setCFIG_TYPE("1");
            item26.setCFIG_DESCRIBE("经纬度");
            keylist.add(item26);

            //保存城市经纬度
            KKeyeConfigItem item27 = new KKeyeConfigItem();
            item27.setCFIG_MKEY(KEY_LNG);
            item27.setCFIG_MVAL("");
            item27.setCFIG_TYPE("1");
            item27.setCFIG_DESCRIBE("经纬度");
            keylist.add(item27);

            //保存原经纬度
            KKeyeConfigItem item28 = new KKeyeConfigItem();
            item28.setCFIG_MKEY(KEY_LATOLD);
            item28.setCFIG_MVAL("");
            item28.setCFIG_TYPE("1");
            item28.setCFIG_DESCRIBE("原经纬度");
            keylist.add(item28);

            //保存原经纬度
            KKeyeConfigItem item29 = new KKeyeConfigItem();
            item29.setCFIG_MKEY(KEY_LNGOLD);
            item29.setCFIG_MVAL("");
            item29.setCFIG_TYPE("1");
            item29.setCFIG_DESCRIBE("原经纬度");
            keylist.add(item29);

            //回到首页后是否拍照
            KKeyeConfigItem item30 = new KKeyeConfigItem();
            item30.setCFIG_MKEY(KEY_GOHOME);
            item30.setCFIG_MVAL("0");
            item30.setCFIG_TYPE("0");
            item30.setCFIG_DESCRIBE("回到首页后,是否拍照");
            keylist.add(item30);

            //保存UUID
            KKeyeConfigItem item31 = new KKeyeConfigItem();
            item31.setCFIG_MKEY(KEY_UUID);
            item31.setCFIG_MVAL("");
            item31.setCFIG_TYPE("0");
            item31.setCFIG_DESCRIBE("");
            keylist.add(item31);

            //保存crash标签
            KKeyeConfigItem item32 = new KKeyeConfigItem();
            item32.setCFIG_MKEY(BUGCRASH);
            item32.setCFIG_MVAL("");
            item32.setCFIG_TYPE("0");
            item32.setCFIG_DESCRIBE("");
            keylist.add(item32);

            //私信提醒
            KKeyeConfigItem item33 = new KKeyeConfigItem();
            item33.setCFIG_MKEY(KEY_PRIMSG_TIP);
            item33.setCFIG_MVAL("0");
            item33.setCFIG_TYPE("0");
            item33.setCFIG_DESCRIBE("私信提醒");
            keylist.add(item33);


            //保存提醒标签
            KKeyeConfigItem item34 = new KKeyeConfigItem();
            item34.setCFIG_MKEY(KEY_SUN_TIP);
            // Both tip entries start at "0" here. KEY_SUN_TIP keeps an empty description in both
            // branches.
            item34.setCFIG_MVAL("0");
            item34.setCFIG_TYPE("0");
            item34.setCFIG_DESCRIBE("");
            keylist.add(item34);


            //当前私信showid
            KKeyeConfigItem item35 = new KKeyeConfigItem();
            item35.setCFIG_MKEY(PRSHOWID);
            item35.setCFIG_MVAL("");
            item35.setCFIG_TYPE("1");
            item35.setCFIG_DESCRIBE("当前私信showid");
            keylist.add(item35);

            //跳转页面
            KKeyeConfigItem item36 = new KKeyeConfigItem();
            item36.setCFIG_MKEY(PUSHPAGE);
            // PUSHPAGE starts at "0", while PRSHOWID just above and PRFID below start at "".
            item36.setCFIG_MVAL("0");
            item36.setCFIG_TYPE("1");
            item36.setCFIG_DESCRIBE("打开应用后跳转页面");
            keylist.add(item36);


            //未读私信个数
            KKeyeConfigItem item38 = new KKeyeConfigItem();
            item38.setCFIG_MKEY(PRCNT);
            item38.setCFIG_MVAL("0");
            item38.setCFIG_TYPE("1");
            item38.setCFIG_DESCRIBE("未读私信个数");
            keylist.add(item38);

            //未读评论个数
            KKeyeConfigItem item39 = new KKeyeConfigItem();
            item39.setCFIG_MKEY(PLCNT);
            item39.setCFIG_MVAL("0");
            item39.setCFIG_TYPE("1");
            item39.setCFIG_DESCRIBE("未读评论个数");
            keylist.add(item39);

            //给我发布私信ID
            KKeyeConfigItem item40 = new KKeyeConfigItem();
            item40.setCFIG_MKEY(PRFID);
            item40.setCFIG_MVAL("");
            item40.setCFIG_TYPE("1");
            item40.setCFIG_DESCRIBE("给我发布私信ID");
            keylist.add(item40);

            //保存贴图版本
            KKeyeConfigItem item41 = new KKeyeConfigItem();
            item41.setCFIG_MKEY(TIETUVERL);
            item41.setCFIG_MVAL("0");
            item41.setCFIG_TYPE("0");
            item41.setCFIG_DESCRIBE("本地贴图版本");
            keylist.add(item41);

            //保存贴图版本
            KKeyeConfigItem item42 = new KKeyeConfigItem();
            item42.setCFIG_MKEY(TIETUVERS);
            item42.setCFIG_MVAL("0");
            item42.setCFIG_TYPE("0");
            item42.setCFIG_DESCRIBE("线上贴图版本");
            keylist.add(item42);

            KKeyeConfigItem item43 = new KKeyeConfigItem();
            item43.setCFIG_MKEY(GUANZHUCNT);
            // Both counts start at "0" here, which differs from the "" the user branch gives an
            // unset count.
            item43.setCFIG_MVAL("0");
            item43.setCFIG_TYPE("0");
            item43.setCFIG_DESCRIBE("关注数量");
            keylist.add(item43);

            KKeyeConfigItem item44 = new KKeyeConfigItem();
            item44.setCFIG_MKEY(FENSICNT);
            item44.setCFIG_MVAL("0");
            item44.setCFIG_TYPE("0");
            item44.setCFIG_DESCRIBE("粉丝数量");
            keylist.add(item44);

            //保存Show类型
            KKeyeConfigItem item45 = new KKeyeConfigItem();
            item45.setCFIG_MKEY(KEY_SHOWTYPE);
            item45.setCFIG_MVAL("0");
            item45.setCFIG_TYPE("0");
            item45.setCFIG_DESCRIBE("Show类型");
            keylist.add(item45);

            KKeyeConfigItem item46 = new KKeyeConfigItem();
            item46.setCFIG_MKEY(KEY_GOODSID);
            item46.setCFIG_MVAL("");
            item46.setCFIG_TYPE("0");
            item46.setCFIG_DESCRIBE("商品ID");
            keylist.add(item46);


            KKeyeConfigItem item47 = new KKeyeConfigItem();
            item47.setCFIG_MKEY(DELETE_SHOW);
            item47.setCFIG_MVAL("");
            item47.setCFIG_TYPE("0");
            item47.setCFIG_DESCRIBE("删除晒晒的");
            keylist.add(item47);

            KKeyeConfigItem item48 = new KKeyeConfigItem();
            item48.setCFIG_MKEY(KEY_LOGIN_TOKEN);
            item48.setCFIG_MVAL("");
            item48.setCFIG_TYPE("0");
            item48.setCFIG_DESCRIBE("登录身份");
            keylist.add(item48);


            KKeyeConfigItem item49 = new KKeyeConfigItem();
            item49.setCFIG_MKEY(KEY_LOGIN_TYPE);
            item49.setCFIG_MVAL("");
            item49.setCFIG_TYPE("0");
            item49.setCFIG_DESCRIBE("登录类型");
            keylist.add(item49);

            KKeyeConfigItem item50 = new KKeyeConfigItem();
            // Last entry of the default branch, bringing it to 49 entries, the same count as the
            // user branch.
            item50.setCFIG_MKEY(KEY_LOGIN_TIP);
            item50.setCFIG_MVAL("");
            item50.setCFIG_TYPE("0");
            item50.setCFIG_DESCRIBE("登陆提示");
            keylist.add(item50);

        }


        //贴图已有任务
        KKeyeConfigItem item51 = new KKeyeConfigItem();
        // The tail runs after either branch, so these ten entries always take zero-based positions
        // 49 to 58 and never depend on storage.
        item51.setCFIG_MKEY(TIETU_WAN);
        item51.setCFIG_MVAL("");
        item51.setCFIG_TYPE("3");
        item51.setCFIG_DESCRIBE("贴图已有任务");
        keylist.add(item51);

        KKeyeConfigItem item52 = new KKeyeConfigItem();
        item52.setCFIG_MKEY(KEY_PINGLUN_NIMING);
        // Fixed at "1" on every construction, whatever was stored for this key.
        item52.setCFIG_MVAL("1");
        item52.setCFIG_TYPE("0");
        item52.setCFIG_DESCRIBE("匿名评论状态");
        keylist.add(item52);

        KKeyeConfigItem item53 = new KKeyeConfigItem();
        item53.setCFIG_MKEY(KEY_QIANDAO_DATE);
        // Fixed at "0" on every construction. A stored sign-in date does not replace it in
        // keylist.
        item53.setCFIG_MVAL("0");
        item53.setCFIG_TYPE("0");
        item53.setCFIG_DESCRIBE("自动签到最后日期");
        keylist.add(item53);


        KKeyeConfigItem item54 = new KKeyeConfigItem();
        item54.setCFIG_MKEY(KEY_MSG_SETSHENGYIN);
        // The value "1" and the description text are set as literals. This class never looks at
        // what storage holds for this key, and the next entry is likewise fixed at "0".
        item54.setCFIG_MVAL("1");
        item54.setCFIG_TYPE("0");
        item54.setCFIG_DESCRIBE("消息声音0开启");
        keylist.add(item54);


        KKeyeConfigItem item55 = new KKeyeConfigItem();
        item55.setCFIG_MKEY(KEY_MSG_SETZHENDONG);
        item55.setCFIG_MVAL("0");
        item55.setCFIG_TYPE("0");
        item55.setCFIG_DESCRIBE("消息震动0开启");
        keylist.add(item55);


        KKeyeConfigItem item56 = new KKeyeConfigItem();
        // With a cart count of 3 saved in storage, this entry still reads "0", because tail values
        // come from literals rather than from getString.
        item56.setCFIG_MKEY(KEY_SHOPPINGCART_COUNT);
        item56.setCFIG_MVAL("0");
        item56.setCFIG_TYPE("0");
        item56.setCFIG_DESCRIBE("购物车数量");
        keylist.add(item56);

        KKeyeConfigItem item57 = new KKeyeConfigItem();
        item57.setCFIG_MKEY(KEY_PAY_TYPE);
        item57.setCFIG_MVAL("0");
        item57.setCFIG_TYPE("0");
        item57.setCFIG_DESCRIBE("支付方式");
        keylist.add(item57);

        KKeyeConfigItem item58 = new KKeyeConfigItem();
        item58.setCFIG_MKEY(KEY_SHIP_TYPE);
        item58.setCFIG_MVAL("0");
        item58.setCFIG_TYPE("0");
        item58.setCFIG_DESCRIBE("配送方式");
        keylist.add(item58);


        KKeyeConfigItem item59 = new KKeyeConfigItem();
        // The two HAIBAO entries close keylist as its 58th and 59th entries, both fixed at "0".
        item59.setCFIG_MKEY(KEY_HAIBAO_COLOR);
        item59.setCFIG_MVAL("0");
        item59.setCFIG_TYPE("0");
        item59.setCFIG_DESCRIBE("海报字体颜色");
        keylist.add(item59);

        KKeyeConfigItem item60 = new KKeyeConfigItem();
        item60.setCFIG_MKEY(KEY_HAIBAO_BACKGROUND_COLOR);
        item60.setCFIG_MVAL("0");
        item60.setCFIG_TYPE("0");
        item60.setCFIG_DESCRIBE("海报背景颜色");
        keylist.add(item60);
    }


    // 通过数据库异步任务批量写入配置项（inputType 5）
    public void InsertList(List<KKeyeConfigItem> itemlist)
    {
        try {
            // A single KKeyeConfigItem acts as a carrier. Only inputType 5 and itemlist are set on
            // it here, and that carrier is what the task receives.
            KKeyeConfigItem item = new KKeyeConfigItem();
            item.inputType = 5;
            // The carrier holds the caller's list reference itself. This method makes no copy and
            // does not check for null or empty input.
            item.itemlist = itemlist;
            KKeyeKeyConfigDBAsyncTask dbtask = new KKeyeKeyConfigDBAsyncTask();
            // The listener's two callbacks, one for success and one for failure, take no action.
            // Neither outcome reaches the caller of InsertList, which has no return value.
            dbtask.setDataDownloadListener(new KKeyeKeyConfigDBAsyncTask.DataDownloadListener() {
                @Override
                public void dataDownloadedSuccessfully(Object data) {

                }

                @Override
                public void dataDownloadFailed() {

                }
            });
            // execute receives a one-element array holding the carrier. This is the only place in
            // the class where a storage write is started.
            dbtask.execute(new KKeyeConfigItem[]{item});
        }
        catch (Exception ex)
        {
            // Exceptions thrown inside the try block are logged with TAG and the exception text.
            // They are not rethrown, so the caller gets no signal that the insert did not start.
            LogDebugUtil.i(TAG, ex.toString());
        }
    }

}
