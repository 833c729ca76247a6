/*
 * Screen with three actions: a full route download, sending stored reports, and opening the app's
 * store page. The update and send clicks disable all three buttons, and the buttons are enabled
 * again when the action ends. After that, the full-update button stays enabled only while MainBase
 * reports that user data needs updating or that the test server is in use. A full update first
 * checks for an unfinished visit. The user can complete that visit locally, or delete it, which
 * takes a fresh GPS fix, closes the visit on the server and then downloads the route. An
 * OfflineSignException from the base or server layer sends the user to sign in again.
 */
package su.lanleto.maxgroup.merchandiser2.activities.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectComplete;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.location.LocManager;
import su.lanleto.maxgroup.merchandiser2.location.LocationsResponse;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;
import su.lanleto.maxgroup.merchandiser2.performance.SendingReports;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

public class UpdateActivity extends CommonActivity {

    public static final String PREF_UPDATE_DATE = "PREF_UPDATE_DATE_V2";
    private Button mFullUpdateButton, mSendDataToServerButton, button_update_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // When the app is not active, setup stops right after the layout is set, so no button gets
        // a listener.
        if (SharedFunctions.appIsNotActive())
            return;
        // Records this screen as the current position through SharedFunctions.
        SharedFunctions.saveActivityPosition(SharedFunctions.ActivityPosition_UPDATE);
        mFullUpdateButton = (Button) findViewById(R.id.button_full_update);
        mSendDataToServerButton = (Button) findViewById(R.id.button_sending);
        button_update_app = (Button) findViewById(R.id.button_update_app);
        mFullUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
                // All three buttons are disabled so a second tap cannot start another action while
                // this one runs.
                mFullUpdateButton.setEnabled(false);
                mSendDataToServerButton.setEnabled(false);
                button_update_app.setEnabled(false);

