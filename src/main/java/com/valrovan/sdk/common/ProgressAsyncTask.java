/*
 * AsyncTask base that shows a ProgressDialog while work runs and closes it when the result
 * arrives. onPreExecute creates the dialog on the UI thread and links its cancel to cancel(true),
 * and onPostExecute dismisses it. setCancelAble must be called before execute, since false skips
 * both. doInBackground here returns null, so subclasses supply the work.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valrovan.sdk.view.ProgressDialog;

public class ProgressAsyncTask <Params, Progress, Result>
extends AsyncTask<Params, Progress, Result>{
	private static final String TAG = ProgressAsyncTask.class.getSimpleName();
	protected Context mContext;

	protected ProgressDialog mProgressDialog;

	private boolean mCancelAble = true;

	public ProgressAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		if (mCancelAble && mContext != null) {
			// A shown dialog is dismissed while its owner's window is still there, also when the
			// owner is finishing or no longer the task root.
			if (mProgressDialog != null && mProgressDialog.isShowing()
					&& mProgressDialog.getOwnerActivity() != null && !mProgressDialog.getOwnerActivity().isDestroyed()) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
		if (mCancelAble && mContext != null) {
			mProgressDialog = new ProgressDialog(mContext);
			if (mContext instanceof Activity) {
				// Only an Activity context becomes the owner; with any other context the owner
				// stays null and the dialog is built but never shown.
				mProgressDialog.setOwnerActivity((Activity) mContext);
			}
			
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) may interrupt the background thread, and AsyncTask then calls
					// onCancelled instead of onPostExecute.
					cancel(true);
				}			
			});

			// For example, an activity started on top of another in the same task is not the task
			// root, so no dialog appears.
			if (mProgressDialog.getOwnerActivity() != null && !mProgressDialog.getOwnerActivity().isFinishing() && mProgressDialog.getOwnerActivity().isTaskRoot()) {
				mProgressDialog.show();
			}		
			
		}
		}
		catch(Exception e){
			// Any failure here is printed and the task still goes on to run.
			e.printStackTrace();
		}

	}

	public void setCancelAble(boolean cancelAble) {
		mCancelAble = cancelAble;
	}

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

}
