/*
 * Binds each entry of Model.gameList into a fragment_game row showing its title and description,
 * and loads the game's logo into the row's background image. Tapping a row navigates to the game
 * details screen, carrying the bound Game. Item ids and the list both come straight from Model, so
 * the adapter shows whatever list Model.gameList holds when it is asked.
 */
package dk.melvivan.getit.game;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melvivan.getit.BaseFragment;
import dk.melvivan.getit.MyBaseRecyclerViewAdapter;
import dk.melvivan.getit.NavigationListener;
import dk.melvivan.getit.R;
import dk.melvivan.getit.model.Game;
import dk.melvivan.getit.model.Model;

import java.util.List;

public class MyGameRecyclerViewAdapter
        extends MyBaseRecyclerViewAdapter<Game>
{

    public final class ViewHolder extends MyBaseRecyclerViewAdapter<Game>.ViewHolder {
        public final TextView title;
        public final TextView description;
        public final ImageView background;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            background = view.findViewById(R.id.background);

        }

        @Override
        public void onClick(View view) {
            // item is the Game last bound through setItem, so a row always opens the game it
            // currently displays.
            mListener.onNavigate(R.id.nav_game_details, item);
        }

        @Override
        public void setItem(Game item) {
            super.setItem(item);
            title.setText(item.title);
            description.setText(item.description);

            // The set_image tag on a recycled view is read to avoid reloading an image. A new load
            // starts unless the tag is a String that contains this game's logo.
            Object setImage = background.getTag(R.id.set_image);
            if (setImage == null || !(setImage instanceof String) || !((String) setImage).contains(item.logo)) {
                mListener
                        .showLoading(BaseFragment.setImage(background, item.logo))
                        .fail(e -> background.setBackgroundResource(R.drawable.voucher_bg_heineken));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.title + "'";
        }
    }


    public MyGameRecyclerViewAdapter(@NonNull NavigationListener listener) {
        super(listener);
    }

    @Override
    public long getItemId(int position) {
        // Returns the game's own id rather than its position; position must be a valid index into
        // Model.gameList.
        return Model.gameList.get(position).id;
    }

    @Override
    public List<Game> getList() {
        return Model.gameList;
    }

    @Override
    public MyBaseRecyclerViewAdapter<Game>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_game, parent, false);
        return new ViewHolder(view);
    }

}
