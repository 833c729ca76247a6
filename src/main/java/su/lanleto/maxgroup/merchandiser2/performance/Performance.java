/*
 * Runs one merchandiser visit to an outlet as a static state machine over StepOfPerformance, after
 * first creating planned visits for the coming days from schedules. All state lives in static
 * fields shared by every method. startPerformaceOfPosition picks the visit, nextStepOfPerformance
 * advances the step, and performCurrentStepOfPerformance dispatches it: signboard photo with a GPS
 * check, project and report choice, task lists, per-category SKU counting, goods photos, OOS
 * reports and finally closing the visit. Most steps finish inside dialog, camera, location, server
 * or list callbacks, which call nextStepOfPerformance again to continue. The step is saved in
 * Visit.status, the report keeps the open task type and task or SKU, and the visit keeps the open
 * category, so areDontCompleteReport and completeDontCompleteReport can replay an interrupted
 * visit up to where it stopped.
 */
package su.lanleto.maxgroup.merchandiser2.performance;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import org.joda.time.DateTimeConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.IntentInterface;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.customList.CustomList;
import su.lanleto.maxgroup.merchandiser2.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.merchandiser2.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.merchandiser2.activities.photos.PhotosActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.activities.simplelist.ObjectOfSimpleList;
import su.lanleto.maxgroup.merchandiser2.activities.simplelist.ResultOfSimpleList;
import su.lanleto.maxgroup.merchandiser2.activities.simplelist.SimpleList;
import su.lanleto.maxgroup.merchandiser2.activities.task.TaskActivity;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.PhoneSettings;
import su.lanleto.maxgroup.merchandiser2.base.tables.AbstractTask;
import su.lanleto.maxgroup.merchandiser2.base.tables.AbstractTaskData;
import su.lanleto.maxgroup.merchandiser2.base.tables.Comment;
import su.lanleto.maxgroup.merchandiser2.base.tables.EObject;
import su.lanleto.maxgroup.merchandiser2.base.tables.OOSData;
import su.lanleto.maxgroup.merchandiser2.base.tables.Outlet;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectComplete;
import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectOfVisit;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.SKUcategory;
import su.lanleto.maxgroup.merchandiser2.base.tables.Schedule;
import su.lanleto.maxgroup.merchandiser2.base.tables.Task;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicator;
import su.lanleto.maxgroup.merchandiser2.base.tables.TaskIndicatorData;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Indicator;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.Project;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKUData;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntendResult;
import su.lanleto.maxgroup.merchandiser2.eventbus.EventBus;
import su.lanleto.maxgroup.merchandiser2.location.FusedGoogleLocation;
import su.lanleto.maxgroup.merchandiser2.location.LocManager;
import su.lanleto.maxgroup.merchandiser2.location.LocationsResponse;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.message.DialogFactory;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageItem;
import su.lanleto.maxgroup.merchandiser2.message.MessageItemResponse;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

/**
 * Every method is static and all visit state sits in static fields; the one instance from
 * getInstance holds the injected public fields.
 */
public class Performance
{
	private static final String TAG = "Performance";
	
	/**
	 * Step the visit is on. It is null after areDontCompleteReport finds a begun report whose
	 * visit is gone; startPerformaceOfPosition sets it back to none before any step runs.
	 */
	private static StepOfPerformance currentStepOfPerformance = StepOfPerformance.StepOfPerformance_none; 
	/**
	 * Visits built by downloadAndIfNeedCreateVisits; together with mapOfVisits and headers they
	 * are dropped when a visit starts or the state is cleared.
	 */
	private static List<Visit> listOfVisits;
	private static Map<String, List<Visit>> mapOfVisits;
	/**
	 * Weekday names in day order from today, kept separately because mapOfVisits is a HashMap and
	 * keeps no order.
	 */
	private static List<String> headers;
	private static Visit currentVisit;
	private static Outlet currentOutlet;
	private static Report currentReport;
	private static Project currentProject;
	public static SKUcategory currentCategory;
	private static List<SKU> listOfSKU;
	/**
	 * Modes for showSKU_list. MODE_NONE redisplays the list with the mode stored in
	 * showCategorieysOfSKU_mode instead of starting a new pass.
	 */
	public static final int MODE_NONE = -1;
	public static final int MODE_COUNTING = 0;
	public static final int MODE_COUNTING_ADD_SHOW = 1;
	public static final int MODE_DELETE = 2;
	public static final int MODE_FILL = 3;
	/**
	 * Categories with their SKUs for the current project, outlet, route and report, loaded by
	 * SKU.listOfCategories; setting it to null forces a reload.
	 */
	private static List<SKUcategory> categoryList;
	private static boolean showFilledItems; 
	/**
	 * Mode of the SKU list on screen, kept between calls so list callbacks and MODE_NONE
	 * redisplays know which pass they belong to.
	 */
	private static int showCategorieysOfSKU_mode;
	/**
	 * Task type to the tasks still below the status limit for the current report. A finished type
	 * keeps its key with an emptied list, so its count shows as zero.
	 */
	private static Map<EObject, List<? extends AbstractTask>> mapOfListOfTask;

	/**
	 * Walks the tasks of currentTypeOfTask; showNextTask advances it and sets it to null when it
	 * runs out.
	 */
	private static Iterator<? extends AbstractTask> iteratorOfTasks;
	public static AbstractTask currentTask;
	public static AbstractTaskData currentTaskData;
	/**
	 * Report found unfinished by areDontCompleteReport. While it is set, the selectingProject
	 * catch-up restores it instead of checking the server login.
	 */
	private static Report notCompleteReport;
	private static Visit notCompleteVisit; 
	public static EObject currentTypeOfTask;

	private static Set<Long> filledCategoriesOfFilledSKU; // для очистки этих категорий
	/**
	 * Route read from the "route_id" preference when a visit starts, -1 if missing; it scopes the
	 * category, reason and task lookups.
	 */
	public static long route_id;
	private static Performance _instance = null;

	/**
	 * Category set as the counting list's filter, -1 for none; get_emptyCount_sku_list adds it to
	 * the categories it zero-fills.
	 */
	private static long filterCategory_id = -1;
	/**
	 * One-shot flag set on entry to counting and consumed by crutch_getDefautFilterCattegory.
	 */
	private static boolean crutch_filter_category = false;
	
	
	@Inject public DialogFactory dialogFactory;
	@Inject public Activity currentActivity;
	@Inject public EventBus<Object> eventBus;
	
	/**
	 * Built only by getInstance().
	 */
	private Performance() {
	}
		
	/**
	 * Lazily creates the singleton; synchronized so two threads cannot build two instances.
	 */
	public synchronized static Performance getInstance() {
		if (_instance == null) {
			_instance = new Performance();
		}
		return _instance;
	}
		
