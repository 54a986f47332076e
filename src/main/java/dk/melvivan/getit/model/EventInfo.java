/*
 * Holds one event record and pairs each field with its JSON key in onVisit, for both Model.toJson
 * and Model.fromJson. Its start and end times pass through the DateTime visitor, so they are
 * written as text and parsed back into DateTime.
 */
package dk.melvivan.getit.model;

import android.support.annotation.Nullable;

import org.joda.time.DateTime;
import org.json.JSONException;

public class EventInfo implements Model.Visitable {
	public long id;
	public String name;
	public String logo;
	public DateTime startTime;
	public @Nullable DateTime endTime;
	public boolean allDayEvent;
	public String place;
	public String description;
	public String type;
	public @Nullable String detailsPage;

	@Override
	public void onVisit(Model.Visitor visitor) throws JSONException {
		id = visitor.visit("Id", id);
		name = visitor.visit("Name", name);
		logo = visitor.visit("Logo", logo);
		// When reading, a StartTime that is missing, JSON null or an empty string becomes null,
		// and malformed text raises JSONException. EndTime is handled the same way.
		startTime = visitor.visit("StartTime", startTime);
		endTime = visitor.visit("EndTime", endTime);
		allDayEvent = visitor.visit("AllDayEvent", allDayEvent);
		place = visitor.visit("Place", place);
		description = visitor.visit("Description", description);
		type = visitor.visit("Type", type);
		// When reading, DetailsPage becomes null whether the key is missing or holds JSON null.
		detailsPage = visitor.visit("DetailsPage", detailsPage, null);
	}

	@Override
	public String toString() {
		return "EventInfo" + id;
	}
}
