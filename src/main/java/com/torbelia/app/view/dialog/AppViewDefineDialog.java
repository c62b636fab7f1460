/*
 * Shows a two-button alert dialog as a support DialogFragment. Callers set the title, the message,
 * the two int result codes, an optional listener and an optional context activity, then call show.
 * Each button passes its stored code to the listener, if one is set, and then dismisses the
 * fragment. Codes that are never set are 0.
 */
package com.torbelia.app.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

/**
 * The builder is created outside the try block with fatherActivity, or the host activity when it is not set.
 * Title, message, codes and listener are read only when onCreateDialog runs.
 */
public class AppViewDefineDialog extends DialogFragment {
	/**
	 * 确定按钮的文字
	 */
    private final static String POSITIVE_TEXT = "确定";

    /**
     * 取消按钮的文字
     */
    private final static CharSequence NEGATIVE_TEXT = "取消";

	/**
	 * Also used as the fragment tag in show.
	 */
	public static String TAG = AppViewDefineDialog.class.getName();

    /**
     * May stay null; then both buttons only dismiss.
     */
    private IDefinedDialogListener dialogListener;

    private Activity fatherActivity;

    private String title;
    private String message;

    /**
     * 确定按钮的回调值
     */
    private int positiveCode;
    /**
     * Passed to onNegativeClick; like positiveCode, it is 0 unless set.
     */
    private int negativeCode;


    public IDefinedDialogListener getDialogListener() {
		return dialogListener;
	}


	public String getDialogMessage() {
		return message;
	}


	public Activity getFatherActivity() {
		return fatherActivity;
	}


	public int getNegativeCode() {
		return negativeCode;
	}


	public int getPositiveCode() {
		return positiveCode;
	}


	public String getTitle() {
		return title;
	}

	
	/**
	 * Title and message are copied into the builder here, but the listener and codes are read
	 * again at each click, so later changes to those still take effect.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 创建对话框，设置标题、内容和按钮
	    AlertDialog.Builder builder = new AlertDialog.Builder(getFatherActivity() != null ? getFatherActivity() : getActivity());
	    
	    try {
	    	
	    builder.setTitle(title);
	    builder.setMessage(message);

	    builder.setPositiveButton(POSITIVE_TEXT, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (dialogListener != null)
					dialogListener.onPositiveClick(getPositiveCode());
				// DialogFragment.dismiss also removes the fragment from its manager, not just the
				// dialog window.
				AppViewDefineDialog.this.dismiss();
			}
		});

	    builder.setNegativeButton(NEGATIVE_TEXT, new DialogInterface.OnClickListener() {  
	        @Override
	        public void onClick(DialogInterface dialog, int which) { 
	        	
	        	if (dialogListener != null)
	        		dialogListener.onNegativeClick(getNegativeCode());
	        	AppViewDefineDialog.this.dismiss();
	        }
	    });
	    
	    }catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return builder.create();
	}


	public void setDialogListener(IDefinedDialogListener myListener) {
		this.dialogListener = myListener;
	}


	/**
	 * Sets the message text shown under the title.
	 */
	public void setDialogMessage(String title) {
		this.message = title;
	}


	public void setFatherActivity(Activity fatherActivity) {
		this.fatherActivity = fatherActivity;
	}

	public void setNegativeCode(int negativeCode) {
		this.negativeCode = negativeCode;
	}


	public void setPositiveCode(int positiveCode) {
		this.positiveCode = positiveCode;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 显示对话框
	 * @param activity  对话框的父activity
	 */
	public void show(FragmentActivity activity) {
		// Adds the fragment under TAG through the activity's support fragment manager; the dialog
		// itself is built when the fragment is shown.
		this.show(activity.getSupportFragmentManager(), TAG);
    }

    class NegativeClickLisetner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if (dialogListener != null) 
				dialogListener.onNegativeClick(getNegativeCode());
			
			AppViewDefineDialog.this.dismiss();
		}
    }
}
