/*
 * Handles all traffic with the app's server and copies the replies into the shared Model state.
 * Each API call builds a JSON body with makeRequest and posts it through doJsonPost. That runs
 * JsonPoster as a background task, then turns an "ErrorText" reply or any thrown error into a
 * rejection that carries a string resource id. The fetch methods store the parsed lists in Model
 * and notify Model.observable. Each fetch keeps a static pending promise, so repeat calls made
 * while its request runs share that promise, and the promise is cleared when the request settles.
 * Member data and a few flags round-trip through SharedPreferences in loadPreferences and
 * savePreferences.
 */
package dk.melvivan.getit.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import dk.melvivan.getit.R;
import dk.melvivan.getit.model.BrandInfo;
import dk.melvivan.getit.model.Carousel;
import dk.melvivan.getit.model.EventInfo;
import dk.melvivan.getit.model.Game;
import dk.melvivan.getit.model.Member;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.model.Voucher;

import java.util.ArrayList;
import java.util.Collections;

import org.jdeferred.DeferredManager;
import org.jdeferred.DonePipe;
import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public abstract class Controller {

    private static final String TAG = "Controller";

    private static final String PREFS = "dk.melvivan.getit.PREFS";

    /**
     * Shared with JsonPoster and FileFetcher, which hand their blocking HTTP work to it through
     * when(...), so the work runs as a background task that settles a promise.
     */
    public static final DeferredManager deferredManager = new AndroidDeferredManager();

    /**
     * False until cacheLists has run once. After that, a list is refetched only while its Model
     * field is still the Collections.EMPTY_LIST instance.
     */
    private static boolean didTryCaching;

    private static Promise<JSONObject, Integer, Void> memberPending;

    /**
     * Non-null only while a carousel request is running. The always callback in fetchCarouselList
     * resets it to null, so the next call starts a fresh request.
     */
    private static Promise<JSONObject, Integer, Void> carouselListPending;

    private static Promise<JSONObject, Integer, Void> voucherListPending;

    private static Promise<JSONObject, Integer, Void> voucherDetailsPending;

    /**
     * Voucher id that voucherDetailsPending belongs to. A pending promise is reused only when the
     * same id is asked for again.
     */
    private static long voucherDetailsLastId = -1;

    private static Promise<JSONObject, Integer, Void> brandListPending;

    private static Promise<JSONObject, Integer, Void> eventListPending;

    private static Promise<JSONObject, Integer, Void> gameListPending;

    /**
     * On the first call this starts all five fetches. Later calls refetch only the lists that are
     * still the exact Collections.EMPTY_LIST object, compared with ==, so any other empty list
     * does not count. The flag is set once the requests have been started, not when they finish,
     * and requests already in flight are shared through the pending fields.
     */
    public static void cacheLists() {
        //noinspection ConstantConditions
        if (!didTryCaching || Model.carouselList == Collections.EMPTY_LIST) {
            fetchCarouselList();
        }
        //noinspection ConstantConditions
        if (!didTryCaching || Model.voucherList == Collections.EMPTY_LIST) {
            fetchVoucherList();
        }
        //noinspection ConstantConditions
        if (!didTryCaching || Model.brandList == Collections.EMPTY_LIST) {
            fetchBrandList();
        }
        //noinspection ConstantConditions
        if (!didTryCaching || Model.eventList == Collections.EMPTY_LIST) {
            fetchEventList();
        }
        //noinspection ConstantConditions
        if (!didTryCaching || Model.gameList == Collections.EMPTY_LIST) {
            fetchGameList();
        }
        didTryCaching = true;
    }

    /**
     * Turns a raw post promise into one whose failure is a string resource id. A reply without
     * ErrorText resolves unchanged, and a reply with it rejects with the id from parseError. Any
     * thrown error, such as an I/O or JSON parse failure, becomes R.string.error_connection.
     */
    private static <P> Promise<JSONObject, Integer, P> detectError(final Promise<JSONObject, Throwable, P> promise) {
        return promise.then((DonePipe<JSONObject, JSONObject, Integer, P>) (object) -> {
                    // For example, {"ErrorText":"Id not found"} rejects with error_id_not_found,
                    // while {"ErrorText":"xyz"} rejects with error_other.
                    @StringRes int error = parseError(object);
                    if (error != 0) {
                        return new DeferredObject<JSONObject, Integer, P>().reject(error);
                    } else {
                        return new DeferredObject<JSONObject, Integer, P>().resolve(object);
                    }
                }, (FailPipe<Throwable, JSONObject, Integer, P>) (throwable) -> new DeferredObject<JSONObject, Integer, P>().reject(R.string.error_connection)
        );
    }

    public static Promise<String, Integer, Void> doGetMember(final String mobileNumber) {
        // Looks up a member by mobile number alone, with no MemberId in the body, and resolves
        // with the id from the reply's "Member" object. A missing "Member" key is caught here and
        // rejected as error_member_id_not_found, the same result as a lookup miss reported by the
        // server.
        return doJsonPost("/API/GetMember", makeMobileNumberRequest(mobileNumber)).then((DonePipe<JSONObject, String, Integer, Void>) (object) -> {
            Member member = null;
            try {
                member = Model.fromJson(object.getJSONObject("Member"), Member.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null != member) {
                return new DeferredObject<String, Integer, Void>().resolve(member.id);
            } else {
                return new DeferredObject<String, Integer, Void>().reject(R.string.error_member_id_not_found);
            }
        });
    }

    public static Promise<String, Integer, Void> doGetMemberById(final String memberId) {
        // A throwaway Member that holds only the id. Passing it to makeRequest puts MemberId in
        // the body without the full member data.
        final Member asked = new Member();
        asked.id = memberId;
        return doJsonPost("/API/GetMemberById", makeRequest(asked, false, null, null)).then((DonePipe<JSONObject, String, Integer, Void>) (object) -> {
            Member member = null;
            try {
                member = Model.fromJson(object.getJSONObject("Member"), Member.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null != member) {
                return new DeferredObject<String, Integer, Void>().resolve(member.id);
            } else {
                return new DeferredObject<String, Integer, Void>().reject(R.string.error_member_id_not_found);
            }
        });
    }

    public static Promise<JSONObject, Integer, Void> doJsonPost(@NonNull String url, @NonNull JSONObject object) {
        // Prefixes the path with the server base, so "/API/GetGameList" goes to the base followed
        // by that path.
        return detectError(JsonPoster.doJsonPost(Server.getServerBase() + url, object));
    }

    public static Promise<JSONObject, Throwable, Void> doLogAction(@NonNull String label, @NonNull long detail) {
        // Builds the body by hand with the same App, AppVer and Version fields as makeRequest,
        // plus Label and Detail. MemberId falls back to "0" when no member is known. This call
        // skips detectError, so failures stay as Throwable and a reply with ErrorText still
        // resolves.
        JSONObject object = new JSONObject();
        try {
            object.put("App", "A");
            object.put("AppVer", 10303);
            object.put("MemberId", Model.memberId != null ? Model.memberId : "0");
            object.put("Version", Server.version);
            object.put("Label", label);
            object.put("Detail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonPoster.doJsonPost(Server.getServerBase() + "/API/Log", object);
    }

    public static Promise<JSONObject, Integer, Void> doSetMember(final Context context, @NonNull final Member member) {
        // Sends the full member. Model.member and memberId are replaced and saved only after the
        // server accepts, so a rejection leaves the previous member in place. The block locks on
        // the class, the same lock used by the synchronized preference methods.
        return doJsonPost("/API/SetMember", makeMemberRequest(member)).done(object -> {
            synchronized (Controller.class) {
                Model.member = member;
                Model.memberId = member.id;
                savePreferences(context);
            }
        });
    }

    public static Promise<JSONObject, Integer, Void> fetchBrandList() {
        // Returns the running request if there is one. Otherwise a success replaces
        // Model.brandList with the parsed "Brands" array and notifies observers. If that array is
        // missing, the JSONException is logged, the old list stays and no notification is sent.
        if (brandListPending != null) return brandListPending;
        brandListPending = doJsonPost("/API/GetBrandList", makeRequest()).then((object) -> {
            try {
                Model.brandList = Model.listFromJson(object.getJSONArray("Brands"), BrandInfo.class);
                Model.observable.notifyObservers(Model.UPDATED_BRAND_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).always((state, result, reject) -> brandListPending = null);
        return brandListPending;
    }

    public static Promise<JSONObject, Integer, Void> fetchCarouselList() {
        return fetchCarouselList(Model.member);
    }

    public static Promise<JSONObject, Integer, Void> fetchCarouselList(final Member member) {
        // While a request is pending, a call with a different member still receives that pending
        // promise, and its member is never sent. A null member sends no MemberId.
        if (carouselListPending != null) return carouselListPending;
        carouselListPending = doJsonPost("/API/GetCarouselList", makeRequest(member, false, null, null)).then((object) -> {
            try {
                Model.carouselList = Model.listFromJson(object.getJSONArray("Carousel"), Carousel.class);
                Model.observable.notifyObservers(Model.UPDATED_CAROUSEL_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).always((state, result, reject) -> carouselListPending = null);
        return carouselListPending;
    }

    public static Promise<JSONObject, Integer, Void> fetchEventList() {
        if (eventListPending != null) return eventListPending;
        eventListPending = doJsonPost("/API/GetEventList", makeRequest()).then((object) -> {
            try {
                Model.eventList = Model.listFromJson(object.getJSONArray("Events"), EventInfo.class);
                // Sorted by startTime in ascending order, so observers receive events in start
                // order.
                Collections.sort(Model.eventList, (ei1, ei2) -> ei1.startTime.compareTo(ei2.startTime));
                Model.observable.notifyObservers(Model.UPDATED_EVENT_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).always((state, result, reject) -> eventListPending = null);

        return eventListPending;
    }

    public static Promise<JSONObject, Integer, Void> fetchGameList() {
        if (gameListPending != null) return gameListPending;
        gameListPending = doJsonPost("/API/GetGameList", makeRequest()).then((object) -> {
            try {
                Model.gameList = Model.listFromJson(object.getJSONArray("Games"), Game.class);
                Model.observable.notifyObservers(Model.UPDATED_GAME_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).always((state, result, reject) -> gameListPending = null);
        return gameListPending;
    }

    public static Promise<JSONObject, Integer, Void> fetchVoucherDetails(long voucherId) {
        Voucher voucher = Model.voucherById(voucherId);
        // Resolves at once with an empty JSONObject when the voucher is not in Model or already
        // has a barcode, so callers can always wait on the result.
        if (null == voucher || null != voucher.barcode) return new DeferredObject<JSONObject, Integer, Void>().resolve(new JSONObject());

        // Two calls for voucher 7 share one request. A call for voucher 8 while 7 is pending
        // starts its own request and overwrites the stored promise and id.
        if (voucherDetailsPending != null && voucherDetailsLastId == voucher.id) return voucherDetailsPending;
        JSONObject request = makeRequest(voucher);
        voucherDetailsLastId = voucher.id;
        voucherDetailsPending = doJsonPost("/API/GetVoucherDetail", request).then((object) -> {
            try {
                Voucher voucherTmp = Model.fromJson(object.getJSONObject("Voucher"), Voucher.class);
                assert voucherTmp != null;
                // The old voucher is found by the id in the reply, not the id that was requested.
                // If it is no longer in voucherList, nothing is replaced and observers are not
                // told.
                Voucher voucherOld = Model.voucherById(voucherTmp.id);
                int index = Model.voucherList.indexOf(voucherOld);
                if (index != -1) {
                    Model.voucherList.set(index, voucherTmp);
                    Model.observable.notifyObservers(Model.UPDATED_VOUCHER_DETAILS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).always((state, result, reject) -> voucherDetailsPending = null);
        return voucherDetailsPending;
    }

    public static Promise<JSONObject, Integer, Void> fetchVoucherList() {
        return fetchVoucherList(Model.member);
    }

    public static Promise<JSONObject, Integer, Void> fetchVoucherList(Member member) {
        if (voucherListPending != null) return voucherListPending;
        // A null member sends no MemberId. As with the other fetches, a pending request is shared
        // whatever member the new call passes.
        voucherListPending = doJsonPost("/API/GetVoucherList", makeRequest(member, false, null, null)).then((object) -> {
            try {
                Model.voucherList = Model.listFromJson(object.getJSONArray("VoucherList"), Voucher.class);
                // The derived won and presale lists are rebuilt before the notification, so
                // observers see all three lists in step.
                refreshVouchers();
                Model.observable.notifyObservers(Model.UPDATED_VOUCHER_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).always((state, result, reject) -> voucherListPending = null);
        return voucherListPending;
    }

    @CheckResult
    @NonNull
    public static String fixUrl(@NonNull String url) {
        // A path such as "/img/a.png" gets the server base prefixed, while a full URL is returned
        // unchanged.
        return url.startsWith("/") ? Server.getServerBase() + url : url;
    }

    public static synchronized void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Falls back to the current Server.STA when nothing is stored. The two flags default to
        // false.
        Server.STA = prefs.getBoolean("STA", Server.STA);
        Model.haveUsedAppBefore = prefs.getBoolean("haveUsedAppBefore", false);
        Model.haveAskedPushPermission = prefs.getBoolean("haveAskedPushPermission", false);
        String memberString = prefs.getString("member", null);
        Log.d(TAG, "Load member = " + memberString);
        // A stored member string that fails to parse is logged and leaves Model.member as it was.
        if (memberString != null) {
            try {
                Member member = Model.fromJson(new JSONObject(memberString), Member.class);
                if (null != member) {
                    Model.member = member;
                    Model.memberId = member.id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Make a request for a given member. Contains:
    // * which member (MemberId)
    // * optionally full member data (Member)
    private static JSONObject makeMemberRequest(final Member member) {
        return makeRequest(member, true, null, null);
    }

    // Request identified by mobile number only, without MemberId
    private static JSONObject makeMobileNumberRequest(final String mobile) {
        return makeRequest(null, false, mobile, null);
    }

    // Make a request for the current member. Contains:
    // * fixed App and AppVer
    // * which member (MemberId), if any
    // * Version
    public static JSONObject makeRequest() {
        return makeRequest(Model.member, false, null, null);
    }

    /**
     * Every body gets App, AppVer and Version. MemberId is added only for a non-null member, the
     * full member JSON under "Member" only when addMember is also true, and Mobile and VoucherId
     * only when they are given. If a JSONException occurs, the object built so far is returned.
     * For example, (null, false, "123", null) gives App, AppVer, Mobile and Version.
     */
    private static JSONObject makeRequest(@Nullable final Member member, boolean addMember, @Nullable final String mobile,
                                          @Nullable final Voucher voucher) {
        JSONObject object = new JSONObject();
        try {
            object.put("App", "A");
            object.put("AppVer", 10303);
            if (member != null) {
                object.put("MemberId", member.id);
                if (addMember) {
                    object.put("Member", Model.toJson(member));
                }
            }
            if (mobile != null) {
                object.put("Mobile", mobile);
            }
            if (voucher != null) {
                object.put("VoucherId", voucher.id);
            }
            object.put("Version", Server.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @NonNull
    private static JSONObject makeRequest(final Voucher voucher) {
        // Sends the current member plus VoucherId. Used by fetchVoucherDetails and processVoucher.
        return Controller.makeRequest(Model.member, false, null, voucher);
    }

    public static synchronized void onFirebaseTokenRefresh(final Context context, final String notificationId) {
        Member member = Model.member;
        // Pushes the new notification id only when there is a member who allows push and the id
        // differs from the stored one. A clone is edited, so Model.member keeps the old id until
        // doSetMember succeeds and swaps the clone in. The returned promise is dropped, so a
        // failure goes unnoticed here.
        if (null != member && member.allowPush && notificationId != null) {
            if (member.notificationId == null || !member.notificationId.equals(notificationId)) {
                member = member.clone();
                member.notificationId = notificationId;
                Controller.doSetMember(context, member);
            }
        }
    }

    @StringRes
    private static int parseError(@NonNull JSONObject object) {
        String errorText = null;
        if (object.has("ErrorText")) {
            errorText = object.optString("ErrorText", null);
        }
        if (errorText == null) {
            return 0;
        } else if (errorText.equals("Illegal Phone Number")) {
            return R.string.error_illegal_phone;
        } else if (errorText.equals("SMS not defined for App")) {
            return R.string.error_undefined_sms;
        } else if (errorText.equals("System Error")) {
            return R.string.error_system;
        } else if (errorText.equals("Illegal Phone or UserCode")) {
            return R.string.error_illegal_phone_or_code;
        } else if (errorText.equals("Mobile is not valid")) {
            return R.string.error_invalid_mobile;
        } else if (errorText.equals("Id not found")) {
            return R.string.error_id_not_found;
        } else if (errorText.equals("App authentication failure")) {
            return R.string.error_authentication_failure;
        } else if (errorText.equals("MemberId not found")) {
            return R.string.error_member_id_not_found;
        } else if (errorText.equals("VoucherId not found")) {
            return R.string.error_voucher_id_not_found;
        } else if (errorText.equals("No Games available for App")) {
            return R.string.error_no_games;
        } else if (errorText.equals("Application Update required")) {
            return R.string.error_application_update_required;
        } else {
            return R.string.error_other;
        }
    }

    public static Promise<JSONObject, Integer, Void> processVoucher(@NonNull Voucher voucher) {
        // Status is set to PROCESSING only after the server accepts. The lists are rebuilt before
        // observers are told.
        return doJsonPost("/API/ProcessVoucher", makeRequest(voucher)).done(object -> {
            // The voucher is changed in place. The rebuilt lists show the change only if this very
            // instance is in Model.voucherList.
            voucher.status = Voucher.PROCESSING;
            refreshVouchers();
            Model.observable.notifyObservers(Model.UPDATED_VOUCHER_LIST);
        });
    }

    public static Promise<JSONObject, Integer, Void> processVoucherFake(@NonNull Voucher voucher) {
        // Repeats processVoucher's local success steps without contacting the server, then returns
        // a promise already resolved with an empty JSONObject.
        voucher.status = Voucher.PROCESSING;
        refreshVouchers();
        Model.observable.notifyObservers(Model.UPDATED_VOUCHER_LIST);
        return new DeferredObject<JSONObject, Integer, Void>().resolve(new JSONObject());
    }

    /**
     * Rebuilds both derived lists from voucherList. TYPE_TICKET goes only to presale. Otherwise
     * a voucher is won if it has status WON or PERSISTENT with a store name, or is TYPE_INFO. All
     * others go to neither list.
     */
    private static void refreshVouchers() {
        // Fresh lists are assigned instead of clearing the old ones, so code still holding a
        // previous list keeps an unchanged snapshot.
        Model.wonVoucherList = new ArrayList<>();
        Model.presaleVoucherList = new ArrayList<>();
        for (Voucher voucher : Model.voucherList) {
            if (voucher.voucherType == Voucher.TYPE_TICKET) {
                Model.presaleVoucherList.add(voucher);
            } else if (((voucher.status == Voucher.WON || voucher.status == Voucher.PERSISTENT)
                    && voucher.storeName != null) || voucher.voucherType == Voucher.TYPE_INFO) {
                Model.wonVoucherList.add(voucher);
            }
        }
    }

    /**
     * Writes the member as JSON, or removes the key when there is no member. If toJson throws,
     * neither happens, so the previously stored member survives. apply() writes in the background.
     */
    public static synchronized void savePreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        String memberString = null;
        if (Model.member != null) {
            try {
                memberString = Model.toJson(Model.member).toString();
                editor.putString("member", memberString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            editor.remove("member");
        }
        editor.putBoolean("haveUsedAppBefore", Model.haveUsedAppBefore);
        editor.putBoolean("haveAskedPushPermission", Model.haveAskedPushPermission);
        editor.putBoolean("STA", Server.STA);
        editor.apply();
        Log.d(TAG, "Save member = " + memberString);
    }

}
