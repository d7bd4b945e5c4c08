/*
 * Checks the server for a newer app version and offers the download in a dialog. One shared
 * instance keeps the last dialog in mDialog, so showUpdateDialog can skip a second dialog on a
 * screen that already shows one. The dialog's screen is chosen when the reply arrives, not when
 * the check starts. VersionInfo carries the reply's name, note and download address.
 */
package com.lantator.www.buyer.android.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.utils.Logger;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.AppManager;

/**
 * 版本更新: asks the server for the newest version and offers its download in a dialog.
 */
public class UpdateManager {
    /**
     * Created on first use by getUpdateManager and shared by every later caller.
     */
    private static UpdateManager updateManager;
    /**
     * The most recent dialog; its owner activity is compared with the next request's screen.
     */
    private AlertDialog mDialog;

    public static UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * @param activity the screen that shows the dialog; null = the current activity
     */
    public void checkAppUpdate(Context context, final Activity activity) {
        // getParam(null) sends "{}" as data. getInstance() without an argument shows no loading
        // overlay, so the check runs out of sight.
        RetrofitUtils.getInstance().getNewVersion(ParamUtils.getParam(null), new HttpBack<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo version) {
                // Resolved at reply time, so a check started from a screen that is gone can still
                // show on whichever screen is current.
                Activity target = activity != null ? activity : AppManager.getAppManager().currentActivity();
                // A null reply, no screen, or a screen that is closing only logs the problem.
                if (version == null || target == null || target.isFinishing()) {
                    Logger.e("无法显示版本更新提示");
                } else {
                    showUpdateDialog(target, version);
                }
            }
        });
    }

    private void showUpdateDialog(final Activity activity, final VersionInfo version) {
        // Several replies may ask for the update at once: one dialog a screen is enough (one left
        // showing on a closed screen does not stop the next screen's).
        if (mDialog != null && mDialog.isShowing() && mDialog.getOwnerActivity() == activity) {
            return;
        }
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_dialog_title)
                .setMessage(activity.getString(R.string.update_dialog_message,
                        version.getVersionName(), version.getUpdateNote()))
                .setPositiveButton(R.string.update_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the download address with ACTION_VIEW, so another app on the
                        // device handles the download.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.update_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Recording the owner lets the check at the top of showUpdateDialog tell one screen's
        // dialog from another's.
        mDialog.setOwnerActivity(activity);
        mDialog.show();
    }

    /**
     * 最新版本信息
     */
    public static class VersionInfo extends BaseModel {
        /**
         * This class has only getters; the values come from the server's reply.
         */
        private String versionName;
        private String downloadUrl;
        private String updateNote;

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getUpdateNote() {
            return updateNote;
        }
    }
}
