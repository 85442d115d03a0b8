package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The replacement server's own rules, through HTTP as the app calls it (form POST under /api, AuthCode header). */
public class HealthServerTest {

    private final OkHttpClient client = new OkHttpClient();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Each test starts the server and stops it after. The tests change passwords and mobiles,
        // so each relies on the data as start() loads it.
        base = "http://127.0.0.1:" + HealthServer.start() + "/api";
    }

    @After
    public void tearDown() {
        HealthServer.stop();
    }

    private JsonObject post(String path, String token, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // params are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request.Builder req = new Request.Builder().url(base + path).post(form.build());
        if (token != null) {
            req.header("AuthCode", token);
        }
        return new JsonParser().parse(client.newCall(req.build()).execute().body().string()).getAsJsonObject();
    }

    private String login(String mobile, String password) throws Exception {
        JsonObject reply = post("/user/login", null, "mobile", mobile, "password", password);
        assertEquals("200", reply.get("code").getAsString());
        return reply.getAsJsonObject("detail").get("token").getAsString();
    }

    private String history(String token, String userId) throws Exception {
        return post("/bloodPressure/history", token, "userId", userId, "pageNo", "1").toString();
    }

    @Test
    public void loginTakesTheRightPasswordOnlyAndAChangeRetiresTheOldOne() throws Exception {
        // A wrong password and an unknown mobile are both refused.
        assertNotEquals("200", post("/user/login", null, "mobile", "13800000000", "password", "654321").get("code").getAsString());
        assertNotEquals("200", post("/user/login", null, "mobile", "13700000000", "password", "123456").get("code").getAsString());
        String token = login("13800000000", "123456");
        // The token alone also logs in.
        assertEquals("200", post("/user/login", null, "token", token).get("code").getAsString());

        assertNotEquals("200", post("/user/password/change/1", token, "oldPassword", "wrong1", "newPassword", "abcdef").get("code").getAsString());
        assertEquals("200", post("/user/password/change/1", token, "oldPassword", "123456", "newPassword", "abcdef").get("code").getAsString());
        // After the change, both the old password and the old token are refused.
        assertNotEquals("200", post("/user/login", null, "mobile", "13800000000", "password", "123456").get("code").getAsString());
        assertNotEquals("200", post("/user/login", null, "token", token).get("code").getAsString());
        login("13800000000", "abcdef");
    }

    @Test
    public void aNewMobileTakesOnlyTheCodeSentToIt() throws Exception {
        String token = login("13800000000", "123456");
        // 13900000000 already belongs to the second account, so no code is sent to it as a new
        // mobile.
        assertNotEquals("200", post("/sms/send", token, "mobile", "13900000000", "flag", "0").get("code").getAsString());
        assertEquals("200", post("/sms/send", token, "mobile", "13600000000", "flag", "0").get("code").getAsString());
        String code = HealthServer.lastCaptcha("13600000000");
        // The wrong code always differs from the real one, whatever the server generated.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertNotEquals("200", post("/user/changeMobile", token, "userId", "1", "mobile", "13600000000", "captcha", wrong).get("code").getAsString());
        assertEquals("200", post("/user/changeMobile", token, "userId", "1", "mobile", "13600000000", "captcha", code).get("code").getAsString());
        // The password is unchanged. Only the mobile is new.
        login("13600000000", "123456");
    }

    @Test
    public void aMeasurementComesBackInItsOwnersHistoryOnlyUntilDeleted() throws Exception {
        String a = login("13800000000", "123456");
        String b = login("13900000000", "654321");
        JsonObject saved = post("/bloodPressure/manual", a, "userId", "1", "highPress", "150", "lowPress", "95", "pulse", "70");
        assertEquals("success", saved.get("description").getAsString());
        assertEquals("1", saved.getAsJsonObject("detail").get("type").getAsString());
        String id = saved.getAsJsonObject("detail").get("id").getAsString();

        assertTrue(history(a, "1").contains("\"highPress\":\"150\""));
        // The second user sees an empty history of their own, and is refused user 1's history.
        assertTrue(history(b, "2").contains("\"detail\":[]"));
        assertNotEquals("200", post("/bloodPressure/history", b, "userId", "1", "pageNo", "1").get("code").getAsString());

        // A record can only be deleted by its owner. After the refused delete it is still in the
        // owner's history.
        assertNotEquals("200", post("/bloodPressure/history/delete/" + id, b).get("code").getAsString());
        assertTrue(history(a, "1").contains("\"highPress\":\"150\""));
        assertEquals("200", post("/bloodPressure/history/delete/" + id, a).get("code").getAsString());
        assertTrue(history(a, "1").contains("\"detail\":[]"));
    }
}
