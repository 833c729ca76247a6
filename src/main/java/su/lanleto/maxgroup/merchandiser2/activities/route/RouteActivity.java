/*
 * Shows the route as a list of visits and lets the user start or cancel a visit to an outlet. A
 * tap asks for confirmation and passes the visit and its position to
 * Performance.orderOfPositionIsOK. A long press on a visit with no cancel reason asks for
 * confirmation and a reason, then obtains a GPS location behind the CommonProgress overlay. It
 * sends the cancellation through ServerApi and marks the visit cancelled only on success. The list
 * is disabled while each dialog is open, and the activity registers itself with SharedFunctions
 * while resumed.
 */
package su.lanleto.maxgroup.merchandiser2.activities.route;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.activities.route.table_of_route.RowPlaceAdapter;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.base.tables.EObject;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.location.LocManager;
import su.lanleto.maxgroup.merchandiser2.location.LocationsResponse;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;
import su.lanleto.maxgroup.merchandiser2.message.MessageItemResponse;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

public class RouteActivity extends CommonActivity implements AdapterView.OnItemClickListener {

    ListView mListView;
    RowPlaceAdapter mRowPlaceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        if (SharedFunctions.appIsNotActive()) {
            return;
        }
        SharedFunctions.saveActivityPosition(SharedFunctions.ActivityPosition_ROUTE);

        mListView = (ListView) findViewById(R.id.route_listView);
        mListView.setOnItemClickListener(this);
        // The long press handles cancellation; it returns true only when the confirmation dialog
        // was shown, and false when the position has no visit or a reason is already recorded.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Disabled at once so that further taps cannot open a second dialog; the dialog
                // buttons re-enable it.
                mListView.setEnabled(false);
                final Visit selectedVisit = mRowPlaceAdapter.getVisitByPosition(position);
                if (selectedVisit != null) {
                    // A non-negative reason id means the visit already has a cancel reason; the
                    // user is only told which one, and the list is re-enabled on OK.
                    if (selectedVisit.visit_cancel_reason_id >= 0) {
                        EObject reason = EObject.getOutletVisitCancelReason(-1, selectedVisit.visit_cancel_reason_id);
                        final String message = "По тт была указана причина непосещения \"" + reason.name + "\".";
                        Message.showOk(message, new MessageResponse() {
                            @Override
                            public void buttonPress(String __EditText) {
                                mListView.setEnabled(true);
                            }
                        });
                    } else {
                        final String message = "Отменить визит в тт " + selectedVisit.outlet_presentation_and_address_without_id() + " ?";
                        Message.showYesAndNo(message, new MessageResponse() {
                            @Override
                            public void buttonPress(String __EditText) {
                                // Runs on the yes button and shows the cancel reasons as a pick
                                // list.
                                final List<EObject> reasons = EObject.getOutletVisitCancelReasons(-1);
                                Message.showWithItems("Выберите причину", reasons, new MessageItemResponse() {
                                    @Override
                                    public void itemSelected(MessageItem __messageItem) {
                                        final EObject reason = (EObject) __messageItem;
                                        Object lock = new Object();
                                        synchronized (lock) {
                                            // The overlay covers the screen while LocManager scans
                                            // with the START locator.
                                            CommonProgress.show("Пожалуйста, подождите. Идет получение GPS координат ... ");
                                            LocManager.getCurrentNotLastKnownLocation(LocManager.Locator.START, null, new LocationsResponse() {

                                                @Override
                                                public void onScannFinish(boolean __finished, Location __location) {
                                                    // Coordinates are sent as latitude and longitude
                                                    // joined by a comma, e.g. 12.5,34.25.
                                                    String strLocation = String.valueOf(__location.getLatitude()) + "," + String.valueOf(__location.getLongitude());
                                                    // The scan is stopped and the overlay hidden before
                                                    // the server call, so the overlay covers only the
                                                    // GPS wait.
                                                    LocManager.getCurrentNotLastKnownLocationInt(LocManager.Locator.STOP, null, null);
                                                    CommonProgress.hide();
                                                    // Sends the outlet id, the reason id and the
                                                    // location string, using the visit and reason
                                                    // captured from the enclosing dialogs.
                                                    ServerApi.routeCancel(selectedVisit.outlet_id, reason.Id, strLocation, new ServerApi.API_complete() {
                                                        @Override
                                                        public void complete(Boolean __success, String __message, boolean __authFailed) {
                                                            // The visit is marked cancelled locally only
                                                            // once the server has recorded it.
                                                            if (__success) {
                                                                selectedVisit.cancelWithReasonID(reason.Id);
                                                                CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Список - поток" + Thread.currentThread().getName(), LogLevel.BASE);
                                                                // Redraws the rows so that the cancelled visit shows
                                                                // its new state.
                                                                mRowPlaceAdapter.notifyDataSetChanged();
                                                            } else if (__message != null) {
                                                                // A failure that carries no message shows nothing.
                                                                ServerApi.showErrorMessage(__message);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onComplete(Location __location) {

                                                }
                                            });
                                        }
                                    }
                                });
                                // Re-enabled as soon as the reason list opens, not after a reason
                                // is chosen or the server answers.
                                mListView.setEnabled(true);
                            }
                        }, new MessageResponse() {
                            // The no button only re-enables the list.
                            @Override
                            public void buttonPress(String __EditText) {
                                mListView.setEnabled(true);
                            }
                        });
                        return true;
                    }
                }

                return false;
            }
        });
        // The adapter is built once, and updateData then fills it.
        if (mRowPlaceAdapter == null) {
            mRowPlaceAdapter = new RowPlaceAdapter(this, this.getLayoutInflater());
        }
        mListView.setAdapter(mRowPlaceAdapter);
        updateData();
    }

    /**
     * Called only from onCreate, so the rows are loaded once for each instance of the activity.
     */
    private void updateData() {
        List<Visit> listOfVisits = Performance.getListOfVisitsWithoutCopies();
        mRowPlaceAdapter.updateData(listOfVisits);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Same guard as the long press: the list stays disabled until a dialog button answers, and
        // a position with no visit re-enables it at once.
        mListView.setEnabled(false);
        final Visit selectedVisit = mRowPlaceAdapter.getVisitByPosition(position);
        if (selectedVisit == null) {
            mListView.setEnabled(true);
        } else {
            String message = "Начать визит в тт " + selectedVisit.outlet_presentation_and_address_without_id() + " ?";
            Message.showYesAndNo(message, new MessageResponse() {
                @Override
                public void buttonPress(String __EditText) {
                    // The visit and its row position go to Performance.orderOfPositionIsOK; its
                    // result is not used here, and the list is re-enabled afterwards.
                    Performance.orderOfPositionIsOK(selectedVisit, position);
                    mListView.setEnabled(true);
                }
            }, new MessageResponse() {
                @Override
                public void buttonPress(String __EditText) {
                    mListView.setEnabled(true);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registered before forwarding because Android calls onActivityResult before onResume.
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered while paused; onResume and onActivityResult register it again.
        SharedFunctions.setActivity(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedFunctions.setActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back opens SelectAct through SharedFunctions; super is not called, so the default finish
        // does not run.
        SharedFunctions.startActivity(SelectAct.class);
    }

}
