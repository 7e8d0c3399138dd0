/*
 * Lets the user pick photos from external storage, browsed by folder, or take a new one with the
 * camera, within a limit of selectCnt pictures. getImages queries MediaStore on a worker thread,
 * filling allFiles and mImageFolders, then messages mHandler so initGridView fills the grid on the
 * main thread from the folder held in mImgFolder. All clicks, including grid cells and popup rows,
 * go through onClick, which first stores the clicked view in curView; the handlers read their path
 * or folder from its tag. The adapter keeps the selection; finishing either returns it to the
 * caller (pageFrom 40) or opens the publish page, whose OK result is passed back.
 */
package com.jallenex.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jallenex.R;
import com.jallenex.adapter.PushSunCameraAdapter;
import com.jallenex.adapter.PushSunCameraPopAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.struct.ImageFolder;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片选择页面：按文件夹浏览图片，支持多选、预览和拍照
 */
public class PushSunCameraActivity extends BaseActivity implements View.OnClickListener, ISimpleDialogListener {

    private static String TAG = PushSunCameraActivity.class.getSimpleName();

    /**
     * Used as the dir of the synthetic all-images folder; initGridView compares
     * mImgFolder.getDir() with it to decide whether to show every path or filter by parent
     * directory.
     */
    private static final String DefaultFolder = "所有图片";
    private View ll_camera;// 头部文件夹选择按钮
    /**
     * Set by onClick before dispatch; selectPopItem, changeCheckStatus and gotoPreview(0) read its
     * tag, so they are valid only when reached from onClick.
     */
    private View curView;

    private IMTextView tv_camera; // 默认显示所有图片的文本
    private View tv_finish; // 完成按钮

    private View tv_preview; // 预览按钮

    private IMTextView tv_pageindex; // 页码文本：已选/要求选的

    private PullToRefreshGridView gridView;
    private ImageFolder mImgFolder; // 当前显示的图片文件夹(初始化为所有图片文件夹展示所有图片列表)

    /**
     * Index 0 is always the all-images folder added in initData; getImages appends one entry per
     * new parent directory found with indexOf.
     */
    private List<ImageFolder> mImageFolders = new ArrayList<ImageFolder>(); // 所有相册文件夹列表

    private PushSunCameraAdapter adapter;

    private PushSunCameraPopAdapter popAdapter;

    private PopupWindow popWindow;

    private View topline; // 用于popwindow定位

    private ListView listView;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and
     * REQUEST_PUSH_SUN serves both the publish page and the crop page.
     */
    private final static int CODE_TAKE_PIC = 0x2; // 拍照
    private final static int REQUEST_PUSH_SUN = 0x3;
    private static final int CODE_PREVIEW = 0x1e; // 预览

    /**
     * -1 when the extra is absent; 40 means selected or taken photos go straight back to the
     * caller through finishSelf instead of to the publish or crop page.
     */
    private int pageFrom; // 区分进入相机是否要返回到同一页面

    /**
     * Reduced in initData by the count the caller already holds, e.g. SELECTEDCNT 3 leaves 9 - 3 =
     * 6 more picks.
     */
    private int selectCnt = 9; // 可选照片数量，9张

    /**
     * Written on the worker thread in DATE_MODIFIED descending order and read by initGridView only
     * after the handler message.
     */
    private List<String> allFiles = new ArrayList<String>(); // 总图片列表

