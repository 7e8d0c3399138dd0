/*
 * Lays out up to five tags over a square image area and, on the edit screen, lets the user add,
 * drag and remove them. Tag data lives in addPointList, and each change to it is followed by
 * showPointList, which rebuilds every child view from the stored fractions of the screen width. In
 * edit mode a tap on empty space adds a text tag and asks the EditScreen to show its options; the
 * next tap cancels it unless updatePointForView or delPoint came first. Dragging a tag updates its
 * x/y, and tapping it opens a delete dialog that reports to the activity. Outside edit mode,
 * tapping a video tag's text plays its audio.
 */
package com.jallenex.BiaoQianClass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.speex.encode.AudioLoader;
import com.speex.encode.AudioPlayListener;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片上的标签视图：编辑时点击添加标签、拖动标签，点击标签弹出删除确认对话框
 */
public class BiaoQianView extends FrameLayout {
    /**
     * The screen that edits the tags (PushSunEditActivity, PushSunStep3Activity): whether a tap
     * adds a tag, and the text / voice choice icons of the new tag.
     */
    public interface EditScreen {
        /**
         * onTouchEvent adds or cancels tags only while this returns true; otherwise the touch goes
         * straight to FrameLayout.
         */
        boolean isInBiaoQianView();

        /**
         * Called right after a new tag has been added to the list and drawn, with that same tag
         * object.
         */
        void showDisplayIV(BiaoQianPoint point);

        /**
         * Called from cancelAddContent before the pending tag is removed from the list.
         */
        void removeDisplayIV();
    }

    /**
     * These are the type codes stored in BiaoQianPoint. showPointList uses the text layout only
     * for ISTEXT and the video layout for any other value.
     */
    public static final int ISTEXT = 0;
    public static final int ISVIDEO = 1;
    /**
     * init assigns the caller's list itself, so adds, removals and drags made here change that
     * same list object.
     */
    public List<BiaoQianPoint> addPointList = null;
    private Context mContext;
    private EditScreen mActivity;
    private Activity mHomeActivity;
    /**
     * Measured in dp. It is added to the measured text width to give a text tag its width, so a
     * tag with no text is exactly this wide.
     */
    private int minWidth = 49;
    /**
     * This is the next id to hand out. It grows by one for each added tag, and removal, update and
     * the dialog all find a tag by this id.
     */
    private int tempMarkId = 0;
    private boolean isAddMark;
    private int screenWidth = 0;
    /**
     * Holds the tag most recently added or tapped. removePointForView, cancelAddContent and play
     * act on it, so it must be set before any of them runs.
     */
    private BiaoQianPoint tempDelIp = null; 
    private static int POINTNUM = 5;// 标签的最大数量
    /**
     * It becomes true when a tap adds a tag. updatePointForView (on a match), delPoint and
     * cancelAddContent set it back to false.
     */
    private boolean isAddContent = false;// 编辑的时候点击出现的 添加标签的面板是否出现
    private boolean isDialogShow = false;

    public BiaoQianView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BiaoQianView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // The list starts empty so that getBqJson and touch handling work before init is called.
        addPointList = new ArrayList<BiaoQianPoint>();

