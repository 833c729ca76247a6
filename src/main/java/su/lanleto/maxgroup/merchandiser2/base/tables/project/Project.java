package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.simplelist.ObjectOfSimpleList;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.ProjectComplete;
import su.lanleto.maxgroup.merchandiser2.log.Log;

/**
 * Проект — отчет, который предоставляется клиенту.
 */
@DatabaseTable(tableName = "project")
public class Project implements ObjectOfSimpleList {

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long Id;
	/**
	 * Используем для хранения в БД время создания проекта
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long    created;
	/**
	 * используем для хранения в БД время последнего обновления проекта
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long    updated;
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String  name;
	@DatabaseField(dataType = DataType.INTEGER)
	public int     status;
	/**
	 * Имя картинки — логотипа компании
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String  logo;
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long    route_id;
	@DatabaseField(dataType = DataType.STRING)
	public String  text;
	@DatabaseField(dataType = DataType.LONG)
	public long    client_id;
	@DatabaseField(dataType = DataType.STRING)
	public String  client_name;	
	@DatabaseField(dataType = DataType.STRING)
	public String  template;
	/**
	 * if true, than photo required in KPIs main project form
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean photo_required_Main_first;
	/**
	 * if true, than photo required in KPIs DMP project form
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean photo_required_DMP_first;
	///START ----------KPIs второго отчета
	/**
	 * if true, than photo required in KPIs main project form
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean photo_required_Main_second;
	/**
	 * if true, than photo required in KPIs DMP project form
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean photo_required_DMP_second;
	///END ----------KPIs второго отчета
	public static final byte REPEATE_EACH_VISIT = 0;
	public static final byte REPEATE_WEEK = 1;
	public static final byte REPEATE_WEEK2 = 2;
	public static final byte REPEATE_WEEK3 = 3;
	public static final byte REPEATE_MONTH = 4;
	public static final byte REPEATE_NONE = 5;
	/**
	 * режим повторения отчета
	 * (0 - каждый визит, 1 - каждые 7 дней, 2 - каждые 14 дней, 3 - каждые 21 день, 4 - каждый
	 * месяц,
	 * 5 - отчет не отображается)
	 */
	@DatabaseField(dataType = DataType.BYTE)
	public byte    report_repeat;
	/**
	 * date (w/o time) of start report, typecast for long time in mills
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long    report_repeat_date;
	/**
	 * if true, than we must not actually work with SKU, if false, than vice versa:
	 * we must fill sku data
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean skipSkuCounting;
	/**
	 * field name constant for some selections
	 * */
	public final static String ID_FIELD_NAME = "Id";

	/**
	 * Пустой конструктор для ORMlite
	 */
	public Project() {
	}

	/**
	 * Конструктор принимающий в качестве аргумента JSONObject с сервера
	 * 
	 * Инициализирует поля переданными значениями
	 * 
	 * @param __projectJson
	 *            JSON объект проекта с сервера
	 */
	public Project(JSONObject __projectJson) {
		// The opt* getters return 0 or an empty string for missing keys, so a malformed server
		// object still builds a Project.
		Id = __projectJson.optLong("id");
		client_id = __projectJson.optLong("client_id");
		name = __projectJson.optString("name");
		client_name = __projectJson.optString("client_name");
		created = __projectJson.optLong("created");
		logo = __projectJson.optString("logo");
		status = __projectJson.optInt("status");
		template = __projectJson.optString("template");
		updated = __projectJson.optLong("updated");

		// Without an options object, every photo flag and skipSkuCounting stays false, and
		// report_repeat stays 0, which means every visit.
		final JSONObject options = __projectJson.optJSONObject("options");
		if (options != null) {
			photo_required_Main_first = options.optInt("report_photo_1_1", 0) == 1;
			photo_required_DMP_first = options.optInt("report_photo_2_1", 0) == 1;
			///START ----------KPIs второго отчета
			photo_required_Main_second = options.optInt("report_photo_1_2", 0) == 1;
			photo_required_DMP_second = options.optInt("report_photo_2_2", 0) == 1;
			///END ----------KPIs второго отчета
			report_repeat = (byte) options.optInt("report_repeat", REPEATE_WEEK);
			// An absent or unparsable date gives 0, so the week and month checks count from the
			// epoch.
			final Date report_repeat_date_date = SharedFunctions.getDateFromDateSTR(options.optString("report_repeat_date"), "yyyy-MM-dd");
			if (report_repeat_date_date != null) {
				report_repeat_date = report_repeat_date_date.getTime();
			} else {
				report_repeat_date = 0;
			}

			skipSkuCounting = options.optInt("report_products", 0) == 1 ? true : false;
		}
	}

