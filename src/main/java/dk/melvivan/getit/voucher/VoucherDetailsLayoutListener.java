package dk.melvivan.getit.voucher;

import android.view.ViewTreeObserver;

/**
 * Forwards each global layout pass to the given VoucherDetailsFragment; other targets fail the
 * cast.
 */
final class VoucherDetailsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final Object target;
	private void invoke() {
		((VoucherDetailsFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherDetailsFragment_lambda$1();
	}
	public VoucherDetailsLayoutListener (Object target) {
		this.target = target;
	}
	@java.lang.Override
	public final void onGlobalLayout() {
		invoke();
	}
}
