/*
 * Base for tasks shown during a visit: it holds the ORMLite fields for id, text and photo flag,
 * and subclasses supply the type, photo saving and per-report data.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.List;

public abstract class AbstractTask {
	
	static public final int TYPE_TASK = 0;
	static public final int TYPE_COMMENT = 1;
	
	static public final String TEXT_FIELD_NAME = "text";
	static public final String ID_FIELD_NAME = "Id";
	static public final String PHOTO_REQUIRED_FIELD_NAME = "photo_required";
	
	@DatabaseField(canBeNull = false, dataType = DataType.LONG, id = true)
	public long Id;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String text;


	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
	public boolean photo_required;
	

	/**
	 * Returns null here; Comment overrides it to return true or false depending on whether its row
	 * was stored.
	 */
	public Boolean createRecordInBase() {
		return null;
	}
	abstract public int getType();
	abstract public void savePhotoForTask(File __file, Visit __visit, Report __report);

	public void hasBeenPerformed() {
	}

	public boolean requiredPhoto() {
		return this.photo_required;
	}

	public AbstractTaskData getData(long __report_id) {
		return null;
	}
	
	/**
	 * An empty photo list is turned into null, so callers only need a null check.
	 */
	public List<Bitmap> getBitmaps() {
		List<Bitmap> bitmaps = PhotoFromServer.getBitmaps(this);
		if (bitmaps == null || bitmaps.size() == 0)
			bitmaps = null;
		return bitmaps;
	}
	
	
	public List<TaskIndicator> getIndicators() {
		return null;
	}
}
