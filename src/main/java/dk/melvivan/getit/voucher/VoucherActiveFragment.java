/*
 * Shows an activated voucher with its countdown texts, its barcode, and either a countdown circle
 * or a slide switch. Both the end of the countdown and a switch toggle navigate to
 * nav_voucher_after_active with the same voucher. newInstance records the creation time in the
 * arguments, and updateVoucher restarts the animation from that stored time, so a recreated view
 * continues the countdown instead of starting it over.
 */
package dk.melvivan.getit.voucher;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.R;
import dk.melvivan.getit.model.Voucher;

import java.util.Observer;

public class VoucherActiveFragment extends BaseVoucherFragment implements Observer {
    /**
     * Argument key for the animation start time.
     */
    private static final String TIMER_ANIMATION_START_TIME = "timerAnimationStartTime";

    private CountdownCircle timer;
    private ImageView barcode;
    private SwitchCompat redeemVoucher;
    private TextView countdown_text;
    private TextView countdown_text2;
    private View switch_holder;

    public VoucherActiveFragment() {
    }

    public static VoucherActiveFragment newInstance(final Voucher voucher) {
        final VoucherActiveFragment fragment = new VoucherActiveFragment();
        final Bundle args = new Bundle();
        putVoucherArgs(args, voucher);
        // The timestamp is taken in the AnimationUtils clock at fragment creation, so later calls
        // to updateVoucher all measure from this same moment.
        args.putLong(TIMER_ANIMATION_START_TIME, AnimationUtils.currentAnimationTimeMillis());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_voucher_active, container, false);

        barcode = view.findViewById(R.id.voucher_details_barcode);
        timer = view.findViewById(R.id.voucher_details_timer);
        redeemVoucher = view.findViewById(R.id.nav_voucher_confirm_redeem);
        switch_holder = view.findViewById(R.id.switch_holder);
        countdown_text = view.findViewById(R.id.countdown_text);
        countdown_text2 = view.findViewById(R.id.countdown_text2);
        return view;
    }

    @Override
    public void updateVoucher() {
        super.updateVoucher();
        if (voucher != null) {
            countdown_text.setText(voucher.countDownText);
            countdown_text2.setText(voucher.countDownText2);
            if (voucher.hasCountDown) {
                timer.setVisibility(View.VISIBLE);
                switch_holder.setVisibility(View.GONE);
                // 120000 ms gives a two-minute countdown.
                final CountdownCircleAnimation anim = new CountdownCircleAnimation(timer, 120000);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the countdown runs out, the user is moved to the screen that
                        // follows the active voucher.
                        doNavigate(R.id.nav_voucher_after_active, voucher);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                timer.startAnimation(anim);
                // Setting the start time after startAnimation replaces the current time with the
                // stored one; for example, a view recreated 30 s after creation shows only 90 s
                // left.
                anim.setStartTime(getArguments().getLong(TIMER_ANIMATION_START_TIME));
            } else {
                timer.setVisibility(View.GONE);
                switch_holder.setVisibility(View.VISIBLE);
                redeemVoucher.setThumbResource(R.drawable.slide_but_arrow_in_circle);
                redeemVoucher.setTrackResource(R.drawable.slide_button);
                // A layout pass that finds a new width sets the minimum width to it, so the track
                // keeps at least its laid-out width; an unchanged width asks for no more layout.
                redeemVoucher.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    if (redeemVoucher.getSwitchMinWidth() != redeemVoucher.getWidth()) {
                        redeemVoucher.setSwitchMinWidth(redeemVoucher.getWidth());
                    }
                });
                // Any change of the checked state, in either direction, navigates on.
                redeemVoucher.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (voucher != null) {
                        doNavigate(R.id.nav_voucher_after_active, voucher);
                    }
                });
            }
            // The barcode image is loaded only when the voucher carries one.
            if (voucher.barcode != null) {
                setImage(barcode, voucher.barcode);
            }
        }
    }
}
