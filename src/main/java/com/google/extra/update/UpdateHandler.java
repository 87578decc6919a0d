/*
 * Shows the update prompts on the main thread and carries an in-app download through to install.
 * Updater posts an UpdateInfo with HANDLER_SHOW_ALEART_DIALOG. The chosen button either starts an
 * UpdateRunnable thread or hands the URL to ProgressNotify. The thread's start, progress, finish
 * and error messages come back here to drive a progress dialog. The listener fields share
 * dialogMessage, which is set when the prompt is shown, and mThread.
 */
package com.google.extra.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.dmservice.Defender;
import com.google.extra.SysManager;
import com.google.psoffers.DownloadListener;
import com.google.psoffers.ProgressNotify;

import java.io.File;

public class UpdateHandler extends Handler
{		
	//下载线程，未建立时为null值
	Thread mThread = null;
	//显示dialog的上下文
	Context 	    mContext	  = null;
	//进度对话框
	ProgressDialog 	mProgressDialog = null;
	
	public static final int UPDATE_TYPE_NONE = 0;		//无需升级
	public static final int UPDATE_TYPE_MUST = 1;		//强制升级
	public static final int UPDATE_TYPE_SELECT = 2;		//选择是否升级
	public static final int HANDLER_SHOW_ALEART_DIALOG = 1;
	
	private UpdateInfo dialogMessage = null;

	UpdateHandler(Context context)
	{
		// Binding to the main looper makes handleMessage run on the UI thread even when the
		// handler is built or messaged from a worker thread, which the dialogs need.
		super(context.getMainLooper());
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Code 1 comes from Updater and codes 161 to 164 come from UpdateRunnable, so the two sets
		// of message codes do not collide.
		switch (msg.what)
		{
		case HANDLER_SHOW_ALEART_DIALOG:
			showSelectDialog(msg);
			break;
		// arg1 carries the total file size in bytes, which becomes the progress bar maximum;
		// PROGRESS carries the bytes written so far as a boxed Integer.
		case UpdateRunnable.HANDLER_UPDATE_START:
			showProgressDialog(msg.arg1);
			break;
		case UpdateRunnable.HANDLER_UPDATE_PROGRESS:
			updateProgressDialog((Integer) msg.obj);
			break;
		case UpdateRunnable.HANDLER_UPDATE_FINISH:
			hideProgressDialog();
			// msg.obj is the downloaded APK file that UpdateRunnable's run reports once both of
			// its streams are closed.
			SysManager.installApp((File) msg.obj);
			break;
		case UpdateRunnable.HANDLER_UPDATE_ERROR:
			hideProgressDialog();
			showErrorDialog((String) msg.obj);
			break;
		}
	}
	
	private void showSelectDialog(Message msg)
	{
		dialogMessage = (UpdateInfo)msg.obj;
		// flag picks the buttons and progressType picks the download path, both parsed as decimal
		// integers; e.g. flag "2" with progressType "1" gives an optional prompt whose update
		// button downloads through the notification route.
		int updateType = Integer.parseInt(dialogMessage.flag);
		DialogInterface.OnClickListener updateOnClickListener = null;
		String positiveButtonText = "";
		String unpositiveButtonText = "";
		DialogInterface.OnClickListener cancleOnClickListener = null;
		int progressType = Integer.parseInt(dialogMessage.progressType);
		/*
		 * 根据升级的方式的不同，使用不同的事件监听器
		 */
		if(progressType == 1)
		{
			updateOnClickListener = updateNotifyListener;
		}else
		{
			updateOnClickListener = updateListener;
		}
		
		/*
		 * 判断升级选择的方式
		 */
		switch(updateType)
		{
		case UPDATE_TYPE_SELECT:
			positiveButtonText = "更新";
			unpositiveButtonText = "以后再说";
			cancleOnClickListener = cancleAndEnterListener;
			break;
		case UPDATE_TYPE_MUST:
			positiveButtonText = "更新";
			// In the forced case the negative button leaves the app, so the user can only update
			// or quit.
			unpositiveButtonText = "退出";
			cancleOnClickListener = exitListener;
			break;
		// UPDATE_TYPE_NONE or any other value shows no dialog at all.
		default:
			return;
		}
		
		//显示更新提示框信息
		Drawable icon = mContext.getPackageManager().getApplicationIcon(mContext.getApplicationInfo());	
		new AlertDialog.Builder(mContext)
				.setIcon(icon)
				.setTitle("检测到新版本")
				.setMessage(dialogMessage.tips)
				.setPositiveButton(positiveButtonText, updateOnClickListener)
				.setNegativeButton(unpositiveButtonText,
						cancleOnClickListener)
				.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event)
					{
						// Consuming the back and search keys, together with setCancelable(false),
						// means the prompt closes only through one of its buttons.
						if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
						{
							return true;
						}
						else
							return false;
					}
				}).setCancelable(false).create().show();
	}
	
	private void showProgressDialog(int fileSize)
	{
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("正在更新");
		mProgressDialog.setMax(fileSize);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The progress dialog's only button uses exitListener, so pressing it interrupts the
		// download thread and ends the app rather than hiding the dialog.
		mProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "以后再说", exitListener);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	private void showErrorDialog(String errorMsg)
	{
		Drawable icon = mContext.getPackageManager().getApplicationIcon(mContext.getApplicationInfo());
		new AlertDialog.Builder(mContext)
			.setIcon(icon)
			.setTitle("更新失败")
			.setMessage(errorMsg)
			.setPositiveButton("确定", exitListener)
			.create()
			.show();
	}
	
	private void updateProgressDialog(int progress)
	{
		// Guards progress messages that arrive after hideProgressDialog has cleared the field.
		if (mProgressDialog == null)
			return;
		mProgressDialog.setProgress(progress);
	}
	
	private void hideProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			// Clearing the field lets the next START message build a fresh dialog.
			mProgressDialog = null;
		}
	}
	
	DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// mThread is never reset, so only the first tap on this handler starts a download;
			// later taps just dismiss the dialog.
			if (mThread == null)
			{
				mThread = new Thread(new UpdateRunnable(dialogMessage.downUrl, UpdateHandler.this));
				mThread.start();
			}
		}
	};
	
	DialogInterface.OnClickListener updateNotifyListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// Notification route: the URL goes to ProgressNotify as a download-type Defender, and
			// the listener only shows a toast when the download starts, leaving finish and failure
			// unhandled here.
			ProgressNotify pn = new ProgressNotify(mContext);
			Defender defender = new Defender();
			defender.notiType = ProgressNotify.NOTI_TYPE_DOWNLOAD;
			defender.linkUrl = dialogMessage.downUrl;
			defender.needParam = 0;
			final DownloadListener listener = new DownloadListener(){

				@Override
				public void onStart() {
					Toast.makeText(mContext, "正在开始下载", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinish(String filename) {
					
				}

				@Override
				public void onFailed(String filename) {
					
				}
				
			};
			pn.setDownloadListener(listener);
			pn.Notify(defender);
		}
	};
	
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() 
    {	
		public void onClick(DialogInterface dialog,int which) 
		{
			// The interrupt is sent before finish and System.exit(0); the cast requires mContext
			// to be an Activity.
			if (mThread != null)
			{
				mThread.interrupt();
			}
			((Activity) mContext).finish(); 
			System.exit(0);
		}
	};
	
	DialogInterface.OnClickListener cancleAndEnterListener = new DialogInterface.OnClickListener() 
    {	
		public void onClick(DialogInterface dialog, int which) 
		{
			dialog.dismiss();
		}
	};

}
