/*
 * Starts the app the way a user does, on Robolectric (the Android device here): the host's part
 * (Host: storage access, a media store of the given folder's videos, ffprobe-backed metadata, the
 * apps-front stand-in), then SplashActivity through to Home_Activity, and prints what Home shows.
 * Usage: AppLauncher <folder of videos>   (mvn -q test-compile exec:exec@start -Dvideos=<folder>)
 */
package world.media.video.compressor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public final class AppLauncher {

    private AppLauncher() {
    }

    public static void main(String[] args) {
        File folder = args.length > 0 ? new File(args[0]) : null;
        if (folder == null || !folder.isDirectory()) {
            System.err.println("usage: mvn -q test-compile exec:exec@start -Dvideos=<folder of videos>"
                    + (folder != null ? "  (not a folder: " + folder + ")" : ""));
            System.exit(2);
        }
        System.setProperty("videos", folder.getAbsolutePath());
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // AsyncTask, Glide and server threads may linger.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            Host.setUp(new File(System.getProperty("videos")));
            Host.startAppsFront(Host.defaultAppsData());
            try {
                Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                // The ad stand-in fails to load; the splash then waits 3 s (at most 10 s) for Home.
                Intent next = null;
                for (int i = 0; i < 30 && next == null; i++) {
                    ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                    next = shadowOf(splash).getNextStartedActivity();
                }
                if (next == null) {
                    throw new AssertionError("SplashActivity started no activity; screen:\n" + screen(splash));
                }
                if (!Home_Activity.class.getName().equals(next.getComponent().getClassName())) {
                    throw new AssertionError("SplashActivity started " + next.getComponent().getClassName());
                }
                Activity home = Robolectric.buildActivity(Home_Activity.class, next).setup().get();

                // Home loads the app list on a background thread and posts the result.
                View link = home.findViewById(R.id.front_page_link);
                Host.waitFor(link::isShown);
                Host.layOut(home);
                System.out.println(screen(home));
            } finally {
                Host.stopAppsFront();
            }
        }

        /** The activity's class name and every shown text and image description, in tree order. */
        static String screen(Activity activity) {
            StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
            walk(activity.getWindow().getDecorView(), out);
            return out.toString();
        }

        private static void walk(View view, StringBuilder out) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    out.append("  text:  ").append(text).append('\n');
                }
            } else if (view instanceof ImageView && view.getContentDescription() != null) {
                out.append("  image: ").append(view.getContentDescription()).append('\n');
            }
            if (view instanceof AdapterView) {
                out.append("  list:  ").append(((AdapterView<?>) view).getCount()).append(" items, ")
                        .append(((ViewGroup) view).getChildCount()).append(" in view\n");
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    walk(group.getChildAt(i), out);
                }
            }
        }
    }
}
