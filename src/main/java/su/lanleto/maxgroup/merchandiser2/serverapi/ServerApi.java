/*
 * Sends form-encoded POST requests to the merchandising server and turns the JSON replies into
 * callbacks for login, logout, route cancel, visit start and close, photo and report upload, route
 * download and file download. Each public request method builds a parameter map and hands it to
 * sendRequest. sendRequest picks the base URL on first use, shows a progress dialog, flattens
 * nested maps and lists into bracketed keys and adds the Authorization header from the static
 * _authCode. When no code is held, it signs in with the stored login first. A reply whose error
 * code is 401 is taken over by authCodeFailed, which either re-logs in once and resends or opens
 * the login screen. Results reach the caller through API_complete or API_complete_object, with
 * __authFailed set when that auth handling has already run.
 */
package su.lanleto.maxgroup.merchandiser2.serverapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.sender.ReportSenderException;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.B64;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.LoggedStages;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.login.LoginActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.JSONParser;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.CommentData;
import su.lanleto.maxgroup.merchandiser2.base.tables.Image;
import su.lanleto.maxgroup.merchandiser2.base.tables.OOSData;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoFromServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskData;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicatorData;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKUData;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.message.Message;

/**
 * All members are static, so the session code, base URL and retry marker below are shared by every
 * caller in the process.
 */
public class ServerApi {

    private final static String TAG = "API";

    /**
     * Session code from the last successful login; null or empty counts as signed out and makes
     * sendRequest sign in before any page other than "login". It is set only in login's success
     * path and cleared on login failure, on logout, and before an automatic re-login.
     */
    public static String _authCode = null;

    /**
     * Format string with one %s for the page name; it stays null until setServer runs, which
     * sendRequest does on first use.
     */
    public static String MAIN_URL;

    /**
     * Sent as "role" with every login request.
     */
    private static final String ROLE_MERCHANDISER = "2";

    /**
     * A reply carrying error code 401 is handled by authCodeFailed. Code 403 in a login reply is
     * passed on as __authFailed, meaning the login and password themselves were rejected.
     */
    private static final int CODE_ERROR_AUTHENTICATION_FAILED = 401;
    private static final int CODE_ERROR_AUTHENTICATION_FAILED403 = 403;

    /** The request last sent again after a re-login; a 401 for it is not retried once more. */
    private static ResponseFromServer resentAfterLogin;


    /**
     * A system property, when present, takes precedence over the __test flag. For example, a
     * property value P yields P + "api/%s/", and page "route/start" then resolves to P +
     * "api/route/start/".
     */
    public static void setServer(boolean __test)
    {
        // A base address given as a setting, ending in "/" (e.g. a server on this machine), replaces
        // both defaults.
        String serverUrl = System.getProperty("merch.server.url");
        if (serverUrl != null) {
            MAIN_URL = serverUrl + "api/%s/";
        }
        else if (__test) {
            MAIN_URL = "https://test.merchandising.example/api/%s/";
        }
        else {
            MAIN_URL = "https://merchandising.example/api/%s/";
        }
    }

