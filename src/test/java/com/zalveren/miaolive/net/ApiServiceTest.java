/*
 * Calls ApiService against a StandInServer started for each test, after logging in through
 * AppTestSupport. Each call gets an Answer, a ParsedCallback that stores the parsed Response. Its
 * await runs the main looper through waitFor until that Response is set. Results are checked both
 * in the answer and in server.getState(), so the test confirms what the client parsed and what the
 * server changed.
 */
package com.zalveren.miaolive.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalveren.miaolive.AppTestSupport;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.UploadHead;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * ApiService against the in-process stand-in server: an encrypted post that changes state and the
 * list it shows, and a multipart upload, refused under a forged token.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private StandInServer server;
    private Activity activity;

    /** Keeps what the callback received. */
    private static class Answer extends ParsedCallback<Response> {
        /**
         * Null until onSuccess sets it.
         */
        Response response;

        Answer() {
            super(new JsonResponseParser());
        }

        @Override
        public void onSuccess(Response result) {
            response = result;
        }

        Response await() {
            // waitFor runs the main looper, where the callback is awaited, and fails after ten
            // seconds if no answer came.
            AppTestSupport.waitFor(() -> response != null);
            return response;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Ends the socket login made by logIn before the server stops.
        BaseSocket.getInstance().exitLogin();
        server.stop();
    }

    @Test
    public void encryptedFollowChangesTheFollowList() {
        AppTestSupport.logIn(activity, "dave", "dave123");
        Answer follow = new Answer();
        ApiService.getInstance().setFollowing(10004, 10003, 1, follow);
        // Code 100 is the success answer in these tests; the forged upload below gets 101.
        assertEquals(100, follow.await().getCode());
        // The server's own state confirms the follow from 10004 to 10003, beyond the answer code.
        assertTrue(server.getState().following(10004).contains(10003));

        Answer list = new Answer();
        ApiService.getInstance().getMyAllFriendsList(10004, 1, list);
        assertTrue(list.await().getData().contains("Carol"));
    }

    @Test
    public void uploadedHeadGivesNewPictureAddresses() throws Exception {
        AppTestSupport.logIn(activity, "dave", "dave123");
        File picture = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The first four bytes of the PNG file signature, written into a file with a .png
            // name.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Map<String, String> params = new HashMap<>();
        params.put("userIdx", "10004");
        // The token of the current socket login, the one the server issued.
        params.put("token", BaseSocket.getInstance().getToken());
        Answer upload = new Answer();
        ApiService.getInstance().uploadFile(params, "/UserInfo/Upload", picture, upload);
        assertEquals(100, upload.await().getCode());
        UploadHead head = GsonUtils.fromJson2(upload.response.getData(), UploadHead.class);
        // The smallPic in the answer must equal what the server now holds for the user.
        assertEquals(server.getState().user(10004).smallPic, head.getSmallPic());

        // Same map and same file with only the token changed, so the 101 below comes from the
        // token alone.
        params.put("token", "forged");
        Answer forged = new Answer();
        ApiService.getInstance().uploadFile(params, "/UserInfo/Upload", picture, forged);
        assertEquals(101, forged.await().getCode());
    }
}
