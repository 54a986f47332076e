/*
 * Keeps the app's data in static fields: the member, several content lists and some flags. It also
 * exposes an Observable that broadcasts which part changed. Each model class lists its fields once
 * in onVisit, and toJson and fromJson supply a writing or a reading Visitor that walks that list.
 * Lists start as, and clearData resets them to, Collections.emptyList(), so a list must be
 * replaced rather than added to.
 */
package dk.melvivan.getit.model;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Model {

	/**
	 * These keys are passed as the notifyObservers argument; receivers such as GameListFragment
	 * compare them by reference.
	 */
	public static final String UPDATED_CAROUSEL_LIST = "UPDATED_CAROUSEL_LIST";
	public static final String UPDATED_VOUCHER_LIST = "UPDATED_VOUCHER_LIST";
	public static final String UPDATED_VOUCHER_DETAILS = "UPDATED_VOUCHER_DETAILS";
	public static final String UPDATED_BRAND_LIST = "UPDATED_BRAND_LIST";
	public static final String UPDATED_EVENT_LIST = "UPDATED_EVENT_LIST";
	public static final String UPDATED_GAME_LIST = "UPDATED_GAME_LIST";

	// Action for log function.
	public static final String ACTION_LOG_SIGNUP = "SIGNUP";
	public static final String ACTION_LOG_SIGNUPUNDER18 = "SIGNUPUNDER18";
	public static final String ACTION_LOG_INBOX = "INBOX";
	public static final String ACTION_LOG_INBOXELM = "INBOXELM";
	public static final String ACTION_LOG_PRESALE = "PRESALE";
	public static final String ACTION_LOG_PRESALEELM = "PRESALEELM";
	public static final String ACTION_LOG_CALENDAR = "CALENDER";
	public static final String ACTION_LOG_CALENDARCAT = "CALENDERCAT";
	public static final String ACTION_LOG_CALENDARELM = "CALENDERELM";
	public static final String ACTION_LOG_PLAYANDWIN = "PLAYANDWIN";
	public static final String ACTION_LOG_HOME = "HOME";
	public static final String ACTION_LOG_ABOUT = "ABOUT";
	public static final String ACTION_LOG_ABOUTELM = "ABOUTELM";
	public static final String ACTION_LOG_EMORE = "EMORE";


	public static @Nullable Context context;
	public static @Nullable String memberId;
	public static @Nullable Member member;
	public static boolean haveUsedAppBefore = false;
	public static boolean haveAskedPushPermission = false;
	/**
	 * The emptyList instance is immutable, so calling add on it throws
	 * UnsupportedOperationException. GameListFragment's identity test relies on every list
	 * starting as this same shared instance.
	 */
	public static @NonNull List<Carousel> carouselList = Collections.emptyList();
	public static @NonNull List<Voucher> voucherList = Collections.emptyList();
	public static @NonNull List<Voucher> wonVoucherList = Collections.emptyList();
	public static @NonNull List<Voucher> presaleVoucherList = Collections.emptyList();
	public static @NonNull List<BrandInfo> brandList = Collections.emptyList();
	public static @NonNull List<EventInfo> eventList = Collections.emptyList();
	public static @NonNull List<Game> gameList = Collections.emptyList();

	public static final @NonNull Observable observable = new Observable() {
		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable delivers nothing unless its changed flag is set, so each
			// notification sets it first; otherwise observers would never be called.
			setChanged();
			super.notifyObservers(data);
		}
	};

	public interface Visitor {
		@CheckResult int visit(@NonNull String name, int value) throws JSONException;
		@CheckResult int visit(@NonNull String name, int value, int defValue) throws JSONException;
		@CheckResult long visit(@NonNull String name, long value) throws JSONException;
		@CheckResult boolean visit(@NonNull String name, boolean value) throws JSONException;
		@CheckResult boolean visit(@NonNull String name, boolean value, boolean defValue) throws JSONException;
		@CheckResult String visit(@NonNull String name, String value) throws JSONException;
		@CheckResult String visit(@NonNull String name, String value, String defValue) throws JSONException;
		@CheckResult double visit(@NonNull String name, double value) throws JSONException;
		@CheckResult DateTime visit(@NonNull String name, DateTime value) throws JSONException;
		@CheckResult LocalDate visit(@NonNull String name, LocalDate value) throws JSONException;
    }

	public interface Visitable {
		void onVisit(Visitor visitor) throws JSONException;
	}

	/**
	 * Resets the member data, the flags and every list, but leaves context alone and notifies no
	 * observers.
	 */
	public static void clearData() {
		Model.memberId = null;
		Model.member = null;
		Model.haveUsedAppBefore = false;
		Model.haveAskedPushPermission = false;
		Model.carouselList = Collections.emptyList();
		Model.voucherList = Collections.emptyList();
		Model.wonVoucherList = Collections.emptyList();
		Model.presaleVoucherList = Collections.emptyList();
		Model.brandList = Collections.emptyList();
		Model.eventList = Collections.emptyList();
		Model.gameList = Collections.emptyList();
	}

	/**
	 * A linear scan over voucherList only; it returns the first voucher with a matching id, or
	 * null when none matches. eventById and brandById work the same way on their own lists.
	 */
	public static @Nullable Voucher voucherById(long id) {
		for (Voucher voucher : voucherList) {
			if (voucher.id == id) {
				return voucher;
			}
		}
		return null;
	}

	public static @Nullable EventInfo eventById(long id) {
		for (EventInfo info : eventList) {
			if (info.id == id) {
				return info;
			}
		}
		return null;
	}

	public static @Nullable BrandInfo brandById(long id) {
		for (BrandInfo info : brandList) {
			if (info.id == id) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Creates an empty JSONObject and lets the object's onVisit put each field under its key, in
	 * onVisit order. Every visit returns the value it was given, so the object's fields are left
	 * unchanged.
	 */
	public static JSONObject toJson(Visitable object) throws JSONException {
		JSONObject json = new JSONObject();
		object.onVisit(new Visitor() {
			@Override
			public int visit(@NonNull String name, int value) throws JSONException {
				json.put(name, value);
				return value;
			}

			@Override
			public int visit(@NonNull String name, int value, int defValue) throws JSONException {
				json.put(name, value);
				return value;
			}

			@Override
			public long visit(@NonNull String name, long value) throws JSONException {
				json.put(name, value);
				return value;
			}

			@Override
			public boolean visit(@NonNull String name, boolean value) throws JSONException {
				json.put(name, value);
				return value;
			}

			@Override
			public boolean visit(@NonNull String name, boolean value, boolean defValue) throws JSONException {
				json.put(name, value);
				return value;
			}

			@Override
			public String visit(@NonNull String name, String value) throws JSONException {
				// With org.json, putting a null value removes the key, so a null string is simply
				// absent from the output, and reading turns it back into null.
				json.put(name, value);
				return value;
			}

			@Override
			public String visit(@NonNull String name, String value, String defValue) throws JSONException {
				json.put(name, value);
				return value;
			}

			@Override
			public double visit(@NonNull String name, double value) throws JSONException {
				// JSONObject rejects NaN with JSONException, so NaN is left out; fromJson's
				// default of NaN restores it.
				if (!Double.isNaN(value)) json.put(name, value);
				return value;
			}

			@Override
			public DateTime visit(@NonNull String name, DateTime value) throws JSONException {
				// Written as ISO 8601 text, which DateTime.parse accepts when reading. A null date is
				// left out, which reading turns back into null.
				if (value != null) json.put(name, value.toString());
				return value;
			}

			@Override
			public LocalDate visit(@NonNull String name, LocalDate value) throws JSONException {
				// LocalDate.toString gives yyyy-MM-dd text, which LocalDate.parse reads back.
				if (value != null) json.put(name, value.toString());
				return value;
			}
		});
		return json;
	}

	/**
	 * Builds a fresh instance through its public no-argument constructor and lets onVisit
	 * overwrite each field from json; the current field values are ignored. If reflection cannot
	 * create the instance, the stack trace is printed and null is returned.
	 */
	public static <T extends Visitable> T fromJson(final JSONObject json, Class<T> clazz) throws JSONException {
		try {
			T obj = clazz.newInstance();
			obj.onVisit(new Visitor() {
				@Override
				public int visit(@NonNull String name, int value) throws JSONException {
					// The strict getters throw JSONException when a key is missing or cannot be
					// converted, which ends the whole parse.
					return json.getInt(name);
				}

				@Override
				public int visit(@NonNull String name, int value, int defValue) throws JSONException {
					return json.optInt(name, defValue);
				}

				@Override
				public long visit(@NonNull String name, long value) throws JSONException {
					return json.getLong(name);
				}

				@Override
				public boolean visit(@NonNull String name, boolean value) throws JSONException {
					return json.getBoolean(name);
				}

				@Override
				public boolean visit(@NonNull String name, boolean value, boolean defValue) throws JSONException {
					// isNull is true both for a missing key and for JSON null, and either case
					// gives defValue. Otherwise optBoolean converts the value, falling back to
					// defValue when it cannot.
					return json.isNull(name) ? defValue : json.optBoolean(name, defValue);
				}

				@Override
				public String visit(@NonNull String name, String value) throws JSONException {
					// Checking isNull first means a missing key or JSON null becomes Java null
					// rather than the text "null".
					return json.isNull(name) ? null : json.getString(name);
				}

				@Override
				public String visit(@NonNull String name, String value, String defValue) throws JSONException {
					// A missing key or JSON null returns null, not defValue; otherwise the value
					// is returned as text.
					return json.isNull(name) ? null : json.optString(name, defValue);
				}

				@Override
				public double visit(@NonNull String name, double value) throws JSONException {
					// A missing or non-numeric value becomes NaN, matching how toJson leaves NaN
					// out.
					return json.optDouble(name, Double.NaN);
				}

				@Override
				public DateTime visit(@NonNull String name, DateTime value) throws JSONException {
					try {
						// An empty string is treated like an absent value; for example,
						// "StartTime": "" gives null.
						String s = json.isNull(name) ? null : json.optString(name, null);
						return (s == null || s.isEmpty()) ? null : DateTime.parse(s);
					} catch (IllegalArgumentException e) {
						// Joda reports malformed text with IllegalArgumentException. It is
						// rethrown as JSONException so that callers only have to handle the parse
						// exception.
						throw new JSONException(e.getMessage());
					}
				}

				@Override
				public LocalDate visit(@NonNull String name, LocalDate value) throws JSONException {
					try {
						String s = json.isNull(name) ? null : json.optString(name, null);
						return (s == null || s.isEmpty()) ? null : LocalDate.parse(s);
					} catch (IllegalArgumentException e) {
						throw new JSONException(e.getMessage());
					}
				}
			});
			return obj;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts each array element in order into a new ArrayList. getJSONObject throws when an
	 * element is not an object, and any JSONException ends the call without returning a partial
	 * list.
	 */
	public static <T extends Visitable> List<T> listFromJson(JSONArray json, Class<T> clazz) throws JSONException {
		List<T> list = new ArrayList<>();
		for (int i = 0, count = json.length(); i < count; i += 1) {
			T model = fromJson(json.getJSONObject(i), clazz);
			list.add(model);
		}
		return list;
	}

}
