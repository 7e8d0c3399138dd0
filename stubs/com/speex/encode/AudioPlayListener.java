/*
 * Stand-in for com.speex.encode.AudioPlayListener of the app's speex voice player (an app-private
 * library that is not to be had): the playback events AudioLoader reports. Times are in milliseconds.
 */
package com.speex.encode;

import android.view.View;

public interface AudioPlayListener {

	void onDisplayPreparing(View view);

	void onDisplayingStart(long pos, long duration, View view);

	void onDisplayingPause(long pos, long duration, View view);

	void onDisplayingEnd(long pos, long duration, View view);
}
