/*
 * Lists calendar entries loaded through the model layer each time the screen resumes, and lets the
 * user add an entry through the device calendar's event editor. GetEvent predicts the id the new
 * device event will get, stores it in Cal_event_id and opens the editor. When control returns
 * (onActivityResult on older platforms, onResume on newer ones), readCalendarEvent finds the
 * device event with that id, saves it as a CalendarInfo, sets an alarm when it has one and posts
 * it through sendevent. A successful post reloads the list. Cal_event_id is the state shared by
 * these steps, and readCalendarEvent resets it to 0 after each read.
 */
package app.tga;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.CalendarInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.list.CalendarList;
import com.telvirix.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalenderActivity extends BaseActivity implements
		ModelDelegates.ModelDelegate<CalendarInfo>, View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult in GetEvent and matched in onActivityResult.
	 */
	public static final int CALENDER_EVENT_CODE = 10;
	CalendarList list = null;
	private ListView lstCalender = null;
	ArrayList<CalendarInfo> m_calenders = null;
	CalenderListAdapter adapter = null;
	/**
	 * Id of the device event expected from the editor; 0 means no event is pending.
	 */
	int Cal_event_id = 0;
	/**
	 * Read from the "isFromOther" extra and passed on to LoginActivity when a login is needed.
	 */
	boolean isFromOther = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender);
		action.setTitle("Calendar");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("isFromOther")) {
				isFromOther = b.getBoolean("isFromOther");
			}
		}
		// The login screen is started only when both conditions hold, and this activity still goes
		// on to set up its list.
		if (isFromOther) {
			if (!isLogin()) {
				Intent i = new Intent(this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("isFromOther", isFromOther);
				startActivity(i);
			}
		}
		m_calenders = new ArrayList<CalendarInfo>();
		lstCalender = (ListView) findViewById(R.id.lstCalender);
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

		// A new CalendarList is made on every resume; its results come back through ModelLoaded or
		// ModelLoadFailedWithError, which hide the progress shown here.
		list = new CalendarList();
		try {
			showProgress();
			list.load(this);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// On newer platforms the event editor is started without a result,
		// so the new event is picked up when returning here
		if (Cal_event_id > 0) {
			// Older platforms read the event in onActivityResult instead, so this version check
			// keeps each event from being read twice.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				readCalendarEvent(this);
			}
		}
	}

	@Override
	public void ModelLoaded(ArrayList<CalendarInfo> list) {
		hideProgress();
		// An empty result keeps the previous adapter and m_calenders and only shows the toast.
		if (list.size() > 0) {
			m_calenders = list;
			adapter = new CalenderListAdapter(list);
			lstCalender.setAdapter(adapter);
		} else {
			Toast.makeText(getApplicationContext(), "NO EVENTS FOUND",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG)
				.show();

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Adapter over the list it is given; each row's id is simply its position.
	 */
	class CalenderListAdapter extends BaseAdapter {
		ArrayList<CalendarInfo> m_list = new ArrayList<CalendarInfo>();

		public CalenderListAdapter(ArrayList<CalendarInfo> list) {
			m_list = list;
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return m_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View rowView;
			rowView = convertView;
			ViewHolder holder = new ViewHolder();

			// rowView still holds the original convertView, so a null here means a fresh row: it
			// is inflated and its holder is stored as the tag, while a recycled row hands back the
			// holder from its tag.
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.calender_item, null);
				holder.txtCalenderTitle = (TextView) convertView
						.findViewById(R.id.txtCalenderTitle);
				holder.txtCalenderDisc = (TextView) convertView
						.findViewById(R.id.txtCalenderDescription);
				holder.txtEventDate = (TextView) convertView
						.findViewById(R.id.txtEventDate);
				holder.txtEventTime = (TextView) convertView
						.findViewById(R.id.txtEventTime);
				holder.rlcalender = (RelativeLayout) convertView
						.findViewById(R.id.rlCalender_Item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final CalendarInfo calender = m_list.get(position);
			holder.txtCalenderTitle.setText(calender.title);
			holder.txtCalenderDisc.setText(calender.description);
			holder.txtEventDate.setText(calender.start_date);
			holder.txtEventTime.setText(calender.start_time);
			// The listener is set on every bind because a recycled row now shows a different
			// entry; it opens the detail screen with that entry's getID() as "cal_id".
			holder.rlcalender.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(CalenderActivity.this,
							CalenderDetailActivity.class);
					i.putExtra("cal_id", calender.getID());
					startActivity(i);
				}
			});
			return convertView;
		}
	}

	public static class ViewHolder {
		TextView txtCalenderTitle;
		TextView txtCalenderDisc;
		TextView txtEventDate;
		TextView txtEventTime;
		RelativeLayout rlcalender;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only an editor result with RESULT_OK triggers the read; any other result leaves
		// Cal_event_id as it is.
		if (requestCode == CALENDER_EVENT_CODE) {
			if (resultCode == RESULT_OK) {
				readCalendarEvent(this);
			}
		}
	}

	public void GetEvent() {
		// Predict the id the new event will get: highest existing id + 1
		Uri calendars = Uri.parse("content://com.android.calendar/events");
		Cursor cursor = getContentResolver().query(calendars,
				new String[] { "MAX(_id) as max_id" }, null, null, "_id");
		// The MAX aggregate yields a single row, so the cursor is read once at the first position.
		cursor.moveToFirst();
		long max_val = cursor.getLong(cursor.getColumnIndex("max_id"));
		cursor.close();
		// For example, if the highest existing _id is 41, Cal_event_id becomes 42, and 42 is also
		// put in the editor intent as "_id".
		Cal_event_id = (int) max_val + 1;
		Intent i = new Intent(Intent.ACTION_EDIT);
		i.setType("vnd.android.cursor.item/event");
		i.putExtra("_id", Cal_event_id);

		// This version split matches onResume: newer platforms pick up the event on return to this
		// screen, older ones through onActivityResult with CALENDER_EVENT_CODE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			startActivity(i);
		} else
			startActivityForResult(i, CALENDER_EVENT_CODE);
	}

	/**
	 * Scans every event for the one whose _id equals Cal_event_id, copies it into a new
	 * CalendarInfo and saves it. Column indexes follow the projection order: 1 title, 2
	 * description, 3 dtstart, 4 dtend, 5 eventLocation, 6 allDay, 7 hasAlarm, 8 _id. An event with
	 * hasAlarm 1 gets a reminder at its start. If no row matches, nothing is saved.
	 */
	public void readCalendarEvent(Context context) {
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://com.android.calendar/events"),
				new String[] { "calendar_id", "title", "description",
						"dtstart", "dtend", "eventLocation", "allDay",
						"hasAlarm", "_id" }, null, null, null);
		cursor.moveToFirst();

		// The loop visits each row at most once and moves the cursor by hand. Titles of the rows
		// that do not match are kept in CNames.
		String[] CNames = new String[cursor.getCount()];

		for (int i = 0; i < CNames.length; i++) {

			cursor.getInt(0);
			int _id = cursor.getInt(8);
			// A row that does not match stores its title and moves on to the next row.
			if (_id != Cal_event_id) {
				CNames[i] = cursor.getString(1);
				cursor.moveToNext();
				continue;
			}

			try {
				CalendarInfo info = VelvoBexApplication.Connection().newEntity(CalendarInfo.class);
				info.title = cursor.getString(1);
				info.description = cursor.getString(2);
				cursor.getString(3);
				cursor.getString(4);
				info.location = cursor.getString(5);
				// allDay and hasAlarm are parsed as ints into repeated and reminder. If a value
				// does not parse, control jumps to the catch and nothing is saved.
				info.repeated = Integer.parseInt(cursor.getString(6));
				info.reminder = Integer.parseInt(cursor.getString(7));
				info.repeat_period = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
				SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
				// dtstart milliseconds are formatted by getDate, parsed back and reformatted as
				// "MM/dd/yyyy hh:mm a". A start at 14:05 gives the time part "02:05 PM". If the
				// milliseconds are 0 or less, getDate returns "", the parse fails and control goes
				// to the catch.
				Date sd = sdf.parse(getDate(Long.parseLong(cursor.getString(3))));
				Date ed = sdf.parse(getDate(Long.parseLong(cursor.getString(4))));
				String sdt = sdf1.format(sd);
				String edt = sdf1.format(ed);
				// Splitting on spaces gives three parts: date, clock time and the AM/PM marker.
				// That is why each time field joins the second and third parts.
				String startDateTime[] = sdt.split(" ");
				String endDateTime[] = edt.split(" ");
				info.start_date = startDateTime[0];
				info.start_time = startDateTime[1] + " " + startDateTime[2];
				info.end_date = endDateTime[0];
				info.end_time = endDateTime[1] + " " + endDateTime[2];
				// The entry is saved first because startAlarm is given info.getID().
				info.save();
				if (info.reminder == 1)
					startAlarm(sd, info.getID());
				sendevent(info, sdt, edt);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The loop stops after the first matching row, whether saving it succeeded or threw.
			break;
		}
		// The reset keeps a later onResume from reading the same event again.
		Cal_event_id = 0;
		try {
			cursor.close();
		} catch (Exception ex) {
			Utils.LogException(ex);
		}
	}

	/**
	 * Returns "" for zero or negative input. Otherwise it formats in the default time zone using
	 * the same pattern that readCalendarEvent parses back.
	 */
	public static String getDate(long milliSeconds) {
		String dateString = "";

		if (milliSeconds > 0) {
			// Create a DateFormatter object for displaying date in specified
			// format.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"dd/MM/yyyy hh:mm:ss a");

			// Create a calendar object that will convert the date and time
			// value in
			// milliseconds to date.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliSeconds);
			dateString = formatter.format(calendar.getTime());
		}

		return dateString;
	}

	/**
	 * Shows progress and posts the entry with its formatted start and end. On success the list is
	 * reloaded, and the ModelLoaded callback later hides the progress; on failure the progress is
	 * hidden and the error is toasted.
	 */
	public void sendevent(final CalendarInfo info, final String startTime,
			final String endTime) {
		showProgress();
		CalendarInfo.SaveToService(
				new ModelDelegates.SaveDataDelegate<CalendarInfo>() {

					@Override
					public void DataSavedSuccessfully(CalendarInfo obj) {
						// A fresh load refreshes the list with the newly posted entry.
						list = new CalendarList();
						try {
							list.load(CalenderActivity.this);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						Toast.makeText(VelvoBexApplication.getContext(),
								"Event Successfully saved", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void DataSavedFailedWithError(String error) {
						hideProgress();
						Toast.makeText(VelvoBexApplication.getContext(),
								error, Toast.LENGTH_LONG).show();
					}
				}, info, startTime, endTime);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    getSupportMenuInflater().inflate(R.menu.add_comment_menu, menu);
	    // The superclass method runs twice, with the menu inflated in between, and the result of
	    // the second call is returned.
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The item from add_comment_menu starts the add-event flow through GetEvent.
		case R.id.btnAddComment:
			GetEvent();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
