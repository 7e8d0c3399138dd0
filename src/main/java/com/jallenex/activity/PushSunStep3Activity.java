/*
 * The third step of publishing a picture. It loads the bitmap whose path arrives as the
 * "IMAGETEMP" extra and shows it through GPUImage on a square GLSurfaceView so filters can be
 * applied. A square frame on top holds stickers, and a BiaoQianView holds tag points that get text
 * or voice content; three bottom tabs decide which of these is being edited. Pressing next
 * captures the frame and the filtered image on a worker thread, combines them, saves the result
 * and starts PushSunActivity with the file path and the tags as JSON. The shared field mBqPoint
 * holds the tag point being edited and is cleared after every outcome.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.BiaoQianView;
import com.jallenex.BiaoQianClass.VideoBQPopupWin;
import com.jallenex.R;
import com.jallenex.adapter.GpuImageAdapter;
import com.jallenex.adapter.TietuAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.TieTuDBAsyncTask;
import com.jallenex.struct.GpuItem;
import com.jallenex.struct.GpuList;
import com.jallenex.struct.PosterItem;
import com.jallenex.struct.TietuItem;
import com.jallenex.struct.TietuList;
import com.jallenex.ui.HSuperImageView;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.HorizontalListView;
import com.jallenex.view.IMTextView;
import com.speex.encode.AudioLoader;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools;

@SuppressWarnings("deprecation")
public class PushSunStep3Activity extends BaseActivity implements View.OnClickListener, ISimpleDialogListener,
		BiaoQianView.EditScreen{
	/**
	 * Used both as the log tag and as the analytics page name passed to onPageStart and onPageEnd.
	 */
	private static String TAG =PushSunStep3Activity.class.getSimpleName();
	
	
	/**
	 * Request codes used to route results in onActivityResult; a RESULT_OK under REQUEST_PUSH_SUN
	 * closes this screen as well.
	 */
	private static final int REQUEST_PUSH_SUN=3;//3是发布太阳
	private static final int REQUEST_BQ_TEXT=4;//添加文字标签
	private static final int REQUEST_BQ_VIDEO=5;//添加语音标签
	private static final int REQUEST_TIETU=6;//添加贴图
	
	/**
	 * Square frame that stacks the sticker views; the loops over it start at index 1, so child 0
	 * is never cast or changed.
	 */
	private FrameLayout gImageViewDese;
	private FrameLayout fl_step3_biaoqian,fl_step3_tietu,fl_step3_gpu;
	private RelativeLayout rl_biaoqian,rl_tietu,rl_gpuimage,rl_errororprogress;
	private HorizontalListView pulllist_tietu;
	private HorizontalListView pgpulist;
	private IMTextView tv_title_nextok,tv_error_tip;
	/**
	 * pBm is the source image from the previous step. ComBmp is written by the worker thread and
	 * then read and recycled in gotov; onDestroy recycles whichever of the two is still alive.
	 */
	private Bitmap pBm,ComBmp;
	private int iadjust=0;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private GpuImageAdapter gpuImageAdapter;
	private TietuAdapter tietuAdapter;
	private GPUImage mGPUImage;
	/**
	 * Tag point waiting for text or voice content; set in showDisplayIV, then deleted from the
	 * view on cancel or tab switch, or kept after a successful edit, and nulled in every case.
	 */
	private BiaoQianPoint mBqPoint;
	/**
	 * True while the tag tab is active; it starts true, so tags are the initial mode, and
	 * showDisplayIV does nothing while it is false.
	 */
	public boolean isbiaoqianview=true;
	public  ImageView  iv_bq_video,iv_bq_text;
	private BiaoQianView biaoQianView;
	private VideoBQPopupWin videoBQPopupWin;
	private SmoothProgressBar smoothprogressbar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initErrorTip and initUI must run here, because onResume uses rl_errororprogress and the
		// tag icons that they look up.
		setContentView(R.layout.pushsunstep3activity);
		resetStatusBar();
		String savepath = getIntent().getStringExtra("IMAGETEMP");
		pBm=ImageUtil.myBitmap(savepath);
		
		gImageViewDese=(FrameLayout) findViewById(R.id.ll_step3_dese);
		ViewGroup.LayoutParams lpdese=gImageViewDese.getLayoutParams();
		
		biaoQianView = (BiaoQianView) findViewById(R.id.biaoqianview);
		biaoQianView.init(this, null, true,null);
		
		tv_title_nextok=(IMTextView) findViewById(R.id.tv_pushsun3_next);
		GLSurfaceView gsfv=(GLSurfaceView) findViewById(R.id.step3imageview);
		ViewGroup.LayoutParams lp=gsfv.getLayoutParams();
		// The GL view and the overlay frame both get screenWidth by screenWidth, so stickers line
		// up with the filtered image; on a 1080-pixel-wide screen both become 1080 by 1080.
		int screenWidth = Utils.getScreenWidth(this);
		lp.width=screenWidth;
		lp.height=screenWidth;
		
		lpdese.width=screenWidth;
		lpdese.height=screenWidth;
		
		gsfv.setLayoutParams(lp);
		gImageViewDese.setLayoutParams(lpdese);
		// GPUImage renders pBm into the surface; later filter choices re-render this same image.
		mGPUImage = new GPUImage(this);
		mGPUImage.setGLSurfaceView(gsfv);
		mGPUImage.setImage(pBm);
		initErrorTip();
		initUI();
		setTheme(R.style.CustomLightThemezdy);
		LoadDBData();
		
		LogDebugUtil.i(TAG, ""+Runtime.getRuntime().totalMemory()); 
	}
	



	/**
	 * Starts the sticker download for level 1 under parent 0, then loads the level-1 list through
	 * TieTuDBAsyncTask. A null or empty result falls back to the TietuList singleton's items
	 * before they are handed to the adapter.
	 */
	private void LoadDBData() {

		TietuItem downtietu = new TietuItem();
		downtietu.setLEVELS(1);
		downtietu.setFID(0);
		JalleNexTool.TieTuDown(downtietu);
		
			//贴图数据	
		TieTuDBAsyncTask BQTASK = new TieTuDBAsyncTask();
		BQTASK.setDataDownloadListener(new TieTuDBAsyncTask.DataDownloadListener()
		{
			@Override
			public void dataDownloadedSuccessfully(Object data)
			{
				List<TietuItem> lNewItem  = (List<TietuItem>)data;
				if(lNewItem == null){
					lNewItem =TietuList.getInstance().items();
				}else if(lNewItem.size() <=0){
					lNewItem =TietuList.getInstance().items();
				}
				
				
				tietuAdapter.AddListData(lNewItem,0);
				tietuAdapter.notifyDataSetChanged();
				lNewItem.clear();
			
			}

			@Override
			public void dataDownloadFailed()
			{
			}
		});
		BQTASK.execute("0","1","0");
	}




	@Override
	protected void onResume() {
		super.onResume();
		iv_bq_text.setOnClickListener(new TextClick());
		iv_bq_video.setOnClickListener(new VideoClick());
		hideErrorTip();
		tv_title_nextok.setEnabled(true);
		MobclickAgent.onPageStart(TAG);
		
	}
	

	@Override
	protected void onDestroy() {
		LogDebugUtil.i(TAG, "PushSunStep3Activity onDestroy");
		if(pBm!=null&&!pBm.isRecycled()){
			pBm.recycle();
			pBm=null;
		}
		if(ComBmp!=null&&!ComBmp.isRecycled()){
			ComBmp.recycle();
			ComBmp=null;
		}
		mGPUImage=null;
		System.gc();
		super.onDestroy();
		LogDebugUtil.i(TAG, ""+Runtime.getRuntime().totalMemory()); 
		
	}
	
	/**
	 * Wires the three tab buttons, back, next and the three panels to onClick, then fills the
	 * sticker and filter strips.
	 */
	private void initUI(){
		   fl_step3_biaoqian=(FrameLayout) findViewById(R.id.fl_step3_biaoqian);
		   fl_step3_biaoqian.setOnClickListener(this);
		   fl_step3_tietu=(FrameLayout) findViewById(R.id.fl_step3_tietu);
		   fl_step3_tietu.setOnClickListener(this);
		   fl_step3_gpu=(FrameLayout) findViewById(R.id.fl_step3_gpu);
		   fl_step3_gpu.setOnClickListener(this);
		   
		   ImageView iv_back=(ImageView) findViewById(R.id.iv_pushsun3_back);
		   iv_back.setOnClickListener(this);
		   IMTextView tv_ok=(IMTextView) findViewById(R.id.tv_pushsun3_next);
		   tv_ok.setOnClickListener(this);
		   
		   rl_biaoqian=(RelativeLayout) findViewById(R.id.rl_biaoqian);
		   rl_biaoqian.setOnClickListener(this);
		   rl_tietu=(RelativeLayout) findViewById(R.id.rl_tietu);
		   rl_tietu.setOnClickListener(this);
		   rl_gpuimage=(RelativeLayout) findViewById(R.id.rl_gpuimage);
		   rl_gpuimage.setOnClickListener(this);
		   
		   pulllist_tietu=(HorizontalListView) findViewById(R.id.pulllist_tietu);
		   tietuAdapter = new TietuAdapter(this);
	
		   pulllist_tietu.setAdapter(tietuAdapter);
		    pulllist_tietu.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	            @Override
	            public void onItemClick(AdapterView<?>  adapterView, View view, int position, long l)
	            {
	            	
	            	TietuItem tietuItem  = tietuAdapter.getItem(position);
	            	// An item with an empty name is a sticker and is added directly by resource
	            	// id; any other item opens PushSunEditTietuActivity for level 2 under that
	            	// item's IDREAL, whose chosen path comes back under REQUEST_TIETU.
	            	if(tietuItem.getNAME().equals("")){
	            			
	            		addBitmap(tietuItem.getSrcid());
	            	}else{

	            	
	            		Intent intent =new Intent(PushSunStep3Activity.this,PushSunEditTietuActivity.class);
	            		intent.putExtra("level", "2");
	            		intent.putExtra("fid", StringUtils.convertNumber(tietuItem.getIDREAL()));
	            		startActivityForResult(intent, REQUEST_TIETU);
	            	}
	            	
	            }
	        });	   
		gpuImageAdapter = new GpuImageAdapter(this);
		   pgpulist =(HorizontalListView) findViewById(R.id.pulllist_gpu);
		   pgpulist.setAdapter(gpuImageAdapter);
		    pgpulist.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	            @Override
	            public void onItemClick(AdapterView<?>  adapterView, View view, int position, long l)
	            {
	            	GpuItem gpuItem  = gpuImageAdapter.getItem(position);

	            	// NOFILTER installs a plain GPUImageFilter instead of going through
	            	// UpdateFilter; either way the adapter then records the tapped position as
	            	// selected.
	            	if(gpuItem.getType()==GPUImageFilterTools.FilterType.NOFILTER){
	            		mGPUImage.setFilter(new GPUImageFilter());
	    				mGPUImage.requestRender();	
	            	}else{
	            		UpdateFilter(gpuItem.getType());	
	            	}
	            	
	            	gpuImageAdapter.setSelectIndex(position);
	            	gpuImageAdapter.notifyDataSetChanged();
	            }
	        });
		    
		    // The filter strip comes from the GpuList singleton, unlike stickers, which load
		    // asynchronously.
		    GpuList gpuList = GpuList.getInstance();
		    gpuImageAdapter.AddListData(gpuList.items(),0);
		    gpuImageAdapter.notifyDataSetChanged();
	       initDisplaysIV();
	}
	/**
	 * 添加标签显示
	 */
	public void initDisplaysIV() {
		iv_bq_text=(ImageView) findViewById(R.id.iv_bq_text);
		iv_bq_video=(ImageView) findViewById(R.id.iv_bq_video);
		  int screenWidth = Utils.getScreenWidth(this);
		  int ivwidht=Utils.dip2px(this,70);//图标的宽度
		  //两个图标和中间100的间距，要在中间
		  int leftm=(screenWidth-(ivwidht*2)-100)/2;
		  FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(ivwidht, ivwidht);
		  layParams.gravity = Gravity.CENTER_VERTICAL;
		  layParams.leftMargin=leftm;
		  iv_bq_text.setLayoutParams(layParams);
		  
		  FrameLayout.LayoutParams layParamsv = new FrameLayout.LayoutParams(ivwidht, ivwidht);
		  layParamsv.gravity = Gravity.CENTER_VERTICAL;
		  layParamsv.leftMargin=leftm+ivwidht+100;
		  iv_bq_video.setLayoutParams(layParamsv);
		  
		  // Icons start hidden; showDisplayIV reveals them when a tag point is placed.
		  iv_bq_text.setVisibility(View.INVISIBLE);
		  iv_bq_video.setVisibility(View.INVISIBLE);
		  iv_bq_text.setOnClickListener(new TextClick());
		  iv_bq_video.setOnClickListener(new VideoClick());
	}
	public boolean isInBiaoQianView() {
		return isbiaoqianview;
	}

	/**
	 * 显示语音和文字标签选择图标
	 * @param bqPoint 
	 */
	public void showDisplayIV(BiaoQianPoint bqPoint) {
		if(!isbiaoqianview||iv_bq_video==null||iv_bq_text==null||bqPoint==null){
			return;
		}
		
		AudioLoader.getInstance().stopCurrentPlaying();
		this.mBqPoint=bqPoint;
		
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bq_enter);
		iv_bq_video.setVisibility(View.VISIBLE);
		iv_bq_text.setVisibility(View.VISIBLE);
		// Brought to the front so the icons draw above the tag view and the sticker frame.
		iv_bq_text.bringToFront();
		iv_bq_video.bringToFront();
		iv_bq_video.setAnimation(animation);
		iv_bq_text.setAnimation(animation);

       
	 
	}
	/**
	 * 移除语音和文字标签选择图标
	 */
	public void removeDisplayIV() {
		// The null check allows this to be called before initDisplaysIV has run.
		if(iv_bq_video==null||iv_bq_text==null)return;
		
			  iv_bq_video.setVisibility(View.INVISIBLE);
			  iv_bq_text.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Returns early whenever ClickFilter.filter() reports true, so those clicks are dropped.
		if(ClickFilter.filter())return;
		switch (v.getId()) {
		case R.id.image:
		case R.id.tv_ok:
			GpuItem tag = (GpuItem) v.getTag();
			LogDebugUtil.i(TAG, "Filter原图");
			
			break;
		case R.id.iv_pushsun3_back:
			// Back stores "gohome" as true, while the hardware back key in onKeyUp stores false;
			// both return result code 2001.
			SysPreferences.putBoolean("gohome", true);
			setResult(2001);
			finish();		
			break;
		case R.id.tv_pushsun3_next:

			// Disabling next and showing the progress bar keep it from starting a second capture;
			// onResume undoes both. An unfinished tag point is deleted so it is not saved.
			iv_bq_text.setVisibility(View.GONE);
			iv_bq_video.setVisibility(View.GONE);		
			tv_title_nextok.setEnabled(false);
			showprogressorerror("", 1);
			if(mBqPoint != null){
				biaoQianView.delPoint(mBqPoint);
				mBqPoint = null;
			}
			
			// Turns off isPaint on every sticker from index 1 upward and redraws it before the
			// frame is captured.
			int count = gImageViewDese.getChildCount();
			  for (int i=1 ;i< count ;i++){
	   				   HSuperImageView  vi = (HSuperImageView) gImageViewDese.getChildAt(i);
	   				   if(vi.isPaint()){
	   					vi.setIsPaint(false);
	   					vi.invalidate();
	   					}
			  }
			LogDebugUtil.i(TAG, "获取贴图");
			// The capture runs off the UI thread. If either bitmap comes back null the failure is
			// only logged, and the progress bar and disabled next button remain until onResume. On
			// success both source bitmaps are recycled and gotov is called from this worker
			// thread.
			new Thread(new Runnable() {
				public void run() {
					
					Bitmap DeseBmp = ImageUtil.loadBitmapFromView(gImageViewDese);
					if(DeseBmp == null){
						LogDebugUtil.e(TAG, "获取贴图 错误");
					}else{
							LogDebugUtil.i(TAG, "获取渲染图");
							Bitmap gpuBmp =mGPUImage.getBitmapWithFilterApplied();
							if(gpuBmp == null){
								LogDebugUtil.e(TAG, "获取渲染图 错误");
							}else{
								LogDebugUtil.i(TAG, "两者合并");
								ComBmp = ImageUtil.combineBitmap(gpuBmp, DeseBmp);
								if(gpuBmp!=null&&!gpuBmp.isRecycled())gpuBmp.recycle();
								if(DeseBmp!=null&&!DeseBmp.isRecycled())DeseBmp.recycle();
								System.gc();
								LogDebugUtil.i(TAG, "两者合并setPushSunBitmap");
								gotov();
							}
					}
				}
			}).start();
			LogDebugUtil.i(TAG, "清除 焦点 图框");
			break;
		// Tag tab: only the tag panel is shown, the tag view is brought forward and the sticker
		// frame is disabled. Every tab case highlights its own button, hides the icons and
		// discards the pending tag point.
		case R.id.fl_step3_biaoqian:
			isbiaoqianview=true;
			rl_biaoqian.setVisibility(View.VISIBLE);
			rl_gpuimage.setVisibility(View.GONE);
			rl_tietu.setVisibility(View.GONE);
			biaoQianView.setVisibility(View.VISIBLE);
			biaoQianView.bringToFront();
			gImageViewDese.setEnabled(false);
			
			fl_step3_biaoqian.setBackgroundColor(Color.parseColor("#CCCCCC"));
			fl_step3_tietu.setBackgroundColor(Color.parseColor("#FFFFFF"));
			fl_step3_gpu.setBackgroundColor(Color.parseColor("#FFFFFF"));

			removeDisplayIV();
			biaoQianView.delPoint(mBqPoint);
			mBqPoint = null;
			break;
		case R.id.fl_step3_tietu:
			isbiaoqianview=false;
			rl_biaoqian.setVisibility(View.GONE);
			rl_gpuimage.setVisibility(View.GONE);
			rl_tietu.setVisibility(View.VISIBLE);
			gImageViewDese.setEnabled(true);
			
			fl_step3_biaoqian.setBackgroundColor(Color.parseColor("#FFFFFF"));
			fl_step3_tietu.setBackgroundColor(Color.parseColor("#CCCCCC"));
			fl_step3_gpu.setBackgroundColor(Color.parseColor("#FFFFFF"));
			removeDisplayIV();
			biaoQianView.delPoint(mBqPoint);
			mBqPoint = null;
			break;
		case R.id.fl_step3_gpu:
			isbiaoqianview=false;
			rl_biaoqian.setVisibility(View.GONE);
			rl_gpuimage.setVisibility(View.VISIBLE);
			rl_tietu.setVisibility(View.GONE);
			gImageViewDese.setEnabled(true);
			fl_step3_biaoqian.setBackgroundColor(Color.parseColor("#FFFFFF"));
			fl_step3_tietu.setBackgroundColor(Color.parseColor("#FFFFFF"));
			fl_step3_gpu.setBackgroundColor(Color.parseColor("#CCCCCC"));
			removeDisplayIV();
			biaoQianView.delPoint(mBqPoint);
			mBqPoint = null;
			break;
			
		default:
			break;
			
		}
	}

	/**
	 * Saves ComBmp to a new file name, recycles it, then passes the file path and the tag JSON to
	 * PushSunActivity under REQUEST_PUSH_SUN.
	 */
	public void gotov(){
		Intent intent =new Intent(PushSunStep3Activity.this,PushSunActivity.class);
		String savepath=ImageUtil.getselffilename();
		ImageUtil.saveBitmapToFile(ComBmp, savepath);
		if(ComBmp!=null&&!ComBmp.isRecycled()){
			ComBmp.recycle();
			ComBmp=null;
			System.gc();
		}
		String bqJson = biaoQianView.getBqJson();
		intent.putExtra("IMAGETEMP", savepath);
		intent.putExtra("BQTEMP", bqJson);
		startActivityForResult(intent, REQUEST_PUSH_SUN);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		
	}
	/**
	 * Builds the filter for the type, installs it, keeps a FilterAdjuster for it and asks for a
	 * re-render.
	 */
	public void UpdateFilter( GPUImageFilterTools.FilterType Type){
		GPUImageFilter filter = GPUImageFilterTools.createFilterForType(this, Type);
		mGPUImage.setFilter(filter);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
		mGPUImage.requestRender();
	}

	  /**
	   * The decoded bitmap only confirms that the resource decodes and is recycled at once; the
	   * sticker view is built from a PosterItem carrying the id. count is taken before addView, so
	   * the loop clears only older stickers. With child 0 and two stickers, count is 3, i runs
	   * over 1 and 2, and the new view at index 3 gets isPaint true.
	   */
	  private void addBitmap(int resID) {
		   Bitmap bm = readBitMap(resID);
		   int count = gImageViewDese.getChildCount();
		    if(bm != null) {
		      PosterItem item = new PosterItem();
		      item.setResId(resID);
		      bm.recycle();
		      HSuperImageView iv = new HSuperImageView(PushSunStep3Activity.this,item);
		        gImageViewDese.addView(iv);

				  for (int i=1 ;i< count ;i++){
		   				   HSuperImageView  vi = (HSuperImageView) gImageViewDese.getChildAt(i);
		   				   if(vi.isPaint()){
		   					vi.setIsPaint(false);
		   					vi.invalidate();
		   					}
				  }
				  iv.setIsPaint(true);
				  iv.invalidate();
		    
		    }
		  }
	  /**
	   * Same as the resource version, but the sticker comes from a file path, which is checked
	   * with ImageUtil.getSmallBitmap and stored as the item's image URL.
	   */
	  private void addBitmap(String resID) {
		   Bitmap bm = readBitMap(resID);
		   int count = gImageViewDese.getChildCount();
		    if(bm != null) {
		      PosterItem item = new PosterItem();
		      item.setImgurl(resID);
		      bm.recycle();
		      HSuperImageView iv = new HSuperImageView(PushSunStep3Activity.this,item);
		        gImageViewDese.addView(iv);

				  for (int i=1 ;i< count ;i++){
		   				   HSuperImageView  vi = (HSuperImageView) gImageViewDese.getChildAt(i);
		   				   if(vi.isPaint()){
		   					vi.setIsPaint(false);
		   					vi.invalidate();
		   					}
				  }
				  iv.setIsPaint(true);
				  iv.invalidate();
		    
		    }
		  }
	public Bitmap readBitMap(int resId){
		// Decodes the raw resource stream as ARGB_8888 with the purgeable and input-shareable
		// options set.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		 //获取资源图片
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(getResources().openRawResource(resId),null,opt);
	}
	public Bitmap readBitMap(String resId){
		Bitmap bitmap=ImageUtil.getSmallBitmap(resId);
			return bitmap;
		}
	                               
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PUSH_SUN:
			if(resultCode==RESULT_OK){//这样这个页面就不用了
				setResult(resultCode,data);
				finish();
			}
			break;
		case REQUEST_BQ_TEXT://添加文字
			if(resultCode == 0){
				biaoQianView.delPoint(mBqPoint);
				mBqPoint = null;
			}else{
				Bundle b = data.getExtras();
				BiaoQianPoint b2 = b.getParcelable("ITEM");
				biaoQianView.updatePointForView(b2);
				mBqPoint = null;
			}
			break;
		// This case has no break, so after handling the voice result control continues into the
		// sticker case, which reads a "path" extra whenever the result code is non-zero.
		case REQUEST_BQ_VIDEO://添加语音
			if(resultCode == 0){
				biaoQianView.delPoint(mBqPoint);
				mBqPoint = null;
			}else{
				Bundle b = data.getExtras();
				BiaoQianPoint b2 = b.getParcelable("ITEM");
				biaoQianView.updatePointForView(b2);
				mBqPoint = null;
			}
			//继续按贴图结果处理
		case REQUEST_TIETU://返回来贴图
			if(resultCode == 0){
				
			}else{
				String spath= data.getExtras().getString("path");
				addBitmap(spath);
			}
			break;
		default:
			break;
		}
		
	}

	 @Override  
	    public boolean onKeyUp(int keyCode, KeyEvent event) {  
	 	   if(keyCode == KeyEvent.KEYCODE_BACK){  
			   SysPreferences.putBoolean("gohome", false);
			   setResult(2001);
				finish();
	   	   }  	   
	 	   return true;  
	 	}
	 
	 /**
	 * 添加语音
	 */
	 private class  VideoClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			removeDisplayIV();
			if (videoBQPopupWin == null) {
				videoBQPopupWin = new VideoBQPopupWin(mContext,mContext);
			}
			videoBQPopupWin.setMarkID(mBqPoint.getMarkTempId());
			videoBQPopupWin.showAtLocation(iv_bq_text);
			videoBQPopupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					videoBQPopupWin.Reset();
					BiaoQianPoint biaoQianPoint = videoBQPopupWin.getBiaoQianPoint();
					if(biaoQianPoint == null ){
						biaoQianView.delPoint(mBqPoint);
						mBqPoint = null;
					}else{
						biaoQianView.updatePointForView(biaoQianPoint);
						mBqPoint = null;
					}
				}
			});
			
		}
		
		 
	 }
	 /**
	 * 添加文字
	 */
	 private class  TextClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			removeDisplayIV();
			Intent i = new Intent(PushSunStep3Activity.this,PushSunEditTextActivity.class);
			i.putExtra("MARKID", mBqPoint.getMarkTempId());
			startActivityForResult(i,REQUEST_BQ_TEXT);
			
		}
		 
	 }



	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if(requestCode == 55){
			biaoQianView.removePointForView();
			removeDisplayIV();
			AudioLoader.getInstance().stopCurrentPlaying();
		}
		
	}



	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}



	@Override
	public void onNeutralButtonClicked(int requestCode) {
		// For dialog request 55, the neutral button plays the tag through the tag view, passing
		// the next button.
		if(requestCode == 55){
			biaoQianView.play(tv_title_nextok);
		}
		
	}


	 /**
	  * Type 0 shows the message and hides the progress bar, type 1 shows only the progress bar,
	  * and any other type just reveals the container.
	  */
	 public void showprogressorerror(String smsg,int type){

		 	rl_errororprogress.setVisibility(View.VISIBLE); 

		 	if(type==0){
		 		tv_error_tip.setText(smsg);
			 	tv_error_tip.setVisibility(View.VISIBLE);
			 	smoothprogressbar.setVisibility(View.GONE);
		 	}else if (type==1){
		 		tv_error_tip.setVisibility(View.GONE);
			 	smoothprogressbar.setVisibility(View.VISIBLE);
		 	}
	}
	/*
	 * 隐藏提示
	 */
	public void hideErrorTip(){
		rl_errororprogress.setVisibility(View.GONE); 
	}
	
	/**
	 * Must run before showprogressorerror or hideErrorTip, which use these views without null
	 * checks.
	 */
	public void initErrorTip(){
		rl_errororprogress=(RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip=(IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar=(SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}
	
	@Override
	protected void onPause() {
		// Ends the analytics page started in onResume.
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

		}
