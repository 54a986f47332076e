package dk.melvivan.getit.voucher;

import android.content.Context;

import dk.melvivan.getit.model.Voucher;

import org.jdeferred.FailCallback;

/**
 * Keeps the context and voucher given at creation and passes them, with the failure cast to
 * Throwable, to the given voucher ViewHolder.
 */
final class VoucherViewHolderFailCallback implements FailCallback {
	private final Object target;
	private final Object context;
	private final Object voucher;
	private void invoke(Object arg0) {
		((MyVoucherRecyclerViewAdapter.ViewHolder)target)._lambda$_dk_melvivan_getit_voucher_MyVoucherRecyclerViewAdapter$ViewHolder_lambda$1((Context)context,(Voucher)voucher,(Throwable)arg0);
	}
	public VoucherViewHolderFailCallback (Object target, Object context, Object voucher) {
		this.target = target;
		this.context = context; this.voucher = voucher;
	}
	@Override
	public final void onFail(Object arg0) {
		invoke(arg0);
	}
}
