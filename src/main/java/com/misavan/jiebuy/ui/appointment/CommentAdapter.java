/*
 * Binds each CommentInfo to a comment row and turns the row's taps into Handler messages for the
 * screen that owns the handler. The avatar is loaded from the user's logo id or falls back to a
 * bundled image, and an empty user name is replaced by the numeric user id. When a comment answers
 * another user, the text starts with a reply prefix in which the replied-to name is a red,
 * clickable span. Row numbers are derived at bind time from the shared totalCount, so it must be
 * kept current through setTotalCount.
 */
package com.misavan.jiebuy.ui.appointment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class CommentAdapter extends BaseItemAdapter<CommentInfo> {

    /**
     * Every click in a row reaches the owner only as a Message posted here, with what code 2000001
     * or 2000004 and a Bundle of ids and names; the adapter does nothing else with the clicks.
     */
    private Handler handler;
    /**
     * Used only to number rows from the top down; package-visible, and replaced through
     * setTotalCount.
     */
    int totalCount;

    public CommentAdapter(Context context, Handler handler, int totalCount) {
        super(context);
        this.handler = handler;
        this.totalCount = totalCount;
    }

    @Override
    public View inflateItem(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.item_comments, null);
    }

    @Override
    public Object createHolder(View view, final CommentInfo info) {
        CommentViewHolder holder = new CommentViewHolder();
        holder.avatarView = (RoundImageView) view.findViewById(R.id.iv_comment_avatar);
        holder.replyButton = (ImageButton) view.findViewById(R.id.ib_replay);
        holder.nameView = (TextView) view.findViewById(R.id.tv_nickName);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        holder.timeView = (TextView) view.findViewById(R.id.tv_comments_time);
        holder.floorView = (TextView) view.findViewById(R.id.tv_floor);
        return holder;
    }

    /**
     * Must be called whenever the comment total changes, because each row's number is recomputed
     * from this value on every bind rather than stored per item.
     */
    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }

    @Override
    public void bindView(View view, Object holder, final CommentInfo info, final int position) {
        final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        // A positive logo id means a picture exists; zero or negative uses the default image, and
        // both branches set an image so the view never keeps one from an earlier binding.
        if (info.getUserLogoId() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(info.getUserLogoId()), commentViewHolder.avatarView);
        } else {
            commentViewHolder.avatarView.setImageResource(R.drawable.head_portrait_);
        }
        // An empty name falls back to the commenter's numeric id so the name slot is never blank.
        if (info.getUserName().equals("")) {
            commentViewHolder.nameView.setText(String.valueOf(info.getaComtUserId()));
        } else {
            commentViewHolder.nameView.setText(info.getUserName());
        }
        final TextView cv = commentViewHolder.contentView;
        // Reply formatting needs both a non-zero reply user id and a non-empty reply name; if
        // either is missing, the else branch shows the plain content.
        if (info.getaComtReplyUserId() != 0l && !info.getReplayUserName().equals("")) {
            String replayUserName = info.getReplayUserName();
            if (replayUserName.equals("")) {
                replayUserName = String.valueOf(info.getaComtReplyUserId());
            }
            // The anchor only marks where the reply name sits; its href is never opened, because
            // the URLSpan it produces is swapped for a custom span below.
            cv.setText(Html.fromHtml("回复 <a href=\"12\">" + replayUserName + "</a>: " + info.getaComtContent()));
            // Without LinkMovementMethod the TextView would not pass taps to the clickable span.
            cv.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = cv.getText();
            // The spans are read back from the text the view now holds, then rebuilt in a fresh
            // builder.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // Removing the URLSpan matters: if it stayed, a tap would also run its own view
                // action for the href next to the custom click.
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    // Each anchor gets a span that posts what code 2000004 with the replied-to
                    // user's id and name, without the id fallback used elsewhere.
                    ClickableSpan myURLSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            Message msg = new Message();
                            msg.what = 2000004;
                            Bundle b = new Bundle();
                            b.putLong("userId", info.getaComtReplyUserId());
                            b.putString("userName", info.getReplayUserName());
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Overrides the default link look: red text, no underline.
                            ds.setColor(context.getResources().getColor(R.color.red));
                            ds.setUnderlineText(false);
                        }
                    };
                    // Same start and end as the anchor, so only the reply name is clickable, not
                    // the prefix or the content.
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                cv.setText(style);
            }
        } else {
            cv.setText(info.getaComtContent());
        }
        commentViewHolder.timeView.setText(info.getCreatedDateStr());
        // The reply button posts what code 2000001 with the row position and the commenter's id
        // and name, using the same id fallback when the name is empty.
        commentViewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2000001;
                Bundle b = new Bundle();
                b.putInt("position", position);
                b.putLong("comtReplyUserId", info.getaComtUserId());
                String userName = info.getUserName();
                if (userName.equals("")) {
                    userName = String.valueOf(info.getaComtUserId());
                }
                b.putString("commentUserName", userName);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        });


        // Posts the same what code as the reply-name link, but for the commenter rather than the
        // replied-to user.
        commentViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 2000004;
                Bundle b = new Bundle();
                b.putLong("userId", info.getaComtUserId());
                String userName = info.getUserName();
                if (userName.equals("")) {
                    userName = String.valueOf(info.getaComtUserId());
                }
                b.putString("userName", userName);

                msg.setData(b);
                handler.sendMessage(msg);
            }
        });
        // Rows count down from the total: with totalCount 10, position 0 shows 10 and position 9
        // shows 1.
        commentViewHolder.floorView.setText((totalCount-position)+"楼");
    }

    /**
     * Holds the six views looked up once in createHolder; bindView casts its holder argument back
     * to this type.
     */
    class CommentViewHolder {
        public RoundImageView avatarView;
        public ImageButton replyButton;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public TextView floorView;
    }
}
