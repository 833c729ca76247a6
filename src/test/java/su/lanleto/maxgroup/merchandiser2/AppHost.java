package su.lanleto.maxgroup.merchandiser2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import su.lanleto.maxgroup.merchandiser2.activities.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric, with the stand-in servers running: MerchApplication,
 * then the manifest's launcher activity; prints what the screen shows. Given -Dlogin and
 * -Dpassword, it types them, signs in and prints the screen that opens, or, when the sign-in is
 * refused, the app's message (a toast, or a field's error) and the login screen again.
 * Run: mvn -B -q test -Dtest=AppHost [-Dlogin=merch -Dpassword=merch123]
 */
public class AppHost extends AppTestBase {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opens the manifest's launcher as a device would; open needs the intent to name its
        // component.
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String login = System.getProperty("login");
        // Signs in only when -Dlogin is given and the launcher turned out to be the login screen.
        if (login != null && screen instanceof LoginActivity) {
            signIn((LoginActivity) screen, login, System.getProperty("password", ""));
            final View button = screen.findViewById(R.id.email_sign_in_button);
            final Intent[] started = new Intent[1];
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // getNextStartedActivity takes the intent off the queue, so it is kept here
                    // for open.
                    started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    // The wait ends at whichever comes first: a started screen, or the sign-in
                    // button enabled.
                    return started[0] != null || button.isEnabled();
                }
            });
            if (started[0] != null) {
                open(started[0]);
            } else {
                // Refused: the app shows why (a toast or the form's error) and stays on the login screen.
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
                show(screen);
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the screen is as a user
        // sees it.
        return show(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // GONE and INVISIBLE views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets; other text views print their text
            // even when it is empty.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + shown
                    + (text.getError() != null ? " (" + text.getError() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
