/*
 * Maps names from server data to drawables bundled with the app. A resource name is built from a
 * fixed prefix and a normalised suffix and looked up at runtime. The caller's default is used when
 * the suffix is null or no drawable has that name. The public getters differ only in their prefix,
 * and the first four can swap in a fixed fallback when addTestImages is set.
 */
package dk.melvivan.getit.controller;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dk.melvivan.getit.R;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public abstract class ImageResources {

    /**
     * When true, getBigBrandLogo, getBrandImage, getBrandLogo and getVoucherBg use a fixed
     * drawable in place of the caller's default.
     */
    private static final boolean addTestImages = false;

    private ImageResources() {
    }

    @DrawableRes
    public static int getBigBrandLogo(
            @NonNull Context ctx,
            @Nullable String brandImageSuffix,
            @DrawableRes int defaultImageResource) {
        return resourceFromString(ctx.getResources(), "om_big_", brandImageSuffix,
                addTestImages ? R.drawable.om_big_nikoline : defaultImageResource
        );
    }

    @DrawableRes
    public static int getBrandImage(
            @NonNull Context ctx,
            @Nullable String brandImageSuffix,
            @DrawableRes int defaultImageResource) {
        return resourceFromString(ctx.getResources(), "om_image_", brandImageSuffix,
                addTestImages ? R.drawable.om_image_nikoline : defaultImageResource
        );
    }

    @DrawableRes
    public static int getBrandLogo(
            @NonNull Context ctx,
            @Nullable String brandImageSuffix,
            @DrawableRes int defaultImageResource) {
        return resourceFromString(ctx.getResources(), "om_", brandImageSuffix,
                addTestImages ? R.drawable.om_nikoline : defaultImageResource
        );
    }

    @DrawableRes
    public static int getVoucherBg(
            @NonNull Context ctx,
            @Nullable String imageSuffix,
            @DrawableRes int defaultImageResource) {
        return resourceFromString(ctx.getResources(), "voucher_bg_", imageSuffix,
                addTestImages ? R.drawable.voucher_bg_heineken : defaultImageResource
        );
    }

    @DrawableRes
    public static int getVoucherCoin(
            @NonNull Context ctx,
            @Nullable String imageSuffix,
            @DrawableRes int defaultImageResource) {
        // Drops a trailing ".00", so "25.00" becomes "25" and looks up "voucher_coin25", with no
        // underscore after the prefix. "25.50" keeps its decimals and becomes "voucher_coin25_50".
        if (imageSuffix != null && imageSuffix.endsWith(".00")) {
            imageSuffix = imageSuffix.substring(0, imageSuffix.length() - 3);
        }
        return resourceFromString(ctx.getResources(), "voucher_coin", imageSuffix, defaultImageResource);
    }

    @DrawableRes
    public static int getVoucherLogo(
            @NonNull Context ctx,
            @Nullable String imageSuffix,
            @DrawableRes int defaultImageResource) {
        return resourceFromString(ctx.getResources(), "voucher_logo_", imageSuffix, defaultImageResource);
    }

    @DrawableRes
    private static int resourceFromString(@NonNull Resources resources, @NonNull String prefix, @Nullable String id, @DrawableRes int defaultImageResource) {
        if (id == null) {
            return defaultImageResource;
        }
        // Lowercases with Locale.US so the result does not depend on the device language, then
        // replaces characters not allowed in resource names. For example, "Big Brand.A/B" becomes
        // "big_brand_a_b". Lowercasing comes first, so an uppercase Æ becomes æ and then "ae".
        String name = id.toLowerCase(Locale.US)
                .replace(' ', '_')
                .replace('.', '_')
                .replace('/', '_')
                .replace("æ", "ae")
                .replace("ø", "oe")
                .replace("å", "aa");
        // Searches the package that owns app_icon, which is the app's own resources. getIdentifier
        // returns 0 when no drawable has this name, which triggers the fallback below.
        @DrawableRes int drawableRes = resources.getIdentifier(
                prefix + name, "drawable",
                resources.getResourcePackageName(R.drawable.app_icon)
        );
        if (drawableRes == 0) {
            drawableRes = defaultImageResource;
        }
        return drawableRes;
    }

}
