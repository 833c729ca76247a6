/*
 * Keeps the app's settings and loads a server route response into the local database. Credentials,
 * the stored app code version and the test-server flag live in a private "prefs" file, reached
 * through the lazily cached getPreferences. The last update time, time zone, stored current time,
 * device info, mock-location flag, offline sign date and route config live in the default shared
 * preferences. addRoute walks one route JSON and writes the route, comments, projects with their
 * children, outlets, schedules and static reference lists through each object's
 * createRecordInBase. It returns a code-to-message map that stays empty on success.
 * notUserDataUpdated stamps the last update time, and clearDataUpdated wipes login, password and
 * that time.
 */
package su.lanleto.maxgroup.merchandiser2.base;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.tables.Comment;
import su.lanleto.maxgroup.merchandiser2.base.tables.EObject;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;
import su.lanleto.maxgroup.merchandiser2.base.tables.Route;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUbrand;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUflavour;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUsize;
import su.lanleto.maxgroup.merchandiser2.base.tables.Schedule;
import su.lanleto.maxgroup.merchandiser2.base.tables.Task;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicator;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Indicator;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Condition;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Item;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.matrix.Matrix;

public class MainBase {

    /**
     * Keys for the private "prefs" file. PREF_UPDATE_DATE is the exception: it is only read and
     * written through the default shared preferences.
     */
    private static final String PREFS = "prefs";
    private static final String PREF_CODE_VERSION = "PREF_CODE_VERSION";
    private static final String PREF_LOGIN = "login";

	private static final String PREF_LOGIN_CURRENT ="PREF_LOGIN_CURRENT";

	private static final String PREF_PASSWORD = "password";
	private static final String PREF_PASSWORD_CURRENT ="PREF_PASSWORD_CURRENT";

	private static final String PREF_TESTSERV = "PREF_TESTSERV";
	private static final String PREF_UPDATE_DATE = "PREF_UPDATE_DATE_V2";
	/**
	 * Cache for the private preferences file, filled on the first getPreferences call and reused
	 * afterwards; the check-then-set is not synchronized.
	 */
	private static SharedPreferences mSharedPreferences;

	/*
	* Собственные настройки приложения (логин, пароль, версия, тестовый сервер)
	* */
	private static SharedPreferences getPreferences() {
		if (mSharedPreferences == null) {
			mSharedPreferences = MerchApplication.getAppContext()
					.getSharedPreferences(PREFS,
							SharedFunctions.getContext().MODE_PRIVATE);
		}
		return mSharedPreferences;
	}

