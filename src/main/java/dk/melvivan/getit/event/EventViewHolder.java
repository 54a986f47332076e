/*
 * Binds one EventInfo to the views of an event layout and prepares an intent that opens the
 * calendar app's new-event screen. findViewsIn must run once before setItem, since setItem writes
 * to the found views. Both the list adapter and the details fragment use it in this order, and the
 * click handlers they attach read addToCalendarIntent as last set by setItem.
 */
package dk.melvivan.getit.event;

import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.melvivan.getit.R;
import dk.melvivan.getit.model.EventInfo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/** Holds class fields for views in a fragment_event layout */
public class EventViewHolder {
  public TextView startTimeDay;
  public TextView startTimeMonth;
  public TextView startTime;
  public LinearLayout background;
  public TextView description;
  public TextView name;
  public TextView place;
  public ImageView addToCalendar;
  public Intent addToCalendarIntent;

  /** Finds the views in the given layout */
  public void findViewsIn(View view) {
    startTimeDay = view.findViewById(R.id.start_time_day);
    startTimeMonth = view.findViewById(R.id.start_time_month);
    startTime = view.findViewById(R.id.start_time);
    name = view.findViewById(R.id.name);
    description = view.findViewById(R.id.description);
    place = view.findViewById(R.id.place);
    addToCalendar = view.findViewById(R.id.add_to_calendar);
    background = view.findViewById(R.id.background);
  }

  /** Sets the event to be shown in the view */
  public void setItem(EventInfo item) {
    // Shows the day with a literal dot and the short month name, so the 7th shows "07." over the
    // month abbreviation.
    startTimeDay.setText(item.startTime.toString("dd'.'"));
    startTimeMonth.setText(item.startTime.toString("MMM"));
    // All-day events show no clock time.
    startTime.setText(item.allDayEvent ? null : item.startTime.toString("HH:mm"));
    name.setText(item.name);
    description.setText(Html.fromHtml(item.description));
    place.setText(item.place);
    DateTime time;
    // All-day events start at midnight UTC on the event's date, so a start of 18:30 on a given day
    // becomes 00:00 UTC that same day.
    if (item.allDayEvent) {
      time = new LocalDate(item.startTime).toDateTimeAtStartOfDay(DateTimeZone.UTC);
    } else {
      time = item.startTime;
    }
    // Newer platforms insert directly into the calendar provider with the full set of extras.
    // Older ones fall back to editing an item of the event MIME type, with only the times, the
    // all-day flag and the title.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      addToCalendarIntent = new Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, time.getMillis())
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.endTime != null ? item.endTime.getMillis() : null)
        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, item.allDayEvent)
        .putExtra("calendar_timezone", time.getZone().toString())
        .putExtra(CalendarContract.Events.TITLE, item.name)
        .putExtra(CalendarContract.Events.DESCRIPTION, item.description)
        .putExtra(CalendarContract.Events.EVENT_LOCATION, item.place)
        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
    } else {
      addToCalendarIntent = new Intent(Intent.ACTION_EDIT)
        .setType("vnd.android.cursor.item/event")
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, time.getMillis())
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.endTime != null ? item.endTime.getMillis() : null)
        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, item.allDayEvent)
        .putExtra(CalendarContract.Events.TITLE, item.name);
    }
  }
}
