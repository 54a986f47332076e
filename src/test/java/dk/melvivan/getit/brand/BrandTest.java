/*
 * Drives the brand screens through the running app. The tests open the brand list from the main
 * menu and check the text of its rows. They open a brand's details and wait for its image, its
 * logo and the description built from its HTML page, then go back to the list. A second test opens
 * details while Model.brandList is empty and checks that the screen fills in once the list is
 * fetched. The helpers look views up again on each call, and the tests share the static Model
 * state and the stub server from AppTest.
 */
package dk.melvivan.getit.brand;

import android.view.View;
import android.widget.ImageView;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.BrandInfo;
import dk.melvivan.getit.model.Model;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: about, the brand list and a brand's details with image, logo and HTML page.
 */
public class BrandTest extends AppTest {

	/**
	 * Finds the list screen again on every call, so after going back from details it reads the
	 * newly shown list and not a stale view.
	 */
	private View row(int position) throws Exception {
		return row(screen(BrandListFragment.class), position);
	}

	/**
	 * The set_image tag is there only once the file is shown, because a failed setImage leaves it
	 * null. So the wait ends on success, and then the tag must equal the asked URL and a drawable
	 * must be set.
	 */
	private void loaded(View screen, int id, String url) throws Exception {
		ImageView image = screen.findViewById(id);
		waitFor(() -> image.getTag(R.id.set_image) != null);
		assertEquals(url, image.getTag(R.id.set_image));
		assertNotNull(image.getDrawable());
	}

	@Test
	public void brandListOpensDetailsFromHtmlPage() throws Exception {
		openMain();
		main.findViewById(R.id.nav_brand_list).performClick();
		assertEquals("Kaffebaren", text(row(1), R.id.name));
		assertEquals("Kaffe og kage midt i byen.", text(row(1), R.id.description));
		assertEquals("Nordlys Bryggeri", text(row(0), R.id.name));
		assertEquals("Øl brygget i Aarhus.", text(row(0), R.id.description));
		row(0).performClick();

		View details = screen(BrandDetailsFragment.class);
		loaded(details, R.id.image, "/files/brand1_image.png");
		loaded(details, R.id.logo, "/files/brand1_logo.png");
		// The description comes from an HTML page fetched in the background, so the test waits for
		// its text before checking it.
		waitFor(() -> text(details, R.id.description).contains("Et lille bryggeri fra Aarhus"));
		String description = text(details, R.id.description);
		assertTrue(description.startsWith("Nordlys Bryggeri"));
		// The brand name appears exactly once and no CSS text shows, so the page is not shown raw
		// and the name is not added twice.
		assertEquals(description.indexOf("Nordlys Bryggeri"), description.lastIndexOf("Nordlys Bryggeri"));
		assertFalse(description.contains("font-family"));
		// The usage log gets ABOUT with detail 0 for the list and ABOUTELM with detail 11 for the
		// opened details.
		waitFor(() -> logged("ABOUT", 0) && logged("ABOUTELM", 11));

		details.findViewById(R.id.cancel).performClick();
		assertEquals("Nordlys Bryggeri", text(row(0), R.id.name));
	}

	@Test
	public void detailsOpenedBeforeTheBrandListFillInWhenItArrives() throws Exception {
		openMain();
		// The brand object is taken from the loaded list before the list is emptied. The details
		// then get a real BrandInfo while Model.brandList has nothing.
		waitFor(() -> Model.brandById(12) != null && !Model.eventList.isEmpty());
		BrandInfo brand = Model.brandById(12);
		Model.brandList = Collections.emptyList();
		main.onNavigate(R.id.nav_brand_details, brand);
		View details = screen(BrandDetailsFragment.class);
		// With no brand list, the details screen shows an empty description.
		assertEquals("", text(details, R.id.description));

		// Fetching the list again must update the details screen that is already open, which the
		// brand2 logo then shows.
		Controller.fetchBrandList();
		loaded(details, R.id.logo, "/files/brand2_logo.png");
	}
}
