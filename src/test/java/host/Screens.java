package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelin.android.health.ApiConfig;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.HealthServer;

/** The host's part: starts screens from the intents the app sends, lets the main looper and the server's replies run, reads what shows. */
public final class Screens {

    private Screens() {
    }

    /** Starts the replacement server where ApiConfig points (ApiConfig reads health.server once per class loader). */
    public static int startServer() throws IOException {
        // ApiConfig keeps its base URL for the whole class loader. If that URL names another local
        // port, the server is restarted there so the app still reaches it.
        int port = HealthServer.start();
        String prefix = "http://127.0.0.1:";
        String base = ApiConfig.API_BASE_URL;
        if (base.startsWith(prefix)) {
            int used = Integer.parseInt(base.substring(prefix.length(), base.indexOf('/', prefix.length())));
            if (used != port) {
                port = HealthServer.start(used);
            }
        }
        return port;
    }

    /** Logs in at the server as the app does (POST /user/login); returns {userId, token}. */
    public static String[] serverLogin(String mobile, String password) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + "/user/login")
                .post(new okhttp3.FormBody.Builder().add("mobile", mobile).add("password", password).build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            com.google.gson.JsonObject detail = new com.google.gson.JsonParser().parse(response.body().string())
                    .getAsJsonObject().getAsJsonObject("detail");
            // A failed login has no detail object, so this line throws rather than returning
            // nulls.
            return new String[]{detail.get("userId").getAsString(), detail.get("token").getAsString()};
        }
    }

    /** The page as the server answers it: status and body. */
    public static String fetch(String url) throws IOException {
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    /** Creates, starts and resumes the activity the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        // Binders are registered before the activity is built, so binds made during its creation
        // find one.
        bindableServices();
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives create, start, post-create, resume and visible in order.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's part of bindService for the services the app binds: each is created and its onBind binder handed over. */
    private static void bindableServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends android.app.Service> c : java.util.Arrays.asList(
                com.tortavia.clingsdk.network.ClingNetWorkService.class,
                com.tortavia.clingsdk.bleservice.ClingCommunicatorService.class,
                com.quanelin.android.health.fitband.service.FitbandBluetoothService.class,
                com.raldenex.ryfibluetoothlibrary.service.BluetoothService.class)) {
            Intent bind = new Intent(app, c);
            // Each launch creates fresh service instances and replaces the earlier binders.
            android.app.Service service = Robolectric.buildService(c, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new android.content.ComponentName(app, c), service.onBind(bind));
        }
    }

    /** Runs the main looper (its clock and the server's replies) until the app starts another screen; that screen, or null after the given seconds. */
    public static Activity next(double seconds) {
        Intent started = await(seconds);
        return started == null ? null : launch(started);
    }

    /** Like next, but returns the intent the app started without launching it. */
    public static Intent await(double seconds) {
        // The deadline is wall time, but each round advances the looper clock by 100 ms and sleeps
        // only 20 ms. Looper time therefore runs about five times faster than the wall clock.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            idle(100);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are consumed and skipped.
            if (started != null && started.getComponent() != null) {
                return started;
            }
            try {
                // The real sleep gives OkHttp's threads time to post server replies to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /** Lets the main looper's clock run on, with time for the server's replies to come back. */
    public static void settle(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Makes a pull-to-refresh header close at once: it slides on the Scroller, whose clock stands still while the test's looper runs. */
    public static void closeHeaderAtOnce(Activity screen, int ptrFrameId) {
        ((PtrFrameLayout) screen.findViewById(ptrFrameId)).setDurationToCloseHeader(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The fragments the screen shows now. */
    public static List<Fragment> shownFragments(Activity activity) {
        List<Fragment> out = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            List<Fragment> all = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // The list can hold null entries, which are skipped along with hidden fragments.
            if (all != null) {
                for (Fragment f : all) {
                    if (f != null && f.isVisible()) {
                        out.add(f);
                    }
                }
            }
        }
        return out;
    }

    /** Every non-empty text the user sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false if the view or any ancestor is hidden, so whole hidden subtrees are
        // left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
