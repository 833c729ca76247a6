package su.lanleto.maxgroup.merchandiser2.activities.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.activities.update.UpdateActivity;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.Route;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void startShowsVersionSavedLoginAndAsksForPermissions() {
        MainBase.saveLogin(LOGIN);
        MainBase.savePassword(PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        LoginActivity login = start();

        assertEquals("Версия: 1.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(LOGIN, ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.password)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
    }

    @Test
    public void onlineLoginKeepsTokenSavesLoginAndWipesAnotherUsersData() throws Exception {
        MainBase.saveLogin("another");
        Route route = new Route();
        route.name = "another's route";
        route.comment = "";
        assertTrue(route.createRecordInBase());

        logIn();

        assertTrue(ServerApi._authCode.length() > 0);
        assertEquals(LOGIN, MainBase.getLogin());
        assertEquals(PASSWORD, MainBase.getPassword());
        assertEquals(0, HelperFactory.getHelper().getRouteDAO().countOf());
    }

    @Test
    public void offlineLoginAcceptsOnlyTheSavedLogin() throws Exception {
        System.setProperty("merch.server.url", "http://127.0.0.1:9/");
        MainBase.saveLogin(LOGIN);
        MainBase.savePassword(PASSWORD);

        final LoginActivity login = start();
        signIn(login, LOGIN, "wrong-password");
        final Button button = (Button) login.findViewById(R.id.email_sign_in_button);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        signIn(login, LOGIN, PASSWORD);
        next(SelectAct.class);
        System.setProperty("merch.server.url", server.baseUrl());
    }

    @Test
    public void formRefusesEmptyLoginAndShortPassword() {
        LoginActivity login = start();
        EditText email = (EditText) login.findViewById(R.id.email);
        EditText password = (EditText) login.findViewById(R.id.password);

        signIn(login, "", "1234");

        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        assertTrue(login.findViewById(R.id.email_sign_in_button).isEnabled());
        assertNull(ServerApi._authCode);
    }

    @Test
    public void wrongPasswordShowsServersMessageAndStays() throws Exception {
        final LoginActivity login = start();
        signIn(login, LOGIN, "wrong-password");

        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.email_sign_in_button).isEnabled();
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertNull(ServerApi._authCode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainMenuAsksForUpdateOpensUpdateAndLogsOut() throws Exception {
        final SelectAct menu = logIn();
        menu.findViewById(R.id.button_route).performClick();
        AlertDialog ask = dialog();
        assertEquals("Требуется обновление. Выполнить полное обновление?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.button_route).isEnabled();
            }
        });

        menu.findViewById(R.id.button_logout).performClick();
        next(LoginActivity.class);
        assertNull(ServerApi._authCode);

        logIn().findViewById(R.id.button_update).performClick();
        next(UpdateActivity.class);
    }
}
