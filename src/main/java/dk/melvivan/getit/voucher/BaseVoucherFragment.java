package dk.melvivan.getit.voucher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.controller.FileFetcher;
import dk.melvivan.getit.model.Model;
import dk.melvivan.getit.model.Voucher;

import java.util.Observable;

/**
 * Subclasses get voucherId from the fragment arguments and reload voucher from the model whenever
 * the voucher list or the voucher details update.
 */
public abstract class BaseVoucherFragment extends BaseFragment {

    private static final String ARG_VOUCHER_ID = "voucherId";

    protected long voucherId;
    protected @Nullable Voucher voucher;

    protected static void putVoucherArgs(Bundle args, Voucher voucher) {
        args.putLong(ARG_VOUCHER_ID, voucher.id);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        if (getArguments() != null) {
            // Without arguments voucherId stays 0, and details are still fetched for id 0.
            voucherId = getArguments().getLong(ARG_VOUCHER_ID);
        }

        Controller.fetchVoucherDetails(voucherId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVoucher();
        // The barcode of a voucher whose details are already known is fetched ahead of its use.
        if (voucher != null && voucher.barcode != null) {
            FileFetcher.fetchFile(voucher.barcode);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The comparison is by reference, so arg must be the very same String instance as these
        // constants.
        if (arg == Model.UPDATED_VOUCHER_LIST || arg == Model.UPDATED_VOUCHER_DETAILS) {
            updateVoucher();
        }
    }

    public void updateVoucher() {
        // Stays null if the model has no voucher with this id.
        voucher = Model.voucherById(voucherId);
    }

}
