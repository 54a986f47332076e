package dk.melvivan.getit.voucher;

import android.view.ViewTreeObserver;

/**
 * Forwards each global layout pass to the given VoucherActiveFragment; other targets fail the
 * cast.
 */
final class VoucherActiveLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final Object target;
	private void invoke() {
		((VoucherActiveFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherActiveFragment_lambda$1();
	}
	public VoucherActiveLayoutListener (Object target) {
		this.target = target;
	}
	@java.lang.Override
	public final void onGlobalLayout() {
		invoke();
	}
}