	/*Установка даты последнего обновления в ПРЕФЕРЕНСЫ
	* */
	public static void setLAST_UPDATE_DATE_FROM_PREF(long timeMls) {

		// Uses the default shared preferences, not the private file, so this value is not reached
		// through getPreferences; apply persists asynchronously while the in-memory value is
		// visible at once.
		final SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext());
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putLong(PREF_UPDATE_DATE, timeMls);
		ed.apply();
	}

	/*Получение даты последнего обновления из ПРЕФЕРЕНСОВ
	* */
	public static long getLAST_UPDATE_DATE_FROM_PREF() {
		// Returns 0 when no update was ever stored; clearDataUpdated also writes 0, so 0 reads as
		// "never updated".
		return
				PreferenceManager
						.getDefaultSharedPreferences(MerchApplication.getAppContext())
						.getLong(PREF_UPDATE_DATE, 0L);
	}

	/*Получение сохранённой текущей таймзоны (по умолчанию Europe/Moscow)
	* */
	public static String getCURR_TIMEZONE_FROM_PREF() {
		// The zone id is stored under "strTimeZone"; Europe/Moscow is used only while no value has
		// been saved.
		return PreferenceManager
						.getDefaultSharedPreferences(MerchApplication.getAppContext())
						.getString("strTimeZone","Europe/Moscow");
	}

	/*Сохранение текущей таймзоны
	* */
	public static void setCURR_TIMEZONE_FROM_PREF(String tz) {
		final SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext());
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("strTimeZone", tz);
		ed.apply();
	}

	/*Получение сохранённой таймзоны в виде объекта DateTimeZone(объекта библиотеки JodaTime)
	* */
	public static DateTimeZone getCURR_TIMEZONE_DTZ_FROM_PREF() {
		// Joda's forID throws IllegalArgumentException for an id it does not recognise, so a
		// malformed stored id surfaces here.
		return DateTimeZone.forID(getCURR_TIMEZONE_FROM_PREF());
	}

	/*Получение сохранённых даты/времени в милисекундах(от 1970 г)
	* */

	public static long getCURR_DATETIME_MLS_FROM_PREF() {
		// Returns -1 when nothing has been stored, which as a timestamp is one millisecond before
		// the epoch.
		return PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext())
				.getLong("currentDateTimeMls", -1);
	}

	/*Сохранение даты/времени в милисекундах(от 1970 г)
	* */

	public static void setCURR_DATETIME_MLS_FROM_PREF(long tms) {
		final SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext());
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putLong("currentDateTimeMls", tms);
		ed.apply();
	}

	/*
	* Установка информации по устройству
	* */
	public static void setDVICE_INFO(String info) {
		final SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext());
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("myDeviceInfo", info);
		ed.apply();
	}

	/*
	* Получение информации по устройству
	* */
	public static String getDVICE_INFO() {
		return PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext())
				.getString("myDeviceInfo", "");
	}

	/*
	* Установка информации  используется ли фиктивное местоположение
	* */
	public static void setIsUsedMockLocation(String value) {
		final SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext());
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("mockLocation", value);
		ed.apply();
	}

	/*
	* Получение сохранённой информации, используется ли фиктивное местоположение
	* */
	public static String getIsUsedMockLocation() {
		return PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext())
				.getString("mockLocation", "");
	}

	/*
	* Текущие дата/время с учетом сохранённого часового пояса.
	*  Возвращает дату/время в формате даты/времени библиотеки JODA.
	* */
	public static DateTime getCURR_DATETIME_LOC_WITH_TIMEZONE_FROM_PREF() {
		if (getCURR_TIMEZONE_FROM_PREF() == null) {
			return null;
		} else {
			// Combines the stored millisecond value with the stored zone. If no time was ever
			// saved, the -1 default yields 1970-01-01 02:59:59.999 in the Europe/Moscow default
			// zone.
			return new DateTime (getCURR_DATETIME_MLS_FROM_PREF(), DateTimeZone.forID(getCURR_TIMEZONE_FROM_PREF()));
		}
	}

	/*
	* Время  автономного входа
	* */
	public static long getCURR_OFFLINESIGNDATE_FROM_PREF() {
		// Defaults to 0 when the "offlineSignDate" key was never written.
		return PreferenceManager
				.getDefaultSharedPreferences(MerchApplication.getAppContext())
				.getLong("offlineSignDate", 0);

	}


    public static String getPassword() {
		// Login and password use the private file and commit synchronously, so a read right after
		// a save sees the new value.
		return getPreferences().getString(PREF_PASSWORD, "");
	}

	public static void savePassword(String __password) {
		Editor e = getPreferences().edit();
		e.putString(PREF_PASSWORD, __password);
		e.commit();
	}

    public static String getLogin() {
		return getPreferences().getString(PREF_LOGIN, "");
	}

    public static void saveLogin(String __email) {
		Editor e = getPreferences().edit();
		e.putString(PREF_LOGIN, __email);
		e.commit();
	}

    /**
     * Records the highest code version seen and reports whether this call raised it. Example:
     * stored 5, called with 6 stores 6 and returns true; a second call with 6 returns false. A
     * lower value never overwrites, and on first run the stored default is 0, so any positive
     * version returns true.
     */
    public static boolean isNewAppVersion(int codeVersion) {
        boolean updated = false;
        int currentVersion = getPreferences().getInt(PREF_CODE_VERSION, 0);
        if (codeVersion > currentVersion) {
            Editor e = getPreferences().edit();
            e.putInt(PREF_CODE_VERSION, codeVersion);
            e.commit();
            updated = true;
        }
        return updated;
    }

	/**
	 * Parses a full route response and writes it to the database. The returned map is empty on
	 * success. It holds -2 with a message when the object is null or lacks "data", and the
	 * server's error code and message when an "error" key is present. In the -2 and error cases
	 * nothing is written.
	 */
	public static SparseArray<String> addRoute(JSONObject __routeObject) {
        SparseArray<String> resultMap = new SparseArray<String>();
        if (__routeObject == null) {
            resultMap.put(-2,
                    "Неверный ответ сервера. Не найден маршрут.");
        } else if (__routeObject.has("error")) {
            JSONObject error = __routeObject.optJSONObject("error");
            // The code falls back to -2; the message is read from the capitalised "Message" key,
            // with a fixed fallback text.
            resultMap.put(error.optInt("code", -2),
                    error.optString("Message", "Неверный ответ сервера. Сервер возвратил ошибку."));
        } else {
            JSONObject dataJson = __routeObject.optJSONObject("data"),
                    configJson;
            if (dataJson != null) {
                // The route is written first so that its Id can be stamped on projects, outlets,
                // schedules, enums, reasons and categories below.
                Route route = new Route(dataJson);
                route.createRecordInBase();

                // The ordering flags and the route id go to the default preferences only when a
                // "config" object is present; otherwise values from an earlier route remain.
                configJson = __routeObject.optJSONObject("config");
                if (configJson != null) {
                    Editor ed = PreferenceManager.
                            getDefaultSharedPreferences(MerchApplication.getAppContext()).edit();
                    ed.putBoolean("projectOrder",
                            configJson.optBoolean("projectOrder"));
                    ed.putBoolean("outletOrder",
                            configJson.optBoolean("outletOrder"));
                    ed.putLong("route_id",
                            route.Id);
                    ed.commit();
                }

                JSONArray projectsJson = __routeObject.optJSONArray("projects"),
                        outletsJson = __routeObject.optJSONArray("outlets"),
                		scheduleJson = __routeObject.optJSONArray("schedule");
                JSONObject staticJson = __routeObject.optJSONObject("static");
                JSONArray commentsJson = __routeObject.optJSONArray("comments");

                // Comments are stored as-is, without any route or project id attached here.
                if (commentsJson != null) {
                    for (int j = 0; j < commentsJson.length(); j++) {
                        JSONObject commentJson = commentsJson.optJSONObject(j);
                        new Comment(commentJson).createRecordInBase();
                    }
                }

				// Ids of the projects written in this call; used later to drop schedules for
				// projects outside this route.
				List<Long> projectIds = new ArrayList<>();
                JSONArray indicatorsJson, tasksJson, skusJson, matricesJson, matrixCondsJson, matrixItemsJson;
                JSONObject projectJson, indicatorJson, skuJson,
                        tkJson, matrixJson, matrixCond, matrixItemJson;

                // Tracks the largest report_repeat that is above 0 and below Project.REPEATE_NONE.
                // Example: projects repeating 3 and 1, both below REPEATE_NONE, give 3; if no
                // project qualifies, 0 is kept.
                byte MAX_REPEAT_PERIOD = 0;

                if (projectsJson != null) {
                    for (int i = 0; i < projectsJson.length(); i++) {
                        projectJson = projectsJson.optJSONObject(i);
                        Project project = new Project(projectJson);
                        project.route_id = route.Id;
                        // The project record is written before its tasks, indicators, SKUs and
                        // matrices, and each child is tagged with project.Id.
                        project.createRecordInBase();
						projectIds.add(project.Id);
                        if (project.report_repeat < Project.REPEATE_NONE && project.report_repeat > MAX_REPEAT_PERIOD)
                            MAX_REPEAT_PERIOD = project.report_repeat;

                        tasksJson = projectJson.optJSONArray("tasks");
                        if (tasksJson != null) {
                            for (int j = 0; j < tasksJson.length(); j++) {
                                tkJson = tasksJson.optJSONObject(j);
                                Task task = new Task(tkJson, project.Id);
                                // Each task is written before its indicators so that task.Id can
                                // be set on them alongside project.Id.
                                task.createRecordInBase();
                                indicatorsJson = tkJson.optJSONArray("indicators");
                                if (indicatorsJson != null) {
                                    for (int k = 0; k< indicatorsJson.length(); k++) {
                                        indicatorJson = indicatorsJson.optJSONObject(k);
										// The TaskIndicator constructor can throw JSONException;
										// catching it per item skips just that indicator and lets
										// the remaining ones and the rest of the route continue.
										try {
											TaskIndicator taskIndicator = new TaskIndicator(indicatorJson);
											taskIndicator.project_id = project.Id;
											taskIndicator.task_id = task.Id;
											taskIndicator.createRecordInBase();
										} catch (JSONException e) {
											e.printStackTrace();
										}
                                    }
                                }
                            }
                        }

                        // Project-level indicators are a separate array from task indicators and
                        // receive only project_id.
                        indicatorsJson = projectJson.optJSONArray("indicators");
                        if (indicatorsJson != null) {
                            for (int j = 0; j < indicatorsJson.length(); j++) {
                                indicatorJson = indicatorsJson.optJSONObject(j);
								try {
									Indicator indicator = new Indicator(indicatorJson);
									indicator.project_id = project.Id;
									indicator.createRecordInBase();
								} catch (JSONException e) {
									e.printStackTrace();
								}
                            }
                        }
                        skusJson = projectJson.optJSONArray("sku");
                        if (skusJson != null) {
                            for (int j = 0; j < skusJson.length(); j++) {
                                skuJson = skusJson.optJSONObject(j);
								SKU sku = new SKU(skuJson);
								sku.project_id = project.Id;
								sku.createRecordInBase();
                            }
                        }
                        matricesJson = projectJson.optJSONArray("matrix");
                        if (matricesJson != null) {
                            for (int k = 0; k < matricesJson.length(); k++) {
                                matrixJson = matricesJson.optJSONObject(k);
                                // Each matrix is written before its "condition" and "items"
                                // arrays, whose records are linked through matrix.Id.
                                Matrix matrix = new Matrix(matrixJson);
                                matrix.project_id = project.Id;
                                matrix.createRecordInBase();
                                matrixCondsJson = matrixJson.optJSONArray("condition");
                                if (matrixCondsJson != null) {
                                    for (int l = 0; l < matrixCondsJson.length(); l++) {
                                        matrixCond = matrixCondsJson.optJSONObject(l);
                                        Condition condition = new Condition(matrixCond);
                                        condition.matrix_id = matrix.Id;
                                        condition.createRecordInBase();
                                    }
                                }
                                matrixItemsJson = matrixJson.optJSONArray("items");
                                if (matrixItemsJson != null) {
                                    for (int l = 0; l < matrixItemsJson.length(); l++) {
                                        matrixItemJson = matrixItemsJson.optJSONObject(l);
                                        Item item = new Item(matrixItemJson);
                                        item.matrix_id = matrix.Id;
                                        item.createRecordInBase();
                                    }
                                }
                            }
                        }
                    }
                }

                // Saved after all projects are processed, including when "projects" is absent, in
                // which case 0 is saved.
                Project.saveMaxReportRepeat(MAX_REPEAT_PERIOD);

                if (outletsJson != null) {
                    for (int i = 0; i < outletsJson.length(); i++) {
                        JSONObject outletJson = outletsJson.
                                optJSONObject(i);
                        Outlet outlet = new Outlet(outletJson);
                        // Outlets are linked only to the route, not to any project.
                        outlet.route_id = route.Id;
                        outlet.createRecordInBase();
                    }
                }

				if(scheduleJson != null){
					for(int i = 0; i < scheduleJson.length(); i++){
						JSONObject shJson = scheduleJson.
								optJSONObject(i);
						Schedule schedule = new Schedule(shJson);
						schedule.route_id = route.Id;
						/**
						 * Проверка на то, находится ли проект с расписанием в нашем маршруте
						 */
						if (projectIds.contains(schedule.project_id)) {
							schedule.createRecordInBase();
						}
					}
				}

                JSONArray reasonsJson;
				if (staticJson != null) {
					JSONObject enumsJson = staticJson.
							optJSONObject("enums");
					reasonsJson = staticJson.optJSONArray("reasons");
                    JSONArray skucategoriesJson = staticJson.optJSONArray("skucategories"),
                            skuflavoursJson = staticJson.optJSONArray("skuflavours"),
                            skusizesJson = staticJson.optJSONArray("skusizes"),
                            skubrandsJson = staticJson.optJSONArray("skubrands");

					if (enumsJson != null) {
						JSONObject taskTypeJson = enumsJson.
								optJSONObject("PROJECT_TASK_TYPE");
                        // Task types from PROJECT_TASK_TYPE are stored as EObjects, then one fixed
                        // extra entry with TASK_TYPE_COMMENT_ID is added under the same type.
                        EObject.createRecordsFromArr(taskTypeJson, route.Id, EObject.TASK_TYPE_ID);
                        EObject object = new EObject();
                        object.Id = EObject.TASK_TYPE_COMMENT_ID;
                        object.route_id = route.Id;
                        object.name = "Комментарии";
                        object.type = EObject.TASK_TYPE_ID;

                        object.createRecordInBase();
					}

					// Each reason becomes an EObject whose type comes from the JSON, so reasons of
					// several kinds share one table with the task types.
					if (reasonsJson != null) {
                        for (int i = 0; i < reasonsJson.length(); i++) {
                            JSONObject reasonJson = reasonsJson.
                                    optJSONObject(i);
                            EObject object = new EObject();
                            object.Id = reasonJson.optLong("id");
                            object.route_id = route.Id;
                            object.name = reasonJson.optString("value");
                            object.type = reasonJson.optInt("type");

                            object.createRecordInBase();
                        }
					}

                    if (skucategoriesJson != null) {
                        JSONObject catJson;
                        for (int i = 0; i < skucategoriesJson.length(); i++) {
                            catJson = skucategoriesJson.optJSONObject(i);
                            // Categories carry route_id; the flavour, size and brand records below
                            // are written without a route link.
                            SKUcategory category = new SKUcategory(catJson);
                            category.route_id = route.Id;
                            category.createRecordInBase();
                        }
                    }

                    if (skuflavoursJson != null) {
                        for (int i = 0; i < skuflavoursJson.length(); i++) {
                            JSONObject flavJson = skuflavoursJson.optJSONObject(i);
                            SKUflavour flavour = new SKUflavour(flavJson);
                            flavour.createRecordInBase();
                        }
                    }

                    if (skusizesJson != null) {
                        for (int i = 0; i < skusizesJson.length(); i++) {
                            JSONObject szJson = skusizesJson.optJSONObject(i);
                            SKUsize size = new SKUsize(szJson);
                            size.createRecordInBase();
                        }
                    }

                    if (skubrandsJson != null) {
                        for (int i = 0; i < skubrandsJson.length(); i++) {
                            JSONObject brJson = skubrandsJson.optJSONObject(i);
                            SKUbrand brand = new SKUbrand(brJson);
                            brand.createRecordInBase();
                        }
                    }
				}

            } else {
                // Reached when "data" is missing or not an object; only the error entry is
                // produced.
                resultMap.put(-2,
                        "Неверный ответ сервера. Не найден data.");
            }

        }
        return resultMap;
	}

	public static boolean testServer() {
		// Defaults to false when the flag was never saved.
		return getPreferences().getBoolean(PREF_TESTSERV, false);
	}

	public static void testServerChecked(boolean __checked) {
		Editor e = getPreferences().edit();
		e.putBoolean(PREF_TESTSERV, __checked);
		e.commit();
	}

	/*
	* Нужно или нет обновлять данные пользователя
	* */
	public static boolean needUpdateUserData() throws OfflineSignException {
		// The decision is delegated entirely to SharedFunctions.isTheNextDayCame, including any
		// OfflineSignException it throws.
		return SharedFunctions.isTheNextDayCame();
	}

	/*
	* Сохраняем текущее время как дату последнего обновления данных
	* */
	public static void notUserDataUpdated() throws OfflineSignException {
		// Starts at 0 so that, if both steps below fail, 0 is stored, which reads the same as
		// "never updated".
		long currentServerTime=0L;
		try {
			// The current time is first refreshed into preferences so that the read below returns
			// a fresh value; a failure here is only printed and the older stored time is used.
			CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			currentServerTime = SharedFunctions.getCurrentDateTimeFromPref();
		} catch (OfflineSignException e) {
			e.printStackTrace();
		}

		// Writes through the default preferences, like every other reader of the update date.
		MainBase.setLAST_UPDATE_DATE_FROM_PREF(currentServerTime);
	}

	/**
	 * Clears credentials and resets the update date to 0, so getLAST_UPDATE_DATE_FROM_PREF
	 * afterwards reports that no update ever happened.
	 */
	public static void clearDataUpdated() {
		Long day_id = 0L;
        savePassword("");
        saveLogin("");
		setLAST_UPDATE_DATE_FROM_PREF(day_id);
	}

}