                // With an unfinished report, the route download waits until the user resolves the
                // visit, and the return below skips the direct download.
                if(Performance.areDontCompleteReport()){
                    Message.show("Имеется незавершенный визит. ", "Завершить", new MessageResponse() {
                        @Override
                        public void buttonPress(String __EditText) {
                            // Completing the visit only finishes the report and hides the
                            // progress; no route download follows on this path, and the buttons
                            // are not enabled again here.
                            Performance.completeDontCompleteReport();
                            CommonProgress.hide();
                        }
                    }, "Удалить", new MessageResponse() {
                        @Override
                        public void buttonPress(String __EditText) {
                            synchronized (new Object()) {

                                CommonProgress.show("Пожалуйста, подождите. Идет получение GPS координат ... ");
                                // A fresh fix is requested rather than the last known location, so
                                // that the visit is closed with where the user is now.
                                LocManager.getCurrentNotLastKnownLocation(LocManager.Locator.START, null,
                                        new LocationsResponse() {
                                            @Override
                                            public void onComplete(Location __location) {

                                            }

                                            @Override
                                            public void onScannFinish(
                                                    boolean __finished,
                                                    Location __location) {
                                                // Coordinates are sent as "lat,lon"; for example,
                                                // 55.75 and 37.61 become "55.75,37.61".
                                                String strLocation = String.valueOf(__location.getLatitude()) + "," +
                                                        String.valueOf(__location.getLongitude());
                                                CommonProgress.hide();
                                                ServerApi.closeVisit(null, strLocation,
                                                        new ServerApi.API_complete() {
                                                            @Override
                                                            public void complete(
                                                                    Boolean __success, String __message, boolean __authFailed) {
                                                                // The unfinished report is removed whatever
                                                                // __success the server reports, and then the route
                                                                // download starts.
                                                                Performance.removeDontCompleteReport();
                                                                try {
                                                                    downloadRoute();
                                                                } catch (OfflineSignException e) {
                                                                    SharedFunctions.needSignInAfterOfflineMode();
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                            }
                                        });
                            }
                        }
                    });
                    return;
                }
                // No unfinished visit, so the route is requested straight away.
                try {
                    downloadRoute();
                } catch (OfflineSignException e) {
                    SharedFunctions.needSignInAfterOfflineMode();
                    e.printStackTrace();
                } finally {
                    mFullUpdateButton.setEnabled(true);
                    mSendDataToServerButton.setEnabled(true);
                    button_update_app.setEnabled(true);
                }
            }
        });
        try {
            // Initial state: full update is offered only when user data is stale or the test
            // server is in use.
            if (MainBase.needUpdateUserData() || MainBase.testServer()) {
                mFullUpdateButton.setEnabled(true);
            } else {
                mFullUpdateButton.setEnabled(false);
            }
        } catch (OfflineSignException e) {
            SharedFunctions.needSignInAfterOfflineMode();
            e.printStackTrace();
            // Returning here leaves the send and update-app buttons without listeners.
            return;
        }

        mSendDataToServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFullUpdateButton.setEnabled(false);
                mSendDataToServerButton.setEnabled(false);
                button_update_app.setEnabled(false);
                // A false result means there are no unsent reports; only in that case are the
                // buttons enabled again here, after the user dismisses the notice.
                if (!SendingReports.showListOfNotSendingVisits()) {
                    Message.showOk("У Вас нет неотправленных отчетов.", new MessageResponse() {
                        @Override
                        public void buttonPress(String __EditText) {
                            mFullUpdateButton.setEnabled(true);
                            mSendDataToServerButton.setEnabled(true);
                            button_update_app.setEnabled(true);
                            try {
                                // Applies the same rule as the initial state, so full update stays
                                // off when nothing needs updating.
                                if (!(MainBase.needUpdateUserData() || MainBase.testServer()))
                                    mFullUpdateButton.setEnabled(false);
                            } catch (OfflineSignException e) {
                                SharedFunctions.needSignInAfterOfflineMode();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        button_update_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateApp();
            }
        });

    }

    private void updateApp() {
        final String appPackageName = getPackageName();
        try {
            // Opens the store app's page for this package first.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // When no activity handles the market scheme, the web page for the same package id is
            // opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Removes old ProjectComplete records and then requests the route; the server callback reports
     * the result, enables the buttons and hides the progress.
     */
    private void downloadRoute() throws OfflineSignException {
        // The progress is hidden at once when no update is needed, before the request is sent.
        if (!MainBase.needUpdateUserData() && !MainBase.testServer())
            CommonProgress.hide();

        ProjectComplete.removeOldRecords();

        ServerApi.downoadRoute(new ServerApi.API_complete() {
            @Override
            public void complete(Boolean __success, String __message, boolean __authFailed) {
                if (__success) {

                    try {
                        // Marks user data as updated so that needUpdateUserData can turn false; an
                        // exception here is only logged, unlike the check further down.
                        MainBase.notUserDataUpdated();
                    } catch (OfflineSignException e) {
                        e.printStackTrace();
                    }
                    Message.showOk("Маршрут загружен");
                } else {
                    // The server's message comes first, followed by the failure notice.
                    Message.showOk(__message + " Не удалось загрузить маршрут");
                }
                // All buttons are re-enabled (the unfinished-visit path left them disabled); full
                // update is then disabled again below if it is no longer needed.
                mFullUpdateButton.setEnabled(true);
                mSendDataToServerButton.setEnabled(true);
                button_update_app.setEnabled(true);

                try {
                    if (!MainBase.needUpdateUserData() && !MainBase.testServer())
                        mFullUpdateButton.setEnabled(false);
                } catch (OfflineSignException e) {
                    SharedFunctions.needSignInAfterOfflineMode();
                    e.printStackTrace();
                    CommonProgress.hide();
                    return;
                }
                CommonProgress.hide();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // SharedFunctions holds the current activity; it is cleared while this screen is paused
        // and set again in onResume.
        SharedFunctions.setActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedFunctions.setActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back navigates to SelectAct instead of simply finishing this screen.
        SharedFunctions.startActivity(SelectAct.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity reference is set again before the camera result is handled, because
        // onActivityResult runs before onResume.
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, data);
    }

}
