/*
 * Lists the presale vouchers from Model.presaleVoucherList, one fragment_presale row each. Each
 * ViewHolder fills its texts from the voucher and chooses one of three states by comparing the
 * presale start and end with the current time: upcoming with time to start, ended, or on sale with
 * time to end. Images load through BaseFragment.setImage and fall back to a per-product resource
 * on failure. A tap opens the details screen only while the sale is open and has a detail URL.
 */
package dk.melvivan.getit.voucher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class MyPresaleRecyclerViewAdapter extends MyBaseRecyclerViewAdapter<Voucher> {

    public MyPresaleRecyclerViewAdapter(@NonNull NavigationListener listener) {
        super(listener);
    }

    @Override
    public long getItemId(int position) {
        // Uses the voucher id rather than the position, so a row's id follows its voucher when the
        // list changes order.
        return Model.presaleVoucherList.get(position).id;
    }

    @Override
    public List<Voucher> getList() {
        // The adapter reads the list shared in Model directly and keeps no copy.
        return Model.presaleVoucherList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_presale, parent, false);
        return new ViewHolder(view);
    }

    public final class ViewHolder extends MyBaseRecyclerViewAdapter<Voucher>.ViewHolder {

        public final TextView productAddInfo;
        public final TextView productName;
        public final TextView voucherText;
        public final TextView leftInfo;
        public final TextView rightInfo;
        public final TextView rightTimer;
        public final ImageView productIcon;
        public final LinearLayout background;

        public ViewHolder(View view) {
            super(view);
            productAddInfo = view.findViewById(R.id.product_addinfo);
            productName = view.findViewById(R.id.product_name);
            voucherText = view.findViewById(R.id.voucher_text);
            leftInfo = view.findViewById(R.id.left_info);
            rightInfo = view.findViewById(R.id.right_info);
            rightTimer = view.findViewById(R.id.right_timer);
            productIcon = view.findViewById(R.id.product_icon);
            background = view.findViewById(R.id.background);
        }

        @Override
        public void onClick(View view) {
            // Both checks are strict: a sale that starts or ends at this very millisecond does not
            // navigate. The presale dates are read without a null check.
            if (item != null && item.ticketDetailUrl != null && item.presaleStartDate.isBeforeNow() && item.presaleEndDate.isAfterNow()) {
                mListener.onNavigate(R.id.nav_presale_details, item);
            }
        }

        /**
         * Runs when loading productBg fails. It falls back to a resource chosen by ImageResources
         * from the product name, with R.color.brand passed along.
         */
        void fallbackBackground(Context context, Voucher item, Throwable ex) {
            background.setBackgroundResource(ImageResources.getVoucherBg(context, item.productName, R.color.brand));
        }

        void fallbackLogo(Context context, Voucher item, Throwable ex) {
            productIcon.setBackgroundResource(ImageResources.getVoucherLogo(context, item.productName, R.color.brand));
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void setItem(Voucher item) {
            super.setItem(item);
            Context context = itemView.getContext();
            productAddInfo.setText(item.productAddInfo);
            productName.setText(item.productName);
            voucherText.setText(item.voucherText);

            String left = null;
            String right = null;
            String timer = null;

            // now is used only for the durations. Each branch test reads the clock again through
            // isAfterNow and isBeforeNow.
            DateTime now = DateTime.now();
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm");

            // Duration.toPeriod fills only the time fields, so hours are not rolled into days. A
            // start 26.5 hours away prints as "26:30:00".
            if (item.presaleStartDate.isAfterNow()) {
                left = item.onSaleFromText + " " + item.presaleStartDate.toString(dateTimeFormatter);
                right = item.onSaleInText + " ";
                Duration duration = new Duration(now, item.presaleStartDate);
                Period period = duration.toPeriod();
                PeriodFormatter formatter = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendHours()
                        .appendSeparator(":")
                        .appendMinutes()
                        .appendSeparator(":")
                        .appendSeconds()
                        .toFormatter();
                timer = formatter.print(period);
            } else if (item.presaleEndDate.isBeforeNow()) {
                left = item.saleTerminatedText;
            } else if (item.presaleStartDate.isBeforeNow() && item.presaleEndDate.isAfterNow()) {
                left = item.onSaleNowText;
                right = item.onSaleExpiresText + " ";
                Duration duration = new Duration(now, item.presaleEndDate);
                Period period = duration.toPeriod();
                PeriodFormatter formatter = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendHours()
                        .appendSeparator(":")
                        .appendMinutes()
                        .appendSeparator(":")
                        .appendSeconds()
                        .toFormatter();
                timer = formatter.print(period);
            } else {
                Log.i("PresaleAdaptor", "WTF");
            }

            leftInfo.setText(left);
            rightInfo.setText(right);
            rightTimer.setText(timer);

            // Recycled rows keep their tag, so the image is reloaded only when the tag stored
            // under R.id.set_image does not contain productBg's text. The match is by substring.
            Object oldImageUrl = background.getTag(R.id.set_image);
            if (!(oldImageUrl instanceof String && ((String)oldImageUrl).contains(item.productBg))) {
                // Only reset image if it's not already the one we wanted.
                BaseFragment.setImage(background, item.productBg).fail(ex -> fallbackBackground(context, item, ex));
            }
            // The same check is applied to the product icon, using productIcon.
            Object oldIconUrl = productIcon.getTag(R.id.set_image);
            if (!(oldIconUrl instanceof String && ((String)oldIconUrl).contains(item.productIcon))) {
                // Only reset image if it's not already the one we wanted.
                BaseFragment.setImage(productIcon, item.productIcon).fail(ex -> fallbackLogo(context, item, ex));
            }
        }

        @Override
        public String toString() {
            // Appends the product name of the bound voucher.
            return super.toString() + " '" + item.productName + "'";
        }
    }
}
