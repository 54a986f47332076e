/*
 * Asks the user to confirm activating a voucher, showing the confirmation header, the body and an
 * optional note. Cancel returns to the voucher list. OK sends the voucher to
 * Controller.processVoucher and navigates to the active screen on success. OK is held disabled
 * while that request is pending and while the voucher's barcode file is being prefetched.
 */
package dk.melvivan.getit.voucher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.controller.FileFetcher;
import dk.melvivan.getit.model.Voucher;

import java.util.Observer;

import org.json.JSONObject;

public class VoucherConfirmActivateFragment extends BaseVoucherFragment implements Observer {
    private TextView confirmHeader;
    private TextView confirmBody;
    private TextView note;
    private View noteContain;
    private Button ok;

    public VoucherConfirmActivateFragment() {
    }

    public static VoucherConfirmActivateFragment newInstance(Voucher voucher) {
        final VoucherConfirmActivateFragment fragment = new VoucherConfirmActivateFragment();
        final Bundle args = new Bundle();
        putVoucherArgs(args, voucher);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_voucher_confirm_activate, container, false);

        confirmHeader = view.findViewById(R.id.voucher_confirm_header);
        confirmBody = view.findViewById(R.id.voucher_confirm_body);
        note = view.findViewById(R.id.note);
        noteContain = view.findViewById(R.id.note_contain);

        final Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> doNavigate(R.id.nav_voucher_list));

        ok = view.findViewById(R.id.nav_voucher_active);
        ok.setOnClickListener(v -> {
            if (voucher != null) {
                // Disabling stops repeated taps from sending the voucher twice; only the error
                // path enables the button again, because success navigates away.
                ok.setEnabled(false);

                handleError(true, Controller.processVoucher(voucher))
                        .then((JSONObject data) -> doNavigate(R.id.nav_voucher_active, voucher),
                                error -> ok.setEnabled(true));
            }
        });


        return view;
    }

    @Override
    public void updateVoucher() {
        super.updateVoucher();
        if (voucher != null) {
            confirmHeader.setText(voucher.confirmationHeader);
            confirmBody.setText(voucher.confirmationBody);

            // The note and its container are hidden together when voucherText2 is null or empty.
            if (TextUtils.isEmpty(voucher.voucherText2)) {
                noteContain.setVisibility(View.GONE);
                note.setVisibility(View.GONE);
            } else {
                noteContain.setVisibility(View.VISIBLE);
                note.setVisibility(View.VISIBLE);
                note.setText(voucher.voucherText2);
            }
            // The barcode is prefetched with the loading indicator, and OK becomes enabled only
            // once the fetch is done; a failed fetch leaves OK disabled and shows a connection
            // error.
            if (voucher.barcode != null) {
                ok.setEnabled(false);
                showLoading(FileFetcher.fetchFile(voucher.barcode))
                        .done(data -> ok.setEnabled(true))
                        .fail(error -> displayError(R.string.error_connection));
            }
        }
    }
}
