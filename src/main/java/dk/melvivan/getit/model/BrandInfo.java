/*
 * Holds one brand record and pairs each field with its JSON key in onVisit. Model.toJson and
 * Model.fromJson both walk that same list, so writing and reading always use matching keys.
 */
package dk.melvivan.getit.model;

import org.json.JSONException;

public class BrandInfo implements Model.Visitable {
	public long id;
	public String name;
	public String logo;
	public String image;
	public String description;
	public String detailsPage;

	@Override
	public void onVisit(Model.Visitor visitor) throws JSONException {
		// Id is read with getLong, so a record without an Id makes fromJson throw JSONException.
		id = visitor.visit("Id", id);
		name = visitor.visit("Name", name);
		logo = visitor.visit("Logo", logo);
		image = visitor.visit("Image", image);
		description = visitor.visit("Description", description);
		detailsPage = visitor.visit("DetailsPage", detailsPage);
	}

	@Override
	public String toString() {
		return "BrandInfo" + id;
	}
}
