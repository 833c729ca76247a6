package su.lanleto.maxgroup.merchandiser2.base.tables.project;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Переключатель из подписи и двух радиокнопок: «вкл» и «выкл».
 */
public class RadioSwitch extends LinearLayout
{
	final private RadioButton rbOn, rbOff;
	final private TextView textView;
	public RadioSwitch(Context __context)
	{
		super(__context);
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		 // The weight sum of 6 applies only to children that have weights, and none are assigned
		 // here.
		 setWeightSum(6);
		setLayoutParams(LLParams);
		textView = new TextView(__context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
 		textView.setLayoutParams(lp1);
		addView(textView);
		// Both buttons share one RadioGroup, so checking one always unchecks the other.
		RadioGroup rg = new RadioGroup(__context);
		rg.setOrientation(RadioGroup.HORIZONTAL);
		addView(rg);
		rbOn = new RadioButton(__context);
		rg.addView(rbOn);
		rbOff = new RadioButton(__context);
		rg.addView(rbOff);
	}

	public void setText(String __text) {
		textView.setText(__text);
	}
	public void setTextOn(String __textOn) {
		rbOn.setText(__textOn);
	}

	public void setTextOff(String __value_to) {
		rbOff.setText(__value_to);
	}

	public void setChecked (boolean __checked) {
		// With false, rbOff is checked, which in turn clears rbOn through the group.
		if (__checked)
			rbOn.setChecked(true);
		else
			rbOff.setChecked(true);
	}

	public boolean isChecked() {
		// The switch state is read from rbOn only, so it is false both when "off" is checked and
		// when neither button has been checked yet.
		return rbOn.isChecked();
	}
}
