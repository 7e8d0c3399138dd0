/*
 * Backs a ViewPager in PushSunEditActivity in which each page shows one PushSunItemImg: a square
 * photo loaded from a local file with its saved Matrix, label points in a BiaoQianView, and
 * sticker or poster views stacked in fl_dese. The activity fills and edits the shared listViewData
 * through addListData, deleteItem, setCover, cancelCover and the sticker methods. coverIndex
 * tracks which entry carries the main-image flag, so those methods keep the flag and the index in
 * step. curBQPoint is set from outside before the label menu icons are tapped; the text icon hands
 * it to an edit activity and the video icon to a popup.
 */
package com.jallenex.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.BiaoQianView;
import com.jallenex.BiaoQianClass.VideoBQPopupWin;
import com.jallenex.R;
import com.jallenex.activity.PushSunEditActivity;
import com.jallenex.activity.PushSunEditTextActivity;
import com.jallenex.struct.PosterItem;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.ui.HSuperImageView;
import com.jallenex.ui.HSuperImageViewBase;
import com.jallenex.ui.NoborderCutImageView;
import com.jallenex.ui.TextHSuperImageView;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PushSunEditAdapter extends PagerAdapter {
    private PushSunEditActivity act;
    private LayoutInflater inflater;
    private static final String TAG = PushSunEditAdapter.class.getSimpleName();
    private ArrayList<PushSunItemImg> listViewData = new ArrayList<PushSunItemImg>();
    private final DisplayImageOptions options;
    private final int screenWidth;
    /**
     * ivwidht is the side of each square label-menu icon in pixels (70 dp), and leftm is the left
     * margin that centres the pair of icons; both are fixed in the constructor.
     */
    private final int leftm, ivwidht;
    /**
     * The label point the menu icons act on; both click handlers do nothing while it is null, and
     * the video popup clears it when dismissed.
     */
    private BiaoQianPoint curBQPoint;
    /**
     * Index in listViewData of the entry flagged as main image, which is shown with the cover
     * badge; deleteItem, setCover and cancelCover move it.
     */
    private int coverIndex;

    public void setCurBQPoint(BiaoQianPoint curBQPoint) {
        this.curBQPoint = curBQPoint;
    }

    public BiaoQianPoint getCurBQPoint() {
        return curBQPoint;
    }

    /**
     * Built fresh for each page in initPagerItemUI rather than recycled; it resizes the photo and
     * the sticker area to a screenWidth square and wires the two label-menu icons, which start
     * hidden.
     */
    private class ViewHolder {
        public FrameLayout fl_dese;//贴图、海报区。
        public NoborderCutImageView image;
        public ImageView lock;
        public IMTextView tv_locked;
        public ImageView cover;

        //标签菜单导航
        public ImageView iv_bq_text;
        public ImageView iv_bq_video;
        //标签区域。
        public BiaoQianView biaoQianView;
        //标签视频区域
        public VideoBQPopupWin videoBQPopupWin;

        ViewHolder(View root) {
            initDisplaysIV(root);

            fl_dese = findView(root, R.id.fl_dese);
            image = findView(root, R.id.image);

            // The existing layout params are edited in place, so both the sticker frame and the
            // photo become screenWidth by screenWidth pixels.
            ViewGroup.LayoutParams lpds = fl_dese.getLayoutParams();
            ViewGroup.LayoutParams lp = image.getLayoutParams();

            lp.width = screenWidth;
            lp.height = screenWidth;
            lpds.width = screenWidth;
            lpds.height = screenWidth;
            lock = findView(root, R.id.lock);
            tv_locked = findView(root, R.id.tv_locked);
            cover = findView(root, R.id.cover);
            biaoQianView = findView(root, R.id.biaoqianview);
        }

        public void initDisplaysIV(View root) {
            iv_bq_text = findView(root, R.id.iv_bq_text);
            iv_bq_video = findView(root, R.id.iv_bq_video);
            //先对文字标签进行定位。
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(ivwidht, ivwidht);
            layParams.gravity = Gravity.CENTER_VERTICAL;
            layParams.leftMargin = leftm;

            iv_bq_text.setLayoutParams(layParams);

            FrameLayout.LayoutParams layParamsv = new FrameLayout.LayoutParams(ivwidht, ivwidht);
            layParamsv.gravity = Gravity.CENTER_VERTICAL;
            // The video icon sits one icon width plus a 100 px gap to the right of the text icon's
            // margin, which with leftm centres the pair on screen.
            layParamsv.leftMargin = leftm + ivwidht + 100;
            iv_bq_video.setLayoutParams(layParamsv);

            // Both icons start hidden, and removeDisplayIV hides them again after either is
            // tapped.
            iv_bq_text.setVisibility(View.INVISIBLE);
            iv_bq_video.setVisibility(View.INVISIBLE);

            iv_bq_text.setOnClickListener(new TextClick());
            iv_bq_video.setOnClickListener(new VideoClick());
        }

        //去除展示图像
        private void removeDisplayIV() {
            if (iv_bq_video != null && iv_bq_text != null) {
                iv_bq_video.setVisibility(View.INVISIBLE);
                iv_bq_text.setVisibility(View.INVISIBLE);
            }
        }

        private class TextClick implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                //去除展示图像
                removeDisplayIV();
                // With no current label point, the tap only hides the menu.
                if (curBQPoint != null)
                {
                    Intent intent = new Intent(act, PushSunEditTextActivity.class);
                    intent.putExtra("MARKID", curBQPoint.getMarkTempId());
                    // Request code 4 and the MARKID extra identify the label being edited when the
                    // result comes back to act's onActivityResult.
                    act.startActivityForResult(intent, 4);
                }
            }
        }

        private class VideoClick implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                removeDisplayIV();
                if (curBQPoint != null)
                {
                    // The popup is created on the first tap for this page and reused for later
                    // taps.
                    if (videoBQPopupWin == null) {
                        videoBQPopupWin = new VideoBQPopupWin(act, act);
                    }
                    videoBQPopupWin.setMarkID(curBQPoint.getMarkTempId());
                    // The popup is shown anchored at the text icon.
                    videoBQPopupWin.showAtLocation(iv_bq_text);
                    videoBQPopupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            videoBQPopupWin.Reset();
                            // A null point from the closed popup means the label was not kept, so
                            // it is removed from the view; otherwise the view is updated with the
                            // returned point. curBQPoint is cleared in both branches, so a later
                            // tap needs a new point.
                            BiaoQianPoint bp = videoBQPopupWin.getBiaoQianPoint();
                            if (bp == null) {
                                biaoQianView.delPoint(curBQPoint);
                                curBQPoint = null;
                            } else {
                                biaoQianView.updatePointForView(bp);
                                curBQPoint = null;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Appends a sticker or poster to the entry at index; it is drawn when that page is next built
     * by initPagerItemUI.
     */
    public void addTieTuHaiBao(int index, PosterItem item) {
        PushSunItemImg c = listViewData.get(index);
        c.getTietus().add(item);
    }

    public void removeAllTieTuHaiBao(int index) {
        PushSunItemImg c = listViewData.get(index);
        c.getTietus().clear();
    }

    /**
     * Stores the matrix that initPagerItemUI applies once the image at position finishes loading.
     */
    public void setMatrix(int position, Matrix matrix) {
        PushSunItemImg item = listViewData.get(position);
        item.setMatrix(matrix);
    }

    public PushSunEditAdapter(PushSunEditActivity act) {
        this.act = act;

        // Shared loader options: placeholders while loading and on failure, memory and disk
        // caching, and RGB_565 bitmaps scaled exactly and rotated per EXIF.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.imageloader_default_logo)
                .showImageOnFail(R.drawable.imageloader_default_fail).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
                .build();

        inflater = LayoutInflater.from(act);

        screenWidth = Utils.getScreenWidth(act);
        ivwidht = Utils.dip2px(act, 70);
        // Centres two icons with a 100 px gap between them: with screenWidth 1080 and ivwidht 210,
        // leftm = (1080 - 420 - 100) / 2 = 280, so the text icon spans 280-490, the video icon
        // spans 590-800, and 280 px remain on the right.
        leftm = (screenWidth - ivwidht * 2 - 100) / 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Records how many pages exist so that getItemPosition can report each of them as changed
        // once.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    private int mChildCount = 0;

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE for the next mChildCount calls, which makes ViewPager destroy and
        // re-create those pages from listViewData; after that the default applies. For example,
        // with 3 pages the first 3 calls after notifyDataSetChanged return POSITION_NONE.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void clearData() {
        synchronized (this) {
            if (listViewData != null) {
                listViewData.clear();
            }
        }
    }

    public void addListData(List<PushSunItemImg> data) {
        try {
            synchronized (this) {
                // Appends every item. When an item is flagged main, coverIndex becomes its index i
                // within data, and if several items are flagged the last one wins. Exceptions are
                // printed and swallowed.
                if (data != null && data.size() > 0) {
                    PushSunItemImg item;
                    for (int i = 0; i < data.size(); i++) {
                        item = data.get(i);
                        if (item.isMainimg()) {
                            coverIndex = i;
                        }
                        listViewData.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 根据位置来删除
     *
     * @param position 位置
     */
    public void deleteItem(int position) {
        // Both flags are read before removal, because remove shifts later items down one place.
        boolean isMain = isMainImage(position);
        boolean isLast = isLastItem(position);

        listViewData.remove(position);

        // Nothing is adjusted when the list becomes empty.
        if (listViewData.size() > 0) {
            if (isMain)//是否是有主图。
            {
                // A removed main image passes its flag to the item now at coverIndex: the next
                // item, or the previous one when the last item was removed. For example, removing
                // a cover at index 2 of 3 makes coverIndex 1 and flags item 1.
                if (isLast)//删除的图像是最后一个
                {
                    coverIndex--;
                }
                if (coverIndex > -1) {
                    listViewData.get(coverIndex).setIsMainimg(true);
                }
            } else//删除的不是主图片。
            {
                // For example, with the cover at 3 and item 1 removed, the cover index becomes 2.
                if (coverIndex > position) {
                    coverIndex--;//如果coverIndex大于选取的图片，那么往前挪。
                }
            }
        }
    }

    /**
     * Moves the main flag from the item at coverIndex to position; coverIndex must be a valid
     * index here.
     */
    public void setCover(int position) {
        listViewData.get(coverIndex).setIsMainimg(false);
        listViewData.get(position).setIsMainimg(true);
        coverIndex = position;
    }

    public void cancelCover(int position) {
        // Does nothing with one item or fewer, so a lone image keeps its flag. Otherwise the flag
        // moves one step from coverIndex: back when position is the last item, forward otherwise.
        // For example, with 3 items and the cover at 0, cancelling makes item 1 the cover.
        if (listViewData.size() > 1) {
            PushSunItemImg item = listViewData.get(position);
            if (item.isMainimg()) {
                item.setIsMainimg(false);

                if (isLastItem(position)) {
                    coverIndex--;
                } else {
                    coverIndex++;
                }
                PushSunItemImg itemCover = listViewData.get(coverIndex);
                itemCover.setIsMainimg(true);
            }
        }
    }

    @Override
    public int getCount() {
        return listViewData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 每个滑动的位置
     */
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Each page is inflated fresh and filled from listViewData, and the returned view itself
        // is the key that isViewFromObject compares against.
        View imageLayout = inflater.inflate(R.layout.pushsunedit_viewpager_item, view, false);
        assert imageLayout != null;
        initPagerItemUI(imageLayout, position);
        imageLayout.setTag(position);
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void initPagerItemUI(View root, int position) {
        // The null check skips building the page content if the list holds null at this position.
        final PushSunItemImg item = listViewData.get(position);
        if (item != null) {
            final ViewHolder vh = new ViewHolder(root);
            vh.biaoQianView.init(act, null, true, item.getLabels());
            initTieTuHaiBao(item.getTietus(), vh.fl_dese);
            //显示
            String imgPath = item.getImgurl();
            if (StringUtils.isNotEmpty(imgPath)) {
                String path = "file://" + imgPath;
                ImageLoader.getInstance().displayImage(path, vh.image, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        //设置边距切割
                        vh.image.setImageMatrix(item.getMatrix());
                        vh.image.setImageBitmap(loadedImage);
                    }
                });
            }

            // Only the main image shows the cover badge.
            if (item.isMainimg()) {
                vh.cover.setVisibility(View.VISIBLE);
            } else {
                vh.cover.setVisibility(View.GONE);
            }

            // Every page starts locked.
            vh.image.setLocked(true);
            vh.lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock button computes the opposite of the photo's current lock state and
                    // passes it to act.showImagePlugin. When that state is locked, tv_locked is
                    // shown and hidden again 500 ms later by a Handler created on the UI thread.
                    boolean isToLocked = !vh.image.isLocked();
                    act.showImagePlugin(isToLocked);
                    if (isToLocked) {
                        vh.tv_locked.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                vh.tv_locked.setVisibility(View.GONE);
                            }
                        };

                        handler.postDelayed(runnable, 500);
                    }
                }
            });
        }
    }

    /**
     * 展示 贴图海报
     */
    private void initTieTuHaiBao(final List<PosterItem> itemList, final FrameLayout dese) {
        // Adds one view per PosterItem to the page frame: type 0 gives a text sticker, and any
        // other type gives an image sticker.
        if (itemList != null && itemList.size() > 0) {
            HSuperImageViewBase iv;
            for (final PosterItem item : itemList) {
                if (item.getType() == 0)//文字 贴图 + 修改操作。
                {
                    iv = new TextHSuperImageView(act, item);
                } else {
                    iv = new HSuperImageView(act, item);
                }

                iv.setOnDeleteClickListener(new HSuperImageViewBase.OnDeleteClickListener() {
                    @Override
                    public void onDeleteClick(HSuperImageViewBase view) {
                        // Removes the view and its PosterItem from the item's tietus list.
                        dese.removeView(view);
                        itemList.remove(item);
                    }
                });

                // Releasing a key on a sticker hands that sticker to act.resetIsPaint.
                iv.setOnKeyUpClickListener(new HSuperImageViewBase.OnKeyUpClickListener() {
                    @Override
                    public void onKeyUp(HSuperImageViewBase view) {
                        act.resetIsPaint(view);
                    }
                });

                dese.addView(iv);
                // Each sticker is added with painting turned off and is then redrawn.
                iv.setIsPaint(false);
                iv.invalidate();
            }
        }
    }

    /**
     * Unchecked cast to whatever view type the caller assigns the result to; a mismatched id type
     * fails with ClassCastException at that assignment.
     */
    private <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    public String getImagePath(int position) {
        return listViewData.get(position).getImgurl();
    }

    public boolean isMainImage(int position) {
        return listViewData.get(position).isMainimg();
    }

    /**
     * True only for the final index; it is false for every position when the list is empty.
     */
    public boolean isLastItem(int position) {
        return position == listViewData.size() - 1;
    }

    /**
     * Returns the live list, so a caller's changes bypass the coverIndex bookkeeping.
     */
    public ArrayList<PushSunItemImg> getListViewData() {
        return listViewData;
    }

    public PushSunItemImg getItem(int position)
    {
        return listViewData.get(position);
    }
}