        tempMarkId = 0;
    }

    /**
     * 获取每个标签的属性
     */
    public String getBqJson() {
        // List.toString joins the elements in square brackets, and each tag's own toString
        // supplies its text.
        String sRet = addPointList.toString();

        return sRet;
    }

    /**
     * 初始化标签位置数据
     *
     * @param isAddView  是否是编辑界面
     * @param bqJsonList 标签数据
     */
    public void init(Activity activity, boolean isAddView,
                     List<BiaoQianPoint> bqJsonList) {
        // This overload only stores the data. It does not size the view, draw anything or set the
        // edit screen. The next id is the last element's id plus one (ids 0, 1, 2 give 3), so the
        // list is expected to be in creation order.
        addPointList = bqJsonList;
        if (addPointList != null && addPointList.size() > 0) {
            tempMarkId = addPointList.get(addPointList.size() - 1)
                    .getMarkTempId() + 1;
        }

    }

    /**
     * 初始化标签视图大小并显示标签
     *
     * @param isAddView  是否是编辑界面
     * @param bqJsonList 标签数据
     */
    public void init(Activity activity, Bitmap bitmap, boolean isAddView,
                     List<BiaoQianPoint> bqJsonList) {
        // The cast requires the view to already carry FrameLayout.LayoutParams, which come from a
        // FrameLayout parent. Both branches then make the view a square with the screen width as
        // its side.
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) getLayoutParams();
        screenWidth = Utils.getScreenWidth(activity);
        // Only edit mode sets mActivity. Without it onTouchEvent never adds tags, but the drag
        // listener and delete dialog still need mHomeActivity, which both branches set.
        if (isAddView) {
            // Edit mode requires the activity to be an EditScreen. Touch handling and the
            // delete dialog depend on mActivity.
            mActivity = (EditScreen) activity;
            mHomeActivity = activity;
            mParams.width = mParams.height = screenWidth;

        } else {
            mHomeActivity = activity;
            mParams.width = mParams.height = screenWidth;

        }


        isAddMark = isAddView;
        setLayoutParams(mParams);

        // 旧的标签数据不为空 则加载

        if (bqJsonList != null) {
            // When the list passed in is null, the current list and id counter are kept and
            // nothing is redrawn.
            addPointList = bqJsonList;
            if (addPointList.size() > 0) {
                tempMarkId = addPointList.get(addPointList.size() - 1)
                        .getMarkTempId() + 1;
            }
            showPointList();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        // Only ACTION_DOWN does anything here. A touch that starts on a tag view is consumed by
        // that tag's listener and never reaches this method.
        if (mActivity != null && mActivity.isInBiaoQianView()) {


            int[] location = new int[2];
            this.getLocationInWindow(location); //获取在窗体的坐标
            if (isAddMark) {
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long curTime = System.currentTimeMillis();
                        // Touches within 100 ms of the last handled one are ignored. The toast
                        // path breaks before lastClickTime is updated, so at the limit each tap
                        // shows the toast again.
                        if (curTime - lastClickTime >= 100) {
                            // At POINTNUM (five) tags, a tap only shows the toast and adds
                            // nothing.
                            if (addPointList.size() == POINTNUM) {
                                JalleNexToast.makeText(mContext, "最多添加五个标签!", 0).show();
                                break;
                            }
                            if (!isAddContent) {
                                BiaoQianPoint ip = new BiaoQianPoint();
                                // Both axes are divided by the width because the view is square.
                                // For example, with a width of 1080 a tap at (540, 270) is stored
                                // as x 0.5 and y 0.25.
                                ip.setX(moveX / (float) screenWidth);
                                ip.setY(moveY / (float) screenWidth);
                                ip.setMarkTempId(tempMarkId++);
                                ip.setItype(ISTEXT);
                                // With no text, showPointList hides the text view, so the new tag
                                // is drawn at the icon-only width until updatePointForView fills
                                // it in.
                                ip.setMarkStr(null);
                                addPointList.add(ip);
                                showPointList();
                                // Recording the tag here lets the next tap, through
                                // cancelAddContent, remove exactly this tag.
                                tempDelIp = ip;
                                mActivity.showDisplayIV(ip);

                                isAddContent = true;
                            } else {
                                // A tap while a new tag is pending removes it instead of adding a
                                // second one.
                                cancelAddContent();
                            }
                            lastClickTime = System.currentTimeMillis();
                        }
                        break;
                }
            }
            ret = super.onTouchEvent(event);

        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    public void removePointForView() {

        // Searches from the end for the tag with tempDelIp's id and removes at most one match. The
        // view is redrawn even when nothing matched.
        for (int i = addPointList.size() - 1; i >= 0; i--) {
            BiaoQianPoint temp = addPointList.get(i);
            if (temp.getMarkTempId() == tempDelIp.getMarkTempId()) {
                addPointList.remove(i);
                break;
            }
        }
        showPointList();
    }

    /**
     * 删除这个标签
     *
     * @param dip
     */
    public void delPoint(BiaoQianPoint dip) {

        // A null argument only clears the pending flag and leaves the list and views as they are.
        if (dip != null) {
            for (int i = addPointList.size() - 1; i >= 0; i--) {
                BiaoQianPoint temp = addPointList.get(i);
                if (temp.getMarkTempId() == dip.getMarkTempId()) {
                    addPointList.remove(i);
                    break;
                }
            }
            showPointList();
            isAddContent = false;
        } else {
            isAddContent = false;
        }


    }
    public void updatePointForView(BiaoQianPoint dip) {

        // Copies the text, video string and type onto the stored tag with the same id. The stored
        // x/y are kept, so a drag made meanwhile is not undone. The pending flag clears only when
        // a match is found, but the view is always redrawn.
        for (int i = 0; i < addPointList.size(); i++) {
            BiaoQianPoint temp = addPointList.get(i);
            if (temp.getMarkTempId() == dip.getMarkTempId()) {
                temp.setMarkStr(dip.getMarkStr());
                temp.setVideoStr(dip.getVideoStr());
                temp.setItype(dip.getItype());
                isAddContent = false;
                break;
            }
        }
        showPointList();

    }

    private float spacing(float x1, float y1, float x2, float y2) {

        // This is the straight-line distance, so (0,0) to (3,4) gives 5.
        float x = x1 - x2;
        float y = y1 - y2;
        return FloatMath.sqrt(x * x + y * y);
    }

    private View inflateView(int resource) {

        LayoutInflater vi = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root layout params are dropped, so showPointList must
        // pass params to addView for each tag.
        return vi.inflate(resource, null);

    }

    private long lastClickTime = 0;

    /**
     * Holds the most recently inflated tag view. Each call to showPointList replaces it, and
     * getView returns it.
     */
    View view = null;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only arg1 == 1 is handled; it removes the tag held in tempDelIp. Any other value is
            // ignored.
            switch (msg.arg1) {
                case 1:
                    removePointForView();

                    break;

            }
        }
    };

    /**
     * 显示标签列表
     */
    private void showPointList() {

        // Every child is removed and rebuilt from addPointList. Views, listeners and animations
        // from earlier calls are dropped, so the list, not the views, holds the state.
        removeAllViews();
        for (BiaoQianPoint ip : addPointList) {
            // The icon swings between -40 and 40 degrees around a point at half its width and 15%
            // of its height. Each swing takes 600 ms, reverses, and repeats without end (-1).
            RotateAnimation rotate = new RotateAnimation(-40f, 40f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.15f);
            rotate.setDuration(600);
            LinearInterpolator lir = new LinearInterpolator(); // 设置为线性即可
            rotate.setInterpolator(lir);
            rotate.setRepeatMode(RotateAnimation.REVERSE);
            rotate.setFillAfter(true);
            rotate.setRepeatCount(-1);

            IMTextView tv_text; //标签的文字
            FrameLayout.LayoutParams layParams;
            if (ip.getItype() == ISTEXT) { //文字标签
                view = inflateView(R.layout.biaoqianlefttext);

                tv_text = (IMTextView) view
                        .findViewById(R.id.tv_bq_lefttext);

                ImageView iv_icon = (ImageView) view
                        .findViewById(R.id.iv_bq_icon);

                iv_icon.startAnimation(rotate);

                TextPaint paintText = tv_text.getPaint();

                // This converts the stored fraction back to pixels, so x 0.5 on a 1080 px view
                // gives 540.
                int moveX = (int) (ip.getX() * screenWidth);
                int moveY = (int) (ip.getY() * screenWidth);
                int len = 0;
                if (ip.getMarkStr() != null) {
                    len = (int) paintText.measureText(ip.getMarkStr());
                    tv_text.setVisibility(View.VISIBLE);
                    tv_text.setText(ip.getMarkStr());
                } else {
                    tv_text.setVisibility(View.GONE);
                }
                // For example, 120 px of text plus 49 dp (147 px at density 3) gives a tag 267 px
                // wide.
                int bqwidth = len + Utils.dip2px(mContext, minWidth);

                layParams = new FrameLayout.LayoutParams(bqwidth,
                        Utils.dip2px(mContext, 26));
                layParams.gravity = Gravity.LEFT | Gravity.TOP;

                // A tag that would cross the right edge is placed to the left of its point. With a
                // width of 1080, moveX 1000 and bqwidth 300, 1300 > 1080 gives a leftMargin of
                // 695. If that result is 0 or less, the margin becomes 10.
                if ((moveX + bqwidth) > screenWidth) {
                    if (moveX - bqwidth - 5 <= 0) {
                        layParams.leftMargin = 10;
                    } else {
                        layParams.leftMargin = moveX - bqwidth - 5;

                    }
                } else {
                    layParams.leftMargin = moveX;
                }
                // These are raw pixels, not dp. Near the bottom the tag is lifted 65 px, so moveY
                // 1050 on a 1080 px view (1095 > 1080) becomes 985.
                if (moveY + 45 > screenWidth) {
                    moveY -= 65;
                }
                layParams.topMargin = moveY;
            } else { //视频标签
                view = inflateView(R.layout.biaoqianleftvideo);

                tv_text = (IMTextView) view
                        .findViewById(R.id.tv_bq_lefttext);

                ImageView iv_icon = (ImageView) view
                        .findViewById(R.id.iv_bq_icon);

                iv_icon.startAnimation(rotate);


                int moveX = (int) (ip.getX() * screenWidth);
                int moveY = (int) (ip.getY() * screenWidth);
                TextPaint paintText = tv_text.getPaint();
                int len = 0;
                if (ip.getMarkStr() != null) {
                    len = (int) paintText.measureText(ip.getMarkStr());
                    tv_text.setVisibility(View.VISIBLE);
                    tv_text.setText(ip.getMarkStr());
                } else {
                    tv_text.setVisibility(View.GONE);
                }
                // Video tags reserve 72 dp beyond the text, against 49 dp for text tags.
                int bqwidth = len + Utils.dip2px(mContext, 72);

                layParams = new FrameLayout.LayoutParams(bqwidth,
                        Utils.dip2px(mContext, 26));
                layParams.gravity = Gravity.LEFT | Gravity.TOP;

                if ((moveX + bqwidth) > screenWidth) {
                    layParams.leftMargin = moveX - bqwidth - 5;
                } else {
                    layParams.leftMargin = moveX;
                }
                if (moveY + 45 > screenWidth) {
                    moveY -= 65;
                }
                layParams.topMargin = moveY;
            }
            addView(view, layParams);
            // In display mode only the text view reacts, and only for video tags. In edit mode the
            // whole tag view gets the drag and tap listener.
            if (!isAddMark) {

                tv_text.setOnClickListener(new MarkViewClickListener(ip) {
                    @Override
                    public void onClick(View v, BiaoQianPoint ip) {
                        // 视频标签点击播放
                        if (ip.getItype() == ISVIDEO) {
                            // AudioLoader gets the text view and hands it back to the callbacks,
                            // which start and stop its compound drawables. Those drawables must be
                            // AnimationDrawable, or the cast throws.
                            AudioLoader.getInstance().display(
                                    ip.getVideoStr(), v,
                                    new AudioPlayListener() {
                                        @Override
                                        public void onDisplayingPause(
                                                long msec, long duration,
                                                View view) {
                                        }

                                        @Override
                                        public void onDisplayingStart(
                                                long msec, long duration,
                                                View view) {
                                            IMTextView tv = (IMTextView) view;
                                            Drawable dres[] = tv
                                                    .getCompoundDrawables();
                                            for (Drawable d : dres) {
                                                if (d != null) {

                                                    AnimationDrawable ad = (AnimationDrawable) d;

                                                    ad.start();

                                                }
                                            }
                                        }

                                        @Override
                                        public void onDisplayingEnd(
                                                long msec, long duration,
                                                View view) {
                                            if (view != null) {
                                                IMTextView tv = (IMTextView) view;
                                                Drawable dres[] = tv
                                                        .getCompoundDrawables();
                                                for (Drawable d : dres) {
                                                    if (d != null) {
                                                        AnimationDrawable ad = (AnimationDrawable) d;
                                                        if (ad != null) {
                                                            ad.stop();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDisplayPreparing(
                                                View view) {
                                        }
                                    });
                        }
                    }
                });
                tv_text.setTag(ip);

            } else {
                setTouchListenerToText(view, ip);
            }


            // doubleClick reads this tag to find which tag was tapped.
            view.setTag(ip);

        }
    }

    /**
     * 取消添加
     */
    private void cancelAddContent() {
        // The edit screen's options are hidden first. Then the tag in tempDelIp is removed and
        // redrawn, and the pending flag is cleared.
        mActivity.removeDisplayIV();
        removePointForView();
        isAddContent = false;
    }

    private void setTouchListenerToText(final View view, final BiaoQianPoint ip) {
        // Raw screen coordinates are used because the view moves under the finger; view-relative
        // positions would shift with each move. pA keeps the down point and pB the latest point.
        view.setOnTouchListener(new MoveViewTouchListener(view, ip) {
            /**
             * 最后触摸的位置X
             */
            int lastX;

            /**
             * 最后触摸的位置Y
             */
            int lastY;
            PointF pA = new PointF();
            PointF pB = new PointF();

            @Override
            public void onTouchListener(View view, BiaoQianPoint ip,
                                        MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        pA.set(event.getRawX(), event.getRawY());
                        pB.set(event.getRawX(), event.getRawY());

                        break;
                    // A lifted secondary finger is treated like the last finger going up.
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:

                        float w = spacing(pA.x, pA.y, pB.x, pB.y);
                        // This compares only the down point with the last move point, not the
                        // whole path. Any gesture that ends under 5 px from where it started
                        // counts as a tap, even after a longer drag.
                        if (w < 5) {
                            doubleClick(view);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        pB.set(event.getRawX(), event.getRawY());
                        int l = view.getLeft() + dx;
                        int b = view.getBottom() + dy;
                        int r = view.getRight() + dx;
                        int t = view.getTop() + dy;
                        // 下面判断移动是否超出屏幕
                        if (l < 0) {
                            l = 0;
                            r = l + view.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + view.getHeight();
                        }
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - view.getWidth();
                        }
                        if (b > screenWidth) {
                            b = screenWidth;
                            t = b - view.getHeight();
                        }
                        LogDebugUtil.i("VIEW", "{" + l + "," + r + "}:" + "{"
                                + t + "," + b + "}");
                        Log.e("l-t", (l * 1.0f / screenWidth) + "-"
                                + (t * 1.0f / screenWidth));
                        // The stored position is the view's top-left corner, which showPointList
                        // uses directly as the margin. For example, a left of 120 on a 1080 px
                        // view gives x of about 0.111.
                        ip.setX(l * 1.0f / screenWidth);
                        ip.setY(t * 1.0f / screenWidth);
                        // New params replace the old ones on each move and keep the view's current
                        // size.
                        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(
                                view.getWidth(), view.getHeight());
                        layParams.gravity = Gravity.LEFT | Gravity.TOP;
                        layParams.leftMargin = l;
                        layParams.topMargin = t;
                        view.setLayoutParams(layParams);

                        break;

                }
            }
        });
    }

    private void doubleClick(View view) {

        // Nothing happens when ClickFilter.filter() returns true. While a new tag is pending,
        // tapping any tag cancels the pending one instead of opening the dialog.
        if (!ClickFilter.filter()) {
            if (isAddContent) { //隐藏
                cancelAddContent();
            } else {
                tempDelIp = (BiaoQianPoint) view.getTag();
                showDelTipDialog(tempDelIp.getItype());
            }
        }


    }

    public void play(View v) {
        // This plays tempDelIp's video string with empty callbacks, so no animation runs. It needs
        // tempDelIp set, for example by a tag tap before the dialog's play button.
        AudioLoader.getInstance().display(tempDelIp.getVideoStr(), v,
                new AudioPlayListener() {
                    @Override
                    public void onDisplayingPause(long msec, long duration, View view) {
                    }

                    @Override
                    public void onDisplayingStart(long msec, long duration, View view) {
                    }

                    @Override
                    public void onDisplayingEnd(long msec, long duration,
                                                View view) {
                    }

                    @Override
                    public void onDisplayPreparing(View view) {
                    }
                });
    }

    public View getView() {
        // Before any tag is drawn, this returns a fresh text-tag layout that is neither attached
        // nor stored.
        if (view == null) {
            return inflateView(R.layout.biaoqianlefttext);
        }
        return view;
    }


    /**
     * 删除确认对话框
     */
    private void showDelTipDialog(int videotype) {
        // Shown on the edit screen, which gets the answer (ISimpleDialogListener) under request
        // code 55. The play button appears only for video tags.
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment
                .createBuilder(mHomeActivity, ((FragmentActivity) mHomeActivity).getSupportFragmentManager());
        // The builder call above casts mHomeActivity to FragmentActivity, so the activity passed
        // to init must be one.
        builder.setCancelable(true);
        builder.setTitle(" ");
        builder.setMessage("您要删除刚添加的标签吗?");
        builder.setPositiveButtonText("删除");
        builder.setNegativeButtonText("取消");
        if (videotype == ISVIDEO) {
            builder.setNeutralButtonText("播放");
        }
        builder.setRequestCode(55);

        builder.show();
    }

    private abstract class MoveViewTouchListener implements OnTouchListener {
        private View view;
        private BiaoQianPoint ip;

        public MoveViewTouchListener(View view, BiaoQianPoint ip) {
            this.view = view;
            this.ip = ip;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always returns true, so a tag keeps the whole gesture and touches that start on it
            // never reach the parent's onTouchEvent.
            onTouchListener(v, ip, event);
            return true;
        }

        public abstract void onTouchListener(View view, BiaoQianPoint ip,
                                             MotionEvent event);
    }

    private abstract class MarkViewClickListener implements
            View.OnClickListener {

        private BiaoQianPoint ip;

        /**
         * Binds the tag at construction, so each click reports the tag it was created for.
         */
        public MarkViewClickListener(BiaoQianPoint ip) {
            this.ip = ip;
        }

        @Override
        public void onClick(View v) {
            onClick(v, ip);
        }

        public abstract void onClick(View v, BiaoQianPoint ip);
    }

}
