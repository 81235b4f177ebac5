/*
 * Remembers the last toast and the last alert dialog it created, so both can be removed together.
 * Each new dialog dismisses the previous one first, so at most one of its dialogs shows at a time.
 * A new toast does not cancel the one before it; only the latest is kept.
 */
package com.alnerel.photovideohide1.v;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.alnerel.photovideohide1.z.Logger;
import com.hidegallery.R;

/** Toasts and dialogs shown for an activity; release() dismisses what is still showing. */
public class PermissionDialogHelper {

    /**
     * Only the latest toast is kept; earlier ones can no longer be cancelled from here.
     */
    private Toast toast;
    private AlertDialog dialog;

    public void showMessage(Context context, String message) {
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showAlertDialog(Context context, String title, String message, boolean cancelable) {
        dismissDialog();
        // The OK button has no listener, so it only closes the dialog.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    /** Explains that storage access is needed and offers the app's settings page. */
    public void showPermissionDialog(final Activity activity) {
        dismissDialog();
        // Needs an Activity rather than a Context because the settings button starts an activity
        // from it.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_permission_required)
                .setMessage(R.string.msg_permission_settings)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // Opens the system app-details page for this package. If it cannot be
                            // started, the failure is only logged.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was already gone, so the next call never
        // touches an old dialog.
        dialog = null;
    }

    /**
     * Safe to call more than once: both fields are null after the first call, so later calls do
     * nothing.
     */
    public void release() {
        dismissDialog();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
