/*
 * Login screen that checks the entered login and password with the server through ServerApi.login,
 * then opens the screen saved from the last session. In onCreate, it wipes all local files and
 * tables after an app version change and applies the stored test-server choice. It also fills the
 * fields with the saved credentials and requests storage, camera and location permissions. Logging
 * in with a different account than the stored one wipes local data the same way. If the server
 * call fails without rejecting the credentials, the saved login and password are accepted offline.
 * After a login is accepted, firstStartChecking either makes the user finish an unfinished visit
 * or calls goToSavedActivityPosition.
 */
package su.lanleto.maxgroup.merchandiser2.activities.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.acra.ACRA;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.activities.update.UpdateActivity;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.commInterfaces.Complete_bool;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends CommonActivity {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private Button mEmailSignInButton;
    private TextView mVersion;

    private static Location mLocation;

    private static final String TAG = "LoginActivity";
    /**
     * Request code shared by all four permissions asked for in makeRequest;
     * onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Test-server checkbox. It is hidden on screen, but its stored state is still applied at
     * startup.
     */
    private CheckBox sw_testServ;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(parent, name, context, attributeSet);
    }

    @Override
    protected void onCreate(final Bundle __savedInstanceState) {

        super.onCreate(__savedInstanceState);

        setContentView(R.layout.activity_login);

        // Sends a broadcast with a custom action through the application context, before any other
        // startup work.
        Intent intent = new Intent();
        intent.setAction("PLEASE_START_ME_AT_ONCE");
        MerchApplication.getAppContext().sendBroadcast(intent);

        CustomLocalTime.askForFullTimeUpdate();

        try {
            // Reads this app's own version code and lets MainBase.isNewAppVersion judge it. On a
            // new version, every app file and table is wiped and the data-updated mark is cleared.
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            boolean newAppVers = MainBase.isNewAppVersion(version);
            if (newAppVers) {
                SharedFunctions.removeAllFiles(); // Удаляем все жезанные файлы приложения
                HelperFactory.getHelper().recreateAllTables(); // Стираем всю дату
                MainBase.clearDataUpdated();
            }

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sw_testServ = (CheckBox) findViewById(R.id.sw_testServ);
        // Уберем тестовый сервер из видимости
        sw_testServ.setVisibility(View.INVISIBLE);
        // On every change, the listener stores the choice in MainBase and switches ServerApi to
        // the matching server.
        sw_testServ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton __buttonView, final boolean __isChecked) {
                MainBase.testServerChecked(sw_testServ.isChecked());
                ServerApi.setServer(sw_testServ.isChecked());
            }
        });
        // setChecked fires the listener only when the value changes, so setServer is also called
        // directly to apply the stored choice when it is unchanged.
        sw_testServ.setChecked(MainBase.testServer());
        ServerApi.setServer(sw_testServ.isChecked());
        //TODO Переключатель сервера сделать в настройках

        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        // Adds a "session" value to ACRA's custom data, which is sent with later error reports.
        ACRA.getErrorReporter().putCustomData("session", SharedFunctions.getNextUnicNumberStr());

        Log.e("testtag", "testmessage2");

        mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        // A tap on the sign-in button goes through buttonLoginPress, which disables the button
        // before the attempt.
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View __view) {
                buttonLoginPress();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        // Done or Next on the login field moves focus to the password field. Returning false lets
        // the keyboard's default handling continue.
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView __textView, final int __id, final KeyEvent __keyEvent) {
                if (__id == EditorInfo.IME_ACTION_DONE || __id == EditorInfo.IME_ACTION_NEXT) {
                    mPasswordView.requestFocus();
                }
                return false;
            }
        });

        // Done or Next on the password field starts a login directly, without disabling the
        // sign-in button.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView __textView, final int __id, final KeyEvent __keyEvent) {
                if (__id == EditorInfo.IME_ACTION_DONE || __id == EditorInfo.IME_ACTION_NEXT) {
                    attemptLogin();
                }
                return false;
            }
        });

        mProgressView = findViewById(R.id.login_progress);

        // Prefills the fields with the credentials saved by the last accepted login.
        final String login = MainBase.getLogin();
        final String passwotd = MainBase.getPassword();
        mEmailView.setText(login);
        mPasswordView.setText(passwotd);

        final String version = SharedFunctions.getAppVersion();
        Log.v("version", version);
        mVersion = (TextView) findViewById(R.id.tv_version);
        mVersion.setText("Версия: " + version);

        // If any of the four permissions is missing, all four are requested together; both
        // branches of the rationale check make the same request.
        int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED || cameraPermissionCheck != PackageManager.PERMISSION_GRANTED || coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED || fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission to record denied");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                makeRequest();
            } else {
                makeRequest();
            }
        }
    }

    /**
     * Asks for storage, camera and both location permissions in one system request under
     * REQUEST_WRITE_STORAGE.
     */
    protected void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_WRITE_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(final int __requestCode, final String[] __permissions, final int[] __grantResults) {
        switch (__requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty result array means the request was interrupted, so it is made again at
                // once.
                if (__grantResults.length == 0) {
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Permission has been denied by user", LogLevel.BASE);
                    makeRequest();
                    return;
                } else {
                    for (int i = 0; i < __grantResults.length; i++) {
                        if (__grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Permission has been denied by user", LogLevel.BASE);
                            // Asked again only while the system still shows the request; after
                            // "never ask again" it would deny at once, again and again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, __permissions[i])) {
                                makeRequest();
                            }
                            return;
                        }
                    }
                    // Reached only when every result in the array is granted.
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Permission has been granted by user", LogLevel.BASE);
                }
            }
        }
    }


    /**
     * Runs after a login is accepted. If Performance reports an unfinished visit, a message asks
     * the user to finish it, and pressing OK calls completeDontCompleteReport. Otherwise the saved
     * screen is reopened.
     */
    private void firstStartChecking() {
        /*
         * Проверка на незавершенный визит, иначе восстановление сохраненной активности.
         */

        if (Performance.areDontCompleteReport()) {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login D", LogLevel.BASE);
            Message.showOk("Необходимо закончить незавершенный визит.", new MessageResponse() {
                @Override
                public void buttonPress(final String __EditText) {
                    Performance.completeDontCompleteReport();
                }
            });
        } else {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login I", LogLevel.BASE);
            goToSavedActivityPosition();
        }
    }

    /**
     * Reopens the screen stored in SharedFunctions: SelectAct, UpdateActivity, or the route view
     * (showRoute(false)) or timetable view (showRoute(true)). The last two run behind a progress
     * message that is hidden once showRoute completes, whether it succeeded or not. Any other
     * stored value opens SelectAct.
     */
    private void goToSavedActivityPosition() {
        /*
         * Берёт из настроек номер текущей активности и вызывает функции его восстановления
         */

        int activityPosition = SharedFunctions.getActivityPosition();
        switch (activityPosition) {
            case SharedFunctions.ActivityPosition_SELECT_ACT:
                SharedFunctions.startActivity(SelectAct.class);
                break;
            case SharedFunctions.ActivityPosition_UPDATE:
                SharedFunctions.startActivity(UpdateActivity.class);
                break;
            case SharedFunctions.ActivityPosition_ROUTE: {
                CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
                SelectAct.showRoute(false, new Complete_bool() {

                    @Override
                    public void complete(final boolean __success) {
                        CommonProgress.hide();
                    }

                });
                break;
            }
            case SharedFunctions.ActivityPosition_TIME_TABLE: {
                CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
                SelectAct.showRoute(true, new Complete_bool() {
                    @Override
                    public void complete(final boolean __success) {
                        CommonProgress.hide();
                    }
                });
                break;
            }
            default:
                SharedFunctions.startActivity(SelectAct.class);
                break;
        }
    }


    /**
     * The button stays disabled until attemptLogin finds an input error or failedLogin runs; after
     * an accepted login it is not re-enabled here.
     */
    private void buttonLoginPress() {
        /*
         * Обрбатываем нажатие кнопки "ВОЙТИ"
         */
        mEmailSignInButton.setEnabled(false);
        attemptLogin();
    }


    // call the Content Provider to rescan the new file
    public void callBroadCast(File __f) {
        Intent mediaScanIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(__f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This activity is registered in SharedFunctions only between onResume and onPause.
        SharedFunctions.setActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedFunctions.setActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Кнопка "назад" на экране входа игнорируется
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // onActivityResult runs before onResume and after onPause has cleared the activity, so the
        // activity is set again before CameraIntend handles the result.
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, intent);
    }

    public void attemptLogin() {
        /*
         * Кнопка нажата.
         */
        SharedFunctions.setCustomerActive();

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        final String email = mEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that the login is not empty.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            mEmailSignInButton.setEnabled(true);
        } else {
            // Perform the user login attempt.
            ServerApi.login(email, password, new ServerApi.API_complete() {
                @Override
                public void complete(final Boolean __success, final String __message, final boolean __authFailed) {
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login A", LogLevel.BASE);

                    if (__success) {
                        CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login B", LogLevel.BASE);
                        final String oldLogin = MainBase.getLogin();
                        MainBase.getPassword();
                        // A login that differs from the stored one wipes all local files and
                        // tables before the new credentials are saved.
                        if (!email.equals(oldLogin)) {
                            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login C", LogLevel.BASE);
                            SharedFunctions.removeAllFiles(); // Удаляем все жезанные файлы приложения
                            HelperFactory.getHelper().recreateAllTables(); // Стираем всю дату
                            MainBase.clearDataUpdated();
                        }
                        MainBase.savePassword(password);
                        MainBase.saveLogin(email);

                        firstStartChecking();
                    } else {
                        CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login E", LogLevel.BASE);
                        final String oldLogin = MainBase.getLogin();
                        final String oldPasswotd = MainBase.getPassword();
                        // Вход без сервера с ранее сохраненными логином и паролем, если сервер их не отклонил
                        if (!__authFailed && oldLogin != null && email.equals(oldLogin) && password.equals(oldPasswotd)) {
                            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login N", LogLevel.BASE);
                            MainBase.savePassword(password);
                            MainBase.saveLogin(email);

                            firstStartChecking();

                        } else {
                            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Login G", LogLevel.BASE);
                            failedLogin();
                        }
                    }
                }
            });
        }
    }

    /**
     * Re-enables the sign-in button for another try and clears the restart flag with
     * setRestartApp(false).
     */
    private void failedLogin() {
        /*
         * Ошибка авторизации
         */
        SharedFunctions.setRestartApp(false); //Для корректной работы перезапускамой активити
        mEmailSignInButton.setEnabled(true);
        CustomLogException.PrintToLog(MerchApplication.getAppContext(), "==Logout===", LogLevel.BASE);
    }

    /**
     * Treats any string containing "@" as an email, so "a@b" passes and "ab" fails.
     */
    private boolean isEmailValid(final String __email) {
        return __email.contains("@");
    }

    private boolean isPasswordValid(final String __password) {
        return __password.length() > 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
