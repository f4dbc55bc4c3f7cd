/*
 * Plain holder for the five views of one chat row; ChatListAdapter fills it once per inflated row,
 * stores it in the row's tag and reads it back through the getters when the row is reused.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;

class ChatViewHolder {

    private RoundImageView avatar;
    private TextView name;
    private TextView record;
    /**
     * ChatListAdapter puts the formatted last-message time here, not a distance.
     */
    private TextView distance;
    private TextView unreadNum;

    public RoundImageView getAvatar() {
        return avatar;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public void setAvatar(RoundImageView avatar) {
        this.avatar = avatar;
    }

    public TextView getName() {
        return name;
    }

    public void setDistance(TextView distance) {
        this.distance = distance;
    }

    public TextView getDistance() {
        return distance;
    }

    public void setRecord(TextView record) {
        this.record = record;
    }

    public TextView getRecord() {
        return record;
    }

    public void setUnreadNum(TextView unreadNum) {
        this.unreadNum = unreadNum;
    }

    public TextView getUnreadNum() {
        return unreadNum;
    }
}
