package su.lanleto.maxgroup.merchandiser2.serverapi;

import org.acra.sender.ReportSenderException;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

interface ResponseFromServer {

    /**
     * Called with the parsed JSON body and the checking uid the request was sent with;
     * implementations may throw JSON, interrupt or report-sending errors.
     */
    void onSuccess(JSONObject response, String web_checking_uid) throws JSONException, InterruptedException, ReportSenderException;

    /**
     * Called with the raw status, headers, body and error, plus the checking uid and whether the
     * request was closed.
     */
    void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, String resp, String web_checking_uid, boolean isClosedReq);

}
