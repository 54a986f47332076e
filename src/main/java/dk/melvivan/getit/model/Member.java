/*
 * Holds a member profile of the kind kept in Model.member, and pairs each field with its JSON key
 * in onVisit. The full constructor derives the location fields from an optional Location and keeps
 * the notification id only when push is allowed. clone returns a field-by-field copy.
 */
package dk.melvivan.getit.model;

import android.location.Location;
import android.support.annotation.Keep;

import org.joda.time.LocalDate;
import org.json.JSONException;

public class Member implements Model.Visitable, Cloneable {

	public static final int MALE = 1;
	public static final int FEMALE = 2;

	public String id;
	public String name;
	public String postCode;
	public LocalDate dateOfBirth;
	public String email;
	public int gender;
	public String mobile;
	public boolean allowLocation;
	public boolean allowPush;
	/**
	 * NaN marks "no coordinate". toJson leaves NaN doubles out, and fromJson turns a missing key
	 * back into NaN, so an absent location round-trips.
	 */
	public double locationLat = Double.NaN;
	public double locationLon = Double.NaN;
	public String notificationId;
	public String profileUrl;
	public String emoreUrl;

	@Keep
	public Member() {
	}

	public Member(String id, String name, String postCode, LocalDate dateOfBirth, String email, int gender, String mobile, Location location, boolean allowPush, String notificationId, String profileUrl, String emoreUrl) {
		this.id = id;
		this.name = name;
		this.postCode = postCode;
		this.dateOfBirth = dateOfBirth;
		this.email = email;
		this.gender = gender;
		this.mobile = mobile;
		// allowLocation is true exactly when a Location was supplied, so the flag and the
		// coordinates always agree.
		allowLocation = location != null;
		this.allowPush = allowPush;
		locationLat = location != null ? location.getLatitude() : Double.NaN;
		locationLon = location != null ? location.getLongitude() : Double.NaN;
		// For example, allowPush false with notificationId "abc" stores null, while allowPush true
		// with "abc" stores "abc".
		this.notificationId = (allowPush && notificationId != null) ? notificationId : null;
		if (profileUrl != null) this.profileUrl = profileUrl;
		this.emoreUrl = emoreUrl;
	}

    @Override
    public Member clone() {
        try {
            // Object.clone copies each field. Every field is a primitive, a String or a Joda
            // LocalDate, all immutable, so changing the copy's fields leaves the original
            // unchanged.
            return (Member) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
	public void onVisit(Model.Visitor visitor) throws JSONException {
		id = visitor.visit("Id", id);
		name = visitor.visit("Name", name);
		postCode = visitor.visit("PostCode", postCode);
		dateOfBirth = visitor.visit("DateOfBirth", dateOfBirth);
		email = visitor.visit("Email", email);
		// Gender is read with a default of 0, so a missing or non-numeric value yields 0, which is
		// neither MALE nor FEMALE, instead of throwing.
		gender = visitor.visit("Gender", gender, 0);
		mobile = visitor.visit("Mobile", mobile);
		// The two boolean flags use the strict read, so a record missing AllowLocation or
		// AllowPush makes fromJson throw JSONException.
		allowLocation = visitor.visit("AllowLocation", allowLocation);
		allowPush = visitor.visit("AllowPush", allowPush);
		locationLat = visitor.visit("LocationLat", locationLat);
		locationLon = visitor.visit("LocationLon", locationLon);
		notificationId = visitor.visit("NotificationID", notificationId);
		profileUrl = visitor.visit("ProfileURL", profileUrl);
		emoreUrl = visitor.visit("EmoreURL", emoreUrl);
	}

	@Override
	public String toString() {
		return "Member" + id;
	}
}
