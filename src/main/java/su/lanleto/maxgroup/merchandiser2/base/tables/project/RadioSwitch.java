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
	final private RadioButton rb1, rb2;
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
		rb1 = new RadioButton(__context);
		rg.addView(rb1);
		rb2 = new RadioButton(__context);
		rg.addView(rb2);
	}

	public void setText(String __text) {
		textView.setText(__text);
	}
	public void setTextOn(String __textOn) {
		rb1.setText(__textOn);
	}

	public void setTextOff(String __value_to) {
		rb2.setText(__value_to);
	}

	public void setChecked (boolean __checked) {
		// With false, rb2 is checked, which in turn clears rb1 through the group.
		if (__checked)
			rb1.setChecked(true);
		else
			rb2.setChecked(true);
	}

	public boolean isChecked() {
		// The switch state is read from rb1 only, so it is false both when "off" is checked and
		// when neither button has been checked yet.
		return rb1.isChecked();
	}
}
