/*
 * Keeps one shared instance that remembers the current Activity and turns the OK and Cancel
 * buttons of alert dialogs into actions chosen by dialog type. OK can end the app or let
 * downloading resume through DownloadManager, while Cancel ends the app for each handled type
 * except NULL.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.ui.activity.MainActivity;

public class DialogManager {
	private static DialogManager instance = null;
	/**
	 * Set through setActivity; until it is set, the activity checks return false.
	 */
	private Activity mActivity;

	private DialogManager() {

	}

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public boolean isAppActivity() {
		if (mActivity == null) {
			return false;
		}
		return false;
	}

	/**
	 * Returns true only when the stored activity is a MainActivity or a subclass of it.
	 */
	public boolean isMainActivity() {
		if (mActivity == null) {
			return false;
		} else {
			if (mActivity instanceof MainActivity) {
				return true;
			}
		}
		return false;
	}

	/**
	 * EXIT ends the app. DOWNLOAD_NEXT and RETRY_DOWNLOAD set sAllowDownload before asking
	 * DownloadManager to go to the next step or repeat the current step. NULL, OK_EXIT and
	 * unlisted types do nothing.
	 */
	public void clickAlertDialogOK(AlertDialogType alertType) {
		if (alertType == AlertDialogType.NULL) {

		} else if (alertType == AlertDialogType.EXIT) {
			MainApplication.getInstance().exitApp();
		} else if (alertType == AlertDialogType.DOWNLOAD_NEXT) {
			GlobalStatus.sAllowDownload = true;
			DownloadManager.getInstance().setDownloadNextStep();
		} else if (alertType == AlertDialogType.RETRY_DOWNLOAD) {
			GlobalStatus.sAllowDownload = true;
			DownloadManager.getInstance().setDownloadStep();
		} else if (alertType == AlertDialogType.OK_EXIT) {
			
		}

	}

	/**
	 * EXIT, DOWNLOAD_NEXT, RETRY_DOWNLOAD and OK_EXIT all end the app on Cancel. NULL and unlisted
	 * types do nothing.
	 */
	public void clickAlertDialogCancel(AlertDialogType alertType) {
		if (alertType == AlertDialogType.NULL) {

		} else if (alertType == AlertDialogType.EXIT) {
			MainApplication.getInstance().exitApp();
		} else if (alertType == AlertDialogType.DOWNLOAD_NEXT) {
			MainApplication.getInstance().exitApp();
		} else if (alertType == AlertDialogType.RETRY_DOWNLOAD) {
			MainApplication.getInstance().exitApp();
		} else if (alertType == AlertDialogType.OK_EXIT) {
			MainApplication.getInstance().exitApp();
		}
	}
}
