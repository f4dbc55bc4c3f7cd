package com.misavan.jiebuy.wallet;

import static com.misavan.jiebuy.Tour.open;
import static com.misavan.jiebuy.Tour.text;
import static com.misavan.jiebuy.wallet.WalletJobsTest.accelerometer;
import static com.misavan.jiebuy.wallet.WalletJobsTest.clearShakes;
import static com.misavan.jiebuy.wallet.WalletJobsTest.dave;
import static com.misavan.jiebuy.wallet.WalletJobsTest.login;
import static com.misavan.jiebuy.wallet.WalletJobsTest.payPassword;
import static com.misavan.jiebuy.wallet.WalletJobsTest.record;
import static com.misavan.jiebuy.wallet.WalletJobsTest.shake;
import static com.misavan.jiebuy.wallet.WalletJobsTest.shakeScreen;
import static com.misavan.jiebuy.wallet.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.ui.activitys.my.pay.MyTopUpActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.FindPayPasswordActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.slowjournalism.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the wallet jobs rest on, each once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletRulesTest {

    @Before
    public void setUp() {
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, "127.0.0.1:" + Tour.server().port());
        payPassword("135790");
    }

    private static int orders() {
        return Tour.server().table("orders").size();
    }

    /** A top-up of seven digits is refused on the screen; no order is made. */
    @Test
    public void aTopUpOfMoreThanSixDigitsIsRefused() {
        login();
        int before = orders();
        Activity topUp = open(MyTopUpActivity.class, new Intent().putExtra("orderType", 5).putExtra("orderName", ""));
        ((EditText) topUp.findViewById(R.id.ed_pay_money)).setText("1000000");
        topUp.findViewById(R.id.bt_top_up).performClick();
        Tour.run(800);
        assertEquals("单次充值金额不能超过6位数", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders());
    }

    /** A confirmation that differs from the new pay password is refused and the entry starts over. */
    @Test
    public void aMismatchedPayPasswordConfirmationIsRefused() {
        payPassword(null);
        login();
        Activity set = open(PayPasswordSetActivity.class, new Intent());
        type(set, "111111");
        type(set, "222222");
        set.findViewById(R.id.bt_password_set).performClick();
        Tour.run(800);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        assertFalse(dave().has("payPassHash"));
        assertEquals(" ", text(set, R.id.iv_pay_password_char1));
    }

    /** A digit tapped past the sixth is ignored: the old pay password is checked once, and the new one is asked for. */
    @Test
    public void aDigitPastTheSixthIsIgnored() {
        login();
        Activity set = open(PayPasswordSetActivity.class, new Intent());
        type(set, "1357900");
        assertEquals("请输入新的小九支付密码", text(set, R.id.tv_desc));
    }

    /** A wrong old pay password is refused by the server; the screen keeps asking for the old one. */
    @Test
    public void aWrongOldPayPasswordIsRefused() {
        login();
        Activity set = open(PayPasswordSetActivity.class, new Intent());
        type(set, "000000");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入您之前的小九支付密码", text(set, R.id.tv_desc));
        assertEquals("135790", dave().get("payPassword").getAsString());
    }

    /** A wrong SMS code keeps the reset on its phone step. */
    @Test
    public void aWrongSmsCodeKeepsThePayPasswordResetOnThePhoneStep() {
        login();
        Activity find = open(FindPayPasswordActivity.class, new Intent());
        find.findViewById(R.id.btn_code).performClick();
        Tour.run(800);
        String code = Tour.server().find("payPassCodes", "phone", "13800000004").get("code").getAsString();
        ((EditText) find.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        find.findViewById(R.id.btn_next).performClick();
        Tour.run(800);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, find.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.lay_keybord).getVisibility());
    }

    /** With today's chances spent a shake only tells so; the server is not asked for a coupon. */
    @Test
    public void aShakeWithNoChancesLeftOnlyTellsSo() {
        clearShakes();
        for (int i = 0; i < 3; i++) {
            JsonObject draw = new JsonObject();
            draw.addProperty("id", 79000 + i);
            draw.addProperty("userId", 10004);
            draw.addProperty("time", System.currentTimeMillis());
            Tour.server().table("shakeDraws").add(draw);
        }
        Sensor sensor = accelerometer();
        login();
        Activity shake = shakeScreen();
        assertEquals("您今天还能再摇0次", text(shake, R.id.tv_num));
        shake(sensor);
        assertEquals("今天的机会用完了，明天再来玩。", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Tour.server().table("shakeDraws").size());
        clearShakes();
    }

    /** With no coupon left to win a shake spends a chance and shows the empty box. */
    @Test
    public void aShakeWithNothingInStockShowsTheEmptyBox() {
        clearShakes();
        JsonObject prize = record("shakePrizes", 901);
        long stock = prize.get("stock").getAsLong();
        prize.addProperty("stock", 0);
        Sensor sensor = accelerometer();
        login();
        Activity shake = shakeScreen();
        shake(sensor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("很可惜，什么都没有！", ((TextView) dialog.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_check_deduction).getVisibility());
        assertEquals("您今天还能再摇2次", text(shake, R.id.tv_num));
        assertTrue(dialog.isShowing());
        prize.addProperty("stock", stock);
        clearShakes();
    }
}
