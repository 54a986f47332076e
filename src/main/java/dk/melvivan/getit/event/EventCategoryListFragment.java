package dk.melvivan.getit.event;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Model;

/**
 * Shows a list of event categories. Activities that contain this fragment must implement the
 * {@link dk.melvivan.getit.NavigationListener} interface.
 */
public class EventCategoryListFragment extends BaseFragment {
  private RecyclerView list;
  private Button all;

  /**
   * Use this factory method to create a new instance of this fragment
   * @return A new instance of fragment EventCategoryListFragment.
   */
  public static EventCategoryListFragment newInstance() {
    EventCategoryListFragment fragment = new EventCategoryListFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_event_category_list, container, false);
    list = view.findViewById(R.id.list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    // Java assertions are off unless enabled, so this line does not stop a null listener from
    // reaching the adapter.
    assert mListener != null;
    list.setAdapter(new MyEventCategoryRecyclerViewAdapter(mListener));
    all = view.findViewById(R.id.all);
    // Navigates to the event list without passing a category.
    all.setOnClickListener(v -> mListener.onNavigate(R.id.nav_event_list));
    return view;
  }

  @Override public void onStart() {
    super.onStart();
    // The category overview has no single event, so 0 is logged as its id.
    Controller.doLogAction(Model.ACTION_LOG_CALENDAR, 0L);
  }

}