	/**
	 * Looks for work to resume: first a report that was begun but not completed, else a visit that
	 * was begun but not completed. It returns true with notCompleteVisit set when there is a visit
	 * to resume, and resets the step to none so the resume replays from the first step. A begun
	 * report whose visit cannot be loaded yields false with the step set to null.
	 */
	public static boolean areDontCompleteReport()
	{
		boolean result = false;
		
		notCompleteReport = Report.getBeganAndNotCompleteReport(-1);
		
		if (notCompleteReport != null)
		{
			currentStepOfPerformance = StepOfPerformance.StepOfPerformance_none;
			Visit visit = Visit.getVisitById(notCompleteReport.visit_id);
			if (visit == null) 
				currentStepOfPerformance = null;
			else {
				notCompleteVisit = visit;
				result = true;
			}
		}
		else {
			notCompleteVisit = Visit.getBeganAndNotCompleteVisit();
			if (notCompleteVisit != null)
			{
				currentStepOfPerformance = StepOfPerformance.StepOfPerformance_none;
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Clears the pending visit before starting it, so a second call does nothing;
	 * startPerformaceOfPosition then catches up to the status saved on the visit.
	 */
	public static void completeDontCompleteReport() 
	{
		Visit notCompleteVisit_temp = notCompleteVisit;
		notCompleteVisit = null;
		if (notCompleteVisit_temp != null) 
		{
			startPerformaceOfPosition(notCompleteVisit_temp);
		}
	}
	
	/**
	 * Discards the unfinished visit: the helper removes its user data and both pending fields are
	 * dropped. A call with nothing pending does nothing.
	 */
	public static void removeDontCompleteReport()
	{
		if (notCompleteVisit != null)
		{
			HelperFactory.getHelper().removeUserData(notCompleteVisit);
			notCompleteVisit = null;
			notCompleteReport = null;
		}
	}
	
	//---------------------- Start Visit ------------------------------
	
	public static Boolean downloadAndIfNeedCreateVisits(boolean timeTable) throws OfflineSignException
	{
		// Shows progress, creates missing visits for a window of days, then builds the list for
		// the caller. With timeTable it fills mapOfVisits and headers for seven days from today;
		// otherwise listOfVisits holds today's visits without copies. Returns false when the
		// resulting list is null or empty.
		CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
		
		long day_id_current = SharedFunctions.getDayId();
		List<Visit> commonVisits = new ArrayList<Visit>();
		
		
		int startDayOfWeek = SharedFunctions.currentDayOfWeek();
		
		int currentDayOfWeek = startDayOfWeek;
		long day_id = day_id_current;
		
		// All schedules are loaded once and reused for every day of both passes.
		List<Schedule> scheduleList = Schedule.getSchedulesWithProject(-1);
    	int maxPeriod = SharedFunctions.getMaxPeriod();
    	// The creation pass covers maxPeriod plus 8 days. Example: maxPeriod 14 gives 22 days, day
    	// ids today to today+21, with the weekday wrapping from Sunday (7) back to Monday (1). Its
    	// returned lists are discarded; only the records it writes matter.
    	maxPeriod += 8;

		for (int i = 1; i <= maxPeriod; i++)
		{
		     
			addIfNeedVisits(day_id, currentDayOfWeek, scheduleList);
		     
	     	currentDayOfWeek++;
 			if (currentDayOfWeek > DateTimeConstants.SUNDAY) 
 				currentDayOfWeek = DateTimeConstants.MONDAY;
 			day_id++;
 				 			
		}
		
		// The second pass restarts at today. Days that got visits in the first pass now have
		// not-complete visits, so addIfNeedVisits returns those instead of creating new ones.
		currentDayOfWeek = startDayOfWeek;
		day_id = day_id_current;
			    	
         	if (timeTable)
         	{
         	
         		mapOfVisits = new HashMap<String, List<Visit>>();
         		headers = new ArrayList<String>();
         	     // Seven consecutive days hit seven different weekdays, so every day name is a
         	     // distinct key and headers lists them from today onward.
         	     for (int i = 1; i <= 7; i++)
         	     {
         	    	 List<Visit> visits = addIfNeedVisits(day_id, currentDayOfWeek, scheduleList);
     	        	 commonVisits.addAll(visits);
         	    	 
         	    	 
         	    	 String key = dayOfWeekStrById(currentDayOfWeek);
         	    	 headers.add(key);
         	    	 mapOfVisits.put(key,  visits);

         	    	 currentDayOfWeek++;
         			 if (currentDayOfWeek > DateTimeConstants.SUNDAY) currentDayOfWeek = DateTimeConstants.MONDAY;

                    day_id++;
         	     }
         		
         	}
         	
         	else commonVisits = addIfNeedVisits(day_id, currentDayOfWeek, scheduleList);
         	
         	// The timetable keeps copy visits; the plain list drops every visit flagged isCopy.
         	if (timeTable || commonVisits == null) listOfVisits = commonVisits;
         	else {
         		listOfVisits = new ArrayList<Visit>();
         		for (Visit visit:commonVisits)
         		{
         			if (visit.isCopy) continue;
         			listOfVisits.add(visit);
         		}
         	}
         	

         	
    	CommonProgress.hide();

		
		return listOfVisits == null || listOfVisits.size() == 0 ? false : true;
		
	}	
	
	/**
	 * Maps a Joda weekday (MONDAY 1 to SUNDAY 7) to its display name; any other value gets the
	 * "----" placeholder.
	 */
	private static String dayOfWeekStrById(int dayOfWeek)
	{
		String nameDay = "";
		
		switch (dayOfWeek) {
		case DateTimeConstants.MONDAY:
			nameDay = "Понедельник";
			break;
		case DateTimeConstants.TUESDAY:
			nameDay = "Вторник";
			break;
		case DateTimeConstants.WEDNESDAY:
			nameDay = "Среда";
			break;
			
		case DateTimeConstants.THURSDAY:
			nameDay = "Четверг";
			break;
			
		case DateTimeConstants.FRIDAY:
			nameDay = "Пятница";
			break;
			
		case DateTimeConstants.SATURDAY:
			nameDay = "Суббота";
			break;
			
		case DateTimeConstants.SUNDAY:
			nameDay = "Воскресение";
			break;
			
		default:
			nameDay = "----";
			break;
		}
		
		return nameDay;
	}
	       	 
	/**
	 * Returns the visits for one day. If the day already has not-complete visits, it returns them
	 * plus a copy of each completed visit that Visit.getCompleteVisits picks relative to them. If
	 * it has none, it creates visits from the schedules and returns what the database then holds
	 * for that day.
	 */
	private static List<Visit> addIfNeedVisits(long dayId, int dayOfWeek, List<Schedule> scheduleList )
	{
		List<Visit> visits = new ArrayList<Visit>();
		
		List<Visit> notCompleteVisits = Visit.getNotCompleteVisits(dayId);
     	if (notCompleteVisits != null) visits.addAll(notCompleteVisits);
     	
		if (notCompleteVisits.size() == 0)
     	{
     		OrmLiteSqliteOpenHelper myDbHelper = HelperFactory.getHelper();
     		SQLiteDatabase db = myDbHelper.getWritableDatabase();
     		
     		// Creation writes ProjectComplete, ProjectOfVisit and Visit records; the transaction
     		// commits them together, and endTransaction in finally rolls all of them back if an
     		// exception skips setTransactionSuccessful.
     		db.beginTransaction();
     		try 
     		{
     			List<Visit> visitsForSchedules = createVisitstForScheduleList(scheduleList, dayId, dayOfWeek);
     			 if (visitsForSchedules != null) visits.addAll(visitsForSchedules);
     			 
     			db.setTransactionSuccessful();
     			
     			} finally {
     				db.endTransaction();
     			}
     		

     	}
     	
		else {
			
			// ищем записи перед которыми нужно сделать копию.
        	List<Visit> сompleteVisitsForDub = Visit.getCompleteVisits(dayId, notCompleteVisits);
        	if (сompleteVisitsForDub != null)
        	{
        		for (Visit visit:сompleteVisitsForDub)
        		{
        			Visit visit_dub = visit.getCopy();
        			visits.add(visit_dub);
        		}

        	}
		}
		
		return visits;
	}
	
	/**
	 * Builds and stores one visit per outlet due on dayId and returns the day's not-complete
	 * visits, or null when there are no schedules at all. Schedules are grouped by project,
	 * reduced to each project's latest activation that falls on dayOfWeek, then regrouped by
	 * outlet.
	 */
	private static List<Visit> createVisitstForScheduleList(List<Schedule> allSchedules,
			long dayId, int dayOfWeek )
	{
		if (allSchedules.size() == 0) return null;
		
		// формируем список проектов
		Map<Long, List<Schedule>> scheduleByProjectId = new HashMap<Long, List<Schedule>>();

		for (Schedule schedule:allSchedules)
		{
			// skipForThisDate removes schedules that do not apply on this day before the latest
			// activation is chosen, so an excluded newer schedule does not hide an older one.
			if (schedule.skipForThisDate(dayId)) continue;
			
			List<Schedule> scheduleList = scheduleByProjectId.get(schedule.project_id);
			if (scheduleList == null)
			{
				scheduleList = new ArrayList<Schedule>();
				scheduleByProjectId.put(schedule.project_id, scheduleList);
			}

			scheduleList.add(schedule);
		}
		
		// Выбираем только последние по activated с учетом дня недели!
		List<Schedule> filtredScheduleList = new ArrayList<Schedule>();
		for (Long project_id:scheduleByProjectId.keySet())
		{
			List<Schedule> scheduleList = scheduleByProjectId.get(project_id);
			// Only the newest activation of a project counts. Example: project 5 has schedules
			// activated on day 100 for Monday and Wednesday and one activated on day 120 for
			// Tuesday; maxDate is 120, so on a Monday project 5 yields nothing. maxDate starts at
			// 0, so schedules with day_id_activated of 0 or less survive only when no later one
			// exists.
			long maxDate = 0;
			for (Schedule schedule : scheduleList)
				if (schedule.day_id_activated > maxDate) maxDate = schedule.day_id_activated; 
			
			for (Schedule schedule : scheduleList)
				if (schedule.day_id_activated == maxDate)
					if (dayOfWeek == schedule.day) filtredScheduleList.add(schedule);
		}
		
		
		
		// Grouping by outlet merges every project due at an outlet that day into a single visit.
		Map<Long, List<Schedule>> scheduleByOutletId = new HashMap<Long, List<Schedule>>();
		for (Schedule schedule:filtredScheduleList)
		{
			long outlet_id = schedule.outlet_id;
			List<Schedule> tempListOfSchedule = scheduleByOutletId.get(outlet_id);
			if (tempListOfSchedule == null)
			{
				tempListOfSchedule = new ArrayList<Schedule>();
				scheduleByOutletId.put(outlet_id, tempListOfSchedule);
			}
			tempListOfSchedule.add(schedule);
		}
		
    	// Visit ids come from a local counter read once, incremented per visit and saved back
    	// after the loop, so ids stay unique across calls.
    	long unsaveUnicNumber = SharedFunctions.getUnsaveUnicNumber();
    	List<Outlet> outletList = Outlet.getOutletsByIds(scheduleByOutletId.keySet());
		
		 for (Outlet outlet : outletList)		
	     {
	        List<Schedule> schedules = scheduleByOutletId.get(outlet.Id);
			if (outlet == null)
			{
				Message.showOk("Отсутсвует торговая точка с ид="+String.valueOf(outlet.Id));
				continue;
			}
	         
	        Visit visit = new Visit();
	            
	         visit.Id = unsaveUnicNumber;
	         unsaveUnicNumber++;
	         visit.outlet_id = outlet.Id;
	         visit.day_id = dayId;
	         visit.time = 0;
	        
	         visit.outlet_name      		 = outlet.name;
	         visit.outlet_presentation 		 = outlet.presentation;
	         visit.group_name 				 = outlet.group_name;
	         
	         visit.dayOfWeek 			 = dayOfWeek;
	         visit.outlet_address       = outlet.address;
	         int sh_index = -1;
	         
	         for (Schedule schedule : schedules)
	         {
	     		// Из каталога удаляем запись с датой начала по проекту и датой нужной нам
	     		ProjectComplete.removeNotCompleteRecord(schedule.project_id, dayId);
	     		//в каталог проектов по ТТ пишем запись о начале заполнения по этому проекту и текущей дате
	     		ProjectComplete projectComplete = new ProjectComplete();
	            projectComplete.project_id = schedule.project_id;
	            projectComplete.day_id 		 = dayId;
	         	projectComplete.createRecordInBase();
	         	
	         	
	            // Each schedule becomes a ProjectOfVisit linked to the visit by its new id,
	            // carrying the schedule's project, time, name, id and index.
	            ProjectOfVisit projectOfVisit = new ProjectOfVisit();
	            projectOfVisit.visit_id = visit.Id;
	            projectOfVisit.project_id = schedule.project_id;
	            projectOfVisit.time = schedule.time;
	            projectOfVisit.project_name = schedule.project_name;
	            projectOfVisit.schedule_id = schedule.Id;
	            // The visit takes the index of its first schedule in list order, and visit.time
	            // sums the times of all its schedules.
	            if (sh_index == -1)	sh_index = schedule.index; 
	            projectOfVisit.index = schedule.index;
	            
	            visit.time += schedule.time;
	            
	            projectOfVisit.createRecordInBase();
	         }
	         
	         // Packs both indexes into one number: first schedule index 3 and outlet index 42 give
	         // 30042. The schedule index dominates as long as outlet indexes stay below 10000.
	         visit.index = sh_index * 10000 + outlet.index;
	         
	         visit.createRecordInBase();
	     }
		 
		 SharedFunctions.saveUnsaveUnicNumber(unsaveUnicNumber);
		
		// Returns a fresh query for the day rather than the objects built here, so callers get the
		// stored records.
		return Visit.getNotCompleteVisits(dayId);
	}

	//---------------------- End Visit ------------------------------
	
	//---------------------- Process Visit ------------------------------
	
	public static List<String> getHeaders()
	{
		// Day names for the timetable in order from today; null until a timetable download and
		// again after a visit starts.
		return headers;
	}
	
	public static Map<String, List<Visit>> getMapOfVisits()
	{
		return mapOfVisits;
	}
	
	
	/**
	 * Returns listOfVisits as last built: in timetable mode it still contains copies, otherwise
	 * copies were filtered out.
	 */
	public static List<Visit> getListOfVisitsWithoutCopies()
	{
		return listOfVisits;
	}
	

	/**
	 * A position above 1 counts as out of order and needs confirmation; the "no" answer has no
	 * handler, so nothing starts. Position 1 or lower starts at once.
	 */
	public static void orderOfPositionIsOK(final Visit visit, int position)
	{
		
		currentStepOfPerformance = StepOfPerformance.StepOfPerformance_none;
		if (position > 1)
		{
			Message.showYesAndNo("Точка выбрана не по порядку. Продолжить?", new MessageResponse() {
				
				@Override
				public void buttonPress(String editText) 
				{
					startPerformaceOfPosition(visit);
				}
			}, null);
			
		}
		else startPerformaceOfPosition(visit);

		
	}
	
	
	/**
	 * Starts a visit: drops the visit lists, loads the outlet, reads route_id, resets the step to
	 * none and advances to the first step. A null visit is ignored.
	 */
	public static void startPerformaceOfPosition(Visit visit)
	{
		if (visit == null) return;
		
		listOfVisits = null;
		mapOfVisits = null;
		headers = null;
		currentVisit = visit;
		
		currentOutlet = Outlet.getOutlet(visit.outlet_id);
		currentStepOfPerformance = StepOfPerformance.StepOfPerformance_none;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
    	route_id = prefs.getLong("route_id", -1);
		
		nextStepOfPerformance();
	}
	
	
	/**
	 * Moves back one step, saves it as the visit status and runs it at once, without the UI-thread
	 * posting that nextStepOfPerformance uses.
	 */
	private static void previousStepOfPerformance()
	{
		currentStepOfPerformance = currentStepOfPerformance.previous();
		if (currentVisit != null) {
			currentVisit.status = currentStepOfPerformance.value();
			currentVisit.updateVisit();
		}
		
		performCurrentStepOfPerformance();
	}
	
	/**
	 * Callers include camera, location and server callbacks, so the advance and dispatch are
	 * posted to the UI thread whenever an activity exists; the step is read and advanced inside
	 * the runnable, at run time. Without an activity both happen inline.
	 */
	private static void nextStepOfPerformance() {
		Activity activity = SharedFunctions.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					currentStepOfPerformance = currentStepOfPerformance.next();
					performCurrentStepOfPerformance();		
				}
			});

		}
		else {
			currentStepOfPerformance = currentStepOfPerformance.next();
			performCurrentStepOfPerformance();
		}
	}
	
	private static void performCurrentStepOfPerformance()
	{
		// Catch-up: while the visit's saved status is ahead of the current step, steps advance
		// without showing anything, restoring the report and the category on the way. Example: a
		// resumed visit saved at the performingTasks value walks forward step by step until the
		// values match, and the switch below then opens performingTasks directly.
		if (currentVisit != null && currentStepOfPerformance != null)
		{
			// догоняем сохраненный статус визита
			while (currentVisit.status > currentStepOfPerformance.value())
			{
				switch (currentStepOfPerformance) {
					case StepOfPerformance_selectingProject:
						// если не восстановление
						if (notCompleteReport == null)
						{
							// A fresh run with no report to restore needs the server login code;
							// without it an error is shown and the run stops on this step.
							if (ServerApi._authCode == null)
							{
								Message.showOk("Ошибка передачи визита. Проверьте подключение.");
								return;
							}
						}
						else 
						{
							// On resume the saved report becomes current and notCompleteReport is
							// cleared, so a later pass checks the login again.
							setReport(notCompleteReport);
							notCompleteReport = null;
						}
						
						break;
						
					case StepOfPerformance_selectingCategory:
						// A category is needed only before task performing; a visit saved at
						// performingTasks or later, or with no report yet, skips this.
						if (currentVisit.status < StepOfPerformance.StepOfPerformance_performingTasks.value() && currentReport != null)
						{
							if (currentVisit.notCompleteCategoryId == -1)
							{
								Message.showOk("Error notCompleteCategoryId = -1 !!!");
								return;
							}
							else 
								 {
								 
								 // The saved category id is looked up first in the freshly loaded
								 // category list, then directly by route and id; if both fail, the
								 // run stops with an error.
								 recoverySelectCategory();
								 if (currentCategory == null) currentCategory = SKUcategory.getSKUcategory(route_id, currentVisit.notCompleteCategoryId);
								 if (currentCategory == null)
								 {
									 Message.showOk("Error recovery currentCategory!!!");
								   	 return;								
								 }
							 }
						 }
						break;
						
					default:
						break;
				}
				
				// Finish ends the catch-up even when the saved status is higher.
				if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_finish) break;
				// чтобы не перезаписывать статус countingOfNumberOfSKU_addShow следующим статусом
				else if (currentVisit.status == StepOfPerformance.StepOfPerformance_countingOfNumberOfSKU_addShow.value() && 
						currentStepOfPerformance == StepOfPerformance.StepOfPerformance_countingOfNumberOfSKU)
				{
					// Resumes on the counting step and lowers the saved status to it; the counting
					// list itself hands over to add-show once nothing is left to count.
					currentVisit.status = currentStepOfPerformance.value();
					break;
				}
				else currentStepOfPerformance = currentStepOfPerformance.next();
			}	
		}
		
		// The reached step is saved; a status at or above the finish value is left as stored.
		if (currentVisit != null && currentVisit.status < StepOfPerformance.StepOfPerformance_finish.value()) 
		{
			currentVisit.status = currentStepOfPerformance.value();
			currentVisit.updateVisit();
		}
		
		if (currentStepOfPerformance != null) 
		{
			switch (currentStepOfPerformance) {
			case StepOfPerformance_selectingProject:
				select_Project();
				break;
				
			case StepOfPerformance_selectingCategory:
				// The category list is reset so select_Category reloads it. When no category is
				// left unfilled, the visit jumps straight to performingTasks and dispatches again.
				categoryList = null;
				boolean existNotFilldCategories = select_Category(null);
				// если нет незаполненных категорий, переходим к выполнению задач
				if (!existNotFilldCategories) {
					currentStepOfPerformance = StepOfPerformance.StepOfPerformance_performingTasks;
					currentVisit.status = currentStepOfPerformance.value();
					currentVisit.updateVisit();
					categoryList = null;
					performCurrentStepOfPerformance();
				}
				break;
				
			case StepOfPerformance_getingPhotoOfSignBoard:
				Log.v("LOG_TASK", "start visit  >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				getPhotoOfSignBoard();
				break;
				
			case StepOfPerformance_viewingTasks:
				// Viewing tasks needs a report; without one the visit steps back and reruns the
				// previous step.
				if (currentReport == null) previousStepOfPerformance();
				else try {
					showTaskForViewingOrPerforming(null);
				} catch (OfflineSignException e) {
					SharedFunctions.needSignInAfterOfflineMode();
					e.printStackTrace();
				}
				break;
				
			case StepOfPerformance_countingOfNumberOfSKU:
				
				if (currentCategory == null) {Message.showOk("Error currentCategory==null (1) !!!"); break;}
				// With SKU counting off for the project, counts are marked filled for the whole
				// project and the step jumps past add-show, skipping both counting screens.
				if(currentProject.skipSkuCounting) {
					// отмечаем счет заполненным по всему проекту и пропускаем шаг
					SKUData.setCountFilledForProjectId(currentProject.Id, currentReport.Id);
					skip_up_to_after_step(StepOfPerformance.StepOfPerformance_countingOfNumberOfSKU_addShow);
				}
				else showSKU_list(MODE_COUNTING);
				break;
				
			case StepOfPerformance_countingOfNumberOfSKU_addShow:
				if (currentCategory == null) {Message.showOk("Error currentCategory==null (2) !!!"); break;}
				showSKU_list(MODE_COUNTING_ADD_SHOW);						
				break;
				
			case StepOfPerformance_gettingFirstPhotosOfGoods:
				if (currentCategory == null) {Message.showOk("Error currentCategory==null (3) !!!"); break;}
				getPhotosOfGoods();
				break;	
				
			case StepOfPerformance_chekingOOS_delete:
				if (currentCategory == null) {Message.showOk("Error currentCategory==null (4) !!!"); break;}
				
				// Whether OOS is reported is decided once per report and stored in res_skip, so
				// later categories reuse the answer. NONE asks the project's rule for the visit
				// day: NO continues with OOS, YES skips past the fill step, and YES_OR_NO asks the
				// user and stores the choice.
				switch (currentReport.res_skip) {
				case Report.RES_SKIP_NONE:
					Project.SKIP res_skip = currentProject.skipForThisDate(currentVisit.day_id);
					switch (res_skip) {
						case SKIP_NO:
							currentReport.res_skip = Report.RES_SKIP_NO;
							currentReport.updateStatus();
							currentProject.selectSkipNO(currentVisit.day_id);
							continueOOS();
							break;
							
						case SKIP_YES:
							currentReport.res_skip = Report.RES_SKIP_YES;
							currentReport.updateStatus();
							skipOOS_up_to_after_fill();
							break;
							
						case SKIP_YES_OR_NO:
							Message.showYesAndNo("Вы хотите заполнить отчеты?", new MessageResponse() {
								
								@Override
								public void buttonPress(String editText) 
								{
										currentReport.res_skip = Report.RES_SKIP_NO;
										currentReport.updateStatus();
										currentProject.selectSkipNO(currentVisit.day_id);
										continueOOS();
								}
								
							}, new MessageResponse() {
								
								@Override
								public void buttonPress(String editText) 
								{
									currentReport.res_skip = Report.RES_SKIP_YES;
									currentReport.updateStatus();
									skipOOS_up_to_after_fill();
								}
							});
							
							break;

						default:
							break;
						}
					break;
				case Report.RES_SKIP_YES:
					skipOOS_up_to_after_fill();
					break;
				case Report.RES_SKIP_NO:
					continueOOS();
					break;	
				}
				
				break;
				
			case StepOfPerformance_chekingOOS_fill:
				if (currentCategory == null) {Message.showOk("Error currentCategory==null (5) !!!"); break;}
				
				// A project without indicators has nothing to fill, so OOS is marked filled for
				// the current category and the fill step is skipped.
				if (!Indicator.existIndicatorsForProjectID(currentProject.Id)) 
				{
					// индикаторов нет - отмечаем OOS заполненным по всему проекту
					SKUData.setOOSFilledForProjectId(currentProject.Id, currentReport.Id, currentCategory.Id);
					skipOOS_up_to_after_fill();
				}
				else showSKU_list(MODE_FILL);
				break;
				
				
			case StepOfPerformance_gettingSecondPhotosOfGoods:
				if (currentCategory == null) {Message.showOk("Error currentCategory==null (6) !!!"); break;}
				getPhotosOfGoods();
				break;	
				
			case StepOfPerformance_jumpToNextCategoryIfNeed:
				
				List<SKUcategory> skUcategories_notFilled;
     			List<SKUcategory> skUcategories_notFilled_final;
     			
				// The list is reloaded so the flags set during this category's pass count. If the
				// current category still shows as unfilled, it is reloaded once more and a test
				// error is shown when the category is still there.
				categoryList = SKU.listOfCategories(currentProject,currentOutlet, route_id,currentReport);
     			skUcategories_notFilled = getNotFilledCategories();
     			
     			// если currentCategory до сих пор в списке незаполненных, перечитываем список и сообщаем об ошибке
     			if (skUcategories_notFilled != null && skUcategories_notFilled.size() > 0)
     			{
     				if (skUcategories_notFilled.contains(currentCategory))
     				{
     					categoryList = SKU.listOfCategories(currentProject,currentOutlet, route_id,currentReport);
		     			skUcategories_notFilled = getNotFilledCategories();
		     			
		     			if (skUcategories_notFilled != null && skUcategories_notFilled.size() > 0)
		     			{
		     				for (SKUcategory skuCategory:skUcategories_notFilled)
		     				{
		     					if (skuCategory.Id == currentCategory.Id)
		     					{
		     						Message.showOk("Test Error 2 !!!!");
		     						break;
		     					}

                                  }
		     					
		     				}
     				}
     			}

				skUcategories_notFilled_final = skUcategories_notFilled;
				
				// If other unfilled categories remain, the visit returns to selectingCategory with
				// this list after the notice; if none remain, the step advances past category
				// work.
				if (skUcategories_notFilled != null && skUcategories_notFilled.size() > 0) {
					//пользователь должен сам решить когда взять следующую категорию
					Message.showOk("Заполнение категории \""+currentCategory.name+"\" завершено. Переходим к следующей категории", new MessageResponse() {
						
						@Override
						public void buttonPress(String editText) 
						{
							currentCategory = null;
							currentStepOfPerformance = StepOfPerformance.StepOfPerformance_selectingCategory;
							currentVisit.status = currentStepOfPerformance.value();
							currentVisit.updateVisit();
							select_Category(skUcategories_notFilled_final);
							
						}
					});
				}
				else 
				{
					currentCategory = null;
					nextStepOfPerformance();
				}
				
				break;
				
			case StepOfPerformance_performingTasks:
				// Performing uses the same type list as viewing, but with the completed status as
				// the limit instead of viewed.
				try {
					showTaskForViewingOrPerforming(null);
				} catch (OfflineSignException e) {
					SharedFunctions.needSignInAfterOfflineMode();
					e.printStackTrace();
				}
				break;	
				
			case StepOfPerformance_finish:
				finishCurrentPerformance();
				break;

			default:
				break;
			}

		}
	}
	//******************** End Process Visit **************************
	
	//==================== Process Begin Visit ================================
	
	private static void skip_up_to_after_step(StepOfPerformance stepOfPerformance)
	{
		// Saves the given step as the status and then advances, so the visit lands on the step
		// after it; skipOOS_up_to_after_fill passes chekingOOS_fill and so lands on the step that
		// follows fill.
		currentStepOfPerformance = stepOfPerformance;
		currentVisit.status = currentStepOfPerformance.value();
		currentVisit.updateVisit();
		nextStepOfPerformance();
	}
	
	private static void skipOOS_up_to_after_fill() 
	{
		skip_up_to_after_step(StepOfPerformance.StepOfPerformance_chekingOOS_fill);
	}
	
	private static void continueOOS()
	{
		// Shows the current category's SKU list in delete mode, where an SKU can be reported as
		// absent with a reason.
		showSKU_list(MODE_DELETE);
	}
	
	
	//+++++++++++++++++++++++++ Step 0 +++++++++++++++++++++++++
	//---- Take photo of signboard  
	
	
	private static void getPhotoOfSignBoard() 
	{
		
		// Prompts for the signboard photo. Progress is shown before the camera opens; a cancelled
		// capture (null file) prompts again, and a photo goes to the mock-location and GPS checks.
		// savePhotoOfSignBoard hides the progress at the end.
		Message.showOk("Сделайте фото вывески", new MessageResponse() {
			
			@Override
			public void buttonPress(String editText) {
				
				CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
				CameraIntend.getPhoto(new CameraIntendResult() {
					
					@Override
					public void onComplete(final File file, boolean canceled) {
						
						if (file == null) {
							getPhotoOfSignBoard();
							CommonProgress.hide();
						}
						else {
							getGPSofPhoto(file);
						}
						
					}
				});

			}
		});
		
	}
	
	/**
	 * Prompts for a current photo. With or without one it brings the signboard prompt up again,
	 * and a taken photo also goes through the GPS checks.
	 */
	public static void getActualPhoto()
	{ 
		Message.showOk("Сделайте актуальное фото", new MessageResponse() {
			
			@Override
			public void buttonPress(String editText) {
				
				CameraIntend.getPhoto(new CameraIntendResult() {
					
					@Override
					public void onComplete(final File file, boolean canceled) {
						
						if (file == null) {
							getPhotoOfSignBoard();
							CommonProgress.hide();
						}
						else {
							getPhotoOfSignBoard();
							getGPSofPhoto(file);
						}
						
					}
				});

			}
		});
		
	}
	
	/**
	 * Requests a fresh location with the outlet's stored position as reference. onComplete only
	 * logs; the result is used once the scan reports finished, when progress is hidden and the
	 * distance check runs.
	 */
	private static void checkGPSMockLocation(final File file)
	{
		Object lock = new Object();
		synchronized (lock) 
		{
			
			final Location locationOfOutlet = SharedFunctions.locationFromString(currentOutlet.coord);
			
			CommonProgress.show("Пожалуйста, подождите. Идет получение GPS координат ... ");
			LocManager.getCurrentNotLastKnownLocation(LocManager.Locator.START, locationOfOutlet, new LocationsResponse() {
				
				@Override
				public void onComplete(Location location) 
				{
					CustomLogException.PrintToLog(MerchApplication.getAppContext(), "FUSE LocationsResponse", LogLevel.ADVANCED);
				}

				@Override
				public void onScannFinish(boolean finished,
						final Location location) {
					
					if (finished)
					{
						CommonProgress.hide();
						CustomLogException.PrintToLog(MerchApplication.getAppContext(),"LOC onScannFinish "+(location != null ? String.valueOf(location.getLatitude()) : "null"), LogLevel.ADVANCED);
						
						checkGPSofPhoto(file, location);
					}
				}
			});
			
		}
		
	}
	/**
	 * Gates the location request on device settings. With mock locations on, the user is sent to
	 * the developer settings and the check reruns when the setting changes; with GPS off, the user
	 * is asked to enable it and retry; otherwise the location is requested.
	 */
	private static void getGPSofPhoto(final File file)
	{
		
		boolean isMockLocationOn = PhoneSettings.isMockLocationOn();
		
		if (isMockLocationOn)
		{
			Message.show("НЕОБХОДИМО отключить опцию \"Mock Location\" или \"Отладка местоположения\", которая позволяет использовать подложные координаты", 
					"ВЫКЛЮЧИТЬ", new MessageResponse() {
				
				@Override
				public void buttonPress(String editText) {
					
					Intent sBarIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					sBarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MerchApplication.getAppContext().startActivity(sBarIntent);
					
					final ContentResolver contentResolver = MerchApplication.getAppContext().getContentResolver();
					final AppOpsManager appOps = (AppOpsManager) MerchApplication.getAppContext().getSystemService(Context.APP_OPS_SERVICE);
					// Changes arrive on the main thread, where the check runs after a photo too.
					Handler handler = new Handler(Looper.getMainLooper());
					// Captured at press time. The observer is registered only when this is true,
					// so in practice a change reruns getGPSofPhoto, which reads the setting again.
					final boolean isMockLocationOn = PhoneSettings.isMockLocationOn();
					final ContentObserver observer = new ContentObserver(handler) {

						@Override

						public void onChange(boolean selfChange) {

							super.onChange(selfChange);
							// One change answers this press; a press in the dialog shown again
							// starts a watch of its own.
							contentResolver.unregisterContentObserver(this);
							synchronized (this) {
								
								if (isMockLocationOn) {
									
									Performance.getGPSofPhoto(file);
									
								} else {
									
									Performance.checkGPSMockLocation(file);
								}
								
								
							}
						}

					};
					// From API 23 on mock location is an app op, which no setting reports: its
					// change is handed to the observer.
					final AppOpsManager.OnOpChangedListener opWatch = new AppOpsManager.OnOpChangedListener() {
						@Override
						public void onOpChanged(String op, String packageName) {
							// The listener removes itself and passes a single change on to the
							// observer, which then unregisters itself.
							appOps.stopWatchingMode(this);
							observer.dispatchChange(false, null);
						}
					};
					try {
						Uri setting;
						// Below API 23 the legacy secure setting is observed; from 23 on, the
						// app op is watched as well.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							setting = Settings.Secure
									.getUriFor(Settings.Secure.ALLOW_MOCK_LOCATION);
						} else {
							setting = Settings.Secure.getUriFor("android:mock_location");
						}
						if (isMockLocationOn) {
							try {
								contentResolver.registerContentObserver(setting, true,
										observer);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									appOps.startWatchingMode(AppOpsManager.OPSTR_MOCK_LOCATION, MerchApplication.getAppContext().getPackageName(), opWatch);
								}
							} catch (Exception ex) {
								ex.getMessage();
							}
						} else {
							try {
								contentResolver.unregisterContentObserver(observer);
							} catch (Exception ex) {
								ex.getMessage();
							}
						}
					} catch (Exception err) {
					}
				}
			}, "", new MessageResponse() {
				
				// The second button has an empty label and does nothing.
				@Override
				public void buttonPress(String editText) {
				}
			});
		}
		else if (!FusedGoogleLocation.isGpsOn()) 
		{
			Message.showOk("GPS отключен. Включите и попробуйте еще раз.", new MessageResponse() {
				
				@Override
				public void buttonPress(String editText) 
				{
					getGPSofPhoto(file);
				}
			});
		}
		else checkGPSMockLocation(file);
		
	}
	
	private static void checkGPSofPhoto(final File file, final Location location)
	{
		
		if (location == null)
		{
			Message.show("Не удалось определить GPS координаты. Проверьте включен ли GPS на устройстве? (PS В здании получение точного местоположения проблематично)", "Определить заново", new MessageResponse() {
				
				@Override
				public void buttonPress(String editText) 
				{
					getGPSofPhoto(file);
				}
				
			}, "Продолжить", new MessageResponse() {
				
				@Override
				public void buttonPress(String editText) {

					// With no location, the user may retry or continue with a stub at latitude 89,
					// longitude 0; the stub goes through the reason dialog and is sent as the
					// start location.
					Location stub_location = new Location("");
					stub_location.setLatitude(89);
					stub_location.setLongitude(0);
										
					continueWithFailedGPS(file, stub_location);
				}
			});
		}
		else {
			final Location locationOfOutlet = SharedFunctions.locationFromString(currentOutlet.coord);
			
			if (currentOutlet != null)
			{
				
				// An outlet without stored coordinates cannot be compared, so after a notice the
				// visit continues through the reason dialog with the measured location.
				if (currentOutlet.coord == null || locationOfOutlet == null)
				{
					Log.e(TAG, "currentOutlet.coord == null)");
					Message.showOk("Для данной ТТ отсутствуют GPS координаты.", new MessageResponse() {
						
						@Override
						public void buttonPress(String editText) {
							continueWithFailedGPS(file, location);
						}
					});
					

				}
				else {

					String coords_message = " | Ваши координаты "+location.getLatitude()+" ," +location.getLongitude()+"  точность "+location.getAccuracy() 
							+ "| Координаты ТТ "+locationOfOutlet.getLatitude()+ " ," +locationOfOutlet.getLongitude();
					
					String test_message = "";

					float distantBetweenPpoints;
					
					float lat = (float)location.getLatitude();
					
					String MESSAGE_distantToTT;
					
					try {
						// distanceTo gives metres. Above 1000 the distance is shown in km with two
						// decimals (1534.2 m gives 1.53), otherwise in metres with one decimal;
						// String.format uses the default locale, so the separator may be a comma.
						// A failure sets the distance to 0.
						distantBetweenPpoints = locationOfOutlet.distanceTo(location);
						
						if (distantBetweenPpoints>1000)
						{
							MESSAGE_distantToTT = String.format("%.2f", distantBetweenPpoints/1000) + " (км).";
						}
						else {
							MESSAGE_distantToTT = String.format("%.1f", distantBetweenPpoints) + " (метров).";
						}
						
					} catch (Exception e) {
						distantBetweenPpoints = 0;
						
						MESSAGE_distantToTT = " не определено "+e.getMessage(); 
					}
					
					
					// Within 250 m the photo is saved without a reason; anything farther needs a
					// retry or a chosen reason.
					if (distantBetweenPpoints<250)
					{
						savePhotoOfSignBoard(file, location, null);
					}
					else {
						
						String mMessage;
						
						// Message choice: latitude 89 means the stub, so no real position;
						// accuracy under 50 m reports the distance; over 50 m reports low
						// precision; exactly 50 falls back to the plain distance.
						if (lat == 89)	mMessage = "Ваша текущая координата не определена!"+test_message;
						else if (location.getAccuracy() < 50) mMessage = "Вы находитесь на расстоянии "+MESSAGE_distantToTT+test_message;
						else if (location.getAccuracy() > 50) mMessage = "Координата не может быть определена с высокой точностью. Расстояние от ТТ "+MESSAGE_distantToTT+test_message;
						else	mMessage = "Вы находитесь на расстоянии "+MESSAGE_distantToTT+test_message;
						Message.show(mMessage+" ", "Определить заново", new MessageResponse() 
																		{
																			
																			@Override
																			public void buttonPress(String editText) 
																			{
																				getGPSofPhoto(file);
																			}
																		}, "Начать с текущими", new MessageResponse() {
																			
																			@Override
																			public void buttonPress(String editText) 
																			{
																				continueWithFailedGPS(file, location);
																			}
																		});
					}    									
				}
			}

		}
	}
	
	private static  void continueWithFailedGPS(final File file, final Location location)
	{

		// Reasons come from the route's list; the chosen one is passed to the server call and the
		// local start record.
		List<EObject> reasons = EObject.getInvalidOutletGPSReasons(route_id);
		
		Message.showWithItems("Выберите причину", reasons, new MessageItemResponse() {

			@Override
			public void itemSelected(MessageItem messageItem) {
				final EObject reason = (EObject)messageItem;
				savePhotoOfSignBoard(file, location, reason);
			}
		});

	}
	
	private static void savePhotoOfSignBoard(File file, Location location, EObject reason)
    {
		 CommonProgress.hide();
         
         // The signboard photo is recorded with no report, task, comment or category (all -1) and
         // status created.
         PhotoForServer photoForServer = new PhotoForServer();
         
         photoForServer.Id = SharedFunctions.getNextUnicNumber();
         photoForServer.visit_id = currentVisit.Id;
         photoForServer.report_id = -1;
         photoForServer.task_id = -1;
         photoForServer.comment_id = -1;
         photoForServer.type = PhotoForServer.TYPE_PHOTO_OF_SIGNBOARD;
         photoForServer.pathToFile = file.getPath();
         photoForServer.status = PhotoForServer.STATUS_CREATED;
         photoForServer.category_id = -1;
         photoForServer.createRecordInBase();
         
         // The location travels as "lat,lon" text, or null when there is none.
         String locationSTR=null;
         
         if(location != null)
         locationSTR = String.valueOf(location.getLatitude())+","+ String.valueOf(location.getLongitude());
   
         long photo_reason_id = -1;
         if (reason != null) photo_reason_id = reason.Id;
         
         final long photo_reason_id_final = photo_reason_id;
         
         
         final String locationForVisit = locationSTR;
         
         // Opens the visit on the server with the outlet, location and reason id. Success swaps in
         // the server's visit id and advances; a login failure clears all state without advancing;
         // any other failure stores the device time as the start date, with the location and
         // reason, and advances offline.
         ServerApi.startVisit(-1, currentVisit.outlet_id, locationSTR, reason != null? reason.Id : -1, new ServerApi.API_complete_object() {
             
                @Override
             public void complete(Boolean success, String message, boolean authFailed, Object object) 
                {
                		 			 
                    if (success)
                    {
                     // The server's new visit id arrives as the result object, cast to Long.
                     Long visit_id_fromServer = (Long)object;
                     currentVisit.updateVisitIdFromServer(visit_id_fromServer);
                     nextStepOfPerformance();
                    }
                    else 
                    	if (authFailed) 
                    		finishClearVars();
                    	else {
                            try {
								CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
                            long start_visit_date;
                			try {
                				// An OfflineSignException asks the user to sign in and leaves the
                				// step where it is.
                				start_visit_date = SharedFunctions.getCurrentDateTimeFromPref();
                			} catch (OfflineSignException e) {
                                SharedFunctions.needSignInAfterOfflineMode();
                                e.printStackTrace();
                                return;
                            }
                                 
                			currentVisit.updateStartVisitDate(start_visit_date, locationForVisit, photo_reason_id_final );

                			
                			nextStepOfPerformance();
                            	
                    	}
                    		                
                }
            });
                                    
    
    }
	
	////++++++++++++++++++++++++++ End Step 0
	
	
	//////++++++++++++ select Project
	
	private static void select_Project()
	{
		// Creates a Report for each of the visit's projects that has none yet, matched by visit,
		// project and schedule, with an id from the shared counter. It then offers the reports
		// Report.getNoneReports returns for the visit.
		List<ProjectOfVisit> listOfProjectOfVisits = ProjectOfVisit.getProjectsOfVisit(currentVisit.Id);
		
		for (ProjectOfVisit projectOfVisit:listOfProjectOfVisits)
		{
			
			Report report = Report.getReport(currentVisit.Id, projectOfVisit.project_id, projectOfVisit.schedule_id);
			if (report == null)
			{
				Report newReport = new Report();
				newReport.Id = SharedFunctions.getNextUnicNumber();
				newReport.visit_id = currentVisit.Id;
				newReport.project_id = projectOfVisit.project_id;
				newReport.project_name = projectOfVisit.project_name;
				newReport.schedule_id = projectOfVisit.schedule_id;
				
				
				newReport.createRecordInBase();
				
			}
		}
		
		List<Report> reports = Report.getNoneReports(currentVisit.Id);
		
		showListOfReports(reports);
		

	}
	
	private static void showListOfReports(final List<Report> reports)
	{
		// With no report left to pick, the visit moves to finish and is finished directly.
		if (reports.size() == 0)
		{
			currentStepOfPerformance = StepOfPerformance.StepOfPerformance_finish;
			currentVisit.status = currentStepOfPerformance.value();
			currentVisit.updateVisit();
			
			
			finishCurrentPerformance();
		}
		else {
		
			// Picking a report starts it and advances the visit.
			Message.showWithItems("Проекты", reports, new MessageItemResponse()
			{
	
				@Override
				public void itemSelected(MessageItem messageItem) {
					Report report = (Report)messageItem;
					ReportSelected(report);
				}
				
			}, null, null, null, null);
		
		}
		
	}
	
	private static void ReportSelected(Report report)
	{		
		
		try {
			// Starting may need a sign-in after offline work; then the report is not set and the
			// step does not advance.
			report.startReportWithoutSaving();
		} catch (OfflineSignException e) {
            SharedFunctions.needSignInAfterOfflineMode();
            e.printStackTrace();
            return;
        }
		setReport(report);
		
		nextStepOfPerformance();
	}
	

	
	private static void setReport(Report report)
	{
		// Also restores a saved report on resume, so it marks the report begun and loads its
		// project each time.
		currentReport = report;
		
		currentReport.updateToBeganStatus();
		
		currentProject = Project.getProject(currentReport.project_id);
	}
	//////-----------Select Project
	
	
	//+++++++++++++++++++++++++ Step 1 +++++++++++++++++++++++++
	//---- Select Task  
	private static void showTaskForViewingOrPerforming(EObject lastType) throws OfflineSignException
	{
		// With lastType null, rebuilds the task map from every task type of the route: comments
		// (TASK_TYPE_COMMENT_ID) come from Comment, other types from Task, both limited by status,
		// and empty types are left out. With a type, that type's list is emptied after its tasks
		// were walked. An empty map advances the visit; otherwise a saved type reopens directly or
		// the sorted type list is shown.
		if (lastType == null)
		{
			List<EObject> taskTypes = EObject.getTaskType(route_id);
			mapOfListOfTask = new HashMap<EObject, List<? extends AbstractTask>>();
			String idOfProjects = String.valueOf(currentReport.project_id);
			
			for (EObject taskType:taskTypes)
			{
			
				List<? extends AbstractTask> abstractTasks;
				
				int LimitOfStatus;
				
				// The status limit passed to both queries: viewed while viewing, completed while
				// performing.
				if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_viewingTasks) LimitOfStatus = AbstractTaskData.TASK_STATUS_VIEWED;
				else LimitOfStatus = AbstractTaskData.TASK_STATUS_COMPLETED;
				
				// тип задач 400 - комментарии
				if (taskType.Id == EObject.TASK_TYPE_COMMENT_ID) 
				{
					abstractTasks = Comment.getComments(route_id, currentOutlet, currentReport.Id,LimitOfStatus,currentReport.project_id);
				}
				else abstractTasks = Task.getTasks(route_id, (int) taskType.Id, currentOutlet, idOfProjects, currentReport.Id, LimitOfStatus);
				
				if (abstractTasks != null && abstractTasks.size() > 0)
				{
					mapOfListOfTask.put(taskType, abstractTasks);
				}
			}
		}
		else 
		{
			List<? extends AbstractTask> tasks = mapOfListOfTask.get(lastType);
			// The map keeps the key, so the type stays listed with a count of zero.
			tasks.clear();
		}
		
		if (mapOfListOfTask.entrySet().size() == 0)
		{
			nextStepOfPerformance();
		}
		else {
			
			// Continue is offered only when every type's count is zero, so all listed tasks must
			// be worked before moving on.
			boolean showContinueButton = true;
			for (Map.Entry<EObject, List<? extends AbstractTask>> entry : mapOfListOfTask.entrySet())
			{
				EObject eObject = entry.getKey();
				List<? extends AbstractTask> tasks = entry.getValue();
				// The count is stored on the type object itself; the list's selection handler
				// reads it.
				eObject.count = tasks != null ? tasks.size() : 0; 
				
				if (eObject.count > 0) showContinueButton = false;
			}
			
			List<EObject> listOfEObject = new ArrayList<EObject>(mapOfListOfTask.keySet());
			
			
			// A type id saved on the report reopens that type directly, resuming a type left
			// mid-way.
			if (currentReport.dont_complete_id_1 >= 0)
			{
				long type_id = currentReport.dont_complete_id_1;
				
				for (EObject typeOfTask:listOfEObject)
				{
					if (typeOfTask.Id == type_id) 
					{
						taskTypeSelected(typeOfTask);
						return;
					}
					
				}
			}
			
			// Types are listed in ascending id order.
			Collections.sort(listOfEObject, new Comparator<EObject>() {

				@Override
				public int compare(EObject eObject1, EObject eObject2) 
				{
					return (int)(eObject1.Id - eObject2.Id);
				}
			});
			
			SimpleList.show("Задачи", listOfEObject, showContinueButton, new ResultOfSimpleList() {
				
				@Override
				public boolean itemSelected(ObjectOfSimpleList item) 
				{
					EObject selectedType = (EObject)item;
					// Picking a type with no tasks left is refused by returning false.
					if (selectedType.count == 0) return false;
					
					taskTypeSelected(selectedType);
					return true;

				}
				
				@Override
				public void buttonContinuePress() {
					nextStepOfPerformance();
				}
			});

		}
	}

	
	/**
	 * True only during the viewing step, so callers can tell viewing from performing.
	 */
	public static Boolean tasksAreBeingViewed()
	{
		return currentStepOfPerformance == StepOfPerformance.StepOfPerformance_viewingTasks;
	}
		
	private static void taskTypeSelected(EObject selectedType)
	{
		// The type id is saved on the report so an interrupted run reopens this type.
		currentTypeOfTask = selectedType;
		currentReport.updateDontCompleteId_1(currentTypeOfTask.Id);
		List<? extends AbstractTask> listOfTasks = mapOfListOfTask.get(currentTypeOfTask);
		
		iteratorOfTasks = listOfTasks.iterator();
		
		showNextTask();		
	}
	
	/**
	 * Takes the next task and routes it by its saved status for this report: opened or viewed
	 * opens TaskActivity, performed goes to the photo step, take-photo goes to the indicators.
	 * Other statuses do nothing here.
	 */
	private static void showNextTask()
	{
		
		if (iteratorOfTasks.hasNext())
		{
			CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
			currentTask = iteratorOfTasks.next();
			currentTaskData = currentTask.getData(currentReport.Id);
			switch (currentTaskData.status) {
				case AbstractTaskData.TASK_STATUS_OPENED: case AbstractTaskData.TASK_STATUS_VIEWED:
					SharedFunctions.startActivity(TaskActivity.class);
					break;
					
				case AbstractTaskData.TASK_STATUS_PERFORMED:
					CommonProgress.hide();
					takePhotoForCurrentTask();
					break;
					
				case AbstractTaskData.TASK_STATUS_TAKE_PHOTO:
					CommonProgress.hide();
					fillIndicatorsForCurrentTask();
					break;
					
	
				default:
					break;
			}
		}
		else 
		{
			// Type finished: the saved type id is cleared first, so the type list shown next does
			// not reopen it through the dont_complete_id_1 check.
			currentReport.updateDontCompleteId_1(-1);
			
			currentTask = null;
			currentTaskData = null;
			iteratorOfTasks = null;
			try {
				showTaskForViewingOrPerforming(currentTypeOfTask);
			} catch (OfflineSignException e) {
				SharedFunctions.needSignInAfterOfflineMode();
				e.printStackTrace();
			}
			currentTypeOfTask = null;
		}
	}
		
	/**
	 * Records the view and moves to the next task; ignored when no task is current.
	 */
	public static void currentTaskHasBeenViewed()
	{
		if(currentTask != null)
		{
			currentTaskData.hasBeenViewed();
			showNextTask();
		}
	}
	
	public static void currentTaskHasBeenCanceled()
	{
		
		// The reason list is shown first; only picking a reason records the cancellation and moves
		// to the next task.
		List<EObject> reasons = EObject.getTaskCanceledReasons(route_id);
		
		Message.showWithItems("Выберите причину", reasons, new MessageItemResponse() {
			
			@Override
			public void itemSelected(MessageItem messageItem) {
				EObject reason = (EObject)messageItem;
				taskCanceledWithReason(reason);
			}
		});
		
	}
	
	private static void taskCanceledWithReason(EObject reason)
	{
		currentTaskData.hasBeenCanceled(reason);
		showNextTask();
	}
		
	public static void currentTaskHasBeenPerformed()
	{
		if(currentTask != null)
		{
				// Both the task and its per-report data are marked performed before the photo
				// step.
				currentTask.hasBeenPerformed();
				currentTaskData.hasBeenPerformed();
			
			takePhotoForCurrentTask();
		}
	}
	
	private static void takePhotoForCurrentTask()
	{
		// For a required photo, a task not yet in take-photo status must get its first photo; once
		// it has one, the user may add more or go on to the indicators. A task without a required
		// photo is marked take-photo and goes straight to the indicators.
		if (currentTask.requiredPhoto())
		{
			
			if (currentTaskData.status != AbstractTaskData.TASK_STATUS_TAKE_PHOTO)
			{
				Message.showOk("Для этой задачи необходимо сделать фото", new MessageResponse() {
					
					@Override
					public void buttonPress(String editText) {
						takePhotoForTask();
					}
				});
				
			}
			else Message.showYesAndNo("Сделать ещё фотографию?", new MessageResponse()
			{
				
				@Override
				public void buttonPress(String editText) 
				{
					takePhotoForTask();
				}
			}, new MessageResponse()
			{
				
				@Override
				public void buttonPress(String editText) 
				{
					fillIndicatorsForCurrentTask();					
				}
			});
			
					
		}
		else
		{
			currentTaskData.hasBeenTakePhoto();
			fillIndicatorsForCurrentTask();
		}
	}
	
	private static void takePhotoForTask()
	{ 
		CommonProgress.show("Пожалуйста, подождите. Идет обработка...");
		
        
        CameraIntend.getPhoto(new CameraIntendResult() {
            
            @Override
            public void onComplete(final File file, boolean canceled) {
            	
                // A cancelled capture calls currentTaskHasBeenPerformed again, which re-marks the
                // task and prompts anew, so a required photo cannot be skipped by cancelling.
                if (file == null) {
                	CommonProgress.hide();
                	currentTaskHasBeenPerformed();
                }
                else {
                	// After a photo the status is take-photo, so takePhotoForCurrentTask next asks
                	// about another photo instead of demanding the first.
                	currentTaskData.hasBeenTakePhoto();
                	currentTask.savePhotoForTask(file, currentVisit, currentReport);
                	CommonProgress.hide();
                	takePhotoForCurrentTask();
                }
                
            }
        });
	}
	
	//******************** End Task **************************   
	
	//==================== Process Photo ================================

	public static boolean photo_required_DMP()
	   {
	    	// The first goods-photo step reads the project's first flags; any other step reads the
	    	// second ones.
	    	if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods)  return currentProject.photo_required_DMP_first;
	    	else return currentProject.photo_required_DMP_second;
	    }
	    
	public static boolean photo_required_MAIN()
	{
	    if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods)   return currentProject.photo_required_Main_first;
	    else  return currentProject.photo_required_Main_second;
	}
    
    /**
     * Continue is allowed when, for both DMP and shelf, the photo is either not required on this
     * step or no longer needed. Example: first step, DMP required and needPhotoDmp true gives
     * false.
     */
    public static boolean showContinueForPhotoAct(boolean needPhotoDmp, boolean needPhotoShelve)
    {
    	if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods)  
    		return (!currentProject.photo_required_DMP_first || !needPhotoDmp) && (!currentProject.photo_required_Main_first || !needPhotoShelve); 
    	else return (!currentProject.photo_required_DMP_second || !needPhotoDmp) && (!currentProject.photo_required_Main_second || !needPhotoShelve);
    }

    /**
     * True during the first goods-photo step.
     */
    public static boolean stepBeforeMerchendising() { return  currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods; }
    //*************************** End Process Photo ******************************
	

	  
	    private static void fillIndicatorsForCurrentTask()
	    {
	    	
	        // A task without indicators is completed at once and the next task is shown.
	        if(!showIndicatorsIfNeedForTask(currentTask)) 
	        {
	            currentTaskData.hasBeenCompleted();
	            showNextTask();
	        }
	    }
	    
	    /**
	     * Returns false when the task has no indicators. Otherwise stored values for this report
	     * are loaded into the indicators, continue is offered only when every required one is
	     * filled, the task id is saved on the report as dont_complete_id_2, and the list is shown,
	     * returning true.
	     */
	    private static boolean showIndicatorsIfNeedForTask(final AbstractTask task)
	    {
	        boolean result = false;
	        
	        final List<TaskIndicator> indicators = task.getIndicators();
	        
	        if (indicators == null || indicators.size() == 0) return result;
	        
	        boolean requiredIndicatorsFilled = true;
	        
	        for(TaskIndicator indicator : indicators)
	        {
	        	TaskIndicatorData indicatorData = TaskIndicatorData.getTaskIndicatorData(task.Id, indicator.Id, currentReport.Id);
	            if (indicatorData != null) 
	            {
	            	indicator.currentValue = indicatorData.value;
	            	indicator.filled = true;
	            }
	            
	            
	            if (indicator.required && !indicator.filled) requiredIndicatorsFilled = false;
	        }
	        
	        int mask = CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW | CustomList.MASK_SET_ACTIVE_FIRST_LINE;
	        if (requiredIndicatorsFilled) mask|=CustomList.MASK_SHOW_BUTTON_CONTINUE;
	       
	        currentReport.updateDontCompleteId_2(task.Id);

	        CustomList.show(Arrays.asList(new String[]{"Индикатор"}),
	                mask,
	                "Условия выполнения",
	                null,
	                indicators,
	                null,
	                new ResultOfCustomList() 
	                {
	                    @Override
	                    public boolean itemSelected(ObjectOfCustomList item) 
	                    {

	                        if (item == null) return false;
	                        else 
	                        {
	                        	final TaskIndicator indicator = (TaskIndicator)item;
	                            selectedTaskIndicator(indicator,task,indicators);
	                        }
	                        return true;
	                    }

	                    @Override
	                    public boolean buttonOnItemPress(ObjectOfCustomList objectOfCustomList) {
	                        return false;
	                    }

	                    @Override
	                    public boolean buttonContinuePress() 
	                    {
	                        CustomList.clear();
	                        currentTaskData.hasBeenCompleted();
	                        showNextTask();
	                        return true;
	                    }

	                    @Override
	                    public boolean buttonBackPress() {
	                        return false;
	                    }

	                });
	        result = true;

	        return result;
	    }
	    
	    /**
	     * Saves the edited value for this task, indicator and report, then completes the task when
	     * all indicators are filled, or refreshes the list.
	     */
	    private static void selectedTaskIndicator(final TaskIndicator indicator,final AbstractTask task, final List<TaskIndicator> indicators)
	{
	
	    Message.showEditIndicator(indicator, new MessageResponse() 
	    {
	        @Override
	        public void buttonPress(String editText) 
	        {
	            TaskIndicatorData taskIndicatorData = new TaskIndicatorData();
	            taskIndicatorData.task_id = task.Id;
	            taskIndicatorData.value = editText;
	            taskIndicatorData.indicator_id = indicator.Id;
	            taskIndicatorData.report_id = currentReport.Id;
	            taskIndicatorData.createRecordInBaseOrUpdateValue();

	            indicator.filled = true;
	            indicator.currentValue = editText;
	           
	            boolean finishableChek = checkFinishOfTaskIndicator(indicators);
	            if (finishableChek)
	            {
	               
	                CustomList.clear();
	                currentTaskData.hasBeenCompleted();
	                showNextTask();
	            }
	            else CustomList.updateData();
	        }
	    }, null);

}

