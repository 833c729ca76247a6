/*
 * Tracks a task's progress within one report as a status ladder from TASK_STATUS_OPENED up to
 * TASK_STATUS_COMPLETED, plus TASK_STATUS_CANCELED. Each forward hasBeen method raises status only
 * when it is below the target step, then calls updateStatus, which does nothing here and is
 * overridden to persist. Cancellation is the exception: it always overwrites the status.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class AbstractTaskData {

	static public final String ID_FIELD_NAME = "Id";
	static public final String REASON_ID_FIELD_NAME = "reason_id";
	static public final String REPORT_ID_FIELD_NAME = "report_id";
	static public final String STATUS_FIELD_NAME = "status";
		
	static final public int TASK_STATUS_OPENED 			= 0;
	static final public int TASK_STATUS_VIEWED 			= 1;
	static final public int TASK_STATUS_PERFORMED 		= 2;
	static final public int TASK_STATUS_TAKE_PHOTO 		= 3;
	static final public int TASK_STATUS_FILL_INDICATORS = 4;
	static final public int TASK_STATUS_COMPLETED 		= 5;
	static final public int TASK_STATUS_CANCELED 		= 6;
	
	abstract public int statusForServer();

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long Id;
	
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long report_id;

	/**
	 * Holds -1 until hasBeenCanceled stores a reason id.
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long reason_id = -1L;

	
	@DatabaseField(dataType = DataType.INTEGER)
	public int status = TASK_STATUS_OPENED;
	
	public Boolean createRecordInBase() {  
		return null;
	}

	public void updateStatus() {}
	
	
	/**
	 * Steps only move forward: from TASK_STATUS_TAKE_PHOTO (3), a call here changes nothing and
	 * writes nothing.
	 */
	public void hasBeenViewed() {
		if (status < TASK_STATUS_VIEWED) {
			status = TASK_STATUS_VIEWED;
			updateStatus();
		}
	}
	
	public void hasBeenPerformed() {
		if (status < TASK_STATUS_PERFORMED) {
			status = TASK_STATUS_PERFORMED;
			updateStatus();
		}
	}
	
	public void hasBeenTakePhoto() {
		if (status < TASK_STATUS_TAKE_PHOTO) {
			status = TASK_STATUS_TAKE_PHOTO;
			updateStatus();
		}
	}
	
	public void hasBeenFillIndicators() {
		if (status < TASK_STATUS_FILL_INDICATORS) {
			status = TASK_STATUS_FILL_INDICATORS;
			updateStatus();
		}
	}
	
	public void hasBeenCompleted() {
		if (status < TASK_STATUS_COMPLETED) {
			status = TASK_STATUS_COMPLETED;
			updateStatus();
		}
	}
	
	/**
	 * Sets CANCELED and takes the reason from __reason.Id whatever the current status is, even
	 * after completion.
	 */
	public void hasBeenCanceled(EObject __reason) {
		status = TASK_STATUS_CANCELED;
		reason_id = __reason.Id;
		updateStatus();
	}
}
