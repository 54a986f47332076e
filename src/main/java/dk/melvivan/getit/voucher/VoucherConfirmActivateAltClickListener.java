package dk.melvivan.getit.voucher;

import android.view.View;

/**
 * Forwards each click to the given VoucherConfirmActivateFragment, using its second handler; other
 * targets fail the cast.
 */
final class VoucherConfirmActivateAltClickListener implements View.OnClickListener {
	private final Object target;
	private void invoke(View arg0) {
		((VoucherConfirmActivateFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherConfirmActivateFragment_lambda$2(arg0);
	}
	public VoucherConfirmActivateAltClickListener (Object target) {
		this.target = target;
	}
	@java.lang.Override
	public final void onClick(View arg0) {
		invoke(arg0);
	}
}
