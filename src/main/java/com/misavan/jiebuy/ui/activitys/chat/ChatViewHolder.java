/*
 * Holds the child views of one chat item and looks each one up lazily: every getter calls
 * findViewById on the item view on first use and caches the result in its field. The public fields
 * can also be read directly, but they stay null until their getter has run or something assigns
 * them.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.slowjournalism.R;

public class ChatViewHolder {
	public ChatViewHolder(View view){
		this.itemView=view;
	}
	/**
	 * 发送时间
	 */
	public TextView timeText;
	public RoundImageView leftUserHead;
	public RoundImageView rightUserHead;
	/**
	 * 语音时间
	 */
	public TextView soundTimeText;
	/**
	 * 内容文本
	 */
	public TextView contentText;
	/**
	 * 语音View
	 */
	public ImageView soundIcon;
	/**
	 * 文本发送失败
	 */
	public ImageView errorMsgIcon;
	/**
	 * 声音发送错误
	 */
	public ImageView errorSoundIcon;
	/**
	 * 文字或者声音内容Lay
	 */
	private LinearLayout contentLayout;
	/**
	 * 是否显示发送时间
	 */
	public boolean showSendTime=true;
	/**
	 * The item view that every getter searches; it is set once in the constructor.
	 */
	private View itemView;
	
	public TextView getTimeText(){
		// A lookup that finds no view leaves the field null, so the lookup is retried on the next
		// call.
		if(timeText==null){
			timeText=(TextView) itemView.findViewById(
					R.id.tv_sendtime);
		}
		return timeText;
	}
	
	public LinearLayout getContentLayout(){
		if(contentLayout==null){
			contentLayout=(LinearLayout) itemView.findViewById(
				R.id.ll_chatcontent);
		}
		return contentLayout;
	}
	
	public TextView getContentText(){
		if(contentText==null){
			contentText=(TextView)itemView.findViewById(
					R.id.tv_chatcontent);
		}
		return contentText;
	}
	
	public RoundImageView getLeftUserHead(){
		if(leftUserHead==null){
			leftUserHead=(RoundImageView) itemView.findViewById(
					R.id.iv_userhead);
		}
		return leftUserHead;
	}
	
	public RoundImageView getRightUserHead(){
		if(rightUserHead==null){
			rightUserHead=(RoundImageView) itemView.findViewById(
					R.id.iv_userhead);
		}
		return rightUserHead;
	}
	
	public ImageView getSoundIcon(){
		if(soundIcon==null){
			soundIcon=(ImageView) itemView.findViewById(
					R.id.tv_chatsound);
		}
		return soundIcon;
	}
	
	public TextView getSoundTimeText(){
		if(soundTimeText==null){
			soundTimeText=(TextView) itemView.findViewById(
					R.id.tv_soundTime);
		}
		return soundTimeText;
	}

	public ImageView getErrorMsgIcon(){
		if(errorMsgIcon==null){
			errorMsgIcon=(ImageView) itemView.findViewById(
					R.id.error_icon_msg);
		}
		return errorMsgIcon;
	}
	
	public ImageView getErrorSoundIcon(){
		if(errorSoundIcon==null){
			errorSoundIcon=(ImageView) itemView.findViewById(
					R.id.error_icon_sound);
		}
		return errorSoundIcon;
	}

}