/**
 * True only when every indicator is filled. Otherwise, as a side effect, it shows the continue
 * button once all required ones are. Example: one required indicator filled and one optional empty
 * give false with the button shown.
 */
private static boolean checkFinishOfTaskIndicator(List<TaskIndicator> indicators)
{
    boolean requiredIndicatorsFilled = true;
    boolean allIndicatorsFilled = true;
    for (TaskIndicator indicator:indicators)
    {
        if (!indicator.filled) 
        {
        	allIndicatorsFilled = false;
        	
        	if (indicator.required) 
        		requiredIndicatorsFilled = false;
        }
    }
    
    if (allIndicatorsFilled)
    {
    	return true;
    }
    
    else if(requiredIndicatorsFilled)
    	          CustomList.showContinueButton();
    return false;
	
}
	    
	    
	//+++++++++++++++++++++++++ Step selectingCategory +++++++++++++++++++++++++
	//---- Photo of goods   
    private static void recoverySelectCategory() 
    {
    	// Used on resume: reloads the categories and picks the saved one, leaving currentCategory
    	// null when it is no longer in the list.
    	categoryList = SKU.listOfCategories(currentProject,currentOutlet, route_id,currentReport);
    	currentCategory = getCategoryFromListById(currentVisit.notCompleteCategoryId);
	}
    
    /**
     * Linear search by id over categoryList, which must be loaded; null when absent.
     */
    private static SKUcategory getCategoryFromListById(long categoryId) 
    {
		for (SKUcategory ucategory:categoryList){
			if (ucategory.Id == categoryId) 
				return ucategory;
		}
		return null;
	}
    
   /**
    * Offers the unfilled categories, taken from the argument or computed from categoryList (loaded
    * when null). Returns false when there are none, otherwise true right after showing the dialog,
    * before the user has picked.
    */
   private static boolean select_Category(List<SKUcategory> notFilledCategories)
     {
    	 
    	 List<SKUcategory> skUcategories_notFilled;
    	 
    	 if (notFilledCategories != null) skUcategories_notFilled = notFilledCategories;
    	 else {
    		 if(categoryList == null)  categoryList = SKU.listOfCategories(currentProject,currentOutlet, route_id,currentReport); 
    		 skUcategories_notFilled = getNotFilledCategories();
    	 }

        if (skUcategories_notFilled == null || skUcategories_notFilled.size() == 0) 
    	 	return false;
        
        else Message.showWithItems("Категории", skUcategories_notFilled, new MessageItemResponse() 
    		{
                
    			
            	@Override
				public void itemSelected(MessageItem messageItem) 
				{
					
					currentCategory = (SKUcategory)messageItem;
					// The picked id is saved on the visit so a resumed run can restore the
					// category.
					currentVisit.notCompleteCategoryId = currentCategory.Id;
					currentVisit.updateVisit();
	            	nextStepOfPerformance();
				}
            }, null, null, null, null);
	        
		return true;
        
     }
    
    /**
     * @return null - если список категорий пуст
     */
	private static  List<SKUcategory> getNotFilledCategories() 
	{
		// A category needing photos always counts as unfilled; one without SKUs counts as filled;
		// otherwise a single SKU lacking its OOS or count flag makes it unfilled.
		if (categoryList == null || categoryList.size() == 0) return null;
		
		List<SKUcategory> skUcategories_notFilled = new ArrayList<SKUcategory>();
		 
		for (SKUcategory skuCategory:categoryList)
		{
			if (skuCategory.needPhotos)
			{
				skUcategories_notFilled.add(skuCategory);
				continue;
			}
			
			if (skuCategory.listOfSKU == null || skuCategory.listOfSKU.size() == 0) continue;
			
			for (SKU sku:skuCategory.listOfSKU)
			{
				if (!sku.oosFilled || !sku.countFilled)
				{
					skUcategories_notFilled.add(skuCategory);
					break; // достаточно хоть одного не заполненного
				}
			}
		}
		
		return skUcategories_notFilled;
	}
	
	 //******************** End Select Category **************************
	
	 
	 //==================== Process Select Category ================================
	
