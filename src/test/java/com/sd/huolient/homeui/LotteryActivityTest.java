/*
 * Starts the backend with an edited prize catalogue that keeps only prizes carrying a fire field,
 * so any draw wins one. The fire amount of the first kept prize is recorded as gives. The test
 * then walks from the fire screen to the lottery and checks the rules dialog against the backend
 * note. It makes a draw, checks the win message and the new fire value, checks the my-prizes list,
 * and leaves through the toolbar's navigation button.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.session.AppSession;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    /**
     * Fire value of the first kept prize, set by the catalogue edit in startBackend.
     */
    private static int gives;

    /** The catalogue's prizes that give fire value, so the draw wins one (README: backend.catalogue names an edited copy). */
    @BeforeClass
    public static void startBackend() throws Exception {
        // The lambda edits the catalogue JSON before the backend uses it. If no prize had a fire
        // field, prizes.get(0) would throw here.
        TestBackend.start(catalogue -> {
            JsonArray prizes = new JsonArray();
            for (JsonElement prize : catalogue.getAsJsonArray("prizes")) {
                if (prize.getAsJsonObject().has("fire")) prizes.add(prize);
            }
            gives = prizes.get(0).getAsJsonObject().get("fire").getAsInt();
            catalogue.add("prizes", prizes);
        });
    }

    @Test
    public void fireValueThenPrizesADrawMyPrizesAndRules() throws Exception {
        LogIn.as("13800000008", "123456");
        FireActivity fire = Robolectric.buildActivity(FireActivity.class).setup().get();
        TextView value = fire.findViewById(R.id.fire_value);
        TestBackend.idleUntil(() -> "20".equals(value.getText().toString()));
        assertTrue(((TextView) fire.findViewById(R.id.fire_qa)).getText().length() > 0);
        fire.findViewById(R.id.to_lottery).performClick();
        Intent intent = shadowOf(fire).getNextStartedActivity();

        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
        // The app's own session auth code, used to ask the backend directly what the screens
        // should show.
        String auth = AppSession.getAuthCode(lottery);
        String note = (String) BackendSeed.post("/prize/getList", "auth_code", auth).get("note");
        // Each poll reopens the rules dialog until its content matches the note that prize/getList
        // returns.
        TestBackend.idleUntil(() -> {
            lottery.findViewById(R.id.rule).performClick();
            return note.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        });
        ShadowDialog.getLatestDialog().dismiss();

        lottery.findViewById(R.id.image).performClick();
        lottery.findViewById(R.id.image).performClick();
        // The draw result is shown in an AlertDialog, and the test waits for it to be showing.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> won = (List<Map<String, Object>>) BackendSeed.post("/prize/myList", "auth_code", auth).get("list");
        assertEquals(1, won.size());
        assertEquals("恭喜您抽中" + won.get(0).get("name") + "！奖品将会马上寄出。如果您还没有填写收件人相关信息，请到个人中心修改个人信息。", message);
        FireActivity after = Robolectric.buildActivity(FireActivity.class).setup().get();
        // The expected fire value is 20 - 10 + gives. For example, if gives is 5, the screen must
        // show "15".
        TestBackend.idleUntil(() -> String.valueOf(20 - 10 + gives).equals(((TextView) after.findViewById(R.id.fire_value)).getText().toString()));

        lottery.findViewById(R.id.my_prize).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        Dialog mine = ShadowDialog.getLatestDialog();
        assertEquals(won.size(), ((ListView) mine.findViewById(R.id.list)).getAdapter().getCount());
        mine.dismiss();

        // The toolbar's navigation button is its ImageButton child, and clicking it must finish
        // the lottery.
        Toolbar toolbar = lottery.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(lottery.isFinishing());
    }
}
