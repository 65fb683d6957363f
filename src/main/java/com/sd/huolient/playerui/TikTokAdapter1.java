/*
 * Binds a list of HotVideoListItemBean to item_tik_tok rows, loading each picture into the row's
 * thumb view with Glide. It keeps the caller's list reference instead of a copy, so getItemCount
 * tracks that list. The caller must call the notify methods after changing it.
 */
package com.sd.huolient.playerui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class TikTokAdapter1 extends RecyclerView.Adapter<TikTokAdapter1.VideoHolder> {

    private List<HotVideoListItemBean> videos;
    private Context context;


    public TikTokAdapter1(List<HotVideoListItemBean> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, int position) {
        HotVideoListItemBean video = videos.get(position);

        Glide.with(context).load(video.getPic()).into(holder.thumb);

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up the thumb view once per created row, so binds skip findViewById.
     */
    public static final class VideoHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;

        public VideoHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
        }
    }
}
