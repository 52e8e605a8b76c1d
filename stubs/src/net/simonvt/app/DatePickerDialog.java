// Stand-in for the net.simonvt date picker dialog: works the android.widget.DatePicker found in the given layout.
package net.simonvt.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

public class DatePickerDialog extends AlertDialog {
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final OnDateSetListener listener;
	private final DatePicker picker;

	/** The layout becomes the content view later (by the caller); it must hold a DatePicker. */
	public DatePickerDialog(Context context, int theme, OnDateSetListener l, int year, int monthOfYear, int dayOfMonth, View layout) {
		super(context, theme);
		listener = l;
		picker = find(layout, DatePicker.class);
		picker.init(year, monthOfYear, dayOfMonth, null);
	}

	/** Passes the picked date to the listener. */
	public void onDateSet() {
		picker.clearFocus();
		listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
	}

	/** The first view of the given type in the tree, or null. */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
