/*
 * Checks the signed HTTP path the app uses. post() signs the parameters, sends them through
 * OkHttpUtils with a JsonCallback, and blocks until the callback stores either the parsed bean or
 * the exception in result. The Backend rule supplies the server and the sign-in, and each test
 * reads result right after post returns.
 */
package com.netease.nim.uikit.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.soltetec.im.Backend;
import com.soltetec.im.Entity.IsSignBean;
import com.soltetec.im.config.preference.Preferences;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestTest {
    @Rule
    public final Backend backend = new Backend();
    /**
     * One-slot holder that the anonymous callback can write to; post waits until it is no longer
     * null.
     */
    private final Object[] result = new Object[1];

    private void post(String path, Map<String, String> params) {
        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + path).params(params).build().execute(new JsonCallback<IsSignBean>() {
            @Override
            public void onResponse(IsSignBean response) {
                result[0] = response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The base error handling still runs before the exception is kept for the
                // assertion.
                super.onError(call, e, id);
                result[0] = e;
            }
        });
        Backend.await(() -> result[0] != null);
    }

    @Test
    public void signedCallIsParsedIntoTheBean() {
        backend.signIn("13800000001");
        post("/api/sign/isglobalsign", new HashMap<>());
        IsSignBean bean = (IsSignBean) result[0];
        assertEquals(0, bean.getCode());
        assertEquals("0", bean.data.issign);
        assertEquals("10", bean.data.gold);
    }

    @Test
    public void serverDownGivesOnError() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // With the server address pointed at that closed port, the post is expected to end in
        // onError with a ConnectException.
        System.setProperty("im.server", "http://127.0.0.1:" + port);
        post("/api/sign/isglobalsign", new HashMap<>());
        assertEquals(java.net.ConnectException.class, result[0].getClass());
    }

    @Test
    public void genParamsAddsIdentityAndSignsTheSortedParameters() {
        // With no user signed in, no accid is added, and the sign equals one computed with a null
        // token.
        Map<String, String> anonymous = SignUtil.genParams(new HashMap<>(Map.of("mobile", "1")));
        assertNull(anonymous.get("accid"));
        assertEquals(SignUtil.sign(anonymous, null), anonymous.get("sign"));

        backend.signIn("13800000002");
        Map<String, String> p = SignUtil.genParams(new HashMap<>(Map.of("b", "2", "a", "1")));
        assertEquals("13800000002", p.get("accid"));
        assertEquals(Preferences.getUserToken(), p.get("token"));
        assertNotNull(p.get("timestamp"));
        assertEquals(32, p.get("sign").length());
        // The copy still holds the sign entry itself, yet signing it again gives the same value.
        assertEquals(p.get("sign"), SignUtil.sign(new HashMap<>(p), "token-13800000002"));
        // A different token, or a changed parameter value, each gives a different sign.
        assertNotEquals(p.get("sign"), SignUtil.sign(p, "another token"));
        p.put("a", "changed");
        assertNotEquals(p.get("sign"), SignUtil.sign(p, "token-13800000002"));
    }
}
