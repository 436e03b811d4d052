/*
 * Keeps one hint dialog for minor-protection notices in a lazily created singleton. show() accepts
 * a hint only if its hintType is above the highest level seen since the last close. The first
 * accepted hint opens a new HintDialog; a later, higher one only rewrites that dialog's text and
 * buttons. Tapping either button resets the levels, dismisses the dialog and reports cancel with
 * the stored hint's tag.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

/**
 * 未成年防沉迷提示 弹框管理
 */
public class ChildProtectDialogManager {

	private static volatile ChildProtectDialogManager childProtectDialogManager;
	/**
	 * 0 means no hint is on screen; otherwise this holds the hintType currently shown.
	 */
	private volatile int showHintState = 0;
	/**
	 * Highest hintType accepted since the last close; finishHint resets it to 0.
	 */
	private int level;
	/**
	 * Latest accepted hint, whose callback and tag are used when the dialog closes.
	 */
	private ChildProtectHintEntity childProtectHintEntity;
	

	/**
	 * 获取ChildProtectDialogManager实例
	 */
	public static ChildProtectDialogManager getInstance() {
		if (childProtectDialogManager == null) {
			synchronized (ChildProtectDialogManager.class) {
				if (childProtectDialogManager == null) {
					childProtectDialogManager = new ChildProtectDialogManager();
				}
			}
		}
		return childProtectDialogManager;
	}

	private void showLog(String msg) {
		Log.d("[ChildProtectDialogManager] " + msg);
	}

	public interface OnChildProtectCallBack {
		public void sure(String tag);
		public void cancel(String tag);
	}

	public void show(ChildProtectHintEntity hint){
		if (hint == null || hint.onChildProtectCallBack == null) {
			showLog("show dialog error, data is null");
			return;
		}

		// A hintType of 0 is rejected with a toast and an immediate cancel, so the caller still
		// gets an answer.
		if(hint.hintType == 0){
			showLog("show error , the htype is null");
			MyCommon.showText(YH_Common.getInstance().getCurrentActivity(), "未成年人保护提示框错误");
			hint.onChildProtectCallBack.cancel(hint.tag);
			return;
		}
		
		// Example: with level 2, a hint of type 1 or 2 is dropped silently with no callback, while
		// type 3 passes and raises level to 3.
		if(hint.hintType <= level){
			showLog("show error , the level less than new level");
			return;
		}

		level = hint.hintType;
		childProtectHintEntity = hint;
		updateChildProtectView(hint);
	}
	
	private void updateChildProtectView(ChildProtectHintEntity hint){
		// The first hint since the last close opens the dialog. A later, higher hint covers it by
		// updating the same dialog in place.
		if(showHintState == 0){
			showHintState = hint.hintType;
			showChildProtectHint(false , hint);
		}else{
			if(hint.hintType > showHintState){
				showHintState = hint.hintType;
				showChildProtectHint(true , hint);
			}
		}
	}

	private HintDialog bnHintDialog;
	private void showChildProtectHint(boolean isCover , ChildProtectHintEntity hint) {
		if(isCover){
			CharSequence contentText = "";
			String cancelCN = "取消";
			String sureCN = "";
			
			if (bnHintDialog == null) {
				bnHintDialog = new HintDialog(hint.context);
				cancelCN = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
			}
			if(!TextUtils.isEmpty(hint.contentHint)){
				contentText = hint.contentHint;
			}
			if(!TextUtils.isEmpty(hint.cancelHint)){
				cancelCN = hint.cancelHint;
			}
			if(!TextUtils.isEmpty(hint.sureHint)){
				sureCN = hint.sureHint;
			}
			// A cover update needs its own content text; without it the dialog keeps its previous
			// text.
			if(TextUtils.isEmpty(contentText)){
				showLog("cover hint dialog show error, contentHint is null");
				return;
			}
			
			bnHintDialog.setData("", contentText);
			bnHintDialog.setOnClick(cancelCN, sureCN);
		}else{
			CharSequence contentText = " ";
			String cancelCN = "";
			String sureCN = "";
			
			if (bnHintDialog == null) {
				bnHintDialog = new HintDialog(hint.context);
			}
			if(!TextUtils.isEmpty(hint.contentHint)){
				contentText = hint.contentHint;
			}else{
				contentText = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
			}
			if(!TextUtils.isEmpty(hint.cancelHint)){
				cancelCN = hint.cancelHint;
			}
			if(!TextUtils.isEmpty(hint.sureHint)){
				sureCN = hint.sureHint;
			}

			bnHintDialog.setData("", contentText);
			// Button order here is (cancel, sure), as in the cover branch.
			bnHintDialog.setOnClick(cancelCN, sureCN);
			// Both buttons close the hint the same way: the levels are reset, the dialog is
			// dismissed, and then the stored hint's cancel callback runs.
			bnHintDialog.setOnClickListener(new HintDialog.OnClickListener() {
				@Override
				public void clickRight() {
					finishHint();
					cpCallBack();
				}
				
				@Override
				public void clickLeft() {
					finishHint();
					cpCallBack();
				}
			});
			bnHintDialog.showDialog();
		}
	}
	
	private void finishHint(){
		level =0;
		showHintState = 0;
		closeHint();
	}
	
	private void cpCallBack(){
		if(childProtectHintEntity != null){
			childProtectHintEntity.onChildProtectCallBack.cancel(childProtectHintEntity.tag);
		}
		childProtectHintEntity = null;
	}

	private void closeHint(){
		bnHintDialog.dismiss();
		if (bnHintDialog!=null) {
			bnHintDialog = null;
		}
	}
}
