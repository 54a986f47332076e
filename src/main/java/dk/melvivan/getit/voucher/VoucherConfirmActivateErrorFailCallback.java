package dk.melvivan.getit.voucher;

import org.jdeferred.FailCallback;

/**
 * Passes the failure, cast to Throwable, to the given VoucherConfirmActivateFragment; other
 * failure types fail the cast.
 */
final class VoucherConfirmActivateErrorFailCallback implements FailCallback {
	private final Object target;
	private void invoke(Object arg0) {
		((VoucherConfirmActivateFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherConfirmActivateFragment_lambda$9((Throwable)arg0);
	}
	public VoucherConfirmActivateErrorFailCallback (Object target) {
		this.target = target;
	}
	@Override
	public final void onFail(Object arg0) {
		invoke(arg0);
	}
}
