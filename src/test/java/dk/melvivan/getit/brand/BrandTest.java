package dk.melvivan.getit.brand;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.MainActivity;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.BrandInfo;
import dk.melvivan.getit.model.Model;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: about, the brand list and a brand's details with image, logo and HTML page.
 */
public class BrandTest extends AppTest {

	private MainActivity main;

	private View screen(Class<? extends Fragment> type) throws Exception {
		waitFor(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
		return shown(main).getView();
	}

	private View row(int position) throws Exception {
		RecyclerView list = screen(BrandListFragment.class).findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		list.scrollToPosition(position);
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void loaded(View screen, int id, String url) throws Exception {
		ImageView image = screen.findViewById(id);
		waitFor(() -> image.getTag(R.id.set_image) != null);
		assertEquals(url, image.getTag(R.id.set_image));
		assertNotNull(image.getDrawable());
	}

	private boolean logged(String label, long detail) {
		return server.received("/API/Log").stream().anyMatch(log -> label.equals(log.optString("Label")) && log.optLong("Detail") == detail);
	}

	@Test
	public void brandListOpensDetailsFromHtmlPage() throws Exception {
		signIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.nav_brand_list).performClick();
		assertEquals("Kaffebaren", text(row(1), R.id.name));
		assertEquals("Kaffe og kage midt i byen.", text(row(1), R.id.description));
		assertEquals("Nordlys Bryggeri", text(row(0), R.id.name));
		assertEquals("Øl brygget i Aarhus.", text(row(0), R.id.description));
		row(0).performClick();

		View details = screen(BrandDetailsFragment.class);
		loaded(details, R.id.image, "/files/brand1_image.png");
		loaded(details, R.id.logo, "/files/brand1_logo.png");
		waitFor(() -> text(details, R.id.description).contains("Et lille bryggeri fra Aarhus"));
		String description = text(details, R.id.description);
		assertTrue(description.startsWith("Nordlys Bryggeri"));
		assertEquals(description.indexOf("Nordlys Bryggeri"), description.lastIndexOf("Nordlys Bryggeri"));
		assertFalse(description.contains("font-family"));
		waitFor(() -> logged("ABOUT", 0) && logged("ABOUTELM", 11));

		details.findViewById(R.id.cancel).performClick();
		assertEquals("Nordlys Bryggeri", text(row(0), R.id.name));
	}

	@Test
	public void detailsOpenedBeforeTheBrandListFillInWhenItArrives() throws Exception {
		signIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> Model.brandById(12) != null && !Model.eventList.isEmpty());
		BrandInfo brand = Model.brandById(12);
		Model.brandList = Collections.emptyList();
		main.onNavigate(R.id.nav_brand_details, brand);
		View details = screen(BrandDetailsFragment.class);
		assertEquals("", text(details, R.id.description));

		Controller.fetchBrandList();
		loaded(details, R.id.logo, "/files/brand2_logo.png");
	}
}
