package com.alsabex.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Date picker of the calendar header. It starts at the year, month (0-based) and day of its
 * arguments and hands the picked date back to its target fragment as the extras year, month and day.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		return new DatePickerDialog(getActivity(), this, b.getInt("year"), b.getInt("month"), b.getInt("day"));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Intent data = new Intent();
		data.putExtra("year", year);
		data.putExtra("month", month);
		data.putExtra("day", day);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
	}
}
