package dk.melvivan.getit;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A list over getList(), with stable ids from getItemId. Each row's ViewHolder is its click
 * listener and holds the item bound to it.
 */
public abstract class MyBaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<MyBaseRecyclerViewAdapter<T>.ViewHolder> {

	protected final NavigationListener mListener;

	public MyBaseRecyclerViewAdapter(@NonNull NavigationListener listener) {
		mListener = listener;
		setHasStableIds(true);
	}

	public abstract List<T> getList();

	@Override
	public abstract long getItemId(int position);

	@Override
	public int getItemCount() {
		return getList().size();
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		holder.setItem(getList().get(position));
	}

	/**
	 * Refreshes the rows after the list changed.
	 */
	public void update() {
		notifyDataSetChanged();
	}

	public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public T item;

		public ViewHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}

		public void setItem(T item) {
			this.item = item;
		}
	}
}
