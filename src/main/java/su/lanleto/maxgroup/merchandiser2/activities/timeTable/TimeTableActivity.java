/*
 * Shows the visit timetable as an expandable list and lets the user start or cancel visits from
 * it. onCreate wires both click listeners, then attaches the adapter and fills it with the visit
 * map and headers from Performance. A tap on a visit asks whether to start it. A long press either
 * reports an existing cancel reason or walks through confirmation, reason choice, a fresh GPS fix
 * and a server call before marking the visit cancelled. The list is disabled when a prompt opens,
 * and onResume/onPause register and clear this activity in SharedFunctions.
 */
package su.lanleto.maxgroup.merchandiser2.activities.timeTable;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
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

public class TimeTableActivity extends CommonActivity {
	ExpandableListView mListView;
	ExpandableListAdapter mExpandableListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_table);
		// Stops right after setting the layout when the app is not active, leaving the list with
		// no listeners or adapter.
		if (SharedFunctions.appIsNotActive()) return;
		SharedFunctions.saveActivityPosition(SharedFunctions.ActivityPosition_TIME_TABLE);
		mListView = (ExpandableListView) findViewById(R.id.expandable_listView);
		// Removes the default expand/collapse arrow from group rows.
		mListView.setGroupIndicator(null);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, final long id) {
				final Visit selectedVisit = (Visit) mExpandableListAdapter.getChild(groupPosition, childPosition);
				// A null visit means the caption row was tapped; no dialog opens and the list stays
				// enabled.
				if (selectedVisit != null) {
					mListView.setEnabled(false);
					String message = "Начать визит в тт " + selectedVisit.outlet_presentation_and_address_without_id() + " ?";
					Message.showYesAndNo(message, new MessageResponse() {

						@Override
						public void buttonPress(String editText) {
							Performance.orderOfPositionIsOK(selectedVisit, -1);

						}
					}, new MessageResponse() {

						@Override
						public void buttonPress(String editText) {
							// Declining only re-enables the list.
							mListView.setEnabled(true);
						}
					});

				}

				// Returns false, so the list still applies its default handling of the click.
				return false;

			}
		});
		// обработчик долгого нажатия - отмена визита
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;
				// The id is decoded as a packed position; only child rows go on, so a long press
				// on a header returns false.
				long type = ExpandableListView.getPackedPositionType(id);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int groupPosition = ExpandableListView.getPackedPositionGroup(id);
					int childPosition = ExpandableListView.getPackedPositionChild(id);
					final Visit selectedVisit = (Visit) mExpandableListAdapter.getChild(groupPosition, childPosition);
					if (selectedVisit != null) {
						mListView.setEnabled(false);
						// A visit that already has a cancel reason is not cancelled again; the
						// user is shown the reason's name instead.
						if (selectedVisit.visit_cancel_reason_id >= 0) {
							EObject reason = EObject.getOutletVisitCancelReason(-1, selectedVisit.visit_cancel_reason_id);
							String message = "По тт была указана причина непосещения \"" + reason.name + "\".";
							Message.showOk(message, new MessageResponse() {
								
								@Override
								public void buttonPress(String editText) {
									mListView.setEnabled(true);
								}
							});
						} else {
							String message = "Отменить визит в тт " + selectedVisit.outlet_presentation_and_address_without_id() + " ?";
							Message.showYesAndNo(message, new MessageResponse() {

								@Override
								public void buttonPress(String editText) {
									List<EObject> itemList = EObject.getOutletVisitCancelReasons(-1);
									Message.showWithItems("Выберите причину", itemList, new MessageItemResponse() {
										
										@Override
										public void itemSelected(MessageItem messageItem) {
											final Object loc = new Object();
											synchronized (loc) {
												final EObject reason = (EObject) messageItem;
											
												CommonProgress.show("Пожалуйста, подождите. Идет получение GPS координат ... ");

												// Asks for a new location fix rather than the last
												// known one; the server call starts only once
												// onScannFinish delivers it.
												LocManager.getCurrentNotLastKnownLocation(    LocManager.Locator.START, null , new LocationsResponse() {
															
															@Override
															public void onScannFinish(boolean arrayFull, Location location) {
																// The location is sent as "latitude,longitude" text,
																// e.g. "55.75,37.61".
																String strLocation =String.valueOf(location.getLatitude())+","+  String.valueOf(location.getLongitude());
																CommonProgress.hide();
																ServerApi.routeCancel(selectedVisit.outlet_id, reason.Id , strLocation, new ServerApi.API_complete() {
				
																	@Override
																	public void complete(Boolean success, String errorMessage, boolean authFailed) {
																		if (success) {
																			// The local visit is marked only after the server
																			// accepts the cancellation; the refresh then redraws
																			// it in red because its cancel reason id is now set.
																			selectedVisit.cancelWithReasonID(reason.Id);
																			CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Список - поток"
																					+ Thread.currentThread().getName(), LogLevel.BASE);
																			mExpandableListAdapter.notifyDataSetChanged();
																		} else if (errorMessage != null) {
																			// A failure without an error message shows nothing
																			// to the user.
																			ServerApi.showErrorMessage(errorMessage);
																		}
																	}
																});
															}
															@Override
															public void onComplete(Location location) {
																
															}

														});	
											}
										}
									});
									// Runs as soon as the reason chooser is shown, so the list is
									// usable again while the choice and the server call are still
									// pending.
									mListView.setEnabled(true);
								}
							}, new MessageResponse() {

								@Override
								public void buttonPress(String editText) {
									mListView.setEnabled(true);
								}
							});
							// Only the branch that opens the cancel question consumes the long
							// press; the branch that shows an existing reason returns false.
							result = true;

						}
					}
				}
				return result;

			}
		});
		// The adapter is created once per activity instance and is filled by updateData below.
		if (mExpandableListAdapter == null) {
			mExpandableListAdapter = new ExpandableListAdapter(TimeTableActivity.this,TimeTableActivity. this.getLayoutInflater());
		}

		mListView.setAdapter(mExpandableListAdapter);
		updateData();

	}

	/**
	 * Pulls the current visit map and header list from Performance and hands them to the adapter,
	 * which refreshes the list.
	 */
	private void updateData() {
		Map<String, List<Visit>> map = Performance.getMapOfVisits();
		List<String> listOfHeaders = Performance.getHeaders();
		mExpandableListAdapter.updateData(map, listOfHeaders);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Registers this activity before forwarding the result, because Android delivers activity
		// results before onResume runs.
		SharedFunctions.setActivity(this);
		CameraIntend.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the registration while the activity is not in front.
		SharedFunctions.setActivity(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedFunctions.setActivity(this);
	}

	@Override
	public void onBackPressed() {
		// Back always opens the SelectAct screen; super is not called, so the default back
		// handling does not run.
		SharedFunctions.startActivity(SelectAct.class);
	}

}
