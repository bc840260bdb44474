package com.amazon.tv.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.support.application.FireTvAIVApplication;
import com.amazon.tv.support.standin.CdpServer;
import com.amazon.tv.support.standin.PurchaseAppStandIn;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app under Robolectric as the system would, then one component of it, and prints
 * what a person would see. Run (see README):
 *
 * <pre>mvn -q test -Dtest=Start -Dcomponent=purchase.PurchaseActivityDI -Ddata=... -Dbool.pconApplied=false</pre>
 *
 * -Dcomponent: a class name, relative to com.amazon.tv.support or fully qualified (an activity,
 * or a receiver, which gets the intent as a broadcast). -Daction, -Ddata: the intent's action
 * and data URI. Extras: -Dextra.NAME=text, -Dbool.NAME=true, -Dint.NAME=3,
 * -Dstrings.NAME=a|b (string list), -Dints.NAME=1|2 (integer list), -Dpending.NAME=ACTION (a
 * broadcast PendingIntent with that action). The account stand-in is signed in as -Daccount
 * (default amzn1.account.DEMO) with -Dcountry and -Dmarketplace, or signed out with
 * -DsignedOut=true. Writes target/screenshots/NAME.png for an activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
    private static final List<String> QUIET_TAGS = java.util.Arrays.asList("OverlayConfig", "ActivityThread");
    private final StringBuilder mOut = new StringBuilder();

    @Test
    public void start() throws Exception {
        String name = System.getProperty("component", "").trim();
        Assume.assumeFalse("pass -Dcomponent=ClassName to start a component", name.isEmpty());
        if (!name.startsWith("com.")) {
            name = "com.amazon.tv.support." + name;
        }
        Class<?> cls = Class.forName(name);
        // The application is created lazily, here, after the account stand-in is set up.
        // bindService creates and binds the app's own manifest services, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        String account = account();
        Application app = RuntimeEnvironment.getApplication();
        line("=== app " + app.getClass().getName() + " (" + account + ")");
        CdpServer.start(app);
        // The app's own start work (the user-location fetch) ends before a screen opens.
        settleUntil(() -> !((FireTvAIVApplication) app).mUserLocationRetrievalTask.isFetchPending());

        Intent intent = intent(cls);
        line("=== start " + cls.getName() + " with " + intent + extrasOf(intent));
        Activity activity = null;
        if (Activity.class.isAssignableFrom(cls)) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
            activity = controller.get();
            answerForResult(controller);
            act(controller);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            app.sendBroadcast(intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().bind();
        } else {
            throw new IllegalArgumentException(name + " is no activity, receiver or service");
        }
        settle();
        report(app, activity);
        System.out.print(mOut);
    }

    /**
     * What the person does next, in this order: -Dthen.action=A (the same intent again with
     * action A, as a new intent), -Dpress=TEXT (picks the list item or clicks the view showing
     * TEXT, in an open dialog first; TEXT|TEXT2 presses one after the other), -Dback=true (the
     * back key), -Dleave=true (the screen is left: paused and stopped).
     */
    private void act(ActivityController<? extends Activity> controller) throws Exception {
        Activity activity = controller.get();
        String then = System.getProperty("then.action");
        if (then != null) {
            settle();
            line("=== then new intent with action " + then);
            controller.newIntent(new Intent(activity.getIntent()).setAction(then));
        }
        String presses = System.getProperty("press");
        for (String press : presses == null ? new String[0] : presses.split("\\|")) {
            settle();
            line("=== press " + press);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), press) : null;
            if (view == null) {
                view = find(activity.getWindow().getDecorView(), press);
            }
            if (view == null) {
                throw new IllegalArgumentException("nothing shows " + press);
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }
        if (Boolean.getBoolean("back")) {
            settle();
            line("=== back");
            activity.onBackPressed();
        }
        if (Boolean.getBoolean("leave")) {
            settle();
            line("=== leave");
            controller.pause().stop();
        }
    }

    /**
     * When the screen has started the purchase app (a stand-in) for a result, hands its answer
     * back as the system would (see {@link #returnResult}).
     */
    private void answerForResult(ActivityController<? extends Activity> controller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).peekNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = started == null ? null : PurchaseAppStandIn.answer(started.intent);
        if (answer != null) {
            settle();
            line("=== the purchase app answers " + answer.getResultCode()
                    + (answer.getResultData() != null ? extrasOf(answer.getResultData()) : ""));
            returnResult(controller, started.intent, answer.getResultCode(), answer.getResultData());
        }
    }

    /**
     * Returns to the screen from the activity it started for a result, in the system's order: the
     * screen is paused and stopped while the other activity is up, then restarted (onRestart,
     * onStart), gets onActivityResult, and is resumed unless it finished.
     */
    public static void returnResult(ActivityController<? extends Activity> controller, Intent started,
            int resultCode, Intent data) {
        controller.pause().stop().restart();
        shadowOf(controller.get()).receiveResult(started, resultCode, data);
        if (!controller.get().isFinishing()) {
            controller.resume();
        }
    }

    /** The shown view whose text is {@code text}, or the clickable view around it. */
    public static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View
                    && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            return target.isClickable() || target.getParent() instanceof AdapterView ? target : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs the account stand-in in or out as the command line says. */
    private static String account() {
        if (Boolean.getBoolean("signedOut")) {
            MAPAccountManager.setAccount(null);
            return "signed out";
        }
        String account = System.getProperty("account", "amzn1.account.DEMO");
        MAPAccountManager.setAccount(account);
        CustomerAttributeStore.setAttribute("COR", System.getProperty("country", "US"));
        CustomerAttributeStore.setAttribute("PFM", System.getProperty("marketplace", "ATVPDKIKX0DER"));
        CustomerAttributeStore.setAttribute("isAnonymous", "false");
        return "signed in as " + account;
    }

    private Intent intent(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(System.getProperty("action"));
        intent.setClassName(app, cls.getName());
        String data = System.getProperty("data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        for (Map.Entry<Object, Object> e : new TreeMap<>(System.getProperties()).entrySet()) {
            String key = e.getKey().toString();
            String value = e.getValue().toString();
            int dot = key.indexOf('.');
            if (dot < 0) {
                continue;
            }
            String kind = key.substring(0, dot);
            String extra = key.substring(dot + 1);
            switch (kind) {
                case "extra": intent.putExtra(extra, value); break;
                case "bool": intent.putExtra(extra, Boolean.parseBoolean(value)); break;
                case "int": intent.putExtra(extra, Integer.parseInt(value)); break;
                case "strings": intent.putStringArrayListExtra(extra, list(value)); break;
                case "ints": {
                    ArrayList<Integer> ints = new ArrayList<>();
                    for (String s : list(value)) {
                        ints.add(Integer.parseInt(s));
                    }
                    intent.putIntegerArrayListExtra(extra, ints);
                    break;
                }
                case "pending":
                    intent.putExtra(extra, PendingIntent.getBroadcast(app, extra.hashCode(),
                            new Intent(value), PendingIntent.FLAG_IMMUTABLE));
                    app.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(android.content.Context context, Intent received) {
                            line("received " + received.getAction() + " (result code " + getResultCode() + ")");
                        }
                    }, new android.content.IntentFilter(value));
                    break;
                default:
            }
        }
        return intent;
    }

    private static ArrayList<String> list(String value) {
        ArrayList<String> out = new ArrayList<>();
        for (String s : value.split("\\|")) {
            out.add(s);
        }
        return out;
    }

    private static String extrasOf(Intent intent) {
        if (intent.getExtras() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" extras {");
        for (String key : new java.util.TreeSet<>(intent.getExtras().keySet())) {
            sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return sb.append(" }").toString();
    }


    /** Runs the main looper until background work has had its time (-Dsettle ms, default 2000). */
    public static void settle() throws InterruptedException {
        settle(Long.getLong("settle", 2000));
    }

    /**
     * Runs the main looper until {@code done} holds (at most 20 s, for slow machines), so that
     * background work can finish and post back. Returns whether it holds.
     */
    public static boolean settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Runs the main looper for the given time, so that background work can finish and post back. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report(Application app, Activity activity) throws Exception {
        line("log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.INFO && !QUIET_TAGS.contains(item.tag)) {
                line("  " + item.tag + ": " + item.msg + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            line("started activity: " + started + extrasOf(started));
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            line("broadcast: " + broadcast + extrasOf(broadcast));
        }
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        line("screen (title: " + activity.getTitle() + "):");
        texts(decor, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            line("dialog:");
            texts(dialog.getWindow().getDecorView(), "  ");
        }
        if (activity.isFinishing()) {
            line("finished with result " + shadowOf(activity).getResultCode()
                    + (shadowOf(activity).getResultIntent() != null
                    ? " " + shadowOf(activity).getResultIntent() + extrasOf(shadowOf(activity).getResultIntent()) : ""));
        }
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            File png = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
            png.getAbsoluteFile().getParentFile().mkdirs();
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            decor.draw(canvas);
            if (dialog != null && dialog.isShowing()) { // the dialog's window, centred over the screen
                View d = dialog.getWindow().getDecorView();
                canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
            }
            try (FileOutputStream os = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            line("screenshot: " + png.getPath());
        }
    }

    /** The texts of the shown views, in order, with the view's id name. */
    private void texts(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                line(indent + (v instanceof Button ? "[" + t + "]" : t) + idOf(v));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), indent);
            }
        }
    }

    private static String idOf(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return "  #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void line(String s) {
        mOut.append(s).append('\n');
    }
}
