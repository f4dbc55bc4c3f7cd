/*
 * Robolectric tests that drive the contacts, user-page and nearby-user screens through their UI,
 * then read the server's usercontacts table to confirm what each click stored. Each test runs
 * after setUp has started the server and logged in. tearDown pauses any chat screen opened through
 * MessageJobsTest.chat and logs the chat client out, so no chat session carries over into the next
 * test. The static helpers are shared between the tests: contactsTab walks from the old home
 * screen to the chat screen's contacts tab, click waits 600 ms of looper time after every tap, and
 * relation looks up one stored record.
 */
package com.misavan.jiebuy.contact;

import static com.misavan.jiebuy.Tour.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.ui.activitys.chat.ChatMainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.chat.ChatRecordListFragmentActivity;
import com.misavan.jiebuy.ui.activitys.chat.ContactsUserFragmentActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.slowjournalism.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Contacts, user pages and nearby users, against the stand-in server's contact records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactJobsTest {

    @Before
    public void setUp() {
        // The server is obtained before the login request. setUp fails unless the login returns
        // 2000002, so no test runs without a logged-in user.
        Tour.server();
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
    }

    @After
    public void tearDown() {
        // The list of opened chat screens lives in MessageJobsTest, so this pauses the screens
        // opened here as well and logs the chat client out.
        MessageJobsTest.leaveChats();
    }

    /** Alice's record about another user on the server (null when she has none). */
    static JsonObject relation(long other) {
        // Scans the whole table in order and returns the first record that matches both ids, so
        // with duplicates only the earliest is seen.
        for (JsonElement e : Tour.server().table("usercontacts")) {
            JsonObject c = e.getAsJsonObject();
            // The owner id is fixed at 10001, so this helper only reports records owned by that
            // user, whatever other id is asked for.
            if (c.get("userId").getAsLong() == 10001 && c.get("contactUserId").getAsLong() == other) {
                return c;
            }
        }
        // Callers call get() on the result directly, so a missing record fails the test as a
        // NullPointerException rather than an assertion message.
        return null;
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener at once. The 600 ms afterwards lets any request the click
        // posted finish before the caller asserts on texts or on the server.
        activity.findViewById(id).performClick();
        Tour.run(600);
    }

    /** The old home's "mine" tab opens the chat screen; its contacts tab lists whom alice follows. */
    static Activity contactsTab() {
        // Reaches the chat screen through the old home screen: tab_5 shows the tab holding
        // chat_img, and chat_img starts the chat screen, which Tour.next() then picks up.
        Activity home = Tour.start(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
        click(home, R.id.tab_5);
        click(home, R.id.chat_img);
        Activity chat = Tour.next();
        assertTrue(chat instanceof ChatMainFragmentActivity);
        // tab_2 of the chat screen is the contacts list. The wait inside click lets the list fill
        // before texts() reads it.
        click(chat, R.id.tab_2);
        return chat;
    }

    @Test
    public void aContactOpensTheUserPageWhereAliceUnfollowsAndFollowsAgainThenChats() {
        Activity chat = contactsTab();
        assertTrue(texts(chat).contains("阿明"));
        // The list is the first shown ListView in the window, and the row is chosen by the name it
        // displays, not by position.
        MessageJobsTest.clickRow(MessageJobsTest.findList(chat.getWindow().getDecorView()), "阿明");
        Activity page = Tour.next();
        assertTrue(page instanceof NewUserInfoActivity);
        Tour.run(500);
        TextView follow = page.findViewById(R.id.tv_follow);
        String shown = texts(page);
        assertTrue(shown, shown.contains("阿明"));
        assertEquals("已关注", follow.getText().toString());

        // Each click toggles the follow state. Both the label and the server's follow flag are
        // checked after every step, so unfollowing and following again are both covered.
        click(page, R.id.tv_follow);
        assertEquals("关注", follow.getText().toString());
        assertFalse(relation(10002).get("follow").getAsBoolean());
        click(page, R.id.tv_follow);
        assertEquals("已关注", follow.getText().toString());
        assertTrue(relation(10002).get("follow").getAsBoolean());

        click(page, R.id.tv_chat);
        Activity talk = MessageJobsTest.chat(Tour.next());
        // The chat is addressed by the account id em_x9_ followed by the user id, here 10002.
        assertEquals("em_x9_10002", talk.getIntent().getStringExtra("userId"));
        assertTrue(texts(talk).contains("阿明"));
    }

    /** The signing tab lists users by their public sign-ins (carol's at 星光KTV is private). */
    @Test
    public void theSigningTabListsUsersWhoSignedInPublicly() {
        Activity chat = contactsTab();
        // tab_3 of the chat screen lists sign-ins. A user counts as shown when both the name and
        // the place appear in the window's texts.
        click(chat, R.id.tab_3);
        String shown = texts(chat);
        assertTrue(shown, shown.contains("阿明") && shown.contains("老街火锅"));
        // The place of the private sign-in must not appear anywhere in the window, even though its
        // user has a record.
        assertFalse(shown, shown.contains("星光KTV"));
    }

    /** Nearby users: the others who have a position, not alice herself nor dave (no position). */
    @Test
    public void nearbyUsersListTheOthersWithAPosition() {
        // Opened directly rather than through the home screen. The 500 ms wait lets the list load
        // before its texts are read.
        Activity nearby = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ChatRecordListFragmentActivity.class));
        Tour.run(500);
        String shown = texts(nearby);
        assertTrue(shown, shown.contains("阿明") && shown.contains("Carol"));
        assertFalse(shown, shown.contains("小红") || shown.contains("大卫"));
    }

    /**
     * Another user's profile: carol follows alice, so once alice follows her too they are friends;
     * blocking her is stored and shown.
     */
    @Test
    public void theOtherUserProfileFollowsAndBlocks() {
        // The id extra 10003 is the user the profile shows. The name and logo extras are passed as
        // the screen's caller would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OhterUserInfoActivity.class)
                .putExtra("id", 10003L).putExtra("userName", "Carol").putExtra("logo", 0L);
        Activity profile = Tour.start(intent);
        Tour.run(500);
        TextView relationText = profile.findViewById(R.id.attentionMeState_text);
        assertTrue(texts(profile).contains("news reader"));
        // Before any click the relation shows 陌生人. Because the other user already follows back,
        // following turns it into 好友 rather than a one-way state.
        assertEquals("陌生人", relationText.getText().toString());

        click(profile, R.id.atten_TA);
        assertEquals("已关注", ((TextView) profile.findViewById(R.id.atten_TA_text)).getText().toString());
        assertEquals("好友", relationText.getText().toString());
        assertTrue(relation(10003).get("follow").getAsBoolean());

        // Blocking changes three things, all checked: the button label, the relation text, and
        // contactIsShield = 1 in the server record.
        click(profile, R.id.blocked);
        assertEquals("已屏蔽", ((TextView) profile.findViewById(R.id.blocked_text)).getText().toString());
        assertEquals("屏蔽", relationText.getText().toString());
        assertEquals(1, relation(10003).get("contactIsShield").getAsInt());

        // The contacts screen's third tab lists the users alice blocked.
        Activity contacts = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ContactsUserFragmentActivity.class));
        ((RadioGroup) contacts.findViewById(R.id.tabs_rg)).getChildAt(2).performClick();
        // The tab is switched by clicking the RadioGroup's third child. The pager must then sit on
        // page 2 before that page's view is read.
        Tour.run(600);
        ViewPager pages = contacts.findViewById(R.id.tab_pager);
        assertEquals(2, pages.getCurrentItem());
        List<String> blocked = new ArrayList<String>();
        // The fragment is taken from the adapter at position 2 and only its own view is searched,
        // so names on other pages of the pager cannot satisfy the check.
        MessageJobsTest.collect(((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView(), blocked);
        assertTrue(blocked.toString(), blocked.contains("Carol") && !blocked.contains("阿明"));
    }

    /** A user page of a user the server does not know shows the server's refusal. */
    @Test
    public void aUserPageOfAnUnknownUserShowsTheRefusal() {
        // 99999 is an id the server has no user for. The test passes only if the screen shows the
        // server's refusal as a toast.
        Tour.start(new Intent(RuntimeEnvironment.getApplication(), NewUserInfoActivity.class).putExtra("userId", 99999L));
        Tour.run(500);
        assertTrue(ShadowToast.showedToast("用户不存在"));
    }
}
