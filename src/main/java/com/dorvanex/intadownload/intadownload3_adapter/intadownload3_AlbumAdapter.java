/*
 * Shows local media files in a RecyclerView, loading each path through Glide as a center-cropped
 * thumbnail. The caller passes an array of file paths and a page number through update. At bind
 * time the page decides whether the video badge shows and which listener callback a tap reaches: 0
 * for images, 1 for videos.
 */
package com.dorvanex.intadownload.intadownload3_adapter;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvanex.intadownload.R;

import java.io.File;

public class intadownload3_AlbumAdapter extends RecyclerView.Adapter<intadownload3_AlbumAdapter.ViewHolder> {
    private Context intadownload3_context;
    private String[] intadownload3_listPath;
    private onClickListener intadownload3_listener;
    /**
     * Mode read in onBindViewHolder: 0 hides the badge and routes taps to clickItemImage, 1 shows
     * it and routes taps to clickItemVideo, and other values set neither.
     */
    private int intadownload3_page = 0;

    public intadownload3_AlbumAdapter(Context intadownload3_context, onClickListener intadownload3_listener) {
        this.intadownload3_context = intadownload3_context;
        this.intadownload3_listener = intadownload3_listener;
        // Starts empty, so getItemCount returns 0 before the first update instead of reading a
        // null array.
        intadownload3_listPath = new String[0];
    }

    /**
     * Replaces the whole array and redraws every row; for example, update(paths, 1) with three
     * paths shows three badged tiles.
     */
    public void update(String[] listPath, int page) {
        this.intadownload3_listPath = listPath;
        intadownload3_page = page;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(intadownload3_context).inflate(R.layout.intadownload3_item_album, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String path = intadownload3_listPath[position];
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Glide.with(intadownload3_context)
                .load(uri)
                .centerCrop()
                .into(holder.intadownload3_item_album);
        if (intadownload3_page == 0) {
            holder.intadownload3_imgVideo.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path and position are captured when the row is bound, so the callback
                    // gets the values for the row as it was bound.
                    intadownload3_listener.clickItemImage(position, path);
                }
            });
        } else if (intadownload3_page == 1) {
            holder.intadownload3_imgVideo.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intadownload3_listener.clickItemVideo(position, path);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return intadownload3_listPath.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView intadownload3_item_album;
        ImageView intadownload3_imgVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            intadownload3_item_album = itemView.findViewById(R.id.intadownload3_item_album);
            intadownload3_imgVideo = itemView.findViewById(R.id.intadownload3_imgVideo);
        }
    }

    public interface onClickListener {
        void clickItemImage(int position, String path);

        void clickItemVideo(int position, String path);
    }
}
