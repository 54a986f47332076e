/*
 * Builds the play screen: inflates the layout, wires each navigation button to doNavigate with the
 * button's own id, and shows a carousel plus voucher and presale counters sized from the shared
 * static Model lists. The counts are set once in onCreateView and refreshed afterwards only
 * through update, which reacts to Model change notifications. onStart logs ACTION_LOG_HOME each
 * time the fragment becomes visible.
 */
package dk.melvivan.getit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synnapps.carouselview.CarouselView;

import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Carousel;
import dk.melvivan.getit.model.Model;

import java.util.Observable;

public class PlayFragment extends BaseFragment {
	private CarouselView carouselView;
	private TextView voucherCounter;
	private TextView presaleCounter;

    public static PlayFragment newInstance() {
        PlayFragment fragment = new PlayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_play, container, false);

        voucherCounter = view.findViewById(R.id.voucher_counter);
        presaleCounter = view.findViewById(R.id.presale_counter);

        carouselView = view.findViewById(R.id.carousel);
        // The carousel starts hidden with zero pages so nothing is drawn before
        // updateCarouselCount applies the real list size a few lines below.
        carouselView.setVisibility(View.GONE);
        carouselView.setPageCount(0);
        // Pages are filled lazily: the carousel asks for each position's image through
        // bindCarouselImage when it needs it.
        carouselView.setImageListener((position, imageView) -> bindCarouselImage(position, imageView));
        View.OnClickListener listener = this::onNavigationClick;
        view.findViewById(R.id.nav_voucher_list).setOnClickListener(listener);
        view.findViewById(R.id.nav_presale_list).setOnClickListener(listener);
        Button button;
        button = view.findViewById(R.id.nav_inbox);
        button.setOnClickListener(listener);
        button = view.findViewById(R.id.nav_event_category_list);
        button.setOnClickListener(listener);
        button = view.findViewById(R.id.nav_emore_web);
        // The web button is shown and clickable only when the member has a non-empty emoreUrl;
        // otherwise it stays hidden and gets no listener.
        if(!TextUtils.isEmpty(Model.member.emoreUrl)) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        else
            button.setVisibility(View.GONE);
        button = view.findViewById(R.id.nav_game_list);
        button.setOnClickListener(listener);

        updateCarouselCount();
        updateVoucherCount();
        return view;
    }

	@Override
	public void onStart() {
		super.onStart();
		Controller.doLogAction(Model.ACTION_LOG_HOME, 0L);
	}

    private void updateCarouselCount() {
        int count = Model.carouselList.size();
        carouselView.setPageCount(count);
        // An empty carousel list hides the whole carousel rather than showing an empty pager.
        carouselView.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }

    private void updateVoucherCount() {
        int count = Model.wonVoucherList.size();
        voucherCounter.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        // Passing null clears the old number, so a list that drops from 3 to 0 leaves a hidden,
        // blank badge instead of a stale "3".
        voucherCounter.setText(count <= 0 ? null : Integer.toString(count));
        count = Model.presaleVoucherList.size();
        presaleCounter.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        presaleCounter.setText(count <= 0 ? null : Integer.toString(count));
    }

    void bindCarouselImage(int position, ImageView imageView) {
        // Guards against a position beyond the current list, since the page count and the list can
        // change at different moments.
        if(position < Model.carouselList.size()) {
            Carousel item = Model.carouselList.get(position);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The tag under R.id.set_image holds the last image string set on this view; if it
            // already contains the item's image, for example a tag ending in "a.png" for item
            // image "a.png", the reload is skipped.
            Object image = imageView.getTag(R.id.set_image);
            if(!(image instanceof String) || !((String)image).contains(item.image))
                setImage(imageView, item.image);
        }
    }

    @Override
	public void update(Observable observable, Object value) {
		super.update(observable, value);
        // Notification values are compared by reference, and the two checks are independent, so
        // each refreshes only its own part of the screen.
        if (value == Model.UPDATED_VOUCHER_LIST) {
            updateVoucherCount();
        }
        if (value == Model.UPDATED_CAROUSEL_LIST) {
            updateCarouselCount();
        }
	}

	void onNavigationClick(View view) {
        // The clicked view's id is passed on as the navigation target, so button ids must match
        // the ids the host navigates by.
        doNavigate(view.getId());
	}
}
