/*
 * Turns raw server reply strings into JSONObjects of one shape and reads fields from that shape: a
 * "date", a "status" object holding "code" and "Message", and a "result" array. stringToJson
 * builds an error object of the same shape for transport failures, null input or unparsable text,
 * so the status and error readers can be applied to any reply it returns. A status code of "ok"
 * means success, and "error" carries a numeric "error" field that getErrorFromJSON maps to user
 * text. The result getters read the first element of "result" and call into that array directly,
 * so the array must be present.
 */
package su.lanleto.maxgroup.merchandiser2.base;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;

public class JSONParser {

    /**
     * Returned by getReportIdFromJSON when the first result element is missing or not numeric.
     */
    public static final int WRONG_REPORT_ID_ERROR = -26;

    public static JSONObject stringToJson(String response){
        JSONObject error;
        String errorString;
        try {
            // The match ignores case: "Connection Error" also produces the synthesized error
            // object, with status code "error" and an empty result array.
            if (response.equalsIgnoreCase("connection error")){
                error = new JSONObject();
                Locale localeRu = new Locale("ru", "RU");
                try {
                    try {
                        // The date comes from the stored current time and is formatted like
                        // 20240131T093000; if it cannot be read, the "date" key is left out.
                        error.put("date", SharedFunctions.getDateStrFromMS(SharedFunctions.getCurrentDateTimeFromPref(), "yyyyMMdd'T'HHmmss"));
                    } catch (OfflineSignException e) {
                        e.printStackTrace();
                    }
                } finally {
                }
                JSONObject statusObject = new JSONObject();
                statusObject.put("code","error");
                statusObject.put("Message","Connection error. Check your internet connection.");
                error.put("status", statusObject);
                error.put("result", new JSONArray());
            }
            else if (response.startsWith("Response code error")){
                error = new JSONObject();
                try {
                    try {
                        error.put("date", SharedFunctions.getDateStrFromMS(SharedFunctions.getCurrentDateTimeFromPref(), "yyyyMMdd'T'HHmmss"));
                    } catch (OfflineSignException e) {
                        e.printStackTrace();
                    }
                } finally {
                }
                JSONObject statusObject = new JSONObject();
                statusObject.put("code","error");
                statusObject.put("Message",response);
                error.put("status", statusObject);
                error.put("result", new JSONArray());
            } else
                error = new JSONObject(response);
            return error;
        } catch (JSONException e) {
            e.printStackTrace();
            errorString = e.getLocalizedMessage();
        } catch (NullPointerException e) {
            e.printStackTrace();
            errorString = e.getLocalizedMessage();
        }
        // Fallback error object: the exception's message becomes Message, or "Incorrect data from
        // server" when that message is null or empty.
        error = new JSONObject();
        try {
            Locale localeRu = new Locale("ru", "RU");
            try {
                try {
                    error.put("date", SharedFunctions.getDateStrFromMS(SharedFunctions.getCurrentDateTimeFromPref(), "yyyyMMdd'T'HHmmss"));
                } catch (OfflineSignException e) {
                    e.printStackTrace();
                }
            } finally {
            }
            JSONObject statusObject = new JSONObject();
            statusObject.put("code","error");
            if (TextUtils.isEmpty(errorString))
                statusObject.put("Message","Incorrect data from server");
            else
                statusObject.put("Message",errorString);
            error.put("status", statusObject);
            error.put("result", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * Returns false only when status.code equals "ok", ignoring case; for example,
     * {"status":{"code":"OK"}} gives false, while a missing status or the code "error" gives true.
     */
    public static Boolean statusIsError(JSONObject __object){
        JSONObject statusObject = __object.optJSONObject("status");
        if (statusObject == null)
            return true;
        String code = statusObject.optString("code");
        if (code == null)
            return true;
        else if (!code.equalsIgnoreCase("ok"))
            return true;
        else if (code.equalsIgnoreCase("error"))
            return true;
        return false;
    }

    /**
     * Returns result[0].token only when the status code is "ok"; in every other case it returns
     * null.
     */
    public static String getAuthCodeFromJSON(JSONObject loginObject){
        String token = null;
        JSONObject statusObject = loginObject.optJSONObject("status");
        if (statusObject != null){
            String code = statusObject.optString("code");
            if (code != null){
                if (!code.equalsIgnoreCase("error")) {
                    if (code.equalsIgnoreCase("ok")) {
                        JSONArray resultArray = loginObject.optJSONArray("result");
                        if (resultArray != null) {
                            JSONObject resultObject = resultArray.optJSONObject(0);
                            if (resultObject != null) {
                                token = resultObject.optString("token");
                            }
                        }
                    }
                }
            }
        }
        return token;
    }

    public static String getErrorFromJSON(JSONObject serverResponseJSON){
        return  getErrorFromJSON(serverResponseJSON, "Custom error");
    }

    /**
     * Returns defaultMsg unless the status code is "error"; the numeric "error" field then selects
     * the text, and a missing field reads as 0, which falls to the default branch.
     */
    public static String getErrorFromJSON(JSONObject serverResponseJSON, String defaultMsg){
        String errorMsg = defaultMsg;
        JSONObject statusObject = serverResponseJSON.optJSONObject("status");
        if (statusObject != null){
            String code = statusObject.optString("code");
            if (code != null){
                if (code.equalsIgnoreCase("error")) {
                    int errorCode = statusObject.optInt("error", 0);

                    switch (errorCode) {
                        case 403:
                            // Code 403 means the login or password was wrong; this text is shown
                            // to the user.
                            errorMsg = "Неверно введен логин или пароль. Попробуйте еще раз";
                            break;
                        case 513:
                            errorMsg = "513";
                            break;

                        default:
                            // Reads "Message" first and then the lowercase "message" key; the
                            // result is wrapped with the whole response and written to the app
                            // log.
                            errorMsg = statusObject.optString("Message");
                            if (errorMsg == null || errorMsg.length() == 0)
                                errorMsg = statusObject.optString("message");
                            errorMsg = "Произошла ошибка. Отправьте скрин экрана с ошибкой на адрес: support@helpdesk.example" +
                                    errorMsg + " / объект -> " + serverResponseJSON.toString();
                            CustomLogException.PrintToLog(MerchApplication.getAppContext(), " " + errorMsg, LogLevel.BASE);
                            break;
                    }
                    // The fallback text applies only if a branch left the message empty.
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "Custom error.";
                    }
                }
            }
        }
        return errorMsg;
    }

    public static JSONObject getJSONObjectFromJSONResponseResult(JSONObject responseJSON){
        // Both getters return null when the first result element is not an object.
        return responseJSON.optJSONArray("result").optJSONObject(0);
    }

    public static int getVisitIdFromJSON(JSONObject responseJSON){
        // Gives 0 when the first element is missing or not numeric.
        return responseJSON.optJSONArray("result").optInt(0);
    }

    public static String getVersionFromJSON(JSONObject responseJSON){
        JSONObject versionJSON = responseJSON.optJSONArray("result").optJSONObject(0);
        // The version name is read from the "filename" field; null is returned when there is no
        // first result object.
        return versionJSON == null ? null : versionJSON.optString("filename");
    }

    public static String getDatetimeFromJSON(JSONObject responseJSON){
        return responseJSON.optString("date");
    }

    public static JSONObject getUpdateObjectFromJSON(JSONObject responseJSON){
        return responseJSON.optJSONArray("result").optJSONObject(0);
    }

    public static int getReportIdFromJSON(JSONObject responseJSON){
        // For example, a result of [57] gives 57, while [] or ["x"] gives -26.
        return responseJSON.optJSONArray("result").optInt(0, WRONG_REPORT_ID_ERROR);
    }

    public static boolean isPhotoSentSuccessFromJSON(JSONObject responseJSON){
        // Gives false when the first element is missing or not a boolean.
        return responseJSON.optJSONArray("result").optBoolean(0);
    }

    /**
     * Returns the numeric "error" field only when the status code is "error"; otherwise it returns
     * 0, which is also what a missing field gives.
     */
    public static int getCodeErrorFromJSON(JSONObject __jsonObject){
        JSONObject statusObject = __jsonObject.optJSONObject("status");
        int errorCode = 0;
        if (statusObject != null) {
            String code = statusObject.optString("code");
            if (code != null) {
                if (code.equalsIgnoreCase("error")) {
                    errorCode = statusObject.optInt("error", errorCode);
                }
            }
        }
        return errorCode;
    }

}
