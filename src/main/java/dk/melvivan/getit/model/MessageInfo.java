/*
 * Holds one message with its subject, body, time and read flag, and pairs each field with its JSON
 * key in onVisit for Model's reading and writing.
 */
package dk.melvivan.getit.model;

import org.joda.time.DateTime;
import org.json.JSONException;

public class MessageInfo implements Model.Visitable {
	public long id;
	public String subject;
	public String body;
	public DateTime messageTime;
	public boolean isRead;
	public String logo;
	public String icon;

	@Override
	public void onVisit(Model.Visitor visitor) throws JSONException {
		id = visitor.visit("Id", id);
		subject = visitor.visit("Subject", subject);
		body = visitor.visit("Body", body);
		logo = visitor.visit("Logo", logo);
		// When reading, a missing or empty MessageTime becomes null, and unparseable text raises
		// JSONException.
		messageTime = visitor.visit("MessageTime", messageTime);
		isRead = visitor.visit("IsRead", isRead);
		icon = visitor.visit("Icon", icon);
	}

	@Override
	public String toString() {
		return "MessageInfo" + id;
	}
}
