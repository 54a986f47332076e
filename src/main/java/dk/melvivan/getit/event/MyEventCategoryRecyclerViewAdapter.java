/*
 * Adapts the fixed category list to a RecyclerView. Each row shows a category's title, description
 * and background, and a click navigates to the event list for that category.
 */
package dk.melvivan.getit.event;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.melvivan.getit.MyBaseRecyclerViewAdapter;
import dk.melvivan.getit.NavigationListener;
import dk.melvivan.getit.R;

import java.util.List;

/**
 * {@link android.support.v7.widget.RecyclerView.Adapter} that can display a {@link EventCategory}.
 */
public final class MyEventCategoryRecyclerViewAdapter extends MyBaseRecyclerViewAdapter<EventCategory> {

  public MyEventCategoryRecyclerViewAdapter(@NonNull NavigationListener listener) {
    super(listener);
  }

  /**
   * Ids are offset positions, so the three categories get ids 1000, 1001 and 1002.
   */
  @Override public long getItemId(int position) {
    return position + 1000;
  }

  @Override public List<EventCategory> getList() {
    return EventCategory.list;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.fragment_event_category, parent, false);
    return new ViewHolder(view);
  }

  /** Holds a view for a {@link EventCategory} instance */
  public final class ViewHolder extends MyBaseRecyclerViewAdapter<EventCategory>.ViewHolder {
    private TextView title;
    private TextView description;
    private LinearLayout background;

    public ViewHolder(View view) {
      super(view);
      title = view.findViewById(R.id.title);
      description = view.findViewById(R.id.description);
      background = view.findViewById(R.id.nav_event_list);
    }

    /**
     * Passes the bound category so the event list shows only its events.
     */
    @Override public void onClick(View v) {
      mListener.onNavigate(R.id.nav_event_list, item);
    }

    /**
     * The category's fields are resource ids, which the views resolve here.
     */
    @Override public void setItem(EventCategory item) {
      super.setItem(item);
      title.setText(item.title);
      description.setText(item.description);
      background.setBackgroundResource(item.background);
    }

    /**
     * Adds the category type, for example 'Sport', to the base description.
     */
    @Override public String toString() {
      return super.toString() + " '" + item.type + "'";
    }
  }
}
