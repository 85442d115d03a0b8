package com.quanelin.android.health.record;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.LoginActivity;

import host.Screens;

/** The user's way to the record tab: log in, open Main's record tab, tap a card. */
final class Records {

    /**
     * Overwritten on every login(), because each login starts its own server.
     */
    static int port;

    private Records() {
    }

    /** A request to the server as the app or a band sends it, for the given user; the reply's body. */
    static String post(String path, String... params) throws java.io.IOException {
        // Every request is sent as the logged-in user, so call this only after login().
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder().add("userId", KYunHealthApplication.getInstance().getLoginId());
        // params are name/value pairs. An odd count makes params[i + 1] throw on the last name.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(com.quanelin.android.health.ApiConfig.API_BASE_URL + path).post(form.build()).build();
        // The call is synchronous on the calling thread, and try-with-resources closes the
        // response once its body is read.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Logs in as 13800000000 and opens the record tab; returns its fragment. */
    static Fragment recordTab() throws Exception {
        return recordTab(login());
    }

    /** Logs in as 13800000000; returns Main. */
    static Activity login() throws Exception {
        // The server is started before the login screen launches, so the login request has
        // somewhere to go.
        port = Screens.startServer();
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        // Both flags are set before LoginActivity starts, so the screens open with them already
        // marked as seen.
        app.setRemindedPrivacy(true);
        app.setHelpImgNine(true); // the tab's help overlay was seen before
        Activity login = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.quanelin.android.health", LoginActivity.class.getName()));
        ((EditText) login.findViewById(R.id.edt_input_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_input_password)).setText("123456");
        login.findViewById(R.id.btn_login_confirm).performClick();
        // Main is the screen started by the login button, taken within Screens.next(10).
        return Screens.next(10);
    }

    /**
     * After tapping Main's record button, the first shown fragment is taken as the record tab.
     */
    static Fragment recordTab(Activity main) {
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1);
        return Screens.shownFragments(main).get(0);
    }

    /** A band's upload of the day: steps at 08:00, a night's sleep of 450 minutes and a heart rate of 72. */
    static void bandDay() throws java.io.IOException {
        // The times are built from today's date, so the steps, sleep and heart rate all count for
        // the current day in RecordTabTest.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        post("/device/wristband", "data", "{\"sport\":[{\"dateTime\":\"" + today + " 08:00\",\"steps\":\"5000\",\"distance\":\"3500\",\"calories\":\"200\"}],"
                + "\"sleep\":[{\"gdate\":\"" + today + " 07:00\",\"gtime\":\"450\",\"deepSleepTime\":\"120\",\"lightSleepTime\":\"300\",\"dreamTime\":\"20\",\"awakeTime\":\"10\",\"fallAsleepTime\":\"15\"}],"
                + "\"fullDayHeartRateData\":[{\"gt\":\"" + today + " 09:00\",\"gv\":\"72\"}]}");
    }

    /** Taps the view of the screen or fragment and opens the screen the app starts. */
    static Activity tap(Fragment tab, int id) {
        // Both overloads click the view and return the next screen started, waiting with
        // Screens.next(5).
        tab.getView().findViewById(id).performClick();
        return Screens.next(5);
    }

    static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return Screens.next(5);
    }
}
