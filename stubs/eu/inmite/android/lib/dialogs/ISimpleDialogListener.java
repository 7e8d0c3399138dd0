/*
 * Stand-in for eu.inmite.android.lib.dialogs.ISimpleDialogListener of android-styled-dialogs 1.2.0
 * (not served): what SimpleDialogFragment's buttons call, with the dialog's request code.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {

	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);

	void onNeutralButtonClicked(int requestCode);
}
