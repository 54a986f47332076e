/*
 * Holds one carousel entry; onVisit pairs its id, name and image with the JSON keys Model uses for
 * both reading and writing.
 */
package dk.melvivan.getit.model;

import org.json.JSONException;

public class Carousel implements Model.Visitable {
	public long id;
	public String name;
	public String image;

	@Override
	public void onVisit(Model.Visitor visitor) throws JSONException {
		id = visitor.visit("Id", id);
		name = visitor.visit("Name", name);
		image = visitor.visit("Image", image);
	}
}
