package dk.melvivan.getit.voucher;

import android.view.View;

/**
 * Forwards each click to the given VoucherAfterActive; any other target fails its cast on click.
 */
final class VoucherAfterActiveClickListener implements View.OnClickListener {
	private final Object target;
	private void invoke(View arg0) {
		((VoucherAfterActive)target)._lambda$_dk_melvivan_getit_voucher_VoucherAfterActive_lambda$1(arg0);
	}
	public VoucherAfterActiveClickListener (Object target) {
		this.target = target;
	}
	@java.lang.Override
	public final void onClick(View arg0) {
		invoke(arg0);
	}
}
