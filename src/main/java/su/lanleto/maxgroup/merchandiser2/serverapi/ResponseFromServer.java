package su.lanleto.maxgroup.merchandiser2.serverapi;

import org.acra.sender.ReportSenderException;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

interface ResponseFromServer {

    /**
     * Called with the parsed JSON body and the URL the request was sent to;
     * implementations may throw JSON, interrupt or report-sending errors.
     */
    void onSuccess(JSONObject response, String url) throws JSONException, InterruptedException, ReportSenderException;

    /**
     * Called with the raw status, headers, body and error, plus the URL and whether the
     * authentication failed.
     */
    void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, String resp, String url, boolean authFailed);

}
