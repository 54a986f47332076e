/*
 * Adapts Model.brandList to brand rows. Each row has a logo, a name and a description, and tapping
 * a row navigates to the brand details with that row's BrandInfo. The list is read from Model on
 * every call rather than copied, so it changes as soon as Model replaces it.
 */
package dk.melvivan.getit.brand;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.MyBaseRecyclerViewAdapter;
import dk.melvivan.getit.NavigationListener;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.ImageResources;
import dk.melvivan.getit.model.BrandInfo;
import dk.melvivan.getit.model.Model;

import java.util.List;

public class MyBrandRecyclerViewAdapter
	extends MyBaseRecyclerViewAdapter<BrandInfo>
{
	public MyBrandRecyclerViewAdapter(
		@NonNull final NavigationListener listener) {
		super(listener);
	}

	/**
	 * Uses the brand's own id rather than the position, so a row keeps its id when the list is
	 * reordered.
	 */
	@Override public long getItemId(final int position) {
		return Model.brandList.get(position).id;
	}

	@Override public List<BrandInfo> getList() {
		return Model.brandList;
	}

	@Override
	public MyBaseRecyclerViewAdapter<BrandInfo>.ViewHolder onCreateViewHolder(
		final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.fragment_brand, parent, false);
		return new ViewHolder(view);
	}

	public final class ViewHolder extends MyBaseRecyclerViewAdapter<BrandInfo>.ViewHolder {
		public final ImageView logo;
		public final TextView name;
		public final TextView description;

		public ViewHolder(final View view) {
			super(view);
			this.logo = view.findViewById(R.id.logo);
			this.name = view.findViewById(R.id.name);
			this.description = view.findViewById(R.id.description);
		}

		@Override public void onClick(final View view) {
			// item is the BrandInfo last passed to setItem.
			mListener.onNavigate(R.id.nav_brand_details, item);
		}

		@Override public void setItem(final BrandInfo item) {
			super.setItem(item);
			name.setText(item.name);
			description.setText(item.description);
			final Object imageTag = logo.getTag(R.id.set_image);
			// Skips reloading when the logo's set_image tag is a String that already contains this
			// item's logo path. A recycled row showing another brand fails that check and reloads.
			if (imageTag == null || !(imageTag instanceof String) || !((String) imageTag).contains(item.logo)) {
				BaseFragment.setImage(logo, item.logo)
					.fail((Throwable e) -> logo.setImageResource(ImageResources.getBrandLogo(itemView.getContext(), item.name, 0)));
			}
		}

		@Override public String toString() {
			// Adds the brand name in quotes, for example "... 'Acme'".
			return super.toString() + " '" + item.name + "'";
		}
	}
}
