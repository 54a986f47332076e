package dk.melvivan.getit.voucher;

import org.jdeferred.DoneCallback;
import org.json.JSONObject;

/**
 * Passes the done result, cast to JSONObject, to the given VoucherConfirmActivateFragment; a
 * result of another type fails the cast.
 */
final class VoucherConfirmActivateJsonDoneCallback implements DoneCallback {
	private final Object target;
	private void invoke(Object arg0) {
		((VoucherConfirmActivateFragment)target)._lambda$_dk_melvivan_getit_voucher_VoucherConfirmActivateFragment_lambda$3((JSONObject)arg0);
	}
	public VoucherConfirmActivateJsonDoneCallback (Object target) {
		this.target = target;
	}
	@Override
	public final void onDone(Object arg0) {
		invoke(arg0);
	}
}
