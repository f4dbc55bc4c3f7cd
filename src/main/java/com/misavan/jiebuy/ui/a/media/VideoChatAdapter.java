/*
 * Renders comment rows for a video, filling a cached holder from each Video with the speaker's
 * avatar, name, an optional reply target, the text and its creation time. Tapping a row's text
 * calls the OnReplyClickListener given at construction with the speaker name shown and the
 * comment's user id. A Handler created with the adapter redraws the list when it receives a
 * message whose what is 0.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class VideoChatAdapter extends BaseItemAdapter<Video> {
	/**
	 * Called unchecked from every row's content click, so it must be non-null.
	 */
	private OnReplyClickListener listener;
	private DataManager repository = new DataManager();
	public VideoChatAdapter(Context context, OnReplyClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View convertView = inflater.inflate(R.layout.item_videochat, null);

		return convertView;
	}

	@Override
	public Object createViewHolder(View convertView, Video dataModel) {
		VideoViewHolder holder = new VideoViewHolder();
		holder.logo = (RoundImageView) convertView.findViewById(R.id.img_photo);
		holder.content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.time = (TextView) convertView.findViewById(R.id.tv_time);
		return holder;
	}

	@Override
	public void bindViewHolder(View convertView, Object holder, Video dataModel,
			int position) {
		VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
		// A positive avatar id loads the "_120x120" image variant built from that id, and anything
		// else shows the default head portrait.
		if (dataModel.getSayUserLogo() > 0L) {
			ImageLoaderHelper.displayImage(ImageLoaderHelper
					.buildFileImageUrl(
							String.valueOf(dataModel.getSayUserLogo()), "_120x120"),
					videoViewHolder.logo);

		} else {
			videoViewHolder.logo.setImageResource(R.drawable.head_portrait_);
		}
		// With a reply target, the text is built as HTML "@name: content" with the name coloured.
		// For example, reply user A with content hi renders as "@A: hi", where A is blue. Without
		// a target, the content is set as plain text.
		if(!CommonUtils.isEmpty(dataModel.getReplyUserName())){
			// user text is escaped so it cannot inject markup into the HTML
			String blue = "<font color=#0E9EC0>" + TextUtils.htmlEncode(dataModel.getReplyUserName()) + "</font>";
			String text = "@"+blue+": " + TextUtils.htmlEncode(String.valueOf(dataModel.getOnViComContent()));
			videoViewHolder.content.setText(Html.fromHtml(text));
		}else{
			videoViewHolder.content.setText(dataModel.getOnViComContent());
		}
		
		videoViewHolder.name.setText(dataModel.getSayUserName());
		// The creation time is in milliseconds and is shown as year-month-day hour:minute.
		videoViewHolder.time.setText(DateUtils.formatMillis(dataModel.getOnViComCreatetime(), "yyyy-MM-dd HH:mm"));
		// These values are copied into finals so the anonymous listener can capture them. The
		// listener is replaced on every bind, so a reused row reports the comment it currently
		// shows.
		final String name = videoViewHolder.name.getText().toString();
		final long userId = dataModel.getOnViComUserId();
		videoViewHolder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onReply(name,userId);
			}
		});
	}

	public static interface OnReplyClickListener{
		public void onReply(String name,long userId);
	}
	class VideoViewHolder {
		private RoundImageView logo;
		private TextView content;
		private TextView name;
		private TextView time;
	}
	
	/**
	 * The no-argument Handler is tied to the looper of the thread that builds the adapter. Only
	 * what == 0 triggers notifyDataSetChanged, and other messages are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};



}
