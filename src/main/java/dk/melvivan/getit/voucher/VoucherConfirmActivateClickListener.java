package dk.melvivan.getit.voucher;

import android.view.View;

/**
 * Forwards each click to the given VoucherConfirmActivateFragment; any other target fails its cast
 * on click.
 */
final class VoucherConfirmActivateClickListener implements View.OnClickListener {
	private final Object target;
	private void invoke(View arg0) {
		((VoucherConfirmActivateFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherConfirmActivateFragment_lambda$1(arg0);
	}
	public VoucherConfirmActivateClickListener (Object target) {
		this.target = target;
	}
	@java.lang.Override
	public final void onClick(View arg0) {
		invoke(arg0);
	}
}
