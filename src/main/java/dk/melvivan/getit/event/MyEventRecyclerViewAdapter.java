/*
 * Adapts the model's events to a RecyclerView, optionally narrowed to one category type. update
 * rebuilds the filtered list from Model.eventList. Each row binds its event through
 * EventViewHolder, with a background that cycles by position. A row click opens the event details,
 * and the calendar icon starts the add-to-calendar intent.
 */
package dk.melvivan.getit.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.melvivan.getit.MyBaseRecyclerViewAdapter;
import dk.melvivan.getit.NavigationListener;
import dk.melvivan.getit.R;
import dk.melvivan.getit.model.EventInfo;
import dk.melvivan.getit.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link android.support.v7.widget.RecyclerView.Adapter} that can display a {@link EventInfo}.
 */
public final class MyEventRecyclerViewAdapter extends MyBaseRecyclerViewAdapter<EventInfo> {
  private static final int[] backgrounds = {
    R.drawable.kalender_bg01,
    R.drawable.kalender_bg02,
    R.drawable.kalender_bg03,
    R.drawable.kalender_bg04,
  };

  @Nullable private final String eventType;
  /**
   * Holds either Model.eventList itself when there is no type, or a new list with only the
   * matching events.
   */
  private List<EventInfo> filteredEventList;

  public MyEventRecyclerViewAdapter(@NonNull NavigationListener listener, @Nullable String eventType) {
    super(listener);
    this.eventType = eventType;
    // Fills filteredEventList before any getList or getItemId call reads it.
    update();
  }

  @Override public long getItemId(int position) {
    // Uses the event's own id, so ids follow the event rather than its position.
    return filteredEventList.get(position).id;
  }

  @Override public List<EventInfo> getList() {
    return filteredEventList;
  }

  @Override public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.fragment_event, parent, false);
    return new ViewHolder(view);
  }

  @Override public void update() {
    super.update();
    if (eventType == null) {
      filteredEventList = Model.eventList;
    } else {
      filteredEventList = new ArrayList<>();
      for (EventInfo event : Model.eventList) {
        if (event.type.equals(eventType)) {
          filteredEventList.add(event);
        }
      }
    }
  }

  /** Holds a view for a {@link EventInfo} instance */
  public final class ViewHolder extends MyBaseRecyclerViewAdapter<EventInfo>.ViewHolder {
    private final EventViewHolder views = new EventViewHolder();

    public ViewHolder(View view) {
      super(view);
      views.findViewsIn(view);
      views.addToCalendar.setOnClickListener(v -> mListener.onStartActivity(views.addToCalendarIntent));
    }

    @Override public void onClick(View v) {
      // The category is null when the adapter shows all events.
      mListener.onNavigate(R.id.nav_event_details, EventCategory.findByType(eventType), item);
    }

    @Override public void setItem(EventInfo info) {
      super.setItem(info);
      views.setItem(info);
      // Backgrounds repeat every four rows: position 5 uses 5 % 4 = 1, the second drawable.
      views.background.setBackgroundResource(backgrounds[getLayoutPosition() % backgrounds.length]);
    }
  }
}
