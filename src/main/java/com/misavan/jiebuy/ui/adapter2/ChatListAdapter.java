/*
 * Backs a chat list view. The constructor moves each given TreeNode under one root node, and
 * getCount, getItem and getView read that root's children by position. getView casts each child's
 * data to UserChat and fills a recycled row through a ChatViewHolder kept in the view tag. From
 * the chat's type and id it chooses the preview text, time label, unread badge, name and avatar.
 * formatTime turns a last-message time into a clock time for today, a weekday name for earlier
 * days of the current week, or a full date otherwise.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.UserChat;
import com.misavan.jiebuy.ui.activitys.common.model.TreeNode;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatListAdapter extends BaseAdapter implements Constants {

	private TreeNode items = new TreeNode(true);
	private int selectedPosition = -1;
	private Context context;

	/**
	 * Only the nodes are kept, not the list, so later changes to datas do not reach the adapter; a
	 * null list throws on size().
	 */
	public ChatListAdapter(Context context,List<TreeNode> datas) {
		super();
        this.context = context;
        for(int i=0;i<datas.size();i++){
        	TreeNode node = datas.get(i);
        	this.items.addChild(node);
        }
	}

	public TreeNode getItems() {
		return items;
	}
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}


	/**
	 * A positive id is turned into a thumbnail URL and loaded; zero or negative sets the default
	 * head image, so rows without a face still overwrite what a recycled row showed.
	 */
	public void loadAvatar(long id,ImageView vavatar) {

		if(id > 0){
			String url = ImageLoaderHelper.buildFileThumbUrl(id);
			ImageLoaderHelper.displayImage(url, vavatar);
		}else{
			vavatar.setImageResource(R.drawable.head_portrait_);
		}
	}


	@Override
	public int getCount() {
		return items.getChildCount();
	}

	@Override
	public Object getItem(int position) {
		return items.getChild(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a chat when rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TreeNode node = items.getChild(position);
		// Every child must carry a UserChat, or this cast throws ClassCastException.
		UserChat userChat = (UserChat)node.getData();

		ChatViewHolder holder = null;
		// Views are looked up once per inflated row and cached in its tag; reused rows skip
		// findViewById and read the holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_new_node, null);
			holder = new ChatViewHolder();
			holder.setAvatar((RoundImageView)convertView.findViewById(R.id.chat_logo_imge));
			holder.setName((TextView)convertView.findViewById(R.id.chat_name));
			holder.setRecord((TextView)convertView.findViewById(R.id.chat_record));
			holder.setDistance((TextView)convertView.findViewById(R.id.chat_distance));
			holder.setUnreadNum((TextView)convertView.findViewById(R.id.chat_record_num));
			convertView.setTag(holder);
		}else{
			holder = (ChatViewHolder)convertView.getTag();
		}

		// 76: voice message
		if(userChat.getUcChatType() == 76){
			holder.getRecord().setText(context.getResources().getString(R.string.sound_message));
		}else if(userChat.getEmLastMessage()!=null){
			holder.getRecord().setText(userChat.getEmLastMessage(), TextView.BufferType.SPANNABLE);
		}else{
			holder.getRecord().setText(userChat.getUcLastMessageText());
		}
		// A zero time counts as none, and the label is cleared rather than left over from a
		// recycled row.
		if(userChat.getUcLastTime() != 0){
			holder.getDistance().setText(formatTime(userChat.getUcLastTime()));
		}else{
			holder.getDistance().setText("");
		}

		// The badge is made visible again here because a recycled row may have been hidden by the
		// GONE branch.
		if(userChat.getUnReadNum()!= 0){
			holder.getUnreadNum().setText(userChat.getUnReadNum()+"");
			holder.getUnreadNum().setVisibility(View.VISIBLE);
		}else{
			holder.getUnreadNum().setVisibility(View.GONE);
		}

        if(userChat.getUcChatId() == OfficialChatActivity.OFFICIAL_CHAT_ID){
            holder.getName().setText("官方助手");
        } else{
            holder.getName().setText(userChat.getUcChatName());
        }

		// 74: system notice
		if(userChat.getUcChatType() == 74){
			// The offset shifts the chat id before matching, so a chat id of -199979 gives 20 and
			// the trade icon; any result other than 20, 30, 60 or 70 gets the generic
			// system-message icon.
			long id  = userChat.getUcChatId()+199999;
			if(id == 20 ){
				holder.getAvatar().setImageResource(R.drawable.news_trade_icons);
			}else if(id == 30 ){
				holder.getAvatar().setImageResource(R.drawable.news_activities_icons);
			}else if(id == 60 ){
				holder.getAvatar().setImageResource(R.drawable.news_share_icons);
			}else if(id == 70 ){
				holder.getAvatar().setImageResource(R.drawable.news_commend_icons);
			}else{
			    holder.getAvatar().setImageResource(R.drawable.icon_recent_sysmsg);
			}
		}else if(userChat.getUcChatId() == OfficialChatActivity.OFFICIAL_CHAT_ID){
		    holder.getAvatar().setImageResource(R.drawable.icon_app_team);
		}else{
			// Here the face value is an id, not a URL: loadAvatar builds the thumbnail URL from
			// it.
			loadAvatar(userChat.getUserFaceUrl(), holder.getAvatar());
		}

		return convertView;
	}


	private String formatTime(long time) {

		SimpleDateFormat formatdata = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
		Long now = System.currentTimeMillis();
		String strNow = formatdata.format(now);

		String desc = null;
		String t = formatdata.format(time);
		// Same calendar date as now in the default time zone: only the HH:mm clock time is shown.
		if(t.equals(strNow)){
			String s = formattime.format(time);
			desc = s;
		}else{
			Calendar calendar = Calendar.getInstance();
			// DAY_OF_WEEK runs Sunday=1 to Saturday=7, so after minus one Sunday is 0 and Monday
			// 1; the offset steps back to this week's Monday, e.g. Wednesday gives 3 and offset
			// -2, while Sunday gives offset 1, corrected by -7 to -6, so Sunday counts as the
			// week's last day.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			int offset = 1 - dayOfWeek;
			if(dayOfWeek == 0) {
				offset = offset - 7;
			}
			calendar.add(Calendar.DATE, offset);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			// Start of that Monday with hour, minute and second cleared; times from then on get a
			// weekday name, earlier ones the full yyyy-MM-dd date.
			long mondayUnix = calendar.getTimeInMillis();
			if(time >= mondayUnix){
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTimeInMillis(time);
				// Same zero-based numbering as above, mapped to Chinese weekday names from Sunday
				// (0) to Saturday (6).
				int day = calendar2.get(Calendar.DAY_OF_WEEK) - 1;
				switch (day){
					case 0:
						desc = "星期天";
						break;
					case 1:
						desc = "星期一";
						break;
					case 2:
						desc = "星期二";
						break;
					case 3:
						desc = "星期三";
						break;
					case 4:
						desc = "星期四";
						break;
					case 5:
						desc = "星期五";
						break;
					case 6:
						desc = "星期六";
						break;
					default:
						desc = "";
						break;
				}
			}else{
				desc = formatdata.format(time);
			}
		}
		return (String)desc;
	}

}
