/*
 * Holds one game record and pairs each field with its JSON key in onVisit for Model's reading and
 * writing. The int constants name period codes. maxAttemptsPeriod is read as a plain int and is
 * not checked against those constants.
 */
package dk.melvivan.getit.model;

import org.json.JSONException;

public class Game implements Model.Visitable {
	public static final int DAILY = 1;
	public static final int WEEKLY = 2;
	public static final int MONTHLY = 3;
	public static final int YEARLY = 4;
	public static final int ALL_TIME = 9;

	public long id;
	public String title;
	public String description;
	public int maxAttempts;
	public int maxAttemptsPeriod;
	public String logo;
	public String url;

	@Override
	public void onVisit(Model.Visitor visitor) throws JSONException {
		id = visitor.visit("Id", id);
		title = visitor.visit("Title", title);
		description = visitor.visit("Description", description);
		// Both attempt fields use the strict int read, so a missing or non-numeric value makes
		// fromJson throw JSONException.
		maxAttempts = visitor.visit("MaxAttempts", maxAttempts);
		maxAttemptsPeriod = visitor.visit("MaxAttemptsPeriod", maxAttemptsPeriod);
		logo = visitor.visit("Logo", logo);
		url = visitor.visit("Url", url);
	}

	@Override
	public String toString() {
		return "Game" + id;
	}
}
