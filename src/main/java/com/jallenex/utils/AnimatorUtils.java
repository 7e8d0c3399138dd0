/*
 * Plays short property animations for the share and like buttons, using the nineoldandroids
 * animator classes. Each call builds and starts new animators, and nothing is kept between calls.
 */
package com.jallenex.utils;

import android.view.View;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.view.IMTextView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimatorUtils {
	//分享按钮翻转动画，tag：0微信，1QQ空间，2新浪微博
	public static void titleAnimiation(View view)
	{
		if (view!=null) {
			// Turns the view about the Y axis to 180 degrees and back over one second. The
			// background switch below happens right away, not at the halfway point.
			ObjectAnimator tween=ObjectAnimator.ofFloat(view, "rotationY", 0.0F,180.0F,0.0F).setDuration(1000);
			tween.start(); //开始执行动画

			// The tag must be an Integer, because a null or other-typed tag throws on this cast.
			// Tags other than 0, 1 and 2 leave the background unchanged.
			int itype=(Integer)view.getTag();
			if (itype==0) {
				view.setBackgroundResource(R.drawable.home_share_wx_click);
			}
			else if (itype==1) {
				view.setBackgroundResource(R.drawable.home_share_qzone_click);
			}
			else if (itype==2) {
				view.setBackgroundResource(R.drawable.home_share_sina_click);
			}
		}

	}


//点赞动画，1，点赞；其他，取消点赞
	public static void PariseAnimiation(IMTextView tv,ImageView iv,int islink)
	{
		if (tv!=null&&iv!=null) {
			  if (islink==1) {
					// Four evenly spaced keyframes make the text rise 20 px in about 333 ms,
					// return by about 667 ms, then hold until 1000 ms.
					ObjectAnimator t1=ObjectAnimator.ofFloat(tv, "translationY", 0F, -20F,0F,0F).setDuration(1000);
					t1.start();
					ValueAnimator tv_scale_x1 = ObjectAnimator.ofFloat(iv, "scaleX", 1F, 1.3F,1F);
					ValueAnimator tv_scale_y1 = ObjectAnimator.ofFloat(iv, "scaleY", 1F, 1.3F,1F);
					tv_scale_x1.setDuration(1000);
			        tv_scale_y1.setDuration(1000);
			        // The two play calls set no order between them, so both scales run together
			        // and the icon grows to 1.3 and back evenly.
			        AnimatorSet animationSet1 = new AnimatorSet();
			        animationSet1.play(tv_scale_x1);
			        animationSet1.play(tv_scale_y1);
			        animationSet1.start();
			
				}
			  else {
				  ObjectAnimator t1=ObjectAnimator.ofFloat(tv, "translationY", 0F, 20F,0F,0F).setDuration(1000);
					t1.start();
					// Un-liking reverses the effect: the icon shrinks from 1.3 to normal in the
					// first 500 ms and then holds, while the text dips 20 px down instead of
					// rising.
					ValueAnimator tv_scale_x1 = ObjectAnimator.ofFloat(iv, "scaleX", 1.3F,1F,1F);
					ValueAnimator tv_scale_y1 = ObjectAnimator.ofFloat(iv, "scaleY", 1.3F,1F,1F);
					tv_scale_x1.setDuration(1000);
			        tv_scale_y1.setDuration(1000);
			        AnimatorSet animationSet1 = new AnimatorSet();
			        animationSet1.play(tv_scale_x1);
			        animationSet1.play(tv_scale_y1);
			        animationSet1.start();
			}
		}

		
	}
}
