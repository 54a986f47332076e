/*
 * Opens the main screen for the preset member and waits until the carousel is shown and the
 * voucher counter holds text, then compares the carousel's page count, first page image, both
 * counters and the e-more button with the server's data.
 */
package dk.melvivan.getit;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.model.Model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 4: the home screen with its carousel, counters and buttons.
 */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsCarouselCountersAndButtons() throws Exception {
		openMain();
		View home = shown(main).getView();
		waitFor(() -> home.findViewById(R.id.carousel).getVisibility() == View.VISIBLE
				&& ((TextView) home.findViewById(R.id.voucher_counter)).length() > 0);

		// The carousel view is a container whose first child is the ViewPager.
		ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.carousel)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		ImageView page = (ImageView) pager.getChildAt(0);
		// setImage sets the tag only after the file is fetched and decoded, so waiting for the tag
		// waits for the image itself.
		waitFor(() -> page.getTag(R.id.set_image) != null);
		assertEquals(Model.carouselList.get(0).image, page.getTag(R.id.set_image));
		assertNotNull(page.getDrawable());
		// Counters are compared as their displayed text.
		assertEquals("5", ((TextView) home.findViewById(R.id.voucher_counter)).getText().toString());
		assertEquals("3", ((TextView) home.findViewById(R.id.presale_counter)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.nav_emore_web).getVisibility());
	}
}
