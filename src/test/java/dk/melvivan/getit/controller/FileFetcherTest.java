/*
 * Tests the file layer. FileFetcher.fetchFile shares one promise per file, treats a path and the
 * server URL plus that path as the same file, fetches again after a failure, and drops files once
 * their bytes exceed the cache size. SizedLruCache evicts by size and recent use.
 * BaseFragment.setImage shows a fetched file and tags the view with its path. ImageResources maps
 * names to drawables, with a caller default and name normalization. The first two tests rely on
 * the stub server from AppTest, and one replaces it with a server over a temporary folder.
 */
package dk.melvivan.getit.controller;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.R;
import dk.melvivan.getit.stubserver.ApiServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static dk.melvivan.getit.controller.ControllerTest.rejected;
import static dk.melvivan.getit.controller.ControllerTest.resolved;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Job 16: files fetched once and cached by size, images set on views, fallback drawables by name.
 */
public class FileFetcherTest extends AppTest {

	/**
	 * The application context, used to build views and look up drawables.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void fileIsFetchedOnceButAFailureIsFetchedAgain() throws Exception {
		Promise<byte[], Throwable, Void> logo = FileFetcher.fetchFile("/files/brand1_logo.png");
		assertSame(logo, FileFetcher.fetchFile("/files/brand1_logo.png"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/brand1_logo.png")), resolved(logo));
		// The absolute URL on the same server maps to the same cached promise as the bare path.
		assertSame(logo, FileFetcher.fetchFile(server.url() + "/files/brand1_logo.png"));

		Promise<byte[], Throwable, Void> missing = FileFetcher.fetchFile("/files/missing.png");
		assertSame(missing, FileFetcher.fetchFile("/files/missing.png"));
		rejected(missing);
		// A rejected fetch is not kept, so the next call makes a new promise.
		assertNotSame(missing, FileFetcher.fetchFile("/files/missing.png"));
	}

	@Test
	public void filesCountWithTheirWholeSize() throws Exception {
		Path dir = Files.createTempDirectory("getit");
		Files.createDirectory(dir.resolve("files"));
		// Two files of 1,536,000 bytes each, 3,072,000 in all.
		Files.write(dir.resolve("files/big1.bin"), new byte[1500 * 1024]);
		Files.write(dir.resolve("files/big2.bin"), new byte[1500 * 1024]);
		server.stop();
		// The server is restarted over the temporary folder with empty data, so only the two big
		// files can be fetched.
		server = ApiServer.start(0, Files.write(dir.resolve("data.json"), "{}".getBytes()).toFile());
		Promise<byte[], Throwable, Void> first = FileFetcher.fetchFile(server.url() + "/files/big1.bin");
		resolved(first);
		resolved(FileFetcher.fetchFile(server.url() + "/files/big2.bin"));
		// The two files cannot both stay cached when counted at their whole size, so fetching the
		// first again makes a new promise.
		assertNotSame(first, FileFetcher.fetchFile(server.url() + "/files/big1.bin"));
	}

	@Test
	public void cacheDropsTheLeastRecentlyUsedPastItsSize() {
		// Limit 10. a(4) plus b(4) is 8. Reading a makes b the least recent, so adding c(4) gives
		// 12, which is over the limit, and b is dropped, leaving 8.
		SizedLruCache<String, String> cache = new SizedLruCache<>(10);
		cache.put("a", "A", 4);
		cache.put("b", "B", 4);
		cache.getValue("a");
		cache.put("c", "C", 4);
		assertNull(cache.getValue("b"));
		assertEquals("A", cache.getValue("a"));
		assertEquals("C", cache.getValue("c"));

		// Putting a key again replaces its size instead of adding to it: 6 + 4 fits.
		cache.put("a", "A2", 6);
		// a at 6 plus c at 4 is exactly 10, so nothing is evicted.
		assertEquals("C", cache.getValue("c"));
		// Removing a key frees its size: 6 + 4 fits again.
		cache.remove("c");
		// With c gone, a at 6 plus d at 4 is 10 again, so both stay.
		cache.put("d", "D", 4);
		assertNull(cache.getValue("c"));
		assertEquals("A2", cache.getValue("a"));
		assertEquals("D", cache.getValue("d"));
	}

	@Test
	public void setImageShowsTheFileOrRejects() throws Exception {
		ImageView image = new ImageView(context);
		assertNotNull(resolved(BaseFragment.setImage(image, "/files/brand1_logo.png")));
		assertNotNull(image.getDrawable());
		// On success the view is tagged with the asked path. loaded in BrandTest and the wait in
		// GameTest rely on this tag.
		assertEquals("/files/brand1_logo.png", image.getTag(R.id.set_image));

		View view = new View(context);
		resolved(BaseFragment.setImage(view, "/files/voucher_bg1.png"));
		// A plain View gets the image as its background, not as a drawable.
		assertNotNull(view.getBackground());

		ImageView failed = new ImageView(context);
		rejected(BaseFragment.setImage(failed, "/files/missing.png"));
		assertNull(failed.getDrawable());
		// A failed fetch leaves the view without a drawable and without a tag.
		assertNull(failed.getTag(R.id.set_image));
	}

	@Test
	public void imageNamesMapToDrawablesWithFallbacks() {
		assertEquals(R.drawable.om_nikoline, ImageResources.getBrandLogo(context, "Nikoline", 0));
		// "Big Nikoline" maps to its own drawable, apart from "Nikoline".
		assertEquals(R.drawable.om_big_nikoline, ImageResources.getBrandLogo(context, "Big Nikoline", 0));
		assertEquals(R.drawable.voucher_bg_heineken, ImageResources.getVoucherBg(context, "Heineken", 0));
		// Unknown names fall back to the given default.
		assertEquals(7, ImageResources.getBrandLogo(context, "Ukendt", 7));
		assertEquals(7, ImageResources.getBigBrandLogo(context, null, 7));
		assertEquals(7, ImageResources.getBrandImage(context, "Ukendt", 7));
		assertEquals(7, ImageResources.getVoucherBg(context, "Ukendt", 7));
		assertEquals(7, ImageResources.getVoucherLogo(context, "Ukendt", 7));
		assertEquals(7, ImageResources.getVoucherCoin(context, null, 7));

		// Names without a drawable here: the name asked for is recorded.
		List<String> asked = new ArrayList<>();
		Resources real = context.getResources();
		// Passes each name to the real lookup and records it, so names with no drawable can still
		// be checked.
		Resources recording = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String defType, String defPackage) {
				asked.add(name);
				return super.getIdentifier(name, defType, defPackage);
			}
		};
		// Hands the recording Resources to ImageResources in place of the real ones.
		Context names = new ContextWrapper(context) {
			@Override
			public Resources getResources() {
				return recording;
			}
		};
		ImageResources.getBrandLogo(names, "Blå Ø.1", 0);
		ImageResources.getVoucherLogo(names, "Æble/Sø", 0);
		ImageResources.getVoucherCoin(names, "50.00", 0);
		ImageResources.getVoucherCoin(names, "7.50", 0);
		// Shows the normalization. Names are lowercased, å becomes aa, ø oe and æ ae, and spaces,
		// dots and slashes become underscores, under a prefix for each kind. A coin value "50.00"
		// drops its zero cents, while "7.50" becomes 7_50.
		assertEquals("[om_blaa_oe_1, voucher_logo_aeble_soe, voucher_coin50, voucher_coin7_50]", asked.toString());
	}
}
