/*
 * Links images held on the server to the task, SKU or comment they belong to, as rows of type,
 * foreign id and image id stored through ORMLite. The create overloads resolve a GUID to a local
 * Image row, making one if none is found, and then store the link. The path lookups go through the
 * DAO and feed getBitmaps and getPathToPhoto. downloadAllFilesFromServer fetches pending images
 * one per round, saving each file name against its GUID before starting the next round, and
 * reports to the caller's callback when nothing is pending or a download fails. Database errors
 * are logged and become false or null results rather than being thrown.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.dao.PhotoFromServerDAO;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.SKU;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

@DatabaseTable(tableName = "PhotoFromServer")
public class PhotoFromServer {

	public static final String TYPE_FIELD_NAME = "type";
	public static final String FOREIGN_KEY_ID_FIELD_NAME = "foreign_key_Id";
	public static final String IMAGE_ID_FIELD_NAME = "image_Id";
	
	/**
	 * Values for type: they tell which table foreign_key_Id points into, so the same id number can
	 * appear under different types without clashing.
	 */
	public static final int TYPE_TASK = 0;
	public static final int TYPE_SKU = 1;	
	public static final int TYPE_COMMENT = 2;

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// structure
	@DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
	public int type;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long foreign_key_Id;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long image_Id;

	// end structure
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// functions algorithm

	public Boolean createRecordInBase(){
		try {
			// Inserts this object as a new row; returns false after logging if the insert throws,
			// true otherwise.
			HelperFactory.getHelper().getPhotoFromServerDAO().create(this);
			
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Core creation path that the three typed overloads call.
	 */
	public static void create(long __id, int __type, String __guid){
		// A null GUID or the literal text "null" means there is no photo, so nothing is stored.
		if (__guid == null || __guid.equals("null")){
			return;
		}
		
		// An Image row already holding this GUID is reused; only when none is found is a new one
		// created, with just the GUID set.
		Image image = Image.queryForGUID(__guid);

		if (image == null){
			image = new Image();
			image.guid = __guid;
			image.createRecordInBase();
		}

		PhotoFromServer photo = new PhotoFromServer();
		photo.type = __type;
		photo.foreign_key_Id = __id; 
		// image.id is read after createRecordInBase, so for a new Image the link gets whatever id
		// the insert left on the object.
		photo.image_Id = image.id;
		photo.createRecordInBase();
	}

	public static void create(Comment __coment, String __guid){
		// Each overload fixes the type from its argument's class and passes that object's Id as
		// the foreign key.
		create(__coment.Id, TYPE_COMMENT, __guid);
	}

	public static void create(Task __task, String __guid){
		create(__task.Id, TYPE_TASK, __guid);
	}

	public static void create(SKU __sku, String __guid){
		create(__sku.Id, TYPE_SKU, __guid);
	}

	public static void removeAllRecordsWithoutImages(){
		try {
			PhotoFromServerDAO photoFromServerDAO = HelperFactory.getHelper().getPhotoFromServerDAO();
			DeleteBuilder<PhotoFromServer, Integer> deleteBuilder = photoFromServerDAO.deleteBuilder();
			// The builder has no where clause, so this deletes every row of the table, whether or
			// not its image exists.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());
			return;
		}
	}	

	public static List<Bitmap> getBitmaps(AbstractTask __task){
		List<String> paths_list = getImagePathsFromServer(__task);
		// Null from a failed query and an empty list both give null, so callers cannot tell no
		// photos from a database error.
		if (paths_list == null || paths_list.size() == 0){
			return null;
		}
		
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String path : paths_list) {
			// Null entries are skipped without affecting the others.
			if (path == null){
				continue;
			}
			
			File imgFile = new  File(path);			
			if(imgFile==null) {
				return null;
			}
			// A single path whose file is missing on disk discards the whole result: null is
			// returned instead of the bitmaps already decoded.
			if(!imgFile.exists()) {
				return null;
			}

			// decodeFile's result is added as is, so the list can hold null for a file that exists
			// but cannot be decoded.
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			bitmaps.add(myBitmap);
		}
		return bitmaps;
	}	

	public static String getPathToPhoto(SKU __sku){
		List<String> paths_list = getImagePathsFromServer(__sku);
		if (paths_list == null || paths_list.size() == 0){
			return null;
		}
		// Only the first path the DAO returns is used; an SKU with several photos still yields
		// one.
		return paths_list.get(0);
	}

	public static List<String> getImagePathsFromServer(AbstractTask __task){
		List<String> path_to_files = null;
		try {
			// The DAO builds the list; on SQLException null is returned.
			path_to_files = HelperFactory.getHelper().getPhotoFromServerDAO().getImagePathsFromServer(__task);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());			
		}
		return path_to_files;
	}

	private static List<String> getImagePathsFromServer(SKU __sku){
		List<String> path_to_files = null;
		try {
			path_to_files = HelperFactory.getHelper().getPhotoFromServerDAO().getImagePathsFromServer(__sku);
		} catch (SQLException e) {
			e.printStackTrace();
			su.lanleto.maxgroup.merchandiser2.log.Log.e("BASE",e.toString());			
		}
		return path_to_files;
	}

	public static void downloadAllFilesFromServer(final ServerApi.API_complete __API_complete){
		// Each call handles one pending image, and the success callback calls this method again
		// for the next.
		final Image image = Image.getNotDownloadedPhotoFromServer();
		if (image == null){
			// With nothing pending the caller is told of success at once.
			__API_complete.complete(true, null, false);
			return;
		}
        ServerApi.download_photo(image.guid, new ServerApi.API_complete_object() {
			@Override
			public void complete(Boolean __success, String __message,
					boolean __authFailed, Object __object) {
				if (__success){
					String file_name = (String)__object;
					// The returned file name is saved against the GUID before the next round
					// starts.
					Image.updatePathToFile(image.guid, file_name);
					downloadAllFilesFromServer(__API_complete);
				}
				else{
					// The first failure ends the chain and passes the server's message and auth
					// flag on; images saved in earlier rounds keep their paths.
					__API_complete.complete(false, __message, __authFailed);
				}
			}
		});
	}

	// end functions algorithm
	///////////////////////////////////////////////////////////////////////////////////////////////

}
