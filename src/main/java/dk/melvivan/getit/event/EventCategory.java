/*
 * Defines the fixed set of event categories, each pairing a type key with title, description and
 * background resources. The list is shared, and other code turns a stored type string back into
 * its category with findByType.
 */
package dk.melvivan.getit.event;

import dk.melvivan.getit.R;

import java.util.Arrays;
import java.util.List;

public class EventCategory {
  public static final List<EventCategory> list = Arrays.asList(
    new EventCategory("Musik",     R.string.category_music_title,      R.string.category_music_description,      R.drawable.kalender_image_musik),
    new EventCategory("Oplevelser",R.string.category_experience_title, R.string.category_experience_description, R.drawable.kalender_image_oplevelser),
    new EventCategory("Sport",     R.string.category_sport_title,      R.string.category_sport_description,      R.drawable.kalender_image_sport)
  );

  private EventCategory(String type, int title, int description, int background) {
    this.type = type;
    this.title = title;
    this.description = description;
    this.background = background;
  }

  public String type;
  public int title;
  public int description;
  public int background;

  @Override public String toString() {
    return "EventCategory" + type;
  }

  /**
   * Linear search by type: a null or unknown type matches no category and yields null.
   */
  public static EventCategory findByType(String type) {
    for (EventCategory category : list) {
      if (category.type.equals(type)) {
        return category;
      }
    }
    return null;
  }
}
