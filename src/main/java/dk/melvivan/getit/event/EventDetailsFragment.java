package dk.melvivan.getit.event;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.EventInfo;
import dk.melvivan.getit.model.Model;

import java.util.Observable;

/**
 * Shows a description of one event. Activities that contain this fragment must implement the
 * {@link dk.melvivan.getit.NavigationListener} interface.
 */
public class EventDetailsFragment extends BaseFragment {
  private static final String ARG_EVENT_CATEGORY_TYPE = "eventCategoryType";
  private static final String ARG_EVENT_ID = "eventId";
  private final EventViewHolder views = new EventViewHolder();
  private String eventCategoryType;
  private long eventId;
  private ImageView logo;

  /**
   * Use this factory method to create a new instance of this fragment
   * @return A new instance of fragment EventDetailsFragment.
   */
  public static EventDetailsFragment newInstance(@Nullable EventCategory eventCategory, @NonNull EventInfo event) {
    EventDetailsFragment fragment = new EventDetailsFragment();
    Bundle bundle = new Bundle();
    // A null category is stored as a null string. The cancel button then finds no category and
    // returns to the unfiltered list.
    bundle.putString(ARG_EVENT_CATEGORY_TYPE, eventCategory != null ? eventCategory.type : null);
    bundle.putLong(ARG_EVENT_ID, event.id);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, eventId stays 0 and eventCategoryType stays null, so updateEvent looks up
    // id 0.
    if ( getArguments() != null) {
      eventCategoryType = getArguments().getString(ARG_EVENT_CATEGORY_TYPE);
      eventId = getArguments().getLong(ARG_EVENT_ID);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_event_details, container, false);
    logo = view.findViewById(R.id.logo);
    views.findViewsIn(view);
    views.addToCalendar.setOnClickListener(v -> doStartActivity(views.addToCalendarIntent));
    TextView cancel = view.findViewById(R.id.cancel);
    cancel.setOnClickListener(v -> doNavigate(R.id.nav_event_list, EventCategory.findByType(eventCategoryType)));
    return view;
  }

  @Override public void onStart() {
    super.onStart();
    Controller.doLogAction(Model.ACTION_LOG_CALENDARELM, eventId);
  }

  /**
   * updateEvent runs here rather than in onCreate because it needs logo and views, which
   * onCreateView binds.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateEvent();
  }

  @Override public void update(Observable observable, Object o) {
    super.update(observable, o);
    // This compares by reference, so the notifier must pass this same constant.
    if (o == Model.UPDATED_EVENT_LIST) {
      updateEvent();
    }
  }

  /**
   * Does nothing when the model has no event with this id, for example before the list is fetched;
   * the layout keeps its inflated content.
   */
  public void updateEvent() {
    EventInfo event = Model.eventById(eventId);
    if (event != null) {
      Object set = logo.getTag(R.id.set_image);
      // The load is skipped when the tag's string already contains event.logo, so each list update
      // does not reload the same image.
      if (set == null || !(set instanceof String) || !((String) set).contains(event.logo)) {
        // If image isn't already loaded
        showLoading(setImage(logo, event.logo))
          // On failure fall back on the default image
          .fail(ex -> logo.setImageResource(R.drawable.event_image));
      }
      // The text fields are refreshed even when the image load is skipped.
      views.setItem(event);
    }
  }
}
