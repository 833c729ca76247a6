package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.AbstractIndicator;
import su.lanleto.maxgroup.merchandiser2.log.Log;

/**
 * Таблица показателей.
 * Поля заполняются при обновлении базы через сервер
 * 
 * @see AbstractIndicator
 */

@DatabaseTable(tableName = "indicator")
public class Indicator extends AbstractIndicator {



	public Indicator() {
	}

	/**
	 * Конструктор, принимающий на вход JSON объект с сервера
	 * 
	 * @param __indicatorJson
	 *            JSON объект показателя с сервера
	 * @throws JSONException
	 *             could not get data from Json
	 */
	public Indicator(JSONObject __indicatorJson) throws JSONException {
		// Field parsing is done entirely by AbstractIndicator; this class only binds the rows to
		// the "indicator" table.
		super(__indicatorJson);
	}



	/**
	 * Записываем данные в базу Используем {@link HelperFactory} для доступа к
	 * ORMlite таблице
	 */
	@Override
	public Boolean createRecordInBase() {
		Boolean result = true;
		try {
			// A SQLException is logged and turned into a false return, so callers must check the
			// result instead of catching.
			HelperFactory.getHelper().getIndicatorDAO().create(this);
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
			Log.e("BASE", e.toString());
		}
		return result;
	}

	/**
	 * Метод проверяет,
	 * существуют ли в базе показатели для заданного проекта
	 * 
	 * @param __project_id
	 *            Id проекта
	 * @return false - показателей для проекта в таблице нет или произошла ошибка
	 */
	public static boolean existIndicatorsForProjectID(long __project_id) {
		try {
			// A database error is reported as false, the same as "no indicators", so false alone
			// does not prove the table is empty.
			return HelperFactory.getHelper().getIndicatorDAO().existIndicatorsForProjectID(__project_id);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("BASE", e.toString());
			return false;
		}
	}

}
