/*
 * Shows the game list in a vertical RecyclerView whose adapter reads Model.gameList directly. A
 * fetch through Controller starts only while that list is still the shared empty placeholder. When
 * update receives UPDATED_GAME_LIST, it refreshes every row, and onStart logs a play-and-win
 * action each time the fragment starts.
 */
package dk.melvivan.getit.game;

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

public class GameListFragment extends BaseFragment {

    private RecyclerView list;

    public GameListFragment() {
        // Mandatory empty constructor
    }

    /**
     * An empty Bundle is attached so that getArguments returns a non-null bundle even though no
     * arguments are passed.
     */
    public static GameListFragment newInstance() {
        GameListFragment fragment = new GameListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_list, container, false);

        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        assert mListener != null;
        list.setAdapter(new MyGameRecyclerViewAdapter(mListener));

        // Start fetch of game list
        if (Model.gameList == Collections.EMPTY_LIST) {
            handleError(true, Controller.fetchGameList());
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Controller.doLogAction(Model.ACTION_LOG_PLAYANDWIN, 0L);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // A reference comparison is enough here because the argument passed along is the Model
        // constant itself.
        if (arg == Model.UPDATED_GAME_LIST) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

}
