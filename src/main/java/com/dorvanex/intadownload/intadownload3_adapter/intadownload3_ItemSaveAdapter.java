/*
 * Lists saved posts from a Realm query in a RecyclerView. Each row shows the owner's avatar and
 * name, the post image, a time string, and a play badge when the post has a video link. Rows take
 * no action themselves: save, share, play, delete and go-to all go out through onClickListener,
 * and delete and go-to are reached from a popup menu on the more button. The caller must call
 * update(RealmResults) before the list is laid out, because the item count reads those results.
 * The no-argument update only redraws, for when the same results have changed.
 */
package com.dorvanex.intadownload.intadownload3_adapter;

import android.content.Context;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvanex.intadownload.R;
import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

public class intadownload3_ItemSaveAdapter extends RecyclerView.Adapter<intadownload3_ItemSaveAdapter.ViewHolder> {
    private Context intadownload3_context;
    private onClickListener intadownload3_listener;
    /**
     * Rows read from these results at bind time rather than from a copied list.
     */
    private RealmResults<intadownload3_ItemSave> intadownload3_listItemSave;

    public intadownload3_ItemSaveAdapter(Context context, onClickListener listener) {
        this.intadownload3_context = context;
        this.intadownload3_listener = listener;
    }

    public void update(RealmResults<intadownload3_ItemSave> listItemSave) {
        this.intadownload3_listItemSave = listItemSave;
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(intadownload3_context).inflate(R.layout.intadownload3_item_save_image, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position is the adapter index at bind time, and every click handler below captures it,
        // so callbacks get that index even if the list has changed since.
        final intadownload3_ItemSave intadownload3ItemSave = intadownload3_listItemSave.get(position);
        String linkAvatar = intadownload3ItemSave.getProfilePicUrl();
        Glide.with(intadownload3_context)
                .load(linkAvatar)
                .into(holder.imgAvatar);

        String userName = intadownload3ItemSave.getUserName();
        holder.tvUserName.setText(userName);

        String linkPhoto = intadownload3ItemSave.getLinkImage();
        // The placeholder keeps a stock image in a recycled row while the post image loads.
        Glide.with(intadownload3_context)
                .load(linkPhoto)
                .placeholder(R.drawable.ic_image)
                .into(holder.imgPhoto);

        String time = intadownload3ItemSave.getTime();
        holder.tvTime.setText(time);

        final String linkVideo = intadownload3ItemSave.getLinkVideo();
        // An empty video link marks a photo-only post: "" hides the play badge, and any other link
        // shows it.
        if (!linkVideo.equals("")) {
            holder.imgPlay.setVisibility(View.VISIBLE);
        } else {
            holder.imgPlay.setVisibility(View.GONE);
        }

        holder.imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's photo view along with the item and its bind-time position.
                intadownload3_listener.clickSave(intadownload3ItemSave, position, holder.imgPhoto);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intadownload3_listener.clickShare(intadownload3ItemSave, position, holder.imgPhoto);
            }
        });

        // The whole play area is clickable, but the callback fires only when the item has a video
        // link, which matches the badge set above.
        holder.rltPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!linkVideo.equals("")) {
                    intadownload3_listener.clickPlayVideo(intadownload3ItemSave, position);
                }
            }
        });

        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(intadownload3_context, holder.imgMore, intadownload3ItemSave, position);
            }
        });
    }

    /**
     * Builds a new PopupMenu anchored to the more button on each tap, inflates menu_item, and
     * hands clicks to a listener that holds the item and position captured at bind time.
     */
    private void showPopupMenu(Context context, View view, intadownload3_ItemSave intadownload3ItemSave, int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(intadownload3ItemSave, position));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return intadownload3_listItemSave.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgAvatar;
        TextView tvUserName;
        ImageView imgPhoto;
        ImageView imgShare;
        ImageView imgSave;
        TextView tvTime;
        ImageView imgPlay;
        RelativeLayout rltPlay;
        ImageView imgMore;

        public ViewHolder(View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.imgAvatar);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            imgShare = itemView.findViewById(R.id.imgShare);
            imgSave = itemView.findViewById(R.id.imgSave);
            tvTime = itemView.findViewById(R.id.tvTime);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            rltPlay = itemView.findViewById(R.id.rltPlay);
            imgMore = itemView.findViewById(R.id.imgMore);
        }
    }

    /**
     * clickDelete and clickGoto come only from the popup menu; the other three come from row
     * controls.
     */
    public interface onClickListener {
        void clickSave(intadownload3_ItemSave intadownload3ItemSave, int position, ImageView imageView);

        void clickShare(intadownload3_ItemSave intadownload3ItemSave, int position, ImageView imageView);

        void clickPlayVideo(intadownload3_ItemSave intadownload3ItemSave, int position);

        void clickDelete(intadownload3_ItemSave intadownload3ItemSave, int position);

        void clickGoto(intadownload3_ItemSave intadownload3ItemSave, int position);
    }

    /**
     * Carries the tapped row's item and position, because the menu callback itself receives only
     * the MenuItem.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        intadownload3_ItemSave intadownload3ItemSave;
        int position;
        public MyMenuItemClickListener(intadownload3_ItemSave intadownload3ItemSave, int position) {
            this.intadownload3ItemSave = intadownload3ItemSave;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true for the two handled ids to mark the click as consumed; any other id
            // falls through to false.
            switch (menuItem.getItemId()) {
                case R.id.actionDelete:
                    intadownload3_listener.clickDelete(intadownload3ItemSave, position);
                    return true;
                case R.id.actionGoto:
                    intadownload3_listener.clickGoto(intadownload3ItemSave, position);
                    return true;

            }
            return false;
        }
    }
}
