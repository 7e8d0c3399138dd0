/*
 * Records a voice clip from the microphone inside a bottom popup and turns it into a voice label
 * point. One button switches between startRecord and stopRecord. While recording, the tick
 * runnable on the main looper counts whole seconds, updates the time text and the progress ring,
 * and ends the recording itself at MAX_SECONDS. stopRecord then either builds the BiaoQianPoint
 * and dismisses, or deletes the file and returns the views to idle through showIdle. A non-null
 * recorder is the only sign that a recording is in progress, so every path that ends one releases
 * it and sets it to null.
 */
package com.jallenex.BiaoQianClass;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallenex.R;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.view.IMTextView;

import java.io.File;

/**
 * 录语音标签的弹窗。点按钮开始录音，再点一下结束(最长 60 秒)；录好后生成一个语音标签点
 * (id 是 setMarkID 给的，VideoStr 是录音文件，MarkStr 是时长，如 5")并关闭。
 * 点关闭或录音中被关掉则不要这段录音，getBiaoQianPoint 返回 null。
 */
public class VideoBQPopupWin extends PopupWindow implements View.OnClickListener {
	/**
	 * Upper limit in seconds; it is also the progress ring's maximum, so the progress value equals
	 * the elapsed seconds.
	 */
	private static final int MAX_SECONDS = 60;

	/**
	 * Context used for the toasts; the view itself is inflated from the constructor's other
	 * context.
	 */
	private Context ac;
	private View rl_video_time;
	private IMTextView tv_time;
	private ImageView iv_video_start_icon;
	private View iv_video_left_to_rigth, iv_video_rigth_to_left;
	private ProgressBar roundProgressBar;

	private int markID = 0;
	private BiaoQianPoint biaoQianPoint = null;
	private MediaRecorder recorder = null;
	private String recordPath = "";
	/**
	 * Whole seconds counted by tick; a stop before the first tick leaves 0, which stopRecord
	 * treats as too short.
	 */
	private int seconds = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself every 1000 ms; at 60 it stops with keep set, which builds the point and
	 * closes the popup.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds++;
			showTime();
			if (seconds >= MAX_SECONDS) {
				stopRecord(true);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public VideoBQPopupWin(Context context, Context ac) {
		super(context);
		this.ac = ac;
		View view = LayoutInflater.from(context).inflate(R.layout.pushsun_video, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景才能点外面关闭
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		view.findViewById(R.id.rl_video_close).setOnClickListener(this);
		view.findViewById(R.id.iv_video_start).setOnClickListener(this);
		iv_video_start_icon = (ImageView) view.findViewById(R.id.iv_video_start_icon);
		rl_video_time = view.findViewById(R.id.rl_video_time);
		tv_time = (IMTextView) view.findViewById(R.id.tv_time);
		iv_video_left_to_rigth = view.findViewById(R.id.iv_video_left_to_rigth);
		iv_video_rigth_to_left = view.findViewById(R.id.iv_video_rigth_to_left);
		roundProgressBar = (ProgressBar) view.findViewById(R.id.roundProgressBar);
		roundProgressBar.setMax(MAX_SECONDS);
		showIdle();
	}

	/**
	 * 录出来的标签点用的 id
	 */
	public void setMarkID(int id) {
		this.markID = id;
	}

	public void showAtLocation(View parent) {
		// Clears the point from the previous showing so that an old recording is not returned
		// again.
		biaoQianPoint = null;
		showIdle();
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 关闭时调用：还在录就停掉并丢掉这段，界面回到初始。录好的标签点留着给 getBiaoQianPoint。
	 */
	public void Reset() {
		if (recorder != null) {
			// Discards the clip in progress; keep false also skips the "too short" toast.
			stopRecord(false);
		}
		showIdle();
	}

	public BiaoQianPoint getBiaoQianPoint() {
		return biaoQianPoint;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video_start:
			// recorder is non-null exactly while recording, so the same button both starts and
			// stops.
			if (recorder == null) {
				startRecord();
			} else {
				stopRecord(true);
			}
			break;
		case R.id.rl_video_close:
			if (recorder != null) {
				stopRecord(false);
			}
			biaoQianPoint = null;
			dismiss();
			break;
		default:
			break;
		}
	}

	private void startRecord() {
		// Each recording gets a new file named by the current time in ms, so clips never overwrite
		// each other.
		recordPath = ImageUtil.getSelfDir() + "/" + System.currentTimeMillis() + ".amr";
		seconds = 0;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			new File(recordPath).delete();
			JalleNexToast.makeText(ac, "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
			return;
		}
		showRecording();
		// The first tick fires one second after the start.
		handler.postDelayed(tick, 1000);
	}

	/**
	 * keep 为 true 时录音满 1 秒才生成标签点并关闭弹窗，不满 1 秒提示太短。
	 */
	private void stopRecord(boolean keep) {
		// Removed first so that a pending tick can't call stopRecord again after recorder becomes
		// null.
		handler.removeCallbacks(tick);
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 还没录到数据就停
			ok = false;
		}
		// Released on both the success and the failure path of stop.
		recorder.release();
		recorder = null;
		// Example: stopped after 5 ticks gives MarkStr 5"; 0 ticks or a failed stop falls through
		// and deletes the file.
		if (keep && ok && seconds >= 1) {
			BiaoQianPoint point = new BiaoQianPoint();
			point.setMarkTempId(markID);
			point.setItype(BiaoQianView.ISVIDEO);
			point.setVideoStr(recordPath);
			point.setMarkStr(seconds + "\"");
			biaoQianPoint = point;
			dismiss();
			return;
		}
		// Reached for discarded, failed and too-short clips.
		new File(recordPath).delete();
		if (keep) {
			JalleNexToast.makeText(ac, "录音时间太短", Toast.LENGTH_SHORT).show();
		}
		// Also resets seconds to 0 for the next recording.
		showIdle();
	}

	private void showIdle() {
		seconds = 0;
		rl_video_time.setVisibility(View.INVISIBLE);
		iv_video_left_to_rigth.setVisibility(View.INVISIBLE);
		iv_video_rigth_to_left.setVisibility(View.INVISIBLE);
		iv_video_start_icon.setImageResource(R.drawable.pushsun_record);
		roundProgressBar.setProgress(0);
	}

	private void showRecording() {
		showTime();
		rl_video_time.setVisibility(View.VISIBLE);
		iv_video_left_to_rigth.setVisibility(View.VISIBLE);
		iv_video_rigth_to_left.setVisibility(View.VISIBLE);
		iv_video_start_icon.setImageResource(R.drawable.pushsun_stop);
	}

	private void showTime() {
		tv_time.setText(seconds + "\"");
		roundProgressBar.setProgress(seconds);
	}
}
