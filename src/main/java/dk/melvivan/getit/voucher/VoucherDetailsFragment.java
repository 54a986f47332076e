/*
 * Shows the full details of one won voucher, including image, name with volume, price with
 * comment, store, expiry, both texts and an activation slide switch. Toggling the switch in either
 * direction opens the confirm-activate screen. updateVoucher builds the combined strings and
 * decides which views are visible, and onStart logs the view with the voucher's id.
 */
package dk.melvivan.getit.voucher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.model.Voucher;

import java.util.Locale;
import java.util.Observer;

/**
 * Fragment for after getting a voucher
 */
public class VoucherDetailsFragment extends BaseVoucherFragment implements Observer {

    private ImageView image;
    private TextView productName;
    private TextView price;
    private TextView storeName;
    private TextView validTo;
    private TextView voucherText;
    private TextView voucherText2;
    private SwitchCompat activateVoucher;

    @SuppressWarnings("unused")
    public static VoucherDetailsFragment newInstance(final Voucher voucher) {
        final VoucherDetailsFragment fragment = new VoucherDetailsFragment();
        final Bundle args = new Bundle();
        putVoucherArgs(args, voucher);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_voucher_details, container, false);

        image = view.findViewById(R.id.voucher_details_image);
        productName = view.findViewById(R.id.voucher_details_product_name);
        price = view.findViewById(R.id.voucher_details_price);
        storeName = view.findViewById(R.id.voucher_details_store_name);
        validTo = view.findViewById(R.id.voucher_details_valid_to);
        voucherText = view.findViewById(R.id.voucher_details_voucher_text);
        voucherText2 = view.findViewById(R.id.voucher_details_voucher_text2);

        activateVoucher = view.findViewById(R.id.nav_voucher_confirm_activate);
        activateVoucher.setThumbResource(R.drawable.slide_but_arrow_in_circle);
        activateVoucher.setTrackResource(R.drawable.slide_button);
        // A layout pass that finds a new width sets the minimum width to it; an unchanged width
        // asks for no more layout.
        activateVoucher.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (activateVoucher.getSwitchMinWidth() != activateVoucher.getWidth()) {
                activateVoucher.setSwitchMinWidth(activateVoucher.getWidth());
            }
        });
        // Any change of the checked state navigates to the confirmation step.
        activateVoucher.setOnCheckedChangeListener((compoundButton, b) -> {
            if (voucher != null) {
                doNavigate(R.id.nav_voucher_confirm_activate, voucher);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is logged under the voucher's id on each start.
        Controller.doLogAction(Model.ACTION_LOG_INBOXELM, voucherId);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateVoucher() {
        super.updateVoucher();
        if (voucher != null) {
            // A volume is put before the name with a space; for example, volume "50 cl" and name
            // "Cola" give "50 cl Cola", and a null volume gives just "Cola".
            final String productNameText = (voucher.productVolume != null ? voucher.productVolume + " " : "") + voucher.productName;
            // The price is formatted with format_price in Locale.US and followed by a space, then
            // the comment; an empty price leaves only the comment, and both empty give "".
            final String priceText = (TextUtils.isEmpty(voucher.price) ? "" : String.format(Locale.US, getString(R.string.format_price), voucher.price) + " ")
                    + (TextUtils.isEmpty(voucher.priceComment) ? "" : voucher.priceComment);
            // The product image loads behind the loading indicator.
            showLoading(setImage(image, voucher.productImg));
            productName.setText(productNameText);
            price.setText(priceText);
            if (voucher.showStore) {
                // Unlike the list row, the store name is always appended here, and no logo is
                // looked up.
                storeName.setText(voucher.storeText + " " + voucher.storeName);
            } else {
                storeName.setVisibility(View.GONE);
            }
            if (voucher.showExpireInfo) {
                // The expiry date uses the same "dd. MMMM yyyy" pattern as the list row.
                validTo.setText(voucher.expiryText + " " + voucher.validTo.toString("dd. MMMM yyyy"));
            } else {
                validTo.setVisibility(View.GONE);
            }
            voucherText.setText(voucher.voucherText);
            // The second text is hidden when it is null or empty.
            if (TextUtils.isEmpty(voucher.voucherText2)) {
                voucherText2.setVisibility(View.GONE);
            } else {
                voucherText2.setText(voucher.voucherText2);
            }
            // The activation switch appears only for TYPE_WITH_ACTIVATION vouchers.
            if (voucher.voucherType == Voucher.TYPE_WITH_ACTIVATION) {
                activateVoucher.setVisibility(View.VISIBLE);
            } else {
                activateVoucher.setVisibility(View.GONE);
            }
            // This runs after the type check, so PERSISTENT hides the switch even for
            // TYPE_WITH_ACTIVATION vouchers.
            if (voucher.status == Voucher.PERSISTENT) {
                activateVoucher.setVisibility(View.GONE);
            }
        }
    }

}
