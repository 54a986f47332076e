/*
 * Ends the voucher flow by showing the voucher's final header and body, with an OK button that
 * returns to nav_play without passing the voucher on.
 */
package dk.melvivan.getit.voucher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.melvivan.getit.R;
import dk.melvivan.getit.model.Voucher;

import java.util.Observer;

public class VoucherAfterActive extends BaseVoucherFragment implements Observer {

    private TextView final_header;
    private TextView final_body;

    public VoucherAfterActive() {
    }

    @SuppressWarnings("unused")
    public static VoucherAfterActive newInstance(Voucher voucher) {
        VoucherAfterActive fragment = new VoucherAfterActive();
        Bundle args = new Bundle();
        putVoucherArgs(args, voucher);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_after_active, container, false);

        final_header = view.findViewById(R.id.final_header);
        final_body = view.findViewById(R.id.final_body);

        Button ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(v -> doNavigate(R.id.nav_play));

        return view;
    }

    @Override
    public void updateVoucher() {
        super.updateVoucher();
        // Until the voucher is resolved, both text views keep the text from the layout.
        if (voucher != null) {
            final_header.setText(voucher.finalHeader);
            final_body.setText(voucher.finalBody);
        }
    }
}
