/*
 * Shows one stored calendar entry, chosen by the "cal_id" extra, and its menu item opens the
 * device calendar's event editor prefilled with that entry. onCreate looks up the CalendarInfo
 * once and finds the views, onResume fills them through LoadValues, and addCalendarEvent turns the
 * stored date and time strings into milliseconds for the editor intent.
 */
package app.tga;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.CalendarInfo;
import com.telvirix.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalenderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	TextView txtDescription, txtRepeated, txtLocation, txtStartDate,
			txtEndDate, txtStartTime, txtEndTime, txtRepeatedPeriod,
			txtReminder;
	/**
	 * Stays 0 when the intent has no extras.
	 */
	long id = 0;
	public CalendarInfo info = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_details);
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			id = b.getLong("cal_id");
		}
		// The looked-up entry is used at once for the title and later by LoadValues and
		// addCalendarEvent.
		info = CalendarInfo.getCalenderById(id);
		action.setTitle(info.title);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtRepeated = (TextView) findViewById(R.id.txtRepeated);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtStartDate = (TextView) findViewById(R.id.txtStartDate);
		txtEndDate = (TextView) findViewById(R.id.txtEndDate);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		txtRepeatedPeriod = (TextView) findViewById(R.id.txtRepeatperiod);
		txtReminder = (TextView) findViewById(R.id.txtReminder);
		Utils.StartTracker(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);

	}
	@Override
	public void onResume() {
		super.onResume();
		// The views are refilled on every resume from the same object loaded in onCreate.
		LoadValues(info);
	}

	@Override
	public void onClick(View v) {
	}

	public void LoadValues(CalendarInfo c_info) {
		txtDescription.setText(c_info.description);
		txtLocation.setText(c_info.location);
		txtStartDate.setText(c_info.start_date);
		txtEndDate.setText(c_info.end_date);
		txtStartTime.setText(c_info.start_time);
		txtEndTime.setText(c_info.end_time);
		// The empty-string prefix turns the int into text; passing an int to setText would instead
		// treat it as a string resource id.
		txtRepeatedPeriod.setText("" + c_info.repeat_period);
		txtReminder.setText("" + c_info.reminder);
		if (c_info.repeated == 0) {
			txtRepeated.setText("Yes");
		} else {
			txtRepeated.setText("No");
		}

	}

	private void addCalendarEvent() {
		Date startdate = null;
		Date enddate = null;
		// Stored dates are in MM/dd/yyyy form. They are rewritten as yyyy/MM/dd and joined with
		// the stored time, for example start_time "02:05 PM", before Utils.ConvertToDate.
		SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");

		try {
			java.util.Date date = curFormater.parse(info.start_date);
			java.util.Date e_date = curFormater.parse(info.end_date);
			SimpleDateFormat postFormater = new SimpleDateFormat("yyyy/MM/dd");
			String startdatestr = postFormater.format(date);
			String endDateStr = postFormater.format(e_date);
			startdate = Utils.ConvertToDate(startdatestr+" "+info.start_time);
			enddate = Utils.ConvertToDate(endDateStr+" "+info.end_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar beginTime = Calendar.getInstance();
		beginTime.setTime(startdate);
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(enddate);
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");

        // The editor starts in a new task, and NO_HISTORY keeps it off the history stack once the
        // user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        
		intent.putExtra("title", info.title);
		intent.putExtra("description", info.description);
		// Begin and end are passed as epoch milliseconds taken from the two Calendars.
		intent.putExtra("beginTime", beginTime.getTimeInMillis());
		intent.putExtra("endTime", endTime.getTimeInMillis());
		intent.putExtra("eventLocation", info.location);
		intent.putExtra("calendar_id", info.id);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    getSupportMenuInflater().inflate(R.menu.add_comment_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The item from add_comment_menu opens the event editor for the entry shown.
		case R.id.btnAddComment:
			addCalendarEvent();
			return true;
		default: return super.onOptionsItemSelected(item);
		}
		
	}
}
