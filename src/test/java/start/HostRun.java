package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What the host does at a program's start, under Robolectric: the Application of the manifest is
 * already created; this resolves the manifest's launcher activity, starts it, lets the program run
 * its start-up (posted and delayed tasks, background work), follows each screen it opens, and
 * prints what the last one shows.
 */
public class HostRun {

    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(context, launcher.activityInfo.name);
        opened.clear();
        return follow(open(main));
    }

    /** The user taps the view of that id name; the screens it opens are followed, a screen that closes gives way. */
    public static Activity tap(Activity activity, String idName) throws Exception {
        System.out.println("tap: " + idName);
        activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
        for (int i = 0; i < 10 && shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing(); i++) {
            settle();
        }
        Activity next = follow(activity);
        return next == activity && activity.isFinishing() && opened.size() > 1 ? opened.get(opened.size() - 2) : next;
    }

    static final java.util.List<Activity> opened = new java.util.ArrayList<>();

    static Activity follow(Activity activity) throws Exception {
        Context context = activity.getApplicationContext();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            ResolveInfo target = context.getPackageManager().resolveActivity(next, 0);
            if (target == null || !target.activityInfo.packageName.equals(context.getPackageName())) {
                System.out.println("hands to another app: " + next);
                continue;
            }
            next.setClassName(context, target.activityInfo.name);
            activity = open(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        System.out.println("start: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        settle();
        return activity;
    }

    /** Runs the main looper, its delayed tasks included, while background work posts to it. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    public static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
