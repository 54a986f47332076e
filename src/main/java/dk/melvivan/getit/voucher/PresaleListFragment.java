/*
 * Shows the presale vouchers through MyPresaleRecyclerViewAdapter, starts a voucher-list fetch
 * when the view is created, and redraws the whole list once a second. The redraw runs as a
 * Runnable that re-posts itself on mUIHandler from onCreateView until onDestroyView removes it.
 * Between ticks, an UPDATED_VOUCHER_LIST notification sent to update also triggers an immediate
 * redraw.
 */
package dk.melvivan.getit.voucher;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
 * Display a list of PreSale vouchers
 */
public class PresaleListFragment extends BaseFragment implements Observer {

    private RecyclerView list;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment.
     */
    private Handler mUIHandler = new Handler();

    @SuppressWarnings("unused")
    public static PresaleListFragment newInstance() {
        final PresaleListFragment fragment = new PresaleListFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback ends the self-re-posting cycle, which would otherwise keep
        // touching a list whose view is gone.
        mUIHandler.removeCallbacks(refreshTask);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_presale_list, container, false);

        // Set the adapter
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        assert mListener != null;
        list.setAdapter(new MyPresaleRecyclerViewAdapter(mListener));

        // True only while the model still holds that exact shared empty instance, so a fetched
        // list that happens to be empty gives false.
        boolean notFetched = Model.voucherList == Collections.EMPTY_LIST;
        handleError(notFetched, Controller.fetchVoucherList());
        // The first redraw comes one second after the view is created.
        mUIHandler.postDelayed(refreshTask, 1000L);

        return view;
    }

    // Refreshes the list every second
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Each run redraws and then schedules the next one, giving a steady 1000 ms cycle.
            list.getAdapter().notifyDataSetChanged();
            mUIHandler.postDelayed(refreshTask, 1000L);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Controller.doLogAction(Model.ACTION_LOG_PRESALE, 0);
    }

    @Override
    public void update(final Observable observable, final Object arg) {
        // Compared by identity against the model's constant, so only that exact notification
        // object triggers a redraw.
        if (arg == Model.UPDATED_VOUCHER_LIST) {
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
