/*
 * Shows one brand's large image, logo and an HTML details page, looked up by the brand id passed
 * in the fragment arguments. newInstance stores only the id, and onCreate reads it back.
 * onCreateView binds the views, and updateBrand then fills them from Model. updateBrand runs once
 * the view exists and again whenever the brand list is reported as updated. If the brand is not
 * yet in Model, the views stay empty until that update arrives.
 */
package dk.melvivan.getit.brand;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.controller.FileFetcher;
import dk.melvivan.getit.controller.ImageResources;
import dk.melvivan.getit.model.BrandInfo;
import dk.melvivan.getit.model.Model;

import java.io.IOException;
import java.util.Observable;

import org.apache.commons.io.IOUtils;

public class BrandDetailsFragment extends BaseFragment {

	private static final String ARG_BRAND_ID = "brandId";
	/**
	 * Stays 0 when the fragment was created without arguments.
	 */
	private long brandId;

	private @Nullable BrandInfo brand;

	private ImageView image;
	private ImageView logo;
	private TextView description;

	public BrandDetailsFragment() {
	}

	public static BrandDetailsFragment newInstance(@NonNull BrandInfo brand) {
		BrandDetailsFragment fragment = new BrandDetailsFragment();
		Bundle args = new Bundle();
		// Only the id is stored, not the BrandInfo, so the brand is looked up again in Model.
		args.putLong(ARG_BRAND_ID, brand.id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			brandId = getArguments().getLong(ARG_BRAND_ID);
		}
	}

	@Override public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_brand_details, container, false);
		final TextView cancel = view.findViewById(R.id.cancel);
		image = view.findViewById(R.id.image);
		logo = view.findViewById(R.id.logo);
		description = view.findViewById(R.id.description);

		cancel.setOnClickListener(__ -> doNavigate(R.id.nav_brand_list));
		return view;
	}

	@Override public void onStart() {
		super.onStart();
		// Logs the view with this brand's id each time the fragment becomes visible.
		Controller.doLogAction(Model.ACTION_LOG_ABOUTELM, brandId);
	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Called here rather than in onCreate because it needs the views bound in onCreateView.
		updateBrand();
	}

	@Override public void update(Observable o, Object arg) {
		super.update(o, arg);

		// Compared by reference, so this only matches when the sender passes this same constant.
		if (arg == Model.UPDATED_BRAND_LIST) {
			updateBrand();
		}
	}

	public void updateBrand() {
		// Returns null while the brand list does not yet hold this id, in which case nothing below
		// runs.
		brand = Model.brandById(brandId);
		if (brand != null) {
			final Object imageTag = image.getTag(R.id.set_image);
			// Skips reloading when the view's set_image tag is a String that already contains this
			// brand's image path.
			if (imageTag == null || !(imageTag instanceof String) || !((String) imageTag).contains(brand.image))
			{
				// If loading fails, a bundled image chosen by brand name is shown instead.
				showLoading(setImage(image,brand.image))
					.fail((Throwable e) -> image.setImageResource(ImageResources.getBrandImage(getContext(), brand.name, 0)));

			}

			final Object logoTag = logo.getTag(R.id.set_image);
			if (logoTag == null || !(logoTag instanceof String) || !((String) logoTag).contains(brand.logo))
			{
				showLoading(setImage(logo, brand.logo)).fail((Throwable e) -> logo.setImageResource(ImageResources.getBigBrandLogo(getContext(), brand.name, 0)));
			}

			logo.setContentDescription(brand.name);

			// The page is fetched on each call, even when the images were skipped.
			showLoading(FileFetcher.fetchFile(brand.detailsPage)).done(bytes -> {
				try {
					String html = IOUtils.toString(bytes, "UTF-8");
					// The backreference \1 makes the closing tag match the opening one, so
					// "<style>p{}</style>" is dropped, but only when the element has no '<' inside
					// it.
					html = html.replaceAll("<\\s*(title|style)\\s*>[^<]*<\\s*/\\s*\\1\\s*>",""); // remove title and style tags
					final Spanned spanned = Html.fromHtml(html);
					description.setText(spanned);
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
		}
	}
}
