/*
 * Models one input indicator of a project: it is loaded from server JSON, stored through ORMLite,
 * shown in a custom list and edited through an Android view. value_type picks the behaviour:
 * numbers and prices get numeric edit fields checked against the value/value_to range, booleans
 * get a RadioSwitch labelled from value and value_to, strings get plain text, and enums keep their
 * options as one comma-joined string. An edit runs getViewForEdit to build the view, checkView to
 * validate it, then valueFromView to read the answer into currentValue, which also fills the
 * second list column. Subclasses handle persisting through createRecordInBase.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.DecimalDigitsInputFilter;
import su.lanleto.maxgroup.merchandiser2.base.tables.project.RadioSwitch;

public abstract class AbstractIndicator implements ObjectOfCustomList  {
	
	/**
	 * Codes for value_type, compared directly with the integer read from the JSON value_type
	 * field.
	 */
	static private final int TYPE_NUMBER 	= 0;
	static private final int TYPE_PRICE 	= 1;
	static private final int TYPE_BOOLEAN 	= 2;
	static private final int TYPE_STRING 	= 3;
	static private final int TYPE_ENUM 		= 4;
	
	static public final String ID_FIELD_NAME = "Id";
	static public final String VALUE_FIELD_NAME = "value";
	static public final String PROJECT_ID_FIELD_NAME = "project_id";

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long Id;
	
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String name;
	
	/**
	 * For number and price indicators, value and value_to are the lower and upper bounds; for
	 * boolean ones they are the texts stored for the on and off answers.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String value;
	
	@DatabaseField(dataType = DataType.STRING)
	public String value_to;
	
	@DatabaseField(dataType = DataType.STRING)
	public String check_fact;
	
	@DatabaseField(dataType = DataType.INTEGER)
	public int value_type;
	
	/**
	 * Enum options joined with commas, so JSON ["A","B","C"] is stored as "A,B,C"; getItems splits
	 * it back.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String enums;
	
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean required;
	
	@DatabaseField(dataType = DataType.STRING)
	public String transcript;
	
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	public long project_id;
	
	/**
	 * The answer being entered; it has no database field annotation, so it lives only in memory.
	 */
	public String currentValue;
	public boolean filled = false;

	public AbstractIndicator() {
	}
		
	public AbstractIndicator(JSONObject __indicatorJson)
			throws JSONException
	{
		super();
		// optLong, optString and optInt give 0 or an empty string for missing keys, so absent
		// fields do not throw.
		Id 				= __indicatorJson.optLong("id");
		check_fact 		= __indicatorJson.optString("check_fact"); 
		name	 		= __indicatorJson.optString("name");
		value			= __indicatorJson.optString("value");
		// An empty bound becomes null, so the null checks in textOfMessageForEdit, checkView and
		// getViewForEdit treat it as no bound or no label.
		if (value != null) if (value.length() == 0) value = null;
		value_to		= __indicatorJson.optString("value_to");
		if (value_to != null) if (value_to.length() == 0) value_to = null;
		value_type 		= __indicatorJson.optInt("value_type");
		// Only the integer 1 marks the indicator as required; any other value or a missing key
		// gives false.
		required 		= __indicatorJson.optInt("required") == 1;
		if (value_type == TYPE_ENUM) {
			// Unlike the other fields, this uses getJSONArray, so an enum indicator without an
			// "enums" array makes the constructor throw JSONException.
			JSONArray enums_js_array = __indicatorJson.getJSONArray("enums");
			enums = "";
			for (int idx = 0; idx < enums_js_array.length(); ++idx) {
				String enum_str = enums_js_array.optString(idx);
				if (idx != 0) enums += ",";
				enums += enum_str;
			}
		}
	}
	
	abstract public Boolean createRecordInBase();
	
	@Override
	public String titleOfItem() {
		// Required indicators get a short required mark appended to their title.
		return required ? name + " (обяз.)" : name; 
	}

	
	/**
	 * Builds the prompt for the edit dialog: "name:" for strings, the name plus its range for
	 * numbers and prices, and null for booleans and enums; for example, name "Price" with value
	 * "10" and value_to null gives "Price (10...):".
	 */
	public String textOfMessageForEdit() {
		String message = name;
		switch (value_type) {
			case TYPE_BOOLEAN:
			case TYPE_ENUM:
				return null; 
			case TYPE_NUMBER:
			case TYPE_PRICE:
				if (value != null || value_to != null) {
					message +=  " (";
					if (value != null) message += value;
					message += "...";
					if (value_to != null) message += value_to;
					message += ")";
				}
				break;
		}
		message += ":";
		return message;
	}

	/**
	 * These list hooks return fixed answers: no barcode match, no background colour, no filter id,
	 * no children, and no filter ever matches.
	 */
	@Override
	public boolean checkBarcode(Result __scannerResult) {
		return false;
	}

	@Override
	public String valueOfSecondColumn() {
		return currentValue;
	}

	@Override
	public Integer colorOfBackground() {
		return null;
	}

	@Override
	public Long getIdForFilterType(int __type) {
		return null;
	}

	@Override
	public boolean checkFilterByCheckBoks(boolean checkBoxCheked) {
		return false;
	}
	
	@Override
	public List<? extends ObjectOfCustomList> getTreeItemChildren() {
		return null;
	}
	
	@Override
	public boolean checkFilter(Map<Integer, Object> __filter_map) {
		return false;
	}
	
	/**
	 * Returns the enum options as separate items, or null when enums is unset; an option that
	 * itself contained a comma comes back as two items.
	 */
	public CharSequence[] getItems() {
		CharSequence[] items = null;
		if (enums != null)
			items = enums.split(",");
		return items;
	}

	/**
	 * Returns a view that matches value_type and is pre-filled from currentValue; enum and unknown
	 * types get null, which checkView reports as an input error.
	 */
	public View getViewForEdit(Context __context) {
		View viewOfIndicator = null;
		switch (value_type) {
		case TYPE_NUMBER:
		case TYPE_STRING: {
				EditText	editText = new EditText(__context);
				if (currentValue != null)
					editText.setText(currentValue);
				// The only non-string type that reaches this branch is TYPE_NUMBER, which gets a
				// digits-only input class with no decimal flag; strings keep free text.
				if (value_type != TYPE_STRING) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				viewOfIndicator = editText;
			}
			break;
		case TYPE_PRICE: {
			EditText	editText = new EditText(__context);
			if (currentValue != null)
				editText.setText(currentValue);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			InputFilter filter = new DecimalDigitsInputFilter(20,2);
			editText.setFilters(new InputFilter[]{filter});
			viewOfIndicator = editText;
		}
		break;
		case TYPE_BOOLEAN:
			RadioSwitch rs = new RadioSwitch(__context);
			rs.setText(this.name + ":");
			if (value != null)
				rs.setTextOn(value);
			if (value_to != null)
				rs.setTextOff(value_to);
			// The switch is on only when the stored answer equals the on text in value; with no
			// stored answer it keeps its default state.
			if (currentValue != null) {
				if(value != null && currentValue.equals(value))
					rs.setChecked(true);
				else
					rs.setChecked(false);
			}
			viewOfIndicator = rs;
			break;
		default:
			viewOfIndicator = null;
			break;
		}
		return viewOfIndicator;
	}	
	
	/**
	 * Returns null when the view's input is acceptable, and otherwise the error text to show.
	 */
	public String checkView(View viewOfIndicatorFinal) {
		String errorStr = null;
		if(viewOfIndicatorFinal == null){
			return "Ошибка ввода!";
		}
		switch (value_type) {
		case TYPE_NUMBER:
		case TYPE_PRICE:
			EditText editText = (EditText) viewOfIndicatorFinal;
			String valueToCheck = editText.getText().toString();
			errorStr = "Неверное значение!";
			// Empty input, or text that Double cannot parse, is rejected with the generic error; a
			// parsed number is then checked against the bounds, so value "5", value_to "10" and
			// input "12" give the maximum message.
			if (valueToCheck != null && valueToCheck.length() != 0) {
				double dValueToCheck = 0;
				try {
					dValueToCheck = Double.valueOf(valueToCheck);
				} catch (Exception e) { return errorStr; }
        		errorStr = null;
				if (value != null) {
					// Bounds are parsed without a catch, so a stored bound must be numeric text.
					double value_min = Double.valueOf(value);
					if (dValueToCheck < value_min) {
						errorStr = "Минимальное значение для параметра \"" + name + "\": " + value;
						break;
					}
				}
				if (value_to != null) {
					double value_max = Double.valueOf(value_to);
					if (dValueToCheck > value_max) {
						errorStr = "Максимальное значение для параметра \"" + name + "\": " + value_to;
						break;
					}
				}
			} else
				return errorStr;
			break;
			default:
		}
		return errorStr;
	}
	
	/**
	 * Reads the answer from a view built by getViewForEdit, stores it in currentValue and returns
	 * it; a null view or an enum type returns null and leaves currentValue unchanged.
	 */
	public String valueFromView(View viewOfIndicatorFinal) {
		// This local hides the field of the same name, which is why the boolean case reads the
		// field through this.
		String value = null;
		if(viewOfIndicatorFinal != null){
			switch (value_type) {
			case TYPE_PRICE:
			case TYPE_NUMBER:
			case TYPE_STRING:
				EditText editText = (EditText) viewOfIndicatorFinal;
				value = editText.getText().toString();
				currentValue = value;
				break;
			case TYPE_BOOLEAN:
				RadioSwitch rs = (RadioSwitch) viewOfIndicatorFinal;
				// A checked switch stores the on text from value; an unchecked one stores the off
				// text from value_to.
				if (rs.isChecked()) {
					value = this.value;
					currentValue = this.value;
				} else {
					value = this.value_to;
					currentValue = this.value_to;
				}
				break;
			default:
				value = null;
				break;
			}
		}
		return value;
	}
}
