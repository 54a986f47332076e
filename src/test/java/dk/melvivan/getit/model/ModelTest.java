/*
 * Tests the JSON mapping through Model.fromJson and toJson, using the first entries of the stub
 * server's data file. A missing required field throws JSONException. A missing optional field
 * reads as 0, NaN or null. A member round-trips to the same JSON text, while NaN and null fields
 * are left out on writing. A last test fetches the event list and checks its order.
 */
package dk.melvivan.getit.model;

import dk.melvivan.getit.AppTest;
import dk.melvivan.getit.controller.Controller;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the JSON mapping of model objects, and the event list's order.
 */
public class ModelTest extends AppTest {

	/**
	 * Reads the stub data file afresh and gives the first object of the named array.
	 */
	private static JSONObject first(String list) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
		return data.getJSONArray(list).getJSONObject(0);
	}

	private static JSONObject without(JSONObject json, String key) throws JSONException {
		// Copies through the JSON text, so removing a key leaves the original intact for later
		// uses.
		JSONObject copy = new JSONObject(json.toString());
		copy.remove(key);
		return copy;
	}

	@Test
	public void missingRequiredFieldThrows() throws Exception {
		JSONObject voucher = first("Vouchers");
		JSONObject game = first("Games");
		assertNotNull(Model.fromJson(voucher, Voucher.class));
		assertNotNull(Model.fromJson(game, Game.class));
		// Status on a voucher and MaxAttempts on a game are required, so leaving either out
		// throws.
		assertThrows(JSONException.class, () -> Model.fromJson(without(voucher, "Status"), Voucher.class));
		assertThrows(JSONException.class, () -> Model.fromJson(without(game, "MaxAttempts"), Game.class));
	}

	@Test
	public void missingOptionalFieldsReadAsDefaults() throws Exception {
		Member member = Model.fromJson(without(without(first("Members"), "Gender"), "LocationLat"), Member.class);
		// Missing fields read as defaults: an int as 0, a double as NaN, a string as null, an end
		// time as null. Fields still present keep their values.
		assertEquals(0, member.gender);
		assertTrue(Double.isNaN(member.locationLat));
		assertEquals(10.2107, member.locationLon, 0);
		assertNull(Model.fromJson(without(first("Vouchers"), "PriceComment"), Voucher.class).priceComment);
		JSONObject event = first("Events");
		assertNotNull(Model.fromJson(event, EventInfo.class).endTime);
		assertNull(Model.fromJson(without(event, "EndTime"), EventInfo.class).endTime);
	}

	@Test
	public void memberRoundTripsAndLeavesOutNaNAndNull() throws Exception {
		JSONObject stored = first("Members");
		// Reading and writing a stored member gives back the same JSON text, in the same key
		// order.
		assertEquals(stored.toString(), Model.toJson(Model.fromJson(stored, Member.class)).toString());

		Member member = Model.fromJson(stored, Member.class);
		member.locationLat = Double.NaN;
		member.email = null;
		JSONObject json = Model.toJson(member);
		// NaN and null are left out of the JSON rather than written, and a missing key reads back
		// as NaN or null.
		assertFalse(json.has("LocationLat"));
		assertFalse(json.has("Email"));
		assertTrue(json.has("LocationLon"));
		Member back = Model.fromJson(json, Member.class);
		assertTrue(Double.isNaN(back.locationLat));
		assertNull(back.email);
		assertEquals(new LocalDate(1990, 5, 1), back.dateOfBirth);
		assertEquals(json.toString(), Model.toJson(back).toString());

		member.dateOfBirth = null;
		assertFalse(Model.toJson(member).has("DateOfBirth"));
		assertFalse(Model.toJson(Model.fromJson(without(first("Events"), "EndTime"), EventInfo.class)).has("EndTime"));
	}

	@Test
	public void eventsAreSortedByStartTime() throws Exception {
		Controller.fetchEventList();
		waitFor(() -> !Model.eventList.isEmpty());
		List<Long> ids = new ArrayList<>();
		for (EventInfo event : Model.eventList) ids.add(event.id);
		// The event ids in order of start time.
		assertEquals(Arrays.asList(26L, 23L, 25L, 21L, 22L, 24L), ids);
	}
}
