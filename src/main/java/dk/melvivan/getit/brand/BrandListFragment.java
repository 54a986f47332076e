/*
 * Lists all brands in a RecyclerView whose adapter reads Model.brandList directly. It starts a
 * fetch when the list is still the shared empty constant. When the model reports
 * UPDATED_BRAND_LIST, it redraws every row.
 */
package dk.melvivan.getit.brand;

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
 * A fragment representing a list of Items.
 */
public class BrandListFragment extends BaseFragment implements Observer {
	private RecyclerView list;

	public static BrandListFragment newInstance() {
		final BrandListFragment fragment = new BrandListFragment();
		final Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_brand_list, container, false);

		list = view.findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		assert mListener != null;
		list.setAdapter(new MyBrandRecyclerViewAdapter(mListener));

		// The fetch starts only while Model.brandList is that exact empty-list object, so a list
		// that was loaded but is empty does not trigger another fetch.
		if (Model.brandList == Collections.EMPTY_LIST) {
			handleError(true, Controller.fetchBrandList());
		}

		return view;
	}

	@Override public void onStart() {
		super.onStart();
		// 0L is passed because no single brand is involved.
		Controller.doLogAction(Model.ACTION_LOG_ABOUT, 0L);
	}

	@Override public void update(Observable o, Object arg) {
		// Compared by reference, so this matches only the same constant.
		if (arg == Model.UPDATED_BRAND_LIST) {
			// Rebinds every row, since the adapter reads the list straight from Model.
			list.getAdapter().notifyDataSetChanged();
		}
	}
}