	/**
	 * Сохраняет максимальный период повторения отчета в днях
	 */
	public static void saveMaxReportRepeat(byte __max_repeat_period) {
		// REPEATE_NONE and unknown codes match no case and save 0 days.
		int max = 0;
		switch (__max_repeat_period) {
		case Project.REPEATE_EACH_VISIT:
			max = 1;
			break;
		case Project.REPEATE_WEEK:
			max = 7;
			break;
		case Project.REPEATE_WEEK2:
			max = 14;
			break;
		case Project.REPEATE_WEEK3:
			max = 21;
			break;
		case Project.REPEATE_MONTH:
			// A month is always counted as 31 days here, the longest possible month.
			max = 31;
			break;
		}
		SharedFunctions.saveMaxPeriod(max);
	}

	/**
	 * Отмечает проект как выполненный в заданный день
	 * 
	 * @param __day_id
	 *            day_id - день проекта
	 */
	public void selectSkipNO(long __day_id) {
		// Records completion only for this project Id and day; it does not change report_repeat.
		ProjectComplete.setCompleteProject(Id, __day_id);
	}

	/**
	 * SKIP_YES hides the report, SKIP_NO requires it, and SKIP_YES_OR_NO leaves the choice to the
	 * user.
	 */
	public enum SKIP {
		SKIP_YES, SKIP_NO, SKIP_YES_OR_NO
	}

	/**
	 * 
	 * Определение режима повторения отчетов
	 * 
	 * @param __day_id
	 *            день который мы хотим просмотреть
	 * @return режим пропуска отчета для заданного дня
	 * 
	 * @see Project#report_repeat
	 */
	public SKIP skipForThisDate(long __day_id) {
		if (report_repeat == REPEATE_NONE) {
			return SKIP.SKIP_YES;
		} else if (report_repeat == REPEATE_EACH_VISIT) {
			return SKIP.SKIP_NO;
		} else {
			Long current_time_ms = SharedFunctions.getMsFromDayId(__day_id);
			long begin_day_id;
			long end_day_id;
			switch (report_repeat) {
			case REPEATE_WEEK:
			case REPEATE_WEEK2:
			case REPEATE_WEEK3:
				final long beginWeekMonday = SharedFunctions.getMondayDayIdOfThisWeekFromMS(report_repeat_date);
				// Days before the week of the start date always need a report, whatever the repeat
				// mode.
				if (__day_id < beginWeekMonday) {
					return SKIP.SKIP_NO;
				}
				int length_weeks = 1;
				if (report_repeat == REPEATE_WEEK2) {
					length_weeks = 2;
				}
				if (report_repeat == REPEATE_WEEK3) {
					length_weeks = 3;
				}
				// начало текущего периода, отсчитанного от понедельника стартовой недели
				begin_day_id = __day_id - (__day_id - beginWeekMonday) % (length_weeks * 7);
				// The period is inclusive at both ends, so a two-week period starting at day 114
				// ends at day 127.
				end_day_id = begin_day_id + length_weeks * 7 - 1;
				break;
			case REPEATE_MONTH:
				begin_day_id = SharedFunctions.getFirstDayIdOfThisMonthFromMS(current_time_ms);
				// Months before the month of the start date always need a report.
				if (begin_day_id < SharedFunctions.getFirstDayIdOfThisMonthFromMS(report_repeat_date)) {
					return SKIP.SKIP_NO;
				}
				int max_days_in_this_month = SharedFunctions.maxDaysInThisMonthFromMS(current_time_ms);
				end_day_id = begin_day_id + max_days_in_this_month - 1;
				break;
			default:
				// Unreachable for the known codes, since NONE and EACH_VISIT return earlier; it
				// covers unknown codes.
				return SKIP.SKIP_NO;

			}
			// If the project was already completed anywhere in the period, the report becomes
			// optional for this day.
			boolean result = ProjectComplete.hasCompleteProject(Id, begin_day_id, end_day_id);
			if (result) {
				return SKIP.SKIP_YES_OR_NO;
			}

			// Starts one day after the given day, so a visit planned for the same day does not
			// count; a later visit in the same period makes the report optional.
			result = ProjectComplete.hasProject(Id, __day_id + 1, end_day_id); // начиная со следующего дня

			if (result) {
				return SKIP.SKIP_YES_OR_NO;
			}

			return SKIP.SKIP_NO;

		}
	}

	/**
	 * Записываем данные в базу Используем {@link HelperFactory} для доступа к таблице
	 */
	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			// Failures are logged and reported as false rather than thrown.
			HelperFactory.getHelper().getProjectDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}

	/**
	 * Метод проверяет, существуют ли в базе данных приложения проекты в принципе
	 * 
	 * @return true — если в базе есть хотя бы один проект
	 */
	public static boolean existProjects() {
		try {
			return HelperFactory.getHelper().getProjectDAO().existProjects();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
			return false;
		}
	}

	
	
	/**
	 * Отдаем заголовок проекта
	 */
	@Override
	public String titleOfItem() {
		return name;
	}

	@Override
	public int level() {
		return 0;
	}

	@Override
	public int countForItem() {
		return 0;
	}

	public static Project getProject(long __project_id) {
		Project result = null;
		try {
			// Returns null both when no project has this id and when the query fails.
			result = HelperFactory.getHelper().getProjectDAO().getProject(__project_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}

}
