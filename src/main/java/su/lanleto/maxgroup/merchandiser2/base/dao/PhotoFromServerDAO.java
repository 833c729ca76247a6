/*
 * Looks up file paths of images linked to a task, comment or SKU through the PhotoFromServer link
 * table. The two object overloads pick the foreign key and link type, then hand off to the raw-SQL
 * overload. That overload joins Image to PhotoFromServer and strips empty paths before returning.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.AbstractTask;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoFromServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;

public class PhotoFromServerDAO extends BaseDaoImpl<PhotoFromServer, Integer> {

	public PhotoFromServerDAO(ConnectionSource connectionSource,
			Class<PhotoFromServer> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<String> getImagePathsFromServer(AbstractTask task) throws SQLException {
		long foreign_key = task.Id;
		// Only tasks of comment type use the comment link type; every other task type falls to the
		// task link type.
		int type = task.getType() == AbstractTask.TYPE_COMMENT ? PhotoFromServer.TYPE_COMMENT : PhotoFromServer.TYPE_TASK;
		return getImagePathsFromServer(foreign_key,type);
	}

	public List<String> getImagePathsFromServer(SKU sku) throws SQLException {
		long foreign_key = sku.Id;
		int type = PhotoFromServer.TYPE_SKU;
		return getImagePathsFromServer(foreign_key,type);
	}

	/*
	SKU, 1
	Task, 2 or 0
	 */
	public List<String> getImagePathsFromServer(long foreignKey, int type) throws SQLException {

		// distinct keeps one path when several link rows point to the same image.
		String query = "SELECT distinct Img.pathToFile FROM Image Img INNER JOIN PhotoFromServer Pfs ON Img.Id = Pfs.image_Id AND Pfs.foreign_key_Id="+String.valueOf(foreignKey)+" AND Pfs.type="+String.valueOf(type);

		GenericRawResults<String> rawResults = queryRaw (
				query,new RawRowMapper<String>(){
					@Override
					public String mapRow( String[] columnNames, String[] resultColumns) throws SQLException {
						// A NULL path becomes an empty string so the cleanup below can drop it
						// together with stored empty strings.
						return (resultColumns[0] == null) ? "" : resultColumns[0];
					}

				});
		List<String> list = rawResults.getResults();
		// After this the list holds only non-empty paths, and it is empty if nothing matched.
		list.removeAll(Arrays.asList("", null));
		return list;
	}

}