/**
 * 
 * @param onlyCountFilled - true - только заполненные по счету SKU
 * @param catForTitle - null - не заполняем, а то список категорий
 */
	private static List<SKU> getFullListOfSKUfromAllcategories(boolean onlyCountFilled, Set<SKUcategory> catForTitle)
	{
		
		 // Flattens the SKUs of all categories, or only the counted ones with onlyCountFilled.
		 // catForTitle, when given, receives every category that has SKUs, even if none of them is
		 // counted. Null when no categories are loaded.
		 if (categoryList == null || categoryList.size() == 0) return null;
		 
		 List<SKU> skuList = new ArrayList<SKU>();
		 
		 for (SKUcategory skuCategory:categoryList)
		 {
			 if (skuCategory.listOfSKU == null || skuCategory.listOfSKU.size() == 0) continue;
			 
			 if (catForTitle != null) 
				 catForTitle.add(skuCategory);
			 
			 		 
			 if (onlyCountFilled)
			 {
				 for (SKU sku:skuCategory.listOfSKU)
					 if (sku.countFilled) skuList.add(sku);
				 continue;
			 }
			 
			 
			 skuList.addAll(skuCategory.listOfSKU);   
		 }
		 
		 return skuList;
					 
		
	}
	
	
	private static void getPhotosOfGoods()
	{
		
		int type_main_shelve;
		int type_dmp;
		
	    if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods) type_dmp = PhotoForServer.TYPE_DMP_1;
	    else type_dmp = PhotoForServer.TYPE_DMP_2;
		    
	    if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods)  type_main_shelve = PhotoForServer.TYPE_MAIN_SHELVE_1;
	    else type_main_shelve = PhotoForServer.TYPE_MAIN_SHELVE_2;
	    
	    // A photo type is still needed when no created photo exists for the report, type and
	    // category; the project's flags then drop types not required on this step. With neither
	    // needed, the step ends at once.
	    PhotoForServer phSh = PhotoForServer.getPhotoForServer(currentReport.Id, type_dmp, currentCategory, PhotoForServer.STATUS_CREATED); 
	    boolean needPhotoDmp = phSh == null;

	    phSh = PhotoForServer.getPhotoForServer(currentReport.Id, type_main_shelve, currentCategory, PhotoForServer.STATUS_CREATED);
	    boolean needPhotoShelve = phSh == null;
	    
	    if (!photo_required_MAIN()) needPhotoShelve = false;
		if (!photo_required_DMP()) needPhotoDmp = false;
		
		if (!needPhotoDmp && !needPhotoShelve) photosSaved();
		else {
			final boolean finalNeedPhotoDmp = needPhotoDmp; 
			final boolean finalNeedPhotoShelve = needPhotoShelve;
			
			SharedFunctions.startActivity(PhotosActivity.class, new IntentInterface()
			{
				
				@Override
				public void readyIntent(Intent intent) 
				{
					intent.putExtra("DMP", finalNeedPhotoDmp);
					intent.putExtra("MAIN_SHELVE",finalNeedPhotoShelve);
				}
			});
		}
    }
	
	public static void saveDMP_photo(File file)
	{
		// A null file is ignored; otherwise the photo record for the visit, report, category and
		// the step's DMP type is updated with the file path.
		if (file != null) 
		{
		    int type_dmp;
		    if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods) type_dmp = PhotoForServer.TYPE_DMP_1;
		    else type_dmp = PhotoForServer.TYPE_DMP_2;
		    
		    String pathToFile = null;
		   
		    pathToFile = file.getPath();
			PhotoForServer.updateStatus(currentVisit.Id, currentReport.Id, currentCategory.Id, type_dmp, pathToFile,PhotoForServer.STATUS_CREATED);
		}
	}
	
	public static void saveMainShelve_photo(File file)
	{
		// Same as saveDMP_photo, for the main-shelf type of the current step.
		if (file != null) 
		{
			int type_main_shelve; 
		    if (currentStepOfPerformance == StepOfPerformance.StepOfPerformance_gettingFirstPhotosOfGoods)  type_main_shelve = PhotoForServer.TYPE_MAIN_SHELVE_1;
		    else type_main_shelve = PhotoForServer.TYPE_MAIN_SHELVE_2;
		    String pathToFile = null;
		   
		    pathToFile = file.getPath();
			PhotoForServer.updateStatus(currentVisit.Id, currentReport.Id, currentCategory.Id, type_main_shelve, pathToFile,PhotoForServer.STATUS_CREATED);
		}
	}
	
	public static void photosSaved()
	{
		// Called when the photo screen is done; advances the visit.
		nextStepOfPerformance();
	}
		   
	
	//++++++++++++++++++++++++++  ShowSKU_list
	private static void showSKU_list(int mode)
	{
		// Builds and shows the SKU list for a mode, or moves on when nothing is left to show. A
		// mode other than MODE_NONE starts a pass and is stored; MODE_NONE redisplays with the
		// stored mode, as after an SKU's indicators.
		if (currentCategory == null) 
		{
			// не должно бы было появиться в этом состоянии
			Message.showOk("Error currentCategory==null (showSKU_list) !!!");
		}
		else {
			boolean counting_mode = false;
			
			String title = "";
			int typeOfCustomList = -1;
			List<String> nameOfColumns = null;
			String nameOfContinueButton = null;
			String titleOfCheckBox = null; 
			String messageForEmptyList = null; 
			
			if (mode != MODE_NONE) 
			{
				// начальное заполнение
				showFilledItems = false;
				// A new pass starts with filled items hidden.
				showCategorieysOfSKU_mode = mode; 
			}

			switch (showCategorieysOfSKU_mode) {
				case MODE_COUNTING: // счет SKU
				{
					counting_mode = true; 
					
					if (mode != MODE_NONE)
					{
						// When the current category has no uncounted SKU, the step is set to
						// add-show and then advanced past it. Otherwise the filter is set to this
						// category and the set of counted categories starts empty.
						if (!existDontFilledCountSKUforCurrentCategory())
						{
							listOfSKU = null;
							currentStepOfPerformance = StepOfPerformance.StepOfPerformance_countingOfNumberOfSKU_addShow;
		
							currentVisit.status = currentStepOfPerformance.value();
							currentVisit.updateVisit();
							nextStepOfPerformance();
							return;
						}
						setFilterCategory(currentCategory.Id);
						filledCategoriesOfFilledSKU = new HashSet<Long>();
					}

					// Counting lists the SKUs of all categories, with MASK_FILTER_CATEGORY set for
					// the screen.
					listOfSKU = getFullListOfSKUfromAllcategories(false, null);
					Log.d("asdfasdf", listOfSKU.toString());
					title = "Продукция к выносу";
					typeOfCustomList = CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW | CustomList.MASK_SHOW_BUTTON_CONTINUE | CustomList.MASK_SHOW_BUTTON_SCANNER | CustomList.MASK_FILTER_CATEGORY | CustomList.MASK_FILTER_FLAVOUR | CustomList.MASK_FILTER_SIZE | CustomList.MASK_FILTER_BRAND | CustomList.MASK_SHOW_CHECKBOX;
					nameOfColumns = Arrays.asList(new String[]{"SKU", "кол-во"});
					nameOfContinueButton = "Продолжить";
					titleOfCheckBox = "Показать заполненные";
				}
					break;
					
				case MODE_COUNTING_ADD_SHOW: // счет SKU 2
					counting_mode = true; 
					// Add-show lists only counted SKUs and may be empty, showing its message.
					listOfSKU = getFullListOfSKUfromAllcategories(true, null);
					title = "Продукция к выносу (просмотр заполненных SKU)";
					typeOfCustomList = CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW | CustomList.MASK_SHOW_BUTTON_CONTINUE | CustomList.MASK_FILTER_CATEGORY | CustomList.MASK_FILTER_FLAVOUR | CustomList.MASK_FILTER_SIZE | CustomList.MASK_FILTER_BRAND;
					nameOfColumns = Arrays.asList(new String[]{"SKU", "кол-во"});
					nameOfContinueButton = "Продолжить";
					messageForEmptyList = "У Вас нет заполненных SKU";
					
					
					break;
					
				case MODE_DELETE: // отчеты об удалении
					// The OOS modes use only the current category, minus SKUs already given an OOS
					// reason.
					listOfSKU = getSkuListWithoutDeleted();
					title = "Отчет по OOS";
					typeOfCustomList = CustomList.MASK_SECOND_COLUMN_IS_BUTTON | CustomList.MASK_SHOW_BUTTON_CONTINUE | CustomList.MASK_FILTER_FLAVOUR | CustomList.MASK_FILTER_SIZE | CustomList.MASK_FILTER_BRAND | CustomList.MASK_DONT_COLOR_BACKGROUND;
					nameOfColumns = Arrays.asList(new String[]{"SKU"});
					nameOfContinueButton = "Продолжить";
					break;
					
				case MODE_FILL: // заполнение ОШ
					listOfSKU = getSkuListWithoutDeleted();
					title = "Отчет по SKU";
					typeOfCustomList = CustomList.MASK_SHOW_BUTTON_SCANNER | CustomList.MASK_FILTER_FLAVOUR | CustomList.MASK_FILTER_SIZE | CustomList.MASK_FILTER_BRAND | CustomList.MASK_SHOW_CHECKBOX;
					nameOfColumns = Arrays.asList(new String[]{"SKU"});
					titleOfCheckBox = "Показать заполненные"; 
					break;

				default:
					break;
			}
			
			if (showFilledItems)
			{
				// MASK_CHECKBOX_ON asks the list to show already filled items.
				typeOfCustomList = typeOfCustomList|CustomList.MASK_CHECKBOX_ON;
			}
			// Marks each SKU filled by its count flag in the counting modes and by its OOS flag
			// otherwise; filled stays true only if all are, and also for an empty list.
			boolean filled = true;
			for(SKU sku : listOfSKU)
			{
				if (counting_mode) sku.filled = sku.countFilled;
				else {
					sku.filled = sku.oosFilled;
				}
				if (!sku.filled) filled = false;
			}
			
			// если происходит переход на стадию заполнения количества а именно с категорий и все заполнено
			if (mode != MODE_NONE && filled && showCategorieysOfSKU_mode == MODE_COUNTING) 
			{
				// Entering counting with everything counted goes past add-show, as in the check
				// above.
				listOfSKU = null;
				currentStepOfPerformance = StepOfPerformance.StepOfPerformance_countingOfNumberOfSKU_addShow;

				currentVisit.status = currentStepOfPerformance.value();
				currentVisit.updateVisit();
				nextStepOfPerformance();
				return;	
	
			}

			else {
			
				// Everything filled: a counting redisplay advances, while fill mode adds the
				// continue button and stays. Delete and add-show are shown regardless.
				if (filled && showCategorieysOfSKU_mode != MODE_DELETE && showCategorieysOfSKU_mode != MODE_COUNTING_ADD_SHOW) 
				{
					if (counting_mode) { listOfSKU = null; nextStepOfPerformance(); return; }	
					
					// режим заполнения ОШ - нажатием кнопки продолжение и далее закрытие полностью списка
					// в этом случае отображаем список SKU
					else {
						nameOfContinueButton = "Продолжить";
						typeOfCustomList = typeOfCustomList|CustomList.MASK_SHOW_BUTTON_CONTINUE;
					}
				}
				// An empty list advances, except in add-show, which shows its empty message.
				if (listOfSKU.size() == 0 && showCategorieysOfSKU_mode != MODE_COUNTING_ADD_SHOW)
				{
					listOfSKU = null;
					nextStepOfPerformance();
					return;
				}	
				
				
				
				if (showCategorieysOfSKU_mode == MODE_COUNTING || showCategorieysOfSKU_mode == MODE_COUNTING_ADD_SHOW)
				{
					// Loads stored counts for display: in counting only for counted SKUs, in
					// add-show for all.
					for (SKU sku:listOfSKU)
					{
						if (!sku.filled && showCategorieysOfSKU_mode != MODE_COUNTING_ADD_SHOW) continue;
						SKUData skuData = SKUData.getSKUDataById(sku.Id, currentReport.Id);
						if (skuData != null) sku.number = skuData.number;
						
					}
				}
				
				
				//восстановление
				if (currentReport.dont_complete_id_2 >= 0 && currentStepOfPerformance != StepOfPerformance.StepOfPerformance_countingOfNumberOfSKU)
				{
					// Resume: an SKU id saved on the report reopens that SKU's indicators, except
					// in the counting step.
					long sku_id = currentReport.dont_complete_id_2;

					for (SKU sku:listOfSKU)
					{
						if (sku_id == sku.Id) 
						{
							selectedSkuForDisplayIndicators(sku);
							return;
						}
					}
				}

				// при входе в режим счета ставим фильтр на текущую категорию
				if (mode != MODE_NONE && counting_mode) setInitFilterToCurrentCategory();

								
				// Tapping an item opens the count dialog in counting mode and the indicators in
				// fill mode. The item button reports an SKU as absent with a reason and removes it
				// from the list. Back works only in add-show, where it steps back.
				CustomList.show(nameOfColumns, null, typeOfCustomList, title, nameOfContinueButton, listOfSKU, null, titleOfCheckBox, messageForEmptyList, new ResultOfCustomList()
				{
					
					@Override
					public boolean itemSelected(ObjectOfCustomList item) 
					{

						if (item == null) return false;
						else {		
							SKU sku = (SKU)item;
							
							switch (showCategorieysOfSKU_mode) 
							{
								case MODE_COUNTING:
									selectedSkuForCountingNumber(sku);
									break;
								
								case MODE_FILL:
									CustomList.clearResultOfCustomList();
									selectedSkuForDisplayIndicators(sku);
									break;
			
								default:
									return false;
							}
							return true;
						}
						
					}
					
					@Override
					public boolean buttonOnItemPress(ObjectOfCustomList item) {

						if (item == null) return false;
						
						else {	
							
							final SKU sku = (SKU)item;
							
							Message.showYesAndNo("Действительно, на остатках нет SKU: "+sku.name+"?", new MessageResponse() {
								
								@Override
								public void buttonPress(String editText) 
								{
									List<EObject> reasons = EObject.getReportOOSReasons(route_id);
									
									Message.showWithItems("Выберите причину", reasons, new MessageItemResponse() {
										
										@Override
										public void itemSelected(MessageItem messageItem) 
										{
											CustomList.clear();
											EObject reason = (EObject)messageItem;
											oosSKUcanceledByReason(sku,reason);
											// The SKU now has an OOS reason, so it leaves the list
											// here just as getSkuListWithoutDeleted would drop it.
											listOfSKU.remove(sku);
											CustomList.updateByCrutch();
											
										}
									});
									
								}
							}, new MessageResponse() {
								
								@Override
								public void buttonPress(String editText) {
									
								}
							});
							
							return true;
						}
						
					}
					
					@Override
					public boolean buttonContinuePress() 
					{

						continuePress_forShowSKU();
						return true;
					}
					
					@Override
					public boolean buttonBackPress() 
					{
						if (showCategorieysOfSKU_mode == MODE_COUNTING_ADD_SHOW) previousStepOfPerformance();
						else return false;
						
						return true;
					}

				});

			}
		}
	}
	
	/**
	 * Records the filter only in counting mode; get_emptyCount_sku_list reads it later.
	 */
	public static void setFilterCategory(long _category_id)
	{
		if(showCategorieysOfSKU_mode == MODE_COUNTING) filterCategory_id = _category_id;
	}
	
	/**
	 * In add-show, SKUs left uncounted in the counted categories are listed by category and, after
	 * confirmation, stored with a count of 0. Other modes just advance.
	 */
	private static void continuePress_forShowSKU()
	{
		listOfSKU = null;
		
		if (showCategorieysOfSKU_mode == MODE_COUNTING_ADD_SHOW)
		{
			Set<SKUcategory> catForTitle = new HashSet<SKUcategory>();
			final List<SKU> listOfEmptySKU = get_emptyCount_sku_list(filledCategoriesOfFilledSKU, catForTitle);
			if (listOfEmptySKU != null && listOfEmptySKU.size() > 0)
			{
				String catTitles = "";
				Object[] skUcategoryArr = catForTitle.toArray();
				
				for (int i = 0; i < skUcategoryArr.length; i++) 
				{
					SKUcategory skUcategory = (SKUcategory)skUcategoryArr[i];
					catTitles+=skUcategory.name;
					// Joins the category names with commas, with none after the last.
					if (i < skUcategoryArr.length - 1) catTitles+=", ";
				}
				
				Message.showYesAndNo("Для незаполненных позиций поле количество будет равно нулю (категории: "+catTitles+"). Продолжить?", new MessageResponse() {
					
					@Override
					public void buttonPress(String editText) 
					{
						for (SKU sku:listOfEmptySKU)
						{
							SKUData skuData = SKUData.getSKUDataById(sku.Id, currentReport.Id);
							if (skuData == null)
							{
								skuData = SKUData.createFromSku(sku, currentReport);
							}
							sku.countFilled = true;
							sku.filled = true;
							// -1 marks a count never entered and becomes 0; a stored 3 stays 3.
							if (skuData.number < 0) skuData.number = 0;
							skuData.updateNumber();
						}
						
						filledCategoriesOfFilledSKU = null;
						nextStepOfPerformance();
						
					}
				}, null);
			}
			else 
			{
				filledCategoriesOfFilledSKU = null;
				nextStepOfPerformance();
			}
		}
		else nextStepOfPerformance();
		
	}
	
	/**
	 * True when no SKU in listOfSKU still has number -1; in counting that list spans all
	 * categories.
	 */
	private static Boolean checkFinishOfSelectedCategory_number()
	{
        boolean finish = true;
        
        for (SKU check_sku:listOfSKU)
        {
            if (check_sku.number == -1) 
        	{
            	finish = false;
            	break;
        	}
        }
        
        return finish;
	}
	
	/**
	 * Asks for the count; text that does not parse as a double is stored as 0. The count goes to
	 * SKUData, the SKU is marked counted and its category recorded; once listOfSKU has no -1 left,
	 * the list closes and the step advances.
	 */
	private static void selectedSkuForCountingNumber(final SKU sku)
	{
		
		Message.showEditSaveAndCancel("Сколько продукции ("+sku.name+")?", new MessageResponse() {
			
			
			@Override
			public void buttonPress(String editText) 
			{

				try {
					sku.number = Double.parseDouble(editText);
				} catch (Exception e) {
					e.printStackTrace();
					sku.number = 0;
				} 
						
				SKUData skuData = SKUData.getSKUDataById(sku.Id, currentReport.Id);
				if (skuData == null)
				{
					skuData = SKUData.createFromSku(sku, currentReport);
				}
				skuData.number = sku.number;
				sku.countFilled = true;
				sku.filled = true;
				skuData.updateNumber();
				filledCategoriesOfFilledSKU.add(sku.category_id); // пригодится, для очистки той категории что заполняли
				
				if (checkFinishOfSelectedCategory_number())
				{
					CustomList.clear();
					listOfSKU = null;
					nextStepOfPerformance();
				}
				else CustomList.updateData();
				
			}
		}, null);

	}
	
	
	
	/**
	 * Shows an SKU's indicators with their stored values for this report and saves the SKU id on
	 * the report for resumption. Continue is offered once all required ones are filled; pressing
	 * it marks the SKU's OOS filled, clears the saved id and redisplays the list with MODE_NONE.
	 */
	private static void selectedSkuForDisplayIndicators(final SKU sku)
    {
        final List<Indicator> indicators = sku.getIndicators();
        
        boolean requiredIndicatorsFilled = true;
        
        for(Indicator indicator : indicators)
        {
            OOSData oosdata = OOSData.getOOSData(sku.Id, indicator.Id, currentReport.Id);
            
            
            if (oosdata != null) 
            {
            	indicator.currentValue = oosdata.value;
            	indicator.filled = true;
            }
            
            if (indicator.required && !indicator.filled) requiredIndicatorsFilled = false;
        }
        
        int mask = CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW | CustomList.MASK_SET_ACTIVE_FIRST_LINE;
        if (requiredIndicatorsFilled) mask|=CustomList.MASK_SHOW_BUTTON_CONTINUE;
       
        currentReport.updateDontCompleteId_2(sku.Id);
       
        
        CustomList.show(Arrays.asList(new String[]{"Индикатор"}),
                mask,
                sku.name,
                null,
                indicators,
                sku.getPathToPhoto(),
                new ResultOfCustomList() 
                {
                    @Override
                    public boolean itemSelected(ObjectOfCustomList item) 
                    {

                        if (item == null) return false;
                        else 
                        {
                        	final Indicator indicator = (Indicator)item;
                            selectedIndicator(indicator,sku,indicators);
                        }
                        return true;
                    }

                    @Override
                    public boolean buttonOnItemPress(ObjectOfCustomList objectOfCustomList) {
                        return false;
                    }

                    @Override
                    public boolean buttonContinuePress() {
                    	
                    	CustomList.clear();

                    	SKUData skuData = SKUData.getSKUDataById(sku.Id, currentReport.Id);
                    	if (skuData == null)
                        {
                            skuData = SKUData.createFromSku(sku,currentReport);
                        }
                    	skuData.OOSfilled = true;
                    	
                        skuData .updateOOSFilled();
                    	
                        sku.oosFilled = true;
                        sku.filled = true;
                        
                        currentReport.updateDontCompleteId_2(-1);
                        
                        // возвращаемся в обратку для вывода списка SKU
                        showSKU_list(MODE_NONE);
                        
                        return true;
                    }

                    @Override
                    public boolean buttonBackPress() {
                        return false;
                    }

                    
                });
       
    }
		
	
	/**
	 * Saves the edited value for this SKU, indicator and report; once all indicators are filled
	 * the SKU is completed as with continue, else the list is refreshed.
	 */
	private static void selectedIndicator(final Indicator indicator,final SKU sku, final List<Indicator> indicators)
    {

        Message.showEditIndicator(indicator, new MessageResponse() 
            {
                @Override
                public void buttonPress(String editText) 
                {
                    OOSData oosdata = new OOSData();
                    oosdata.sku_id = sku.Id;
                    oosdata.value = editText;
                    oosdata.indicator_id = indicator.Id;
                    oosdata.report_id = currentReport.Id;
                    oosdata.createRecordInBaseOrUpdateValue();

                    indicator.filled = true;
                    indicator.currentValue = editText;
                   
                    boolean finishableChek = checkFinishOfIndicators(indicators);
                    if (finishableChek)
                    {
                       
                        CustomList.clear();

                    	SKUData skuData = SKUData.getSKUDataById(sku.Id, currentReport.Id);
                    	if (skuData == null)
                        {
                            skuData = SKUData.createFromSku(sku,currentReport);
                        }
                    	skuData.OOSfilled = true;
                    	
                        skuData.updateOOSFilled();
                        
                        sku.oosFilled = true;
                        sku.filled = true;
                        
                        currentReport.updateDontCompleteId_2(-1);
                        
                        // возвращаемся в обратку для вывода списка SKU
                        showSKU_list(MODE_NONE);
                    }
                    else CustomList.updateData();
                }
            }, null);

    }
	
	 /**
	  * Same rule as checkFinishOfTaskIndicator, applied to SKU indicators.
	  */
	 private static boolean checkFinishOfIndicators(List<Indicator> indicators)
	 {
	     boolean requiredIndicatorsFilled = true;
	     boolean allIndicatorsFilled = true;
	     for (Indicator indicator:indicators)
	     {
	         if (!indicator.filled) 
	         {
	        	 allIndicatorsFilled = false;
	        	 if (indicator.required) requiredIndicatorsFilled = false;
	         }
	     }
	     
	     if (allIndicatorsFilled) return true;
	     
	     else if(requiredIndicatorsFilled) CustomList.showContinueButton();
	     
	     return false;
	 }
	
	
	 
	 /**
	  * Marks the SKU's OOS filled with the reason, which getSkuListWithoutDeleted later uses to
	  * drop it. The reason also goes into OOSData, under indicator -1 when the SKU has no
	  * indicators, otherwise under its first indicator alone.
	  */
	 private static void oosSKUcanceledByReason(SKU sku, EObject reason)
	 {
		 SKUData skuData = SKUData.getSKUDataById(sku.Id, currentReport.Id);
         if (skuData == null)
         {
             skuData = SKUData.createFromSku(sku,currentReport);
         }
         skuData.OOSfilled = true;
         skuData.reason_id = reason.Id;
         skuData .updateOOSFilled();
        
         
         List<Indicator> indicators = sku.getIndicators();
         if (indicators == null || indicators.size() == 0) 
         {
             
             OOSData oosdata = OOSData.getOOSData(sku.Id, -1, currentReport.Id);
             
             boolean updatevalue = true;

             
             if(oosdata == null)
             {
                 updatevalue = false;
                 oosdata = new OOSData();
                 oosdata.sku_id = sku.Id;
                 oosdata.indicator_id = -1;
                 oosdata.report_id = currentReport.Id;
             }

             oosdata.reason_id = reason.Id;
             // An existing record is updated; a new one goes through
             // createRecordInBaseOrUpdateValue.
             if (updatevalue) oosdata.updateValue();
             else oosdata.createRecordInBaseOrUpdateValue();
         }
         else {
             for(Indicator indicator:indicators)
             {
                 OOSData oosdata = OOSData.getOOSData(sku.Id, indicator.Id, currentReport.Id);
                 
                 boolean updatevalue = true;
                 if(oosdata == null)
                 {				
                     updatevalue = false;
                     oosdata = new OOSData();
                     oosdata.sku_id = sku.Id;
                     oosdata.indicator_id = indicator.Id;
                     oosdata.report_id = currentReport.Id;
                 }

                 oosdata.reason_id = reason.Id;
                 if (updatevalue) oosdata.updateValue();
                 else oosdata.createRecordInBaseOrUpdateValue();
                 
                 // причину пишем только для первого индикатора
                 break;
             }
             
         }
         
         sku.oosFilled = true;
         sku.filled = true;
		 
	 }

	//==================== Process SKU ================================
		
	
	private static boolean existDontFilledCountSKUforCurrentCategory()
	{
		// False when no categories are loaded or the current category has no SKUs; true as soon as
		// one of its SKUs is uncounted.
		boolean result = false;
		 
		if (categoryList == null || categoryList.size() == 0) return result;
		if (currentCategory.listOfSKU == null || currentCategory.listOfSKU.size() == 0) return result;
		 
		for (SKU sku:currentCategory.listOfSKU) if(!sku.countFilled) return true;
		
		 return result;
	}

	/**
	 * Adds the current category id to filledCategories, changing the caller's set. Without a
	 * category filter it returns every SKU of every category, counted or not, and titles all
	 * categories with SKUs; with a filter it adds that category too and returns only the uncounted
	 * SKUs of the listed categories.
	 */
	private static List<SKU> get_emptyCount_sku_list( Set<Long> filledCategories, Set<SKUcategory> catForTitle)
	{
		List<SKU> skuList;
		
		filledCategories.add(currentCategory.Id);
		if (filterCategory_id == -1) skuList = getFullListOfSKUfromAllcategories(false, catForTitle); 
		
		else 
		{
			filledCategories.add(filterCategory_id);
			 skuList = new ArrayList<SKU>();
			 
			 for (Long category_id:filledCategories)
			 {
				 SKUcategory skUcategory = getCategoryFromListById(category_id);
				 if (skUcategory.listOfSKU != null)
					 
					 for (SKU sku:skUcategory.listOfSKU)
						 if (!sku.countFilled)
						 {
							 skuList.add(sku);
							 catForTitle.add(skUcategory);
						 }
				 
			 }
		}
		return skuList;
	}
	
	private static List<SKU> getSkuListWithoutDeleted()
	{
	
		List<SKU> skuListWithoutDeleted = new ArrayList<SKU>();
		
		
		
		try {
			skuListWithoutDeleted.addAll(currentCategory.listOfSKU);
		} catch (NullPointerException e) {
			CustomLogException.PrintToLog(MerchApplication.getAppContext()," Ошибка NullPointerException в методе performance.Performance.getSkuListWithoutDeleted(Performance.java:2162)  / -> / currentCategory ->"+currentCategory.toString()+ " / currentCategory.listOfSKU"+currentCategory.listOfSKU.toString(), LogLevel.BASE);
			
			throw new NullPointerException(" Ошибка NullPointerException в методе performance.Performance.getSkuListWithoutDeleted(Performance.java:2162)  / -> / currentCategory ->"+currentCategory.toString()+ " / currentCategory.listOfSKU"+currentCategory.listOfSKU.toString());
		}
		
		
		// Walks backwards so removing index i does not shift elements not yet visited.
		for (int i = skuListWithoutDeleted.size()-1; i >= 0; i--)
		{
			SKU sku = null;  
			SKUData skuData = null;
			try {
				sku = skuListWithoutDeleted.get(i);
	        	skuData = SKUData.getSKUDataById(sku.Id, currentReport.Id);
	        	// A reason id other than -1 marks an SKU already reported absent.
	        	if (skuData != null && skuData.reason_id != -1) skuListWithoutDeleted.remove(i);
			} 	catch (NullPointerException e) {
				CustomLogException.PrintToLog(MerchApplication.getAppContext()," Ошибка NullPointerException в цикле performance.Performance.getSkuListWithoutDeleted(Performance.java:2162)  / -> / sku ->"+sku.toString()+ " / skuListWithoutDeleted.size() ->"+ skuListWithoutDeleted.size()+ " / index ->"+ i+ " / skuData ->"+skuData.toString()+ " / детали ошибки ->"+e.toString(), LogLevel.BASE);
				throw new NullPointerException(" Ошибка NullPointerException в цикле performance.Performance.getSkuListWithoutDeleted(Performance.java:2162)  / -> / sku ->"+sku.toString()+ " / skuListWithoutDeleted.size() ->"+ skuListWithoutDeleted.size()+ " / index ->"+ i+ " / skuData ->"+skuData.toString()+ " / детали ошибки ->"+e.toString());
			}
        }
		
		return skuListWithoutDeleted;
	}
	    
	    
	    /**
	     * Requests a fresh location and closes the visit with it as "lat,lon" once the scan
	     * reports back.
	     */
	    private static void getCloseGPS()
	    {
	    	
	    	
	    	Object lock = new Object();

			synchronized (lock) {

		    	final Location locationOfOutlet = SharedFunctions.locationFromString(currentOutlet.coord); 
		    	
		    	CommonProgress.show("Пожалуйста, подождите. Идет получение GPS координат ... ");
		    	
		    	 LocManager.getCurrentNotLastKnownLocation(LocManager.Locator.START,locationOfOutlet, new LocationsResponse() {
		
					@Override
					public void onComplete(Location location) {
					}
					
					@Override
					public void onScannFinish(boolean finished, Location location) {
						String locationCloseSTR = String.valueOf(location.getLatitude())+","+ String.valueOf(location.getLongitude());
						closeVisitOffline(locationCloseSTR);
						CommonProgress.hide();
					}
				});
		    	 
				}
	    }
	    
	    private static void getCloseGPS_finish(Location location)
	    {	    	
	    	if (location == null) getCloseGPS();
	    	String locationCloseSTR = LocManager.getCurrentNotLastKnownLocationSTR(LocManager.Locator.STOP);
	    	closeVisitOffline(locationCloseSTR);
	    }
	    
	    private static void closeVisitIfCurrent(String location)
	    {
	        if(currentVisit != null)
	              	closeVisitOffline(location);
	    }
	    
	    /**
	     * Stores the device time and reads it back as the close date (a required sign-in stops
	     * here), saves the close date and location, marks the visit complete and offers to send.
	     */
	    private static void closeVisitOffline(String locationCloseSTR)
	    {
            try {
				CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
            long close_visit_date;
			try {
				close_visit_date = SharedFunctions.getCurrentDateTimeFromPref();
			} catch (OfflineSignException e) {
                SharedFunctions.needSignInAfterOfflineMode();
                e.printStackTrace();
                return;
            }
			currentVisit.updateCloseVisitDate(close_visit_date);
	       currentVisit.updateCloselocation(locationCloseSTR);
	       
	       currentVisit.status = Visit.STATUS_COMPLETE;
	       
	       currentVisit.updateVisit();	       
	       
           goOutFromPerfomanceWithOffer();
	        
	    }
	    
	    
	    /**
	     * "Yes" sends the visit's reports and clears the state; "no" clears the state and opens
	     * SelectAct.
	     */
	    private static void goOutFromPerfomanceWithOffer()
	    {
	        
	        Message.showYesAndNo("Передать сейчас данные на сервер?", new MessageResponse()
	        {

	            @Override
	            public void buttonPress(String editText) 
	            {
	            	 SendingReports.sendReportsToServer(currentVisit);
	                 finishClearVars();
	            }
	        }, new MessageResponse()
	        {

	            @Override
	            public void buttonPress(String editText) {
	                goOutFromPerfomance();  
	            }
	        });
	    }
	    
	   private static void clear_test()
	   {
		   goOutFromPerfomance();
	   }
	    
	    
	    /**
	     * Drops visit, report, category and task state and clears both list screens; the step is
	     * reset by the next startPerformaceOfPosition.
	     */
	    private static void finishClearVars()
	    {
	    	
	    	CustomList.fullCliear();
	    	SimpleList.fullClear();
	    	
	    	 currentVisit = null;
	         currentOutlet = null;

	         listOfVisits = null;
	         mapOfVisits = null;
	         headers = null;

	         currentVisit = null;
	         currentOutlet = null;
	         currentReport = null;
	         categoryList = null;
	         currentProject = null;
	         currentCategory = null;

	         mapOfListOfTask = null;
	         currentTypeOfTask = null;

	         iteratorOfTasks = null;
	         currentTask = null;
	         currentTaskData = null;
	         listOfVisits = null;
	         mapOfVisits = null;
	         headers = null;
	         notCompleteReport = null;
	         notCompleteVisit = null;	   
	    }

	    
	    private static void goOutFromPerfomance()
	    {
	    	finishClearVars();
			
			SharedFunctions.startActivity(SelectAct.class);

	    }
	    
	    /**
	     * A visit already performed only drops its report state and asks to close. Otherwise the
	     * current report is closed and completed; if other reports remain, the user may go on to
	     * the next project or leave; if none remain, the visit is marked performed and closing is
	     * requested.
	     */
	    private static void finishCurrentPerformance()
		{
	    	if (currentVisit.status >= Visit.STATUS_PERFORMED)
	    	{
	    		currentReport = null;
	    		listOfSKU = null;
	    		currentProject = null;
	    		currentCategory = null;
	    		askToCloseVisit();
	    		
	    	}
	    	else 
	    	{
		    	if (currentReport != null)
				{
					try {
						currentReport.closeReportWithoutSaving();
					} catch (OfflineSignException e) {
                        SharedFunctions.needSignInAfterOfflineMode();
                        e.printStackTrace();
                        return;
                    }
					currentReport.updateToCompleteStatus();
					currentReport = null;
				}
				listOfSKU = null;
				currentProject = null;
				currentCategory = null;
				
				final List<Report> reports = Report.getNoneReports(currentVisit.Id);
				if (reports.size() > 0)
				{	
					String title = "Все действия по проекту закончены. Перейти к следующему?";
					Message.showYesAndNo(title, new MessageResponse() {
						
						@Override
						public void buttonPress(String editText) 
						{
							// Going back to project choice saves that step and shows the remaining
							// reports directly.
							currentStepOfPerformance = StepOfPerformance.StepOfPerformance_selectingProject;
							currentVisit.status = currentStepOfPerformance.value();
							currentVisit.updateVisit();
							showListOfReports(reports);
						}
					}, new MessageResponse() {
						
						@Override
						public void buttonPress(String editText) {
							goOutFromPerfomance();
						}

					});
					
				}
				else 
				{
					 currentVisit.status = Visit.STATUS_PERFORMED;
					 currentVisit.updateVisit();
					 
					askToCloseVisit();
				}
				
	    	}
            
            
		}
	    
	   
	    /**
	     * The only way forward is closing, which first gets a fresh location.
	     */
	    private static void askToCloseVisit() 
	    {
	    	Message.showOk("Все действия по визиту закончены. Необходимо закрыть визит.", new MessageResponse() 
	    	{
				
				@Override
				public void buttonPress(String editText) 
				{
					 getCloseGPS();
				}
			});
			
		}
	    
	    /**
	     * One-shot: the next crutch_getDefautFilterCattegory call returns true and clears it.
	     */
	    public static void setInitFilterToCurrentCategory()
	    {
	    	crutch_filter_category = true;
	    }
	    
		/**
		 * Returns true once after setInitFilterToCurrentCategory, then false until the flag is set
		 * again.
		 */
		public static boolean crutch_getDefautFilterCattegory()
	    {
	    	boolean result = false;
	    	if (crutch_filter_category)
	    	{
	    		crutch_filter_category = false;
	    		result = true;
	    	}
	    	return result;
	    }
}