    /**
     * Output file of the camera; saved in onSaveInstanceState and restored in onCreate so
     * afterTakePicture still has it if the activity was recreated while the camera ran.
     */
    private Uri imageFileUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushsuncamera);
        resetStatusBar();
        setTheme(R.style.CustomLightThemezdy);

        // initUI must run first because initData uses gridView and tv_pageindex.
        initUI();
        initData();

        // Only fills the URI when initData left it unset and a saved state exists.
        if (imageFileUri == null && savedInstanceState != null) {
            String filepath = savedInstanceState.getString("imageFileUri");
            if (StringUtils.isNotEmpty(filepath)) imageFileUri = Uri.parse(filepath);
        }
    }

    private void initUI() {
        View iv_back = findViewById(R.id.iv_back); // 返回
        iv_back.setOnClickListener(this);
        topline = findView(R.id.line1);
        ll_camera = findView(R.id.ll_camera);
        ll_camera.setOnClickListener(this);

        tv_camera = (IMTextView) findView(R.id.tv_camera);

        gridView = (PullToRefreshGridView) findView(R.id.gridView);

        // Pauses ImageLoader work while the grid scrolls and while it flings, as the two true
        // flags request.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Pull-to-refresh is turned off, so the view acts as a plain grid.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);

        tv_preview = findView(R.id.tv_preview);
        tv_preview.setOnClickListener(this);

        tv_pageindex = (IMTextView) findView(R.id.tv_pageindex);

        tv_finish = findView(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
    }

    private void initData() {

        mImgFolder = new ImageFolder();
        mImgFolder.setDir(DefaultFolder);
        mImageFolders.add(mImgFolder);

        Intent intent = getIntent();
        if (intent != null) {
            pageFrom = intent.getIntExtra("PAGEFROM", -1);

            int cnt = intent.getIntExtra("SELECTEDCNT", 0);
            // No lower bound is applied here; the result is shown as the limit in setPageIndex and
            // used by changeCheckStatus.
            selectCnt = selectCnt - cnt;
        }

        adapter = new PushSunCameraAdapter(this);

        gridView.setAdapter(adapter);

        // Shows 0/selectCnt before any image has loaded.
        setPageIndex();

        getImages();
    }

    /**
     * 获取所有照片
     */
    private void getImages() {

        // Without mounted storage only a toast appears: no dialog, no scan and no handler message,
        // so the grid stays empty.
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            JalleNexToast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is dismissed by initGridView once the scan posts its message.
        showDialog(this);

        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                // 只查询jpeg、png、webp、bmp和tiff的图片
                ContentResolver mContentResolver = mContext.getContentResolver();
                // Seven MIME values match the seven placeholders; newest files come first, which
                // decides the folder covers below.
                Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + " or " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg",
                        "image/jpg", "image/png", "image/webp", "image/bmp", "image/tiff", "image/tif"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                while (mCursor.moveToNext()) {

                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // isImageFile drops rows whose file no longer exists or whose path lacks one
                    // of the accepted extensions.
                    if(!isImageFile(path)) {
                        continue;
                    }
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    // Because rows arrive newest first, the first path seen for a new folder, its
                    // most recent image, becomes that folder's cover.
                    ImageFolder imageFolder = new ImageFolder(dirPath);
                    // 已存在的文件夹只累加数量，不重复添加

                    int index = mImageFolders.indexOf(imageFolder);
                    if (index > -1) {
                        imageFolder = mImageFolders.get(index);
                    } else {
                        mImageFolders.add(imageFolder);
                        //设置文件封面
                        imageFolder.setFirstImagePath(path);
                    }
                    // Runs for both new and existing folders, so a folder holding 5 matching
                    // images ends with count 5.
                    imageFolder.setCount(imageFolder.getCount() + 1);
                    // 文件路径添加到全部列表
                    allFiles.add(path);
                }
                mCursor.close();

                // The all-images cover is the newest file overall, unless one was already set.
                if(allFiles.size() > 0 && StringUtils.isEmpty(mImgFolder.getFirstImagePath())) {
                    // 设置所有图片文件夹的封面
                    mImgFolder.setFirstImagePath(allFiles.get(0));
                }
                // The handler ignores the message code; any message triggers initGridView.
                mImgFolder.setCount(allFiles.size());
                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x0110);
            }
        }).start();

    }

    /**
     * True only for a non-empty path to an existing file whose lowercased name ends in an accepted
     * extension, e.g. "/sdcard/DCIM/A.JPG" passes while "a.gif" does not.
     */
    private boolean isImageFile(String filename) {
        boolean result = false;
        if(!StringUtils.isEmpty(filename)) {

            File file = new File(filename);
            if(file.exists()){
                filename = filename.toLowerCase();
                if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")
                        || filename.endsWith(".png")
                        || filename.endsWith(".webp")
                        || filename.endsWith(".bmp")
                        || filename.endsWith(".tiff")
                        || filename.endsWith(".tif") ) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Created with the activity on the main thread, so handleMessage and the UI work in
     * initGridView run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            initGridView();
        }

    };

    /**
     * 初始化gridview 根据mImageFolders参数初始化
     */
    private void initGridView() {
        // Also reached when a folder is chosen, hence the popup is closed too.
        cancleDialog();
        closePopWindow();

        tv_camera.setText(mImgFolder.getName());

        List<String> fileList = new ArrayList<String>();
        // The all-images folder copies every path; any other folder keeps paths whose parent's
        // absolute path equals its dir, e.g. dir "/sdcard/DCIM" keeps "/sdcard/DCIM/a.jpg" but not
        // "/sdcard/DCIM/x/b.jpg".
        if (DefaultFolder.equals(mImgFolder.getDir())) {
            fileList = new ArrayList<String>(allFiles);
        } else {
            for (String path : allFiles) {
                File file = new File(path);
                if (file.exists()) {
                    String dirPath = file.getParentFile().getAbsolutePath();
                    if (mImgFolder.getDir().equals(dirPath)) {
                        fileList.add(path);
                    }
                }
            }
        }

        // Every list given to the adapter begins with a null entry at position 0, so real paths
        // start at index 1.
        fileList.add(0, null);

        adapter.clearData();
        adapter.addListData(fileList);
        adapter.notifyDataSetChanged();
    }

    /**
     * The popup is built once, but its rows are reloaded from mImageFolders on every opening.
     */
    private void openPopupWindow() {
        if (popWindow == null) {
            initPopWindow();
        }
        popAdapter.clearData();
        popAdapter.addListData(mImageFolders);
        popAdapter.notifyDataSetChanged();
        popWindow.showAsDropDown(topline);
    }

    private void initPopWindow() {
        // The popup root gets this listener so a tap on its empty area (ll_pop_root) closes it.
        View view = inflateView(R.layout.pushsuncamera_pop);
        view.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listView);
        popAdapter = new PushSunCameraPopAdapter(this);
        listView.setAdapter(popAdapter);

        // 设置popwindow
        popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // 设置背景透明
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部popwindow消失
        popWindow.setOutsideTouchable(true);
    }

    /**
     * The three dialog callbacks are empty, so the notice dialogs simply close.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onClick(View v) {

        // A filtered click returns before curView is updated or any action runs.
        if (ClickFilter.filter())
            return;

        curView = v;

        switch (v.getId()) {

            case R.id.iv_back: // 返回
                finishSelf();
                break;
            case R.id.ll_camera: // 选择相册文件夹，popwindow显示相册列表

                // The header button toggles the folder popup.
                if (popWindow != null && popWindow.isShowing()) {
                    closePopWindow();
                } else {
                    openPopupWindow();

                }

                break;

            case R.id.tv_preview: // 预览已选的
                gotoPreview(1);
                break;
            case R.id.tv_finish: // 点击完成
                gotoPublishShow(adapter.getSelectedList());
                break;

            case R.id.image_camera: // 点击启动相机拍照
                takePicture();
                break;
            case R.id.image_select: // 选中或者取消选中
                changeCheckStatus();
                break;
            case R.id.rl_image: // 预览当前图片
                gotoPreview(0);
                break;
            case R.id.rl_item: // 底部展开的文件夹列表
                selectPopItem();
                break;
            case R.id.ll_pop_root: // 点击popwindow空的地方popwindow消失
                closePopWindow();
                break;

            default:
                break;
        }
    }

    /**
     * 回到发布页面
     */
    private void finishSelf(ArrayList<String> selectedList) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTEDLIST", selectedList);

        setResult(RESULT_OK, intent);
        finish();
    }
    private void finishSelf() {
        finishSelf(adapter.getSelectedList());
    }

    /**
     * 启动系统相机拍照
     */
    private void takePicture() {

        try {
            // An empty name returns silently without starting the camera or showing a toast.
            String picname = ImageUtil.getShowUppicname();
            if (!StringUtils.isEmpty(picname)) {
                File file = new File(picname);
                // The parent directory is created so the camera app can write the file there.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                imageFileUri = Uri.fromFile(file);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                if (Utils.isIntentSafe(this, intent)) {
                    // 区分拍照类型：相机拍照
                    startActivityForResult(intent, CODE_TAKE_PIC);
                } else {
                    JalleNexToast.makeText(this, "该设备没有拍照应用", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            JalleNexToast.makeText(this, "发生意外，无法写入相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择底部文件夹
     */
    private void selectPopItem() {
        // Popup rows carry their ImageFolder as tag; the same object as the current folder only
        // closes the popup, otherwise the grid reloads.
        ImageFolder select = (ImageFolder) curView.getTag();

        if (select == mImgFolder) {
            closePopWindow();
        } else {
            mImgFolder = select;
            initGridView();
        }

    }

    private void closePopWindow() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    /**
     * 改变选择状态
     */
    private void changeCheckStatus() {

        // The select icon is an ImageView tagged with its image path.
        ImageView view = (ImageView) curView;
        String filename = (String) view.getTag();

        if (adapter.hasSelected(filename)) {
            adapter.removeSelected(filename);
            view.setImageResource(R.drawable.xiangce_unselected);
        } else {
            // 当前选中数量大于最大选择数量
            if (adapter.getSelectedCount() >= selectCnt) {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setTitle("").setMessage("你最多只能选择" + selectCnt + "张照片")
                        .setPositiveButtonText(" 我知道了").show();
                return;
            }

            adapter.addSelected(filename);
            view.setImageResource(R.drawable.xiangce_selected);
        }

        setPageIndex();
    }

    /**
     * 设置已选文本索引
     */
    private void setPageIndex() {
        int cnt = adapter.getSelectedCount();
        // Shown as picked/limit, e.g. "2/9".
        tv_pageindex.setText(cnt + "/" + selectCnt);
    }

    /**
     * 预览选中的或者当前
     *
     * @param type 0：预览当前 1：预览已选
     */
    private void gotoPreview(int type) {

        ArrayList<String> selectedList = adapter.getSelectedList();
        // Previewing the selection needs at least one pick; previewing a single cell (type 0)
        // always proceeds.
        if (type == 1 && (selectedList == null || selectedList.size() == 0)) {

            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setTitle("").setMessage("请选择照片").setPositiveButtonText(" 我知道了")
                    .show();

        } else {
            Intent intent = new Intent(this, PushSunPreviewActivity.class);
            intent.putExtra("IMGCNT", selectCnt);

            // 预览当前图片，放入当前选中图片，已选择图片和可选最大图片数量，预览时可以选择取消
            if (type == 0) {
                // For a single-cell preview the whole grid list and the tapped path are sent; any
                // existing selection is added in both modes.
                intent.putStringArrayListExtra("XIANGCELIST", adapter.getGridList());

                String filename = (String) curView.getTag();
                intent.putExtra("CURIMG", filename);
            }

            if (selectedList != null && selectedList.size() > 0) {
                intent.putStringArrayListExtra("SELECTEDLIST", selectedList);
            }

            startActivityForResult(intent, CODE_PREVIEW);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, for any request, finishes this page without setting a
        // result, so its caller gets RESULT_CANCELED.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case CODE_TAKE_PIC: // 启动相机：拍照
                    afterTakePicture();
                    break;

                case CODE_PREVIEW: // preview

                    // The preview returns its possibly changed selection, which replaces the
                    // adapter's.
                    if(data != null) {
                        ArrayList<String> selectedList = data.getStringArrayListExtra("SELECTEDLIST");
                        initSelectedList(selectedList);

                    }

                    break;
                case REQUEST_PUSH_SUN: // 选完照片从相机返回到发布页面

                    // The publish or crop page's OK result is forwarded unchanged to this page's
                    // caller.
                    setResult(resultCode, data);
                    finish();

                    break;
                default:
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * 修改预览后已选列表
     *
     * @param selectedList
     */
    private void initSelectedList(ArrayList<String> selectedList) {

        adapter.updateSelected(selectedList);
        adapter.notifyDataSetChanged();

        setPageIndex(); // 更新数量显示
    }

    /**
     * 拍照后处理，回到发布页面
     */
    private void afterTakePicture() {
        // A null URI means the capture target was never set or not restored.
        if (imageFileUri != null) {
            String picPath = Utils.getPicPathFromUri(imageFileUri, this);

            int degree = 0;
            if(!StringUtils.isEmpty(picPath)) {
                degree = ImageUtil.readPictureDegree(picPath);
            }
            Matrix matrix = new Matrix();
            if (degree != 0)
                matrix.preRotate(degree);

            if(!StringUtils.isEmpty(picPath)) {
                ArrayList<String> newList = new ArrayList<String>();
                newList.add(picPath);

                // pageFrom 40 returns the new photo through gotoPublishShow and finishSelf;
                // otherwise it opens the crop page, whose result returns under REQUEST_PUSH_SUN.
                if (40 == pageFrom) {
                    gotoPublishShow(newList);
                } else {
                    // 拍的照片先裁剪（重拍返回），再滤镜、贴图（PushSunStep3），然后发布
                    Intent intent = new Intent(this, PushSunCutPicActivity.class);
                    intent.putExtra("url", picPath);
                    startActivityForResult(intent, REQUEST_PUSH_SUN);
                }
            }

        } else {
            JalleNexToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发布显示页面
     *
     * @param selectedList
     */
    private void gotoPublishShow(ArrayList<String> selectedList) {


        // An empty or null list shows the "please select" dialog and navigates nowhere.
        if (selectedList != null && selectedList.size() != 0) {

            if (40 == pageFrom) {
                finishSelf(selectedList);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, PushSunActivity.class);
                intent.putStringArrayListExtra("SELECTEDLIST", selectedList);
                startActivityForResult(intent, REQUEST_PUSH_SUN);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }

        } else {

            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setTitle("").setMessage("请选择照片").setPositiveButtonText(" 我知道了")
                    .show();

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key returns the current selection through finishSelf, like the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishSelf();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as a string, matching the key onCreate reads.
        if (imageFileUri != null) {
            outState.putString("imageFileUri", imageFileUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

}
