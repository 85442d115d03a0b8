package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.LoginActivity;

import org.robolectric.shadows.ShadowToast;

/** The user's way in: logs in from the Login screen, reaches Main and taps a tab and a row of it. */
public final class Jobs {

    private Jobs() {
    }

    /** Logs in with the given account (the test started the server) and returns Main. */
    public static Activity main(String phone, String password) throws Exception {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        app.setRemindedPrivacy(true);
        for (java.lang.reflect.Method m : KYunHealthApplication.class.getMethods()) {
            if (m.getName().startsWith("setHelpImg")) {
                m.invoke(app, true); // the user has seen the help overlays before
            }
        }
        Activity login = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.quanelin.android.health", LoginActivity.class.getName()));
        ((EditText) login.findViewById(R.id.edt_input_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_input_password)).setText(password);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before the user stood on this login screen are behind him
        }
        login.findViewById(R.id.btn_login_confirm).performClick();
        return Screens.next(10);
    }

    /** Logs in as the first account, taps a tab of Main, then the view with the given id on it; the screen that opens. */
    public static Activity open(int tab, int row) throws Exception {
        Activity main = main("13800000000", "123456");
        main.findViewById(tab).performClick();
        Screens.settle(0.5);
        Screens.shownFragments(main).get(0).getView().findViewById(row).performClick();
        return Screens.next(5);
    }

    /** The user's basic info (sex, birthday, height, weight), as filled in on another phone. */
    public static void basicInfo(String phone, String password) throws Exception {
        String[] account = Screens.serverLogin(phone, password);
        okhttp3.Request request = new okhttp3.Request.Builder().url(com.quanelin.android.health.ApiConfig.API_BASE_URL + "/user/basicInfo/" + account[0])
                .post(new okhttp3.FormBody.Builder().add("gender", "1").add("birthday", "1990-01-01").add("height", "170").add("weight", "60").build()).build();
        new okhttp3.OkHttpClient().newCall(request).execute().close();
    }

    /** Taps a view and returns the screen it opens. */
    public static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        return Screens.next(5);
    }

    /** The text of a TextView on a screen or in a row. */
    public static String text(android.view.View in, int id) {
        return ((android.widget.TextView) in.findViewById(id)).getText().toString();
    }

    public static String text(Activity on, int id) {
        return text(on.getWindow().getDecorView(), id);
    }

    /** Types into an EditText. */
    public static void type(Activity on, int id, String text) {
        ((EditText) on.findViewById(id)).setText(text);
    }

    /** The latest toast after the app's replies have come back (tests wait 1.6 s first: ToastUtil shows one each 1.5 s). */
    public static String toast(double seconds) {
        Screens.settle(seconds);
        return ShadowToast.getTextOfLatestToast();
    }
}
