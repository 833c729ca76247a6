/*
 * Robolectric tests of the login screen against the stub server set up by AppTestBase. They cover
 * the form filled from saved credentials, the permission request, online and offline sign-in, the
 * field checks, a server refusal, re-login when requests keep being refused, and the main menu's
 * update and logout buttons. Tests that point the app at another server through the
 * merch.server.url property set it back to the shared server's URL afterwards.
 */
package su.lanleto.maxgroup.merchandiser2.activities.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.activities.update.UpdateActivity;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.Route;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void startShowsVersionSavedLoginAndAsksForPermissions() {
        MainBase.saveLogin(LOGIN);
        MainBase.savePassword(PASSWORD);
        // The camera is refused up front, so the screen has something to ask for when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        LoginActivity login = start();

        assertEquals("Версия: 1.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(LOGIN, ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.password)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // All four permissions go out in a single request.
        assertEquals(4, request.requestedPermissions.length);

        // the camera denied while the system still offers to ask: asked again; denied for good: not asked again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(login, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.PermissionsRequest again = shadowOf(login).getLastRequestedPermission();
        // A different request object proves the screen asked again after the refusal.
        assertNotSame(request, again);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answer(login, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // With the rationale off, the refusal counts as final, so no request follows and the last
        // one is still the same object.
        assertSame(again, shadowOf(login).getLastRequestedPermission());
    }

    /** The user's answer to the screen's pending permission request, delivered as the system does. */
    private static void answer(LoginActivity login, int... results) {
        // Each call consumes the next activity started for a result, so every answer pairs with
        // one pending request. The results must match the requested names in length and order, and
        // the two extras are the keys the platform's permission result carries.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void onlineLoginKeepsTokenSavesLoginAndWipesAnotherUsersData() throws Exception {
        // Another user's login and a route row stand for data left by someone else; signing in as
        // LOGIN must leave the route table empty.
        MainBase.saveLogin("another");
        Route route = new Route();
        route.name = "another's route";
        route.comment = "";
        assertTrue(route.createRecordInBase());

        logIn();

        // A non-empty token shows that the sign-in reached the server.
        assertTrue(ServerApi._authCode.length() > 0);
        assertEquals(LOGIN, MainBase.getLogin());
        assertEquals(PASSWORD, MainBase.getPassword());
        assertEquals(0, HelperFactory.getHelper().getRouteDAO().countOf());
        // Every captured log line is scanned so the password never appears in the logs;
        // String.valueOf copes with a null message.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.tag + ": " + line.msg, String.valueOf(line.msg).contains(PASSWORD));
        }
    }

    @Test
    public void offlineLoginAcceptsOnlyTheSavedLogin() throws Exception {
        // The app is pointed at a local port where no server is expected to answer, so only the
        // saved credentials can decide.
        System.setProperty("merch.server.url", "http://127.0.0.1:9/");
        MainBase.saveLogin(LOGIN);
        MainBase.savePassword(PASSWORD);

        final LoginActivity login = start();
        signIn(login, LOGIN, "wrong-password");
        final Button button = (Button) login.findViewById(R.id.email_sign_in_button);
        // The button comes back once the attempt is over, and no started activity means the wrong
        // password was turned down.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The saved pair is accepted without a server and leads to the main menu.
        signIn(login, LOGIN, PASSWORD);
        next(SelectAct.class);
        System.setProperty("merch.server.url", server.baseUrl());
    }

    @Test
    public void formRefusesEmptyLoginAndShortPassword() {
        LoginActivity login = start();
        EditText email = (EditText) login.findViewById(R.id.email);
        EditText password = (EditText) login.findViewById(R.id.password);

        // An empty login and a four-character password fail both field checks before any request
        // is made. As a result no token appears and the button stays usable.
        signIn(login, "", "1234");

        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        assertTrue(login.findViewById(R.id.email_sign_in_button).isEnabled());
        assertNull(ServerApi._authCode);
    }

    @Test
    public void wrongPasswordShowsServersMessageAndStays() throws Exception {
        // the server rejects it even though it is the password saved on the device
        MainBase.saveLogin(LOGIN);
        // Here the server is reachable and its refusal wins, even though the typed password
        // matches the saved one.
        MainBase.savePassword("wrong-password");
        final LoginActivity login = start();
        signIn(login, LOGIN, "wrong-password");

        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.email_sign_in_button).isEnabled();
            }
        });
        // The toast carries the server's refusal text.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertNull(ServerApi._authCode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void requestRefusedAgainAfterReLoginGoesToLoginScreen() throws Exception {
        // a server that takes any login but refuses every other page as with a stale token
        final AtomicInteger logins = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Every path gets this 401 error body, except the login path, which counts the
                // call and answers ok with a token.
                String body = "{\"status\":{\"code\":\"error\",\"error\":401,\"Message\":\"stale token\"},\"result\":[]}";
                if (ex.getRequestURI().getPath().equals("/api/login/")) {
                    logins.incrementAndGet();
                    body = "{\"date\":\"20260101T120000\",\"status\":{\"code\":\"ok\",\"error\":0,\"Message\":\"\"},\"result\":[{\"token\":\"t\"}]}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
                // The body is ASCII, so its byte count is the exact response length.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        refusing.start();
        System.setProperty("merch.server.url", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        try {
            logIn();
            final boolean[] authFailed = new boolean[1];
            final boolean[] done = new boolean[1];
            // logout is refused like every non-login page. The app signs in again, is refused once
            // more and reports the auth failure to this callback.
            ServerApi.logout(new ServerApi.API_complete() {
                @Override
                public void complete(Boolean __success, String __message, boolean __authFailed) {
                    authFailed[0] = __authFailed;
                    done[0] = true;
                }
            });
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done[0];
                }
            });
            assertTrue(authFailed[0]);
            // Two logins were made: the one by logIn and exactly one retry.
            assertEquals(2, logins.get());
            // A second refusal after re-login sends the user back to the login screen.
            next(LoginActivity.class);
        } finally {
            // This runs even on failure, so later tests see the shared server again.
            System.setProperty("merch.server.url", server.baseUrl());
            refusing.stop(0);
        }
    }

    @Test
    public void mainMenuAsksForUpdateOpensUpdateAndLogsOut() throws Exception {
        final SelectAct menu = logIn();
        menu.findViewById(R.id.button_route).performClick();
        // No full update has run yet, so the route button asks for one first.
        AlertDialog ask = dialog();
        assertEquals("Требуется обновление. Выполнить полное обновление?", shadowOf(ask).getMessage().toString());
        // Declining must re-enable the menu buttons, and the wait ends when the route button is
        // usable again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.button_route).isEnabled();
            }
        });

        menu.findViewById(R.id.button_logout).performClick();
        next(LoginActivity.class);
        // Logging out clears the session token.
        assertNull(ServerApi._authCode);

        // After a fresh sign-in, the update button opens the update screen.
        logIn().findViewById(R.id.button_update).performClick();
        next(UpdateActivity.class);
    }
}
