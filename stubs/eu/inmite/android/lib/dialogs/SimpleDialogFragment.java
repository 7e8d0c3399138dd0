/*
 * Stand-in for eu.inmite.android.lib.dialogs.SimpleDialogFragment of android-styled-dialogs 1.2.0
 * (not served). A support-v4 DialogFragment showing a plain android.app.AlertDialog: title, message
 * and up to three buttons. A button calls the target fragment's or else the activity's
 * ISimpleDialogListener with the request code, then dismisses the dialog.
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

public class SimpleDialogFragment extends DialogFragment {

	public static final String TAG = "simple_dialog";

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive_button";
	private static final String ARG_NEGATIVE = "negative_button";
	private static final String ARG_NEUTRAL = "neutral_button";
	private static final String ARG_REQUEST_CODE = "request_code";

	/** Request code of a dialog whose builder was given none. */
	private static final int NO_REQUEST_CODE = -1;

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A dialog with no request code reports -1 in this stub; the library's default request
		// code is -42.
		final int requestCode = args.getInt(ARG_REQUEST_CODE, NO_REQUEST_CODE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = args.getString(ARG_TITLE);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(args.getCharSequence(ARG_MESSAGE));
		String positive = args.getString(ARG_POSITIVE);
		if (positive != null) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		String negative = args.getString(ARG_NEGATIVE);
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		String neutral = args.getString(ARG_NEUTRAL);
		if (neutral != null) {
			builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onNeutralButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		return builder.create();
	}

	private ISimpleDialogListener getDialogListener() {
		Fragment target = getTargetFragment();
		if (target instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) target;
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}

	public static class SimpleDialogBuilder {

		private final FragmentManager mFragmentManager;
		private final Bundle mArgs = new Bundle();
		private boolean mCancelable = true;

		protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public SimpleDialogBuilder setTitle(String title) {
			mArgs.putString(ARG_TITLE, title);
			return this;
		}

		public SimpleDialogBuilder setMessage(CharSequence message) {
			mArgs.putCharSequence(ARG_MESSAGE, message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			mArgs.putString(ARG_POSITIVE, text);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(String text) {
			mArgs.putString(ARG_NEGATIVE, text);
			return this;
		}

		public SimpleDialogBuilder setNeutralButtonText(String text) {
			mArgs.putString(ARG_NEUTRAL, text);
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mArgs.putInt(ARG_REQUEST_CODE, requestCode);
			return this;
		}

		public DialogFragment show() {
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(new Bundle(mArgs));
			fragment.setCancelable(mCancelable);
			fragment.show(mFragmentManager, TAG);
			return fragment;
		}
	}
}
