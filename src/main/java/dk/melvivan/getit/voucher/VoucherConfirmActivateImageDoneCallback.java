package dk.melvivan.getit.voucher;

import org.jdeferred.DoneCallback;

/**
 * Passes the done result, cast to byte[], to the given VoucherConfirmActivateFragment; other
 * result types fail the cast.
 */
final class VoucherConfirmActivateImageDoneCallback implements DoneCallback {
	private final Object target;
	private void invoke(Object arg0) {
		((VoucherConfirmActivateFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherConfirmActivateFragment_lambda$8((byte[])arg0);
	}
	public VoucherConfirmActivateImageDoneCallback (Object target) {
		this.target = target;
	}
	@Override
	public final void onDone(Object arg0) {
		invoke(arg0);
	}
}
