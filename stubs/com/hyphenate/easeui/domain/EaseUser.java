// Stand-in for the EaseUI kit's user model (com.hyphenate.easeui.domain.EaseUser).
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String username;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname != null ? nickname : username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
