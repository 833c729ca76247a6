/*
 * Acts as the main menu, leading to data update, the route, the timetable or logout. Each button
 * first disables all four buttons so only one action runs at a time, and they are enabled again
 * only when an action reports failure. The route and timetable buttons go through showRoute, which
 * runs a chain of checks on a new thread: an unfinished report, a pending update, then downloading
 * visits and opening the chosen activity. A successful download restarts the whole chain.
 */
package su.lanleto.maxgroup.merchandiser2.activities.selectAct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.login.LoginActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.activities.route.RouteActivity;
import su.lanleto.maxgroup.merchandiser2.activities.timeTable.TimeTableActivity;
import su.lanleto.maxgroup.merchandiser2.activities.update.UpdateActivity;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.commInterfaces.Complete_bool;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi.API_complete;

public class SelectAct extends CommonActivity {

	private Button mUpdateButton;
	private Button mRouteButton;
	private Button mTimeTableButton;
	private Button mLogoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_select_act);
			
			// If the check reports the app as not active, nothing is set up: the button fields
			// stay null and no listeners are attached.
			if (!SharedFunctions.appIsNotActive()) {
				SharedFunctions.saveActivityPosition(SharedFunctions.ActivityPosition_SELECT_ACT);
				mUpdateButton = (Button)findViewById(R.id.button_update);
				mRouteButton = (Button)findViewById(R.id.button_route);
				mTimeTableButton = (Button)findViewById(R.id.button_timeTable);
				mLogoutButton = (Button)findViewById(R.id.button_logout);

				mUpdateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateButton.setEnabled(false);
						mRouteButton.setEnabled(false);
						mTimeTableButton.setEnabled(false);
						mLogoutButton.setEnabled(false);
						SharedFunctions.startActivity(UpdateActivity.class);
					}
				});

				mRouteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonRoutePress();
					}
				});

				mTimeTableButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateButton.setEnabled(false);
						mRouteButton.setEnabled(false);
						mTimeTableButton.setEnabled(false);
						mLogoutButton.setEnabled(false);

						CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
						// Same flow as the route button, but with true, so the timetable is opened
						// instead of the route. Success leaves the buttons disabled because
						// another activity is being started.
						SelectAct.showRoute(true, new Complete_bool() {
							@Override
							public void complete(boolean __success) {
								CommonProgress.hide();
								if (!__success) {
									mUpdateButton.setEnabled(true);
									mRouteButton.setEnabled(true);
									mTimeTableButton.setEnabled(true);
									mLogoutButton.setEnabled(true);
								}
							}
						});
					}
				});

				mLogoutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUpdateButton.setEnabled(false);
						mRouteButton.setEnabled(false);
						mTimeTableButton.setEnabled(false);
						mLogoutButton.setEnabled(false);
						logout();
					}
				});

				// при создании программно перезапустили активити
				if (SharedFunctions.isRestartApp()) {
					buttonRoutePress();
				}

			}

	}

	private void buttonRoutePress() {
		mUpdateButton.setEnabled(false);
		mRouteButton.setEnabled(false);
		mTimeTableButton.setEnabled(false);
		mLogoutButton.setEnabled(false);

		CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
		// If the flow reports success, the buttons stay disabled. If it reports failure, they are
		// enabled again so the user can choose another action.
		SelectAct.showRoute(false, new Complete_bool() {

			@Override
			public void complete(boolean __success) {
				CommonProgress.hide();
				if (!__success) {
					mUpdateButton.setEnabled(true);
					mRouteButton.setEnabled(true);
					mTimeTableButton.setEnabled(true);
					mLogoutButton.setEnabled(true);
				}
			}
		});
	}
	private void logout() {
		// The saved screen position is cleared before the server call. The login screen opens in
		// the callback whatever the server result is.
		SharedFunctions.saveActivityPosition(SharedFunctions.ActivityPosition_NONE);
		ServerApi.logout(new API_complete() {

			@Override
			public void complete(Boolean __success, String __message, boolean __authFailed) {
				SharedFunctions.startActivity(LoginActivity.class);

			}
		});
	}
	
	/**
	 * Runs the checks on a new thread and returns at once. An OfflineSignException thrown by the
	 * checks is handled here by asking for a sign-in, and in that case the completion callback is
	 * not called.
	 */
	public static void showRoute(final boolean __timeTable, final Complete_bool __complete_bool) {

		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					showRouteInBackground(__timeTable, __complete_bool);
				} catch (OfflineSignException e) {
					SharedFunctions.needSignInAfterOfflineMode();
					e.printStackTrace();
				}
				
			}
		};
		new Thread(runnable).start();

	}

	private static void showRouteInBackground(final boolean __timeTable, final Complete_bool __complete_bool) throws OfflineSignException {

		// Есть незавершенный визит.
		if (Performance.areDontCompleteReport()) {

			// Приложение закрыто внутри отчета.
			if (SharedFunctions.isRestartApp()) {
				SharedFunctions.setRestartApp(false);
				Performance.completeDontCompleteReport();
				__complete_bool.complete(true);
			} else {

				Message.showOk("Необходимо закончить незавершенный визит.", new MessageResponse() {

					@Override
					public void buttonPress(String __EditText) {
						Performance.completeDontCompleteReport();
						__complete_bool.complete(true);
					}
				});
			}
			return;
		}

		// The restart flag is cleared here as well, so a restart only triggers the automatic route
		// flow once.
		SharedFunctions.setRestartApp(false);
		
		if (MainBase.needUpdateUserData()) {
			Message.showYesAndNo("Требуется обновление. Выполнить полное обновление?", new MessageResponse() {

				@Override
				public void buttonPress(String __EditText) {


					ServerApi.downoadRoute(new API_complete() {
						@Override
						public void complete(Boolean __success, String __message, boolean __authFailed) {
							// After a successful download, showRoute starts the full chain again
							// on a new thread. If the follow-up call throws, a sign-in is
							// requested, but the chain still runs again. A failed download or a No
							// answer reports failure.
							if (__success) {
								try {
									MainBase.notUserDataUpdated();
								} catch (OfflineSignException e) {
									SharedFunctions.needSignInAfterOfflineMode();
									e.printStackTrace();
								}
								SelectAct.showRoute(__timeTable, __complete_bool);
							} else {
								__complete_bool.complete(false);
							}
						}
					});
				}
			}, new MessageResponse() {

				@Override
				public void buttonPress(String __EditText) {
					__complete_bool.complete(false);
				}
			});			
		} else {

			// When visits are available, the activity matching the timetable flag is started and
			// success is reported. Otherwise, having no projects at all offers a full download,
			// and having projects but no visits only shows a message; both of these report
			// failure.
			if (Performance.downloadAndIfNeedCreateVisits(__timeTable)) {
				if (__timeTable) {
					SharedFunctions.startActivity(TimeTableActivity.class);
				} else {
					SharedFunctions.startActivity(RouteActivity.class);
				}
				__complete_bool.complete(true);
			} else {

				if (Project.existProjects() == false) {
					Message.showYesAndNo("Нет загруженного маршрута. Выполнить полное обновление?", new MessageResponse() {

						@Override
						public void buttonPress(String __EditText) {
							ServerApi.downoadRoute(new API_complete() {
								@Override
								public void complete(Boolean __success, String __message, boolean __authFailed) {
									if (__success) 
										SelectAct.showRoute(__timeTable, __complete_bool);
									else
										__complete_bool.complete(false);
								}
							});
						}
					}, new MessageResponse() {

						@Override
						public void buttonPress(String __EditText) {
							__complete_bool.complete(false);
						}
					});			
				} else {
					
					Message.showOk("Нет визитов.", new MessageResponse() {
						
						@Override
						public void buttonPress(String __EditText) {
							__complete_bool.complete(false);
						}
					});
				}

			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared activity reference is cleared while this screen is paused and set again on
		// resume, so SharedFunctions only points at this screen while it is in the foreground.
		SharedFunctions.setActivity(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedFunctions.setActivity(this);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, without calling super, so this menu cannot be left with the Back
		// button.
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android delivers activity results before onResume, so the shared activity is restored
		// here before the camera result is handed on.
		SharedFunctions.setActivity(this);
		CameraIntend.onActivityResult(requestCode, resultCode, data);
	}

}