    /**
     * Returns at once and delivers the reply later to __responseFromServer. responseFromServer is
     * the same object under a second name, and both are passed on to the helpers. With null
     * __parameters no body parameters are sent at all, not even app_version; logout relies on
     * this. An empty map still carries the two fixed keys.
     */
    public static void sendRequest(final Map<String, ?> __parameters, final String __page, final ResponseFromServer __responseFromServer) {
        // Only chooses a server when none is set yet, so an explicit earlier setServer call is
        // kept.
        if (MAIN_URL == null)
        {
            boolean test = MainBase.testServer();
            ServerApi.setServer(test);
        }
        // Shown before the sign-in branch as well; the success and failure handlers and
        // attempSignIn hide it again.
        CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, that is 60 seconds, for the whole request.
        client.setTimeout(60000);
        final ResponseFromServer responseFromServer = __responseFromServer;

        RequestParams params = null;
        // The fixed keys go in first, and the caller's entries are added to the same RequestParams
        // object afterwards.
        if (__parameters != null) {
            params = new RequestParams();
            params.put("nourldecode", "1");
            String version = SharedFunctions.getAppVersion();
            params.put("app_version", version);
            try {
                params = StrFromParamsMap(params, __parameters);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Reported with code -1 and __authFailed false; the request is not sent.
                responseFromServer.onFailure(-1, null, null, null, "custom encode error", null, false);
                return;
            }
        };
        Header[] headers = null;
        // The page may contain slashes or an id, e.g. "file/" + guid, and is inserted unescaped
        // into the base path.
        final String url = String.format(MAIN_URL, __page);
        // Any page but "login" needs a code. The login request itself goes through the else
        // branch, so signing in cannot recurse back into this check.
        if ((!__page.equals("login")) && (TextUtils.isEmpty(_authCode)))
        {
            // attempSignIn logs in and then calls sendRequest again with the same arguments. By
            // then _authCode is set, so the second pass takes the else branch.
            attempSignIn(__parameters, __page, __responseFromServer, responseFromServer, url);
        }
        else
        {
            // The login request made while signed out carries no headers. After an automatic
            // re-login clears the code, the header is left out there as well.
            if (!TextUtils.isEmpty(_authCode)) {
                headers = new Header[]{new BasicHeader("Content-type", "application/x-www-form-urlencoded"),
                        new BasicHeader("Authorization", "ApiLogin auth=" + _authCode)};
            }
            String contentType = null;
            // The login request carries the password, so its parameters are not logged.
            if (params != null && !__page.equals("login")) {
                Log.d("sent url:", url + params.toString());
            }
            if ((headers != null) && (headers.length != 0)) {
                for (Header header : headers)
                    ;
            }
            client.post(MerchApplication.getAppContext(), url, headers, params, contentType, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // For pages other than "login", the reply is dropped when
                    // clearAllAndReturnToLoginActivity_IfNeed returns true, and responseFromServer
                    // then gets neither callback.
                    if ((__page.equals("login")) || (!SharedFunctions.clearAllAndReturnToLoginActivity_IfNeed())) {
                        // The body is decoded with the platform default charset before parsing.
                        String response = new String(bytes);
                        JSONObject jsonObject = JSONParser.stringToJson(response);
                        // Hidden before authCodeFailed runs, so a re-login and resend show their
                        // own dialog through sendRequest.
                        CommonProgress.hide();
                        // Even an HTTP success can carry error code 401 in its JSON, and
                        // authCodeFailed then takes over instead of onSuccess.
                        if (ServerApi.authCodeFailed(jsonObject, __parameters, __page, __responseFromServer, responseFromServer, url) == false) {
                            try {
                                // Exceptions thrown by the callback are caught and printed here.
                                // This includes the ReportSenderException that sendReport
                                // rethrows, so they do not reach the HTTP library.
                                responseFromServer.onSuccess(jsonObject, url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error) {
                    // Same gate as in onSuccess: apart from login, nothing is reported when the
                    // helper returns true.
                    if ((__page.equals("login")) || (!SharedFunctions.clearAllAndReturnToLoginActivity_IfNeed())) {
                        String errorMsg = "";
                        if (responseBody != null) {
                            String response = new String(responseBody);
                            JSONObject jsonObject = JSONParser.stringToJson(response);
                            // A 401 in the error body is handled exactly as in onSuccess. The
                            // generic failure below is skipped, since authCodeFailed has already
                            // called onFailure or started a re-login.
                            if (ServerApi.authCodeFailed(jsonObject, __parameters, __page, __responseFromServer, responseFromServer, url) == true) {
                                CommonProgress.hide();
                                return;
                            }
                            // Only set when a body exists; with no body the message below is
                            // the connection hint alone.
                            errorMsg = error.toString() + " : " + response;
                        }
                        // The connection hint always comes first, e.g. hint + " " + error text + "
                        // : " + body.
                        errorMsg = "Не удалось подключиться к серверу. Проверьте доступ к интернет. " + errorMsg;
                        CommonProgress.hide();
                        // __authFailed is false here; only authCodeFailed reports true.
                        responseFromServer.onFailure(code, headers, responseBody, error, errorMsg, url, false);
                    }
                }
            });

        }
    }

    /**
     * Used when a request other than login is made while signed out. It logs in with the
     * credentials stored in MainBase, and on success repeats the original sendRequest call, which
     * then finds _authCode set. On failure it reports code 1666 with no message and __authFailed
     * false, so callers take their ordinary failure branch.
     */
    private static void attempSignIn(final Map<String, ?> __parameters, final String __page, final ResponseFromServer __responseFromServer, final ResponseFromServer responseFromServer, final String url) {
        String password = MainBase.getPassword();
        String login = MainBase.getLogin();
        // Both stored values must be non-null, since length() is called on them. If either is
        // empty, no network call is made and the failure is reported at once.
        if ((password.length() > 0) && (login.length() > 0))
        {
            ServerApi.login( login, password, new API_complete() {
                @Override
                public void complete(Boolean __success, String __message, boolean __authFailed) {
                    if (__success) {
                        ServerApi.sendRequest(__parameters, __page, __responseFromServer);
                    }
                    else {
                        responseFromServer.onFailure(1666, null, null, null, null, url, false);
                    }
                    // Runs after either outcome of the login attempt.
                    CommonProgress.hide();
                }
            });
        }
        else {
            responseFromServer.onFailure(1666, null, null, null, null, url, false);
            CommonProgress.hide();
        }
    }

    /**
     * Returns true only when the reply's error code is 401. In that case this method has already
     * reported or begun handling the failure, and the caller must not call onSuccess or onFailure
     * itself. It returns false for any other code, and the caller proceeds normally.
     */
    private static boolean authCodeFailed(JSONObject jsonObject, final Map<String, ?> __parameters, final String __page, final ResponseFromServer __responseFromServer, final ResponseFromServer responseFromServer, final String url) {
        final int codeError = JSONParser.getCodeErrorFromJSON(jsonObject);
        boolean res;
        if (codeError == CODE_ERROR_AUTHENTICATION_FAILED) { //401 ERROR

            // A non-null code means the session expired after a successful login, so one automatic
            // re-login is tried; a null code means login itself failed, and a request that was
            // already resent after a re-login failed again: the user goes straight to the login
            // screen.
            if (_authCode != null && __responseFromServer != resentAfterLogin) {
                    // Cleared first, so the login request below goes out without the stale
                    // Authorization header.
                    _authCode = null;
                    String password = MainBase.getPassword();
                    String login = MainBase.getLogin();
                    if ((password.length() > 0) && (login.length() > 0))
                    {
                        ServerApi.login( login, password, new API_complete() {
                            @Override
                            public void complete(Boolean __success, String __message, boolean __authFailed) {
                                if (__success) {
                                    // Recorded before resending, so that a second 401 for this
                                    // same callback is recognised above.
                                    resentAfterLogin = __responseFromServer;
                                    ServerApi.sendRequest(__parameters, __page, __responseFromServer);
                                }
                                else {
                                    // Passed with __authFailed true, which the request methods
                                    // forward to their callers as an auth failure.
                                    responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                                    returnToLoginActivity();
                                }
                            }
                        });
                    }
                    else {
                        responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                        returnToLoginActivity();
                    }
            } else {
                responseFromServer.onFailure(codeError, null, null, null, null, url, true);
                returnToLoginActivity();
            }
            // True in every 401 branch, including the one whose re-login is still running
            // asynchronously.
            res = true;

        }
        else res = false;
        return res;
    }


    private static void returnToLoginActivity()
    {
        // The same screen is opened on each 401 path that gives up.
        SharedFunctions.startActivity(LoginActivity.class);
    }



    /**
     * Flattens the caller's map in place into params and returns the same object; each top-level
     * entry goes through addValue.
     */
    private static RequestParams StrFromParamsMap(RequestParams params, Map<String, ?> __parameters) throws UnsupportedEncodingException {
        for (Map.Entry<String, ?> entry : __parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            addValue(params, key, value);
        }
        return params;
    }

    /**
     * Only String, Long, Map and List values are added. A value of any other type, including
     * Integer, Boolean and null, is left out without error, so callers convert numbers with
     * String.valueOf first. Maps and lists recurse, which lets nesting go to any depth.
     */
    private static void addValue(RequestParams __params, String __key, Object __value) throws UnsupportedEncodingException {
        if (__value instanceof String)
        {
            String value_str = (String)__value;
            __params.put(__key, value_str);
        }
        else if (__value instanceof Long) {
            Long value_long = (Long)__value;
            String value_str = String.valueOf(value_long);
            __params.put(__key, value_str);
        }
        else if (__value instanceof Map) {
            Map<String, ?> value_map = (Map<String, ?>)__value;
            addValuesFromParamsDic(__params, __key, value_map);
        }
        else if (__value instanceof List) {
            List<?> value_list = (List<?>)__value;
            addValuesParamsList(__params, __key, value_list);
        }
    }

    /**
     * Elements get zero-based indexes. Example: key "values" with [{"sku_id":"5"}] gives
     * "values[0][sku_id]" = "5". An empty list adds nothing, so the key is absent from the
     * request.
     */
    private static void addValuesParamsList(RequestParams __params, String __key,List<?> __value_list) throws UnsupportedEncodingException {
        int i = 0;
        for (Object value : __value_list) {
            String newKey = __key + "[" + String.valueOf(i) + "]";
            addValue(__params, newKey, value);
            i++;
        }
    }

    /**
     * Each map key is appended in brackets, e.g. "tasks[0]" with key "status" gives
     * "tasks[0][status]". Order follows the map's iteration order, which is unordered for HashMap.
     */
    private static void addValuesFromParamsDic(RequestParams __params, String __key, Map<String, ?> __value_map) throws UnsupportedEncodingException {
        for (Map.Entry<String, ?> entry : __value_map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            String newKey = __key + "[" + key + "]";
            addValue(__params, newKey, value);
        }
    }

    /**
     * Uses the application context, so it needs no activity, but like any Toast it must be called
     * on a thread with a Looper. It shows centred horizontally with a zero vertical offset.
     */
    public  static void showErrorMessage(String __message) {
        Toast toast = Toast.makeText(MerchApplication.getAppContext(), __message,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, toast.getXOffset(), 0);
        toast.show();
    }

    /**
     * Posts to page "login", which sendRequest lets through without a code. Success means the
     * reply contains a non-empty auth code. The code is stored in _authCode only after the time
     * and offline-sign preferences are updated, and just before complete(true) runs.
     */
    public static void login(String __login, String __password, final API_complete __API_complete) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("login", __login);
        parameters.put("password", __password);
        parameters.put("role", ROLE_MERCHANDISER);
        // Attaches the login to crash reports sent through ACRA from now on.
        ACRA.getErrorReporter().putCustomData("login", __login);
        final String login = __login;


        ServerApi.sendRequest(parameters, "login", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {

                String authCode = JSONParser.getAuthCodeFromJSON(__jsonObject);
                // An empty or missing code is a failure even when the HTTP call itself succeeded;
                // the server's error text is shown as a toast.
                if (TextUtils.isEmpty(authCode)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    ServerApi.showErrorMessage(errorMsg);
                    // 403: the server rejected the login and password themselves.
                    __API_complete.complete(false, null, JSONParser.getCodeErrorFromJSON(__jsonObject) == CODE_ERROR_AUTHENTICATION_FAILED403);
                }
                else {
                    Log.i(TAG, "login:" + login);
                    ServerApi.timeSinhronize(__jsonObject, LoggedStages.LOGIN);
                    SharedFunctions.setCustomerActive();
                    CustomLocalTime.askForFullTimeUpdate();
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
                    SharedPreferences.Editor ed = mPrefs.edit();

                    // Any timestamp of 11 or more digits, i.e. at least 10,000,000,000 ms, is
                    // taken as a real time. A value such as 0 ("0", one digit) or -1 (two
                    // characters) fails, and -1 is stored along with a log entry.
                    long currentDateTimeMls = MainBase.getCURR_DATETIME_MLS_FROM_PREF();
                    if (String.valueOf(currentDateTimeMls).length() > 10)
                        ed.putLong("offlineSignDate", currentDateTimeMls);
                    else {
                        ed.putLong("offlineSignDate", -1);
                        CustomLogException.PrintToLog(MerchApplication.getAppContext(), " Дата и время не получены. Рекомендации: проверить доступ к сети, перегрузить телефон. ", LogLevel.RELEASE);
                    }
                    // apply() writes asynchronously, and the in-memory preferences are updated at
                    // once.
                    ed.apply();
                    // Set right before the completion callback, so a resend started by
                    // attempSignIn or authCodeFailed already finds the code.
                    _authCode = authCode;
                    __API_complete.complete(true, null, false);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                // Any failed login leaves the app signed out.
                _authCode = null;
                // True when authCodeFailed handled a 401 reply to the login request and opened the
                // login screen; no toast is shown then.
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                }
                else {
                    if (__ErrorMsg != null) {
                        ServerApi.showErrorMessage(__ErrorMsg);
                    } else if (error != null) {
                        ServerApi.showErrorMessage(error.toString());
                    }
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "ServerAPI.java.login.onFailure ->  login:" + login
                            + ", error:" + error.toString(), LogLevel.BASE);
                    __API_complete.complete(false, null, false);
                }
            }
        });
    }

    private static void timeSinhronize(JSONObject __jsonObject){
        if (__jsonObject!=null) {
            String dateStr = __jsonObject.optString("date");
            if (dateStr != null) {
                Date dateOfServer = null;
                SharedFunctions.saveOflineSignDate(dateOfServer);
            }
        }
    }

    /**
     * Called after successful replies of login, route cancel, visit start and close, photo and
     * report, to hand the stage to saveOflineSignDate; a null reply is ignored.
     */
    private static void timeSinhronize(JSONObject __jsonObject, LoggedStages _stage){
        if (__jsonObject!=null) {
            String dateStr = __jsonObject.optString("date");
            if (dateStr != null) {
                Date dateOfServer = null;
                SharedFunctions.saveOflineSignDate(dateOfServer, _stage);
            }
        }
    }

    /**
     * Posts null parameters, so the request carries no body. If no code is held, sendRequest signs
     * in first and then logs out. On success, and on failures other than auth, _authCode is
     * cleared.
     */
    public static void logout(final API_complete __API_complete) {
        ServerApi.sendRequest(null, "logout", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                // A reply with an error status keeps the session code and shows the server's
                // message.
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    ServerApi.showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false);
                }
                else {
                    _authCode = null;
                    __API_complete.complete(true, null, false);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                }
                else {
                    if (__ErrorMsg != null) {
                        ServerApi.showErrorMessage(__ErrorMsg);
                    } else if (error != null) {
                        ServerApi.showErrorMessage(error.toString());
                    }
                    _authCode = null;
                    __API_complete.complete(false, null, false);
                }
            }
        });
    }

    /**
     * Sends reason and outlet id, the same location under both "gps" and "gps_end", and a
     * "created" time. The device-info and mock-location markers are reset before the request goes
     * out, so they are reset even if it fails.
     */
    public static void routeCancel(long __outlet_id, long __reason_id, String __location, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("reason", String.valueOf(__reason_id));
        parameters.put("outlet_id", String.valueOf(__outlet_id));
        String locationSTR = __location;
        parameters.put("gps_end", locationSTR);
        parameters.put("gps", locationSTR);
        try {
            // Refreshes the stored current time so that the read below gets a fresh value; a
            // failure here is only printed.
            CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        long long_close_visit_date = 0;
        try {
            long_close_visit_date = SharedFunctions.getCurrentDateTimeFromPref();
        } catch (OfflineSignException e) {
            e.printStackTrace();
        }
        String close_visit_date = "0";
        // When no time could be read, either 0 from a failed read or OfflineSignException,
        // "created" is sent as "0" instead of a formatted date.
        if (long_close_visit_date>0) {
            close_visit_date = SharedFunctions.getDateStrFromMS(long_close_visit_date, "yyyy-MM-dd HH:mm:ss");
        }
        parameters.put("created", close_visit_date);

        //  Сброс информации об используемом фейковом приложении
        MainBase.setDVICE_INFO("NOT DEFINED");
        MainBase.setIsUsedMockLocation("0");

        ServerApi.sendRequest(parameters, "route/cancel", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {

                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    // Unlike the failure branch, the server's message is returned to the caller
                    // and not shown as a toast.
                    __API_complete.complete(false, errorMsg, false);
                } else {
                    ServerApi.timeSinhronize(__jsonObject, LoggedStages.ROUTECANCEL);
                    __API_complete.complete(true, null, false);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                }
                else {
                    if (__ErrorMsg != null) {
                        showErrorMessage(__ErrorMsg);
                    } else if (error != null) {
                        showErrorMessage(error.toString());
                    }
                    __API_complete.complete(false, null, false);
                }
            }
        });
    }

    /**
     * Same contract as API_complete plus a result: startVisit passes the server's visit id as a
     * Long, download_photo the saved file path as a String.
     */
    public interface API_complete_object {
        public void complete(Boolean __success, String __message, boolean __authFailed, Object __result);
    }

    /**
     * A __start_visit_date of 0 or more is sent as given. A negative value means "now" and is read
     * from preferences; if that read throws, the epoch (0) is formatted. A negative
     * __photo_reason_id leaves out "reason". On success the callback's result is the server's
     * visit id.
     */
    public static void startVisit(long __start_visit_date, long __outlet_id, String __location, long __photo_reason_id, final API_complete_object api_complete_object) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        try {
            CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String locationSTR = __location;
        // A null location shows a dialog, but the request is still sent, without a "gps" key.
        if (locationSTR != null)
            parameters.put("gps", locationSTR);
        else
            Message.showOk("GPS TEST ERROR!!!");
        long start_visit_date = 0;
        if (__start_visit_date>=0)
        {
            start_visit_date = __start_visit_date;
        }
        else
        {
            try {
                start_visit_date = SharedFunctions.getCurrentDateTimeFromPref();
            } catch (OfflineSignException e) {
                e.printStackTrace();
            }
        }
        parameters.put("created", SharedFunctions.getDateStrFromMS(start_visit_date, "yyyy-MM-dd HH:mm:ss"));

        CustomLogException.PrintToLog(MerchApplication.getAppContext(), "===ВИЗИТ: НАЧАЛО ->" + SharedFunctions.getDateStrFromMS(start_visit_date, "yyyy-MM-dd HH:mm:ss") + " / ВРЕМЯ СЕРВИСА ->" + SharedFunctions.getCurrentDateTimeFullFormat(), LogLevel.BASE);

        if (__photo_reason_id>=0)
            parameters.put("reason", String.valueOf(__photo_reason_id));
        parameters.put("outlet_id", String.valueOf(__outlet_id));
        ServerApi.sendRequest(parameters, "route/start", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                Log.i("route/start", __jsonObject.toString());
                // A reply without a result object fails with no message.
                JSONObject jsonObject = JSONParser.getJSONObjectFromJSONResponseResult(__jsonObject);
                if (jsonObject == null) {
                    api_complete_object.complete(false, null, false, null);
                }
                else {
                    // The visit counts as started only if the result has an "id". Otherwise -1 is
                    // used, and the server's error text, if any, is returned.
                    long visit_id_fromServer = jsonObject.optLong("id", -1);
                    if ((visit_id_fromServer == -1) || (JSONParser.statusIsError(__jsonObject))) {
                        String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                        api_complete_object.complete(false, errorMsg, false, null);
                    } else {
                        ServerApi.timeSinhronize(__jsonObject, LoggedStages.STARTVISIT);
                        // The primitive id is boxed to Long for the Object result.
                        api_complete_object.complete(true, null, false, visit_id_fromServer);
                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    api_complete_object.complete(false, null, __authFailed, null);
                }
                else {
                    if (__ErrorMsg != null) {
                        ServerApi.showErrorMessage(__ErrorMsg);
                    } else if (error != null) {
                        ServerApi.showErrorMessage(error.toString());
                    }
                    api_complete_object.complete(false, null, false, null);
                }
            }
        });
    }

    /**
     * Two cases decide "closed". If the visit is known on the server (both visit_id_from_server
     * and close_visit_date are 0 or more), its stored close date is formatted and visit_id is
     * sent. Otherwise no visit_id is sent, and "closed" is the visit's close date if positive,
     * else the current stored time. Example: a null visit sends only the current time.
     */
    public static void closeVisit(Visit _visit, String __location, final API_complete __API_complete) {
        Map<String, String> parameters = new HashMap<String, String>();
        String gps = __location;
        String close_visit_date = "";
        if ((_visit != null) && ((_visit.visit_id_from_server >= 0) && (_visit.close_visit_date >= 0))) {
            // The string is formatted before the field below is reassigned, so the request carries
            // the stored close date while the object keeps the current time.
            close_visit_date = SharedFunctions.getDateStrFromMS(_visit.close_visit_date, "yyyy-MM-dd HH:mm:ss");
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "===ВИЗИТ: ЗАКРЫТИЕ ->" + close_visit_date + close_visit_date + " / ВРЕМЯ СЕРВИСА ->" + SharedFunctions.getCurrentDateTimeFullFormat(), LogLevel.BASE);
            try {
                _visit.close_visit_date = SharedFunctions.getCurrentDateTimeFromPref();
            } catch (OfflineSignException e) {
                e.printStackTrace();
            }
            parameters.put("visit_id", String.valueOf(_visit.visit_id_from_server));
        } else {
            long long_close_visit_date = 0;
            try {
                long_close_visit_date = SharedFunctions.getCurrentDateTimeFromPref();
            } catch (OfflineSignException e) {
                e.printStackTrace();
            }
            if (_visit != null && _visit.close_visit_date>0) {
                close_visit_date = SharedFunctions.getDateStrFromMS(_visit.close_visit_date, "yyyy-MM-dd HH:mm:ss");
            }
            else
                close_visit_date = SharedFunctions.getDateStrFromMS(long_close_visit_date, "yyyy-MM-dd HH:mm:ss");
        }
        parameters.put("closed", close_visit_date);
        parameters.put("gps_end", gps);
        //  Сбор информации об используемом фейковом приложении
        String device_info = MainBase.getDVICE_INFO();
        parameters.put("device_info", device_info);
        MainBase.setDVICE_INFO("NOT DEFINED");
        String mockLocation = MainBase.getIsUsedMockLocation();
        parameters.put("mockLocation", mockLocation);
        MainBase.setIsUsedMockLocation("0");


        ServerApi.sendRequest(parameters, "route/close", new ResponseFromServer() {

            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                Log.i("route/close", __jsonObject.toString());

                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    __API_complete.complete(false, errorMsg, false);
                } else {
                    ServerApi.timeSinhronize(__jsonObject, LoggedStages.CLOSEVISIT);
                    __API_complete.complete(true, null, false);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                }
                else {
                    if (__ErrorMsg != null) {
                        showErrorMessage(__ErrorMsg);
                    } else if (error != null)
                        showErrorMessage(error.toString());
                    __API_complete.complete(false, null, false);
                }
            }

        });
    }


    /**
     * The photo file is sent as base64 together with its hash. If reading or hashing fails, "data"
     * and "hash" are left out and the request is still sent. Which of __report and __currentVisit
     * are read depends on the photo type. A comment photo uses neither, a signboard photo only the
     * visit, a task photo both, and any other type only the report.
     */
    public static void sendPhoto(final PhotoForServer __photo, Report __report, Visit __currentVisit, final API_complete __API_complete) {
        Map<String, String> parameters = new HashMap<String, String>();

        try {
            B64 b64 = SharedFunctions.base64fromPhoto(new File(__photo.pathToFile), true);
            if (b64.base64!=null)
                parameters.put("data", b64.base64);
            if (b64.hash!=null)
                parameters.put("hash", b64.hash);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        // These keys are sent with the same fixed values for every photo.
        parameters.put("tag_datetime", "0");
        parameters.put("autoDateTime", "0");
        parameters.put("autoTimeZone", "0");
        parameters.put("phone_timezone", "0");
        parameters.put("phone_datetime", "0");
        parameters.put("serv_datetime", "0");
        parameters.put("listPhotoApps", "0");
        parameters.put("usedFakePhotoApps", "-");
        parameters.put("mockLocation", "0");

        int typeOfPhoto = __photo.typeForServer();
        parameters.put("type", String.valueOf(typeOfPhoto));
        if (typeOfPhoto == PhotoForServer.TYPE_FOR_SERVER_PHOTO_OF_SIGNBOARD) { //просто фото
            parameters.put("visit_id", String.valueOf(__currentVisit.visit_id_from_server));
        }
        else if (typeOfPhoto == PhotoForServer.TYPE_FOR_SERVER_FOR_TASK)   //фото отчета
        {
            parameters.put("visit_id", String.valueOf(__currentVisit.visit_id_from_server));
            parameters.put("report_id", String.valueOf(__report.report_id_from_server));
            // task_id is added only when it is 0 or more.
            if (__photo.task_id>-1)
                parameters.put("task_id", String.valueOf(__photo.task_id));
        }
        else if (typeOfPhoto == PhotoForServer.TYPE_FOR_SERVER_FOR_COMMENT)   //фото комментария
        {
            parameters.put("comment_id", String.valueOf(__photo.comment_id));
        }
        else {
            parameters.put("report_id", String.valueOf(__report.report_id_from_server));
            // Other types are numbered by step within the report, and the category is added only
            // when it is not -1.
            parameters.put("step", String.valueOf(__photo.indexForServer()));
            if (__photo.category_id != -1)
                parameters.put("category_id", String.valueOf(__photo.category_id));
        }
        ServerApi.sendRequest(parameters, "route/photo", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {
                Log.i("route/photo", __jsonObject.toString());
                // Success needs both a result object and a non-error status; a missing result
                // fails without a message.
                JSONObject jsonObject = JSONParser.getJSONObjectFromJSONResponseResult(__jsonObject);
                if (jsonObject == null) {
                    __API_complete.complete(false, null, false);
                }
                else if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    __API_complete.complete(false, errorMsg, false);
                } else {
                    ServerApi.timeSinhronize(__jsonObject, LoggedStages.SENDPHOTO);
                    __API_complete.complete(true, null, false);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                }
                else {
                    if (__ErrorMsg != null) {
                        showErrorMessage(__ErrorMsg);
                    } else if (error != null) {
                        showErrorMessage(error.toString());
                    }
                    __API_complete.complete(false, null, false);
                }
            }
        });
    }

    /**
     * Builds one request from the local report and everything attached to it. That covers
     * out-of-stock values, product counts unless the project skips them, tasks with their
     * indicator values, comments, and three counts. On success the report is marked
     * STATUS_SENT_ONLY_REPORT, gets its server id and is saved before the caller is told.
     */
    public static void sendReport(Visit __currentVisit, final Report __report, final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        Intent intent = new Intent();
        // Broadcast before anything else, whatever the outcome of the request.
        intent.setAction("PLEASE_START_ME_AFTER_AT_ONCE");
        MerchApplication.getAppContext().sendBroadcast(intent);
        parameters.put("visit_id", String.valueOf(__currentVisit.visit_id_from_server));
        parameters.put("schedule_id", String.valueOf(__report.schedule_id));
        try {
            CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String _start_report_date =  SharedFunctions.getDateStrFromMS(__report.start_report_date, "yyyy-MM-dd HH:mm:ss");
        String _close_report_date =  SharedFunctions.getDateStrFromMS(__report.close_report_date, "yyyy-MM-dd HH:mm:ss");
        String _close_visit_date = SharedFunctions.getDateStrFromMS(__currentVisit.close_visit_date, "yyyy-MM-dd HH:mm:ss");
        CustomLogException.PrintToLog(MerchApplication.getAppContext(), "===ОТЧЕТ: НАЧАЛО ->"
                + _start_report_date + " / ОКОНЧАНИЕ ->" +  _close_report_date + " / ВРЕМЯ СЕРВИСА ->" + SharedFunctions.getCurrentDateTimeFullFormat(), LogLevel.BASE);


        parameters.put("start", _start_report_date);
        parameters.put("end", _close_report_date);
        parameters.put("matrix_id", String.valueOf(__report.matrix_id));

        // "1" only when res_skip equals RES_SKIP_NO; any other value sends "0".
        if (__report.res_skip == Report.RES_SKIP_NO) {
            parameters.put("filled_sku", "1");
        } else {
            parameters.put("filled_sku", "0");
        }

        int values_count = 0;
        int products_count = 0;
        int task_count = 0;

        List<OOSData> listOfOOSData = OOSData.getListOfOOSData(__report.Id);
        List<Object> values = new ArrayList<Object>();
        // Each stored row becomes one entry. Example: reason_id 3 gives {sku_id, reason:"3"};
        // reason_id -1 with indicator 7 and value "12" gives {sku_id, indicator_id:"7",
        // value:"12"}. values_count counts every row, whichever form it takes.
        for (OOSData oosData : listOfOOSData){
            Map<String, String> object = new HashMap<String, String>();
            object.put("sku_id", String.valueOf(oosData.sku_id));
            values_count++;
            if  (oosData.reason_id!=-1){
                object.put("reason", String.valueOf(oosData.reason_id));
            }
            else{
                object.put("indicator_id", String.valueOf(oosData.indicator_id));
                if (oosData.value!=null)
                    object.put("value", oosData.value);
            }
            values.add(object);
        }
        parameters.put("values", values);

        // The project is dereferenced at once, so a report whose project is not stored locally
        // fails here.
        Project project = Project.getProject(__report.project_id);
        if (!(project.skipSkuCounting)) {
            // A null list still goes into the map but is not sent, since addValue adds nothing for
            // null, and products_count stays 0. When the project skips counting, neither the key
            // nor a count is sent, and products_count is 0.
            List<Object> productcounts = SKUData.getProductsCountForServer(__currentVisit, __report);
            parameters.put("productcounts", productcounts);
            if (productcounts != null) {
                products_count = productcounts.size();
            }
        }

        List<TaskData> listOfTaskData = TaskData.getTaskData(__report.Id);
        List<Object> tasks = new ArrayList<Object>();
        for (TaskData taskData : listOfTaskData){
            Map<String, Object> object = new HashMap<String, Object>();
            object.put("task_id", String.valueOf(taskData.Id));
            object.put("status", String.valueOf(taskData.statusForServer()));
            if  (taskData.reason_id!=-1){
                object.put("reason", String.valueOf(taskData.reason_id));
            }

            // Indicator values are nested under each task, e.g.
            // "tasks[0][values][1][indicator_id]", and only when the task has at least one
            // indicator.
            List<TaskIndicatorData> listOfTaskIndicatorData = TaskIndicatorData.getListOfTaskIndicatorData(__report.Id, taskData.Id);
            if (listOfTaskIndicatorData!=null && listOfTaskIndicatorData.size()>0){
                List<Object> indicatorValues = new ArrayList<Object>();
                for (TaskIndicatorData taskIndicatorData : listOfTaskIndicatorData){
                    Map<String, String> value = new HashMap<String, String>();
                    value.put("indicator_id", String.valueOf(taskIndicatorData.indicator_id));
                    if (taskIndicatorData.value!=null)
                        value.put("value", taskIndicatorData.value);
                    indicatorValues.add(value);
                }
                object.put("values", indicatorValues);
            }
            tasks.add(object);
        }
        parameters.put("tasks", tasks);
        if (tasks != null)
            task_count = tasks.size();

        List<CommentData> commentDataList = CommentData.getCommentData(__report.Id);
        List<Object> comments = new ArrayList<Object>();
        for (CommentData commentData : commentDataList){
            Map<String, Object> object = new HashMap<String, Object>();
            object.put("comment_id", String.valueOf(commentData.Id));
            object.put("status", String.valueOf(commentData.statusForServer()));
            if  (commentData.reason_id!=-1){
                object.put("reason", String.valueOf(commentData.reason_id));
            }
            comments.add(object);
        }
        parameters.put("comments", comments);

        // Only values, products and tasks are counted; comments have no count field.
        parameters.put("values_count", String.valueOf(values_count));
        parameters.put("products_count", String.valueOf(products_count));
        parameters.put("task_count", String.valueOf(task_count));

        ServerApi.sendRequest(parameters, "route/report", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) throws ReportSenderException {
                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    // For error text "513" the report goes to ACRA without any UI, the SelectAct
                    // screen is opened, and the exception is rethrown. sendRequest catches it, so
                    // __API_complete is not called in this case.
                    if (errorMsg.equals("513")){
                        errorMsg = "Ошибка №" + errorMsg + " : попытка записи очета по некорректному расписанию. Детали: " + __jsonObject.toString();
                        try {
                            throw new ReportSenderException(errorMsg);
                        } catch (Exception e) {
                            ACRA.getErrorReporter().handleSilentException(e);
                            SharedFunctions.startActivity(SelectAct.class);
                            throw e;
                        }
                    }
                    __API_complete.complete(false, errorMsg, false);
                }
                else {
                    Log.i("route/report", __jsonObject.toString());
                    JSONObject jsonObject = JSONParser.getJSONObjectFromJSONResponseResult(__jsonObject);
                    if (jsonObject == null) {
                        __API_complete.complete(false, null, false);
                    }
                    else {
                        long report_id_fromServer = jsonObject.optLong("id", -1);

                        if ((report_id_fromServer == -1) || (JSONParser.statusIsError(__jsonObject))) {
                            String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                            __API_complete.complete(false, errorMsg, false);
                        } else {
                            ServerApi.timeSinhronize(__jsonObject, LoggedStages.SENDREPORT);
                            __report.status = Report.STATUS_SENT_ONLY_REPORT;
                            __report.report_id_from_server = report_id_fromServer;
                            // Persisted before the caller is told, so a crash after this point
                            // still leaves the report marked as sent.
                            __report.updateStatus();
                            __API_complete.complete(true, null, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                }
                else {
                    if (__ErrorMsg != null) {
                        showErrorMessage(__ErrorMsg);
                    } else if (error != null)
                        showErrorMessage(error.toString());
                    __API_complete.complete(false, null, false);
                }
            }
        });
    }

    /**
     * Outcome of the database step of the last route download; written and read only inside
     * downoadRoute's success callback.
     */
    private static Boolean res;
    private static String messErr;

    /**
     * Posts an empty map rather than null, so the fixed keys are still sent. On success it
     * replaces the local route inside one database transaction, then removes unused images and
     * downloads the route's photos. The final completion comes from the photo download, not from
     * the route request.
     */
    public static void downoadRoute(final API_complete __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();

        try {
            CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        long long_date  = 0;
        try {
            long_date = SharedFunctions.getCurrentDateTimeFromPref();
        } catch (OfflineSignException e) {
            e.printStackTrace();
        }

        if (long_date > 0) {
            String s_date = SharedFunctions.getDateStrFromMS(long_date, "yyyy-MM-dd HH:mm:ss");
        }


        ServerApi.sendRequest(parameters, "route/download", new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {

                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    __API_complete.complete(false, errorMsg, false);
                } else {

                    // When there are neither local reports nor projects, all files are removed
                    // before the new route is stored.
                    if ((!Report.existReports()) && (!Project.existProjects())) {
                        SharedFunctions.removeAllFiles();
                    }
                    res = false;
                    messErr = "";
                    //Transaction
                    OrmLiteSqliteOpenHelper myDbHelper = HelperFactory.getHelper();
                    // ORMLite's helper supplies the database, and the transaction is run directly
                    // on the SQLiteDatabase so that the removal and addRoute commit or roll back
                    // together.
                    SQLiteDatabase db = myDbHelper.getWritableDatabase();

                    db.beginTransaction();

                    try {
                        // Inside the transaction, so the old route stays if adding the new one
                        // fails.
                        HelperFactory.getHelper().removeNotUserDataWithoutImages();
                        JSONObject routeObject = JSONParser.getJSONObjectFromJSONResponseResult(__jsonObject);
                        SparseArray<String> resultMap = MainBase.addRoute(routeObject);
                        // addRoute returns an empty map on success; otherwise its first message
                        // (under -2 or the server's code) is used as the error.
                        res = (resultMap.size() == 0);
                        if (!res) {
                            messErr = resultMap.valueAt(0);
                        }
                        // Committed only when addRoute reports no errors; otherwise, as on an
                        // exception, everything is rolled back.
                        if (res) {
                            db.setTransactionSuccessful();
                        }
                    } finally {
                        // Runs even when addRoute throws, ending the transaction, which commits
                        // only if it was marked successful.
                        db.endTransaction();
                    }
                    if (res) {
                        // Done only after a commit, so images are pruned against the new route.
                        Image.removeUselessImages();
                        PhotoFromServer.downloadAllFilesFromServer(new ServerApi.API_complete() {
                            @Override
                            public void complete(Boolean __success, String __message, boolean __authFailed) {
                                if (__success) {
                                }
                                String message = __message;
                                // A failure without a message gets a fixed default text, so the
                                // caller always has something to show.
                                if ((!__success) && (message == null))
                                    message = "пустой список";
                                __API_complete.complete(__success, message, __authFailed);
                            }
                        });
                    }
                    else {
                        __API_complete.complete(false, messErr, false);
                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed);
                }
                else {
                    // Unlike the other methods, nothing is shown here: the text, or the
                    // exception's message when there is none, is handed to the caller.
                    if ((__ErrorMsg == null) && (error != null))
                        __ErrorMsg = error.getMessage();

                    __API_complete.complete(false, __ErrorMsg, false);
                }
            }
        });
    }

    /**
     * Requests page "file/" + __guid with an empty map, so only the fixed keys are posted. The
     * first result element's "data" is a base64 string, which pathToFileFromBase64 turns into a
     * file whose path is the result.
     */
    public static void download_photo(String __guid, final API_complete_object __API_complete) {
        Map<String, Object> parameters = new HashMap<String, Object>();

        String page = "file/" + __guid;
        ServerApi.sendRequest(parameters, page, new ResponseFromServer() {
            @Override
            public void onSuccess(JSONObject __jsonObject, String __url) {

                if (JSONParser.statusIsError(__jsonObject)) {
                    String errorMsg = JSONParser.getErrorFromJSON(__jsonObject);
                    ServerApi.showErrorMessage(errorMsg);
                    __API_complete.complete(false, null, false, null);
                } else {
                    String base64;
                    JSONArray resultArray = __jsonObject.optJSONArray("result");

                    // Example: {"result":[{"data":"..."}]} yields a path. {"result":[]} or a
                    // missing "result" fails with "photo result is empty", and an empty "data"
                    // with "photo data is empty".
                    if ((resultArray != null) && (!(resultArray.length() == 0)))
                    {
                        JSONObject jsonObject = resultArray.optJSONObject(0);
                        base64 = jsonObject.optString("data");
                        if ((base64 != null) && (!(base64.length() == 0))) {
                            String photoPath = SharedFunctions.pathToFileFromBase64(base64);
                            __API_complete.complete(true, null, false, photoPath);
                        }
                        else
                        {
                            __API_complete.complete(false, "photo data is empty", false, null);
                        }
                    }
                    else
                    {
                        __API_complete.complete(false, "photo result is empty", false, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable error, String __ErrorMsg, String __url, boolean __authFailed) {
                if (__authFailed) {
                    __API_complete.complete(false, null, __authFailed, null);
                }
                else {
                    if (__ErrorMsg != null) {
                        ServerApi.showErrorMessage(__ErrorMsg);
                    } else if (error != null)
                        ServerApi.showErrorMessage(error.toString());
                    __API_complete.complete(false, null, false, null);
                }
            }
        });
    }

    /**
     * Completion contract for the request methods. __message carries the server's or a derived
     * error text and may be null. __authFailed is true when a 401 was handled, which opened the
     * login screen unless a re-login was still pending, or when a login was rejected with 403.
     */
    public interface API_complete {
        public void complete(Boolean __success, String __message, boolean __authFailed);
    }
}
