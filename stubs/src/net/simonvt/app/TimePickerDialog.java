// Stand-in for the net.simonvt time picker dialog: works the android.widget.TimePicker found in the given layout.
package net.simonvt.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

public class TimePickerDialog extends AlertDialog {
	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	private final OnTimeSetListener listener;
	private final TimePicker picker;

	/** The layout becomes the content view later (by the caller); it must hold a TimePicker. */
	public TimePickerDialog(Context context, int theme, OnTimeSetListener l, int hourOfDay, int minute, boolean is24HourView, View layout) {
		super(context, theme);
		listener = l;
		picker = DatePickerDialog.find(layout, TimePicker.class);
		picker.setIs24HourView(is24HourView);
		picker.setCurrentHour(hourOfDay);
		picker.setCurrentMinute(minute);
	}

	/** Passes the picked time to the listener. */
	public void onTimeSet() {
		picker.clearFocus();
		listener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
	}
}
