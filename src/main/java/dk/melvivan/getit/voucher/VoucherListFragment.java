/*
 * Shows the won vouchers through MyVoucherRecyclerViewAdapter, which reads Model.wonVoucherList.
 * Creating the view starts a voucher-list fetch, and an UPDATED_VOUCHER_LIST notification sent to
 * update redraws the whole list. The start of each visit is logged.
 */
package dk.melvivan.getit.voucher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.R;
import dk.melvivan.getit.controller.Controller;
import dk.melvivan.getit.model.Model;

import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

/**
 * Display a list of vouchers
 */
public class VoucherListFragment extends BaseFragment implements Observer {

    private RecyclerView list;

    @SuppressWarnings("unused")
    public static VoucherListFragment newInstance() {
        final VoucherListFragment fragment = new VoucherListFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_voucher_list, container, false);

        // Set the adapter
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter's constructor takes a listener marked non-null.
        assert mListener != null;
        list.setAdapter(new MyVoucherRecyclerViewAdapter(mListener));

        // True only while Model.voucherList is still the shared empty instance, so a fetched list
        // that is empty gives false.
        boolean notFetched = Model.voucherList == Collections.EMPTY_LIST;
        handleError(notFetched, Controller.fetchVoucherList());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The inbox view is logged on each start, with 0 as its id.
        Controller.doLogAction(Model.ACTION_LOG_INBOX, 0);
    }

    @Override
    public void update(final Observable observable, final Object arg) {
        if (arg == Model.UPDATED_VOUCHER_LIST) {
            // The whole list is redrawn, since the notification says nothing about which rows
            // changed.
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
