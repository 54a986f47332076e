/*
 * Shows the won vouchers from the shared Model.wonVoucherList as rows, one row per list entry.
 * getList and getItemId both read that list directly, so row positions and stable ids follow
 * whatever the model holds when the list is redrawn. onCreateViewHolder inflates each row once,
 * and setItem refills the same views for each voucher bound to the row, so every branch in setItem
 * resets what an earlier voucher may have left on the recycled views. A tap is routed through the
 * listener given to the constructor, to either the web or the native details screen.
 */
package dk.melvivan.getit.voucher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.MyBaseRecyclerViewAdapter;
import dk.melvivan.getit.NavigationListener;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.ImageResources;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.model.Voucher;

import java.util.List;
import java.util.Locale;

/**
 * Adapter that displays the won {@link Voucher}s.
 */
public final class MyVoucherRecyclerViewAdapter extends MyBaseRecyclerViewAdapter<Voucher> {

    public MyVoucherRecyclerViewAdapter(@NonNull final NavigationListener listener) {
        super(listener);
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the voucher's own id, not its position, read from the same list getList
        // returns, so position must be inside that list's bounds.
        return Model.wonVoucherList.get(position).id;
    }

    @Override
    public List<Voucher> getList() {
        return Model.wonVoucherList;
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the view itself.
     */
    @Override
    public MyBaseRecyclerViewAdapter<Voucher>.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_voucher, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row view once at creation, so setItem only has to change text, drawables and
     * visibility.
     */
    public final class ViewHolder extends MyBaseRecyclerViewAdapter<Voucher>.ViewHolder {
        public final LinearLayout background;
        public final TextView productVolume;
        public final TextView productName;
        public final TextView price;
        public final TextView priceComment;
        public final TextView storeName;
        public final TextView validTo;


        public ViewHolder(final View view) {
            super(view);
            productVolume = view.findViewById(R.id.product_volume);
            productName = view.findViewById(R.id.product_name);
            price = view.findViewById(R.id.price);
            priceComment = view.findViewById(R.id.price_comment);
            storeName = view.findViewById(R.id.store_name);
            validTo = view.findViewById(R.id.valid_to);
            background = view.findViewById(R.id.background);
        }

        @Override
        public void onClick(final View view) {
            // Only TYPE_INFO vouchers that carry a ticket detail URL open the web details screen.
            // Every other case, including a null item, goes to the native details screen.
            if (item != null && item.ticketDetailUrl != null && item.voucherType == Voucher.TYPE_INFO) {
                mListener.onNavigate(R.id.nav_voucher_details_web, item);
            } else {
                mListener.onNavigate(R.id.nav_voucher_details, item);
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void setItem(final Voucher value) {
            super.setItem(value);
            final Context context = itemView.getContext();
            productVolume.setText(value.productVolume);
            productName.setText(value.productName);

            // The default 0 stands for "no coin image for this price", and that choice picks the
            // branch below.
            final int coin = ImageResources.getVoucherCoin(context, value.price, 0);

            // With no coin, the price is shown as text formatted with format_price in Locale.US,
            // and an empty price gives blank text; with a coin, the image replaces the text
            // entirely.
            if (coin == 0) {
                price.setText(TextUtils.isEmpty(value.price) ? "" : String.format(Locale.US, context.getString(R.string.format_price), value.price));
                // Clearing the background removes a coin that a recycled row may still show from
                // an earlier voucher.
                price.setBackgroundResource(0);
            } else {
                price.setText("");
                price.setBackgroundResource(coin);
            }
            if (value.priceComment != null && !value.priceComment.isEmpty()) {
                // The leading space keeps the comment apart from the price text beside it.
                priceComment.setText(" " + value.priceComment);
                priceComment.setVisibility(View.VISIBLE);
            } else {
                priceComment.setVisibility(View.GONE);
            }
            if (value.showStore) {
                // When a logo resource is found, the text is only storeText and the logo is drawn
                // at the end; when none is found (0), the text is storeText, a space and
                // storeName, and passing 0 clears any logo from a recycled row.
                final int resId = ImageResources.getVoucherLogo(context, value.storeName, 0);
                storeName.setText(value.storeText + (resId == 0 ? " " + value.storeName : ""));
                storeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                storeName.setVisibility(View.VISIBLE);
            } else {
                storeName.setVisibility(View.GONE);
            }
            if (value.showExpireInfo) {
                validTo.setText(value.expiryText + " " + value.validTo.toString("dd. MMMM yyyy"));
            } else {
                // Clearing the text stops a recycled row from keeping an earlier voucher's date.
                validTo.setText("");
            }
            // The tag under R.id.set_image marks the image last requested for this background.
            final Object tag = background.getTag(R.id.set_image);
            // The image is reloaded only when no String tag is present or the tag does not contain
            // productBg, so rebinding a row that already shows this background skips the fetch.
            if (tag == null || !(tag instanceof String) || !((String) tag).contains(value.productBg)) {
                // If loading fails, the background falls back to a local resource chosen by
                // product name, with R.color.brand as the default.
                BaseFragment.setImage(background, value.productBg).fail(error
                        -> background.setBackgroundResource(ImageResources.getVoucherBg(context, value.productName, R.color.brand)));
            }
        }

        @Override
        public String toString() {
            // Reads item directly, so it must only be called after setItem has run.
            return super.toString() + " '" + item.productName + "'";
        }
    }
}
