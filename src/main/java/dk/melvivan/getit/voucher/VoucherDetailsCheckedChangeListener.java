package dk.melvivan.getit.voucher;

import android.widget.CompoundButton;

/**
 * Passes the button and its new checked state to the given VoucherDetailsFragment; other targets
 * fail the cast.
 */
final class VoucherDetailsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final Object target;
	private void invoke(CompoundButton arg0, boolean arg1) {
		((VoucherDetailsFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherDetailsFragment_lambda$2(arg0,arg1);
	}
	public VoucherDetailsCheckedChangeListener (Object target) {
		this.target = target;
	}
	@java.lang.Override
	public final void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		invoke(arg0,arg1);
	}
}
