/*
 * Tests the P2P VoIP manager singleton against a peer named bob at the other end of a direct link.
 * Calls move in both directions by exchanging numeric codes. The tests assert which code bob
 * receives after call, accept, refuse and hangup, and bob sends codes that the listener records as
 * strings in heard. Before a side uses its direct link, it makes one request that must be
 * answered, which shows its earlier setup is done.
 */
package com.selrobex.starrtcsdk.api;

import android.app.Application;

import com.selrobex.starrtcsdk.RtcTestBase;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManagerListener;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.XHCustomRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XHVoipP2PManagerTest extends RtcTestBase {
    /**
     * Filled by the listener and polled by waitFor, so a copy-on-write list is used.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private XHVoipP2PManager voip;
    private Peer bob;

    @Before
    public void setUpVoip() {
        voip = XHVoipP2PManager.getInstance();
        voip.setContext(RuntimeEnvironment.getApplication());
        voip.setRecorder(new XHCustomRecorder(640, 480, 0, false));
        voip.addListener(new IXHVoipP2PManagerListener() {
            public void onCalling(String fromID) { heard.add("calling " + fromID); }
            public void onAudioCalling(String fromID) { heard.add("audioCalling " + fromID); }
            public void onRefused(String fromID) { heard.add("refused " + fromID); }
            public void onHangup(String fromID) { heard.add("hangup " + fromID); }
            public void onBusy(String fromID) { heard.add("busy " + fromID); }
            public void onConnected(String fromID) { heard.add("connected " + fromID); }
            public void onError(String errorCode) { heard.add("error " + errorCode); }
            public void onReceiveRealtimeData(byte[] data) { heard.add("data " + new String(data)); }
        });
        bob = peer("bob");
    }

    /**
     * The server handles each party's requests in order: one answered request means the earlier
     * ones are in place.
     */
    private void settle(Peer peer) {
        peer.socket.getALiveUserNum();
        peer.event("SOCK_GET_ALIVE_USER_NUM_SUCCESS");
    }

    private void callFromBob() {
        // This side's direct link is set up first, and the answered user count that follows shows
        // it is in place before bob connects.
        core.initVoipDirectLink();
        Result count = new Result();
        core.getLiveUserNum(count);
        count.await();
        // bob connects to alice and waits for CONNECT_OK before sending 1000, which this side
        // hears as onCalling.
        bob.socket.interface_connectFarVoip("alice");
        bob.event("STAR_EVENT_VOIP_P2P_CONNECT_OK");
        bob.sendFar(1000);
        waitFor(() -> heard.contains("calling bob"));
    }

    @Test
    public void callIsAnsweredShowsEachSideToTheOtherThenHungUp() throws Exception {
        // Kept in a local so the test can push a frame into the recorder it sets here, which
        // replaces the one from setUp.
        XHCustomRecorder recorder = new XHCustomRecorder(640, 480, 0, false);
        voip.setRecorder(recorder);
        TextureVideoView bobsFarView = new TextureVideoView(RuntimeEnvironment.getApplication());
        // alice's outgoing video is expected to land in this preview view on bob's side.
        bob.socket.setPreviewTextureView(0, 1, bobsFarView);
        bob.socket.interface_initStarVoipDirectLink();
        // bob's direct link must be ready before alice calls, hence settle.
        settle(bob);
        Result called = new Result();
        voip.call(RuntimeEnvironment.getApplication(), "bob", called);
        assertNull(called.await().error);
        assertEquals(1000, bob.farCode());
        // bob answers with 1004, the same code accept sends in the incoming-call test, and this
        // raises onConnected.
        bob.sendFar(1004);
        waitFor(() -> heard.contains("connected bob"));
        StarPlayer far = new StarPlayer(RuntimeEnvironment.getApplication());
        Result viewed = new Result();
        voip.setupView(far, new StarPlayer(RuntimeEnvironment.getApplication()), viewed);
        assertNull(viewed.await().error);
        // One 640x480 NV21 frame is 640*480*3/2 = 460800 bytes: a 307200-byte luma plane plus
        // 153600 bytes of interleaved chroma.
        recorder.fillData_NV21(new byte[640 * 480 * 3 / 2]);
        waitFor(() -> bobsFarView.frameCount == 1);
        // bob's frame travels the other way and must reach the far player passed to setupView.
        bob.sendFrame(0);
        waitFor(() -> ((TextureVideoView) far.videoView).frameCount == 1);

        Result hung = new Result();
        voip.hangup(hung);
        assertNull(hung.await().error);
        // hangup tells bob with 1001, the code bob himself sends to end the incoming-call test.
        assertEquals(1001, bob.farCode());
    }

    @Test
    public void callNobodyListensForFails() {
        Result called = new Result();
        voip.call(RuntimeEnvironment.getApplication(), "carol", called);
        // carol has no connection, and the failed call reports the callee id as its error.
        assertEquals("carol", called.await().error);
    }

    @Test
    public void incomingCallIsAcceptedAndCarriesData() throws Exception {
        callFromBob();
        Result accepted = new Result();
        voip.accept(RuntimeEnvironment.getApplication(), "bob", accepted);
        assertNull(accepted.await().error);
        assertEquals(1004, bob.farCode());

        voip.sendMsgToFar("hello far");
        assertEquals("hello far", bob.farData.poll(20, TimeUnit.SECONDS));
        // The 10 is the length of "hello near".
        bob.socket.interface_sendMsgDataToFar("hello near", 10);
        waitFor(() -> heard.contains("data hello near"));
        bob.sendFar(1001);
        waitFor(() -> heard.contains("hangup bob"));
    }

    @Test
    public void refusedCallTellsCallerItWasRefused() throws Exception {
        callFromBob();
        Result refused = new Result();
        voip.refuse(refused);
        assertNull(refused.await().error);
        // Refusing sends bob 1002.
        assertEquals(1002, bob.farCode());
    }
}
