/*
 * Shows a scrolling list of events, either all of them or only those of one category, whose type
 * key travels in the fragment arguments. onCreate restores the type and its category. onCreateView
 * fills the header from the category, attaches a filtering adapter, and starts a fetch when no
 * events are loaded yet. onStart logs the visit with a category code, and update refreshes the
 * adapter when the model reports a new event list.
 */
package dk.melvivan.getit.event;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.MyBaseRecyclerViewAdapter;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Model;

import java.util.Collections;
import java.util.Observable;

/**
 * Shows all event descriptions, optionally limited to one category.
 */
public class EventListFragment extends BaseFragment {

  private static final String ARG_EVENT_CATEGORY = "eventCategory";
  private String eventCategoryType;
  @Nullable
  private EventCategory eventCategory;
  private RecyclerView list;

  public EventListFragment() { }

  /**
   * Use this factory method to create a new instance of this fragment.
   * @param eventCategory A category of events for which to show a list. Null to show all events.
   * @return A new instance of fragment EventListFragment
   */
  public static EventListFragment newInstance(@Nullable EventCategory eventCategory) {
    EventListFragment fragment = new EventListFragment();
    Bundle bundle = new Bundle();
    // Without a category no argument is stored, so onCreate reads null and the list shows every
    // event.
    if (eventCategory != null) {
      bundle.putString(ARG_EVENT_CATEGORY, eventCategory.type);
    }
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      eventCategoryType = getArguments().getString(ARG_EVENT_CATEGORY);
    }
    // Runs even without arguments, and a null type gives a null category.
    eventCategory = EventCategory.findByType(eventCategoryType);
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_event_list, container, false);
    // With no category, the layout's own header and subheader text stay as they are.
    if (eventCategory != null) {
      ((TextView) view.findViewById(R.id.header)).setText(eventCategory.title);
      ((TextView) view.findViewById(R.id.subheader)).setText(eventCategory.description);
    }
    list = view.findViewById(R.id.list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    assert mListener != null;
    list.setAdapter(new MyEventRecyclerViewAdapter(mListener, eventCategoryType));
    TextView cancel = view.findViewById(R.id.cancel);
    cancel.setOnClickListener(v -> doNavigate(R.id.nav_event_category_list));

    // Reference check: the model's list is still the shared empty constant, so no fetched list has
    // replaced it yet.
    if (Model.eventList == Collections.EMPTY_LIST) {
      // If event list hasn't been fetched yet
      handleError(true, Controller.fetchEventList());
    }

    return view;
  }

  @Override public void onStart() {
    super.onStart();
    // Category code for the log is 0 for all events, then 1, 2 and 3 in the order of
    // EventCategory.list; for example, Sport logs 3.
    int cat = 0;
    if (eventCategory != null) {
      if (eventCategory.type.equals("Musik")) {
        cat = 1;
      } else if (eventCategory.type.equals("Oplevelser")) {
        cat = 2;
      } else if (eventCategory.type.equals("Sport")) {
        cat = 3;
      }
    }
    Controller.doLogAction(Model.ACTION_LOG_CALENDARCAT, cat);
  }

  @Override public void update(Observable observable, Object o) {
    // Only the event-list notification refreshes the adapter, which then refilters from the model.
    if (o == Model.UPDATED_EVENT_LIST) {
      ((MyBaseRecyclerViewAdapter) list.getAdapter()).update();
    }
  }
}
