/*
 * Adapts a list that may mix HotVideoListItemBean and PersonalVideoListItemBean items to the
 * item_tik_tok row. Each accessor takes the item at a position, checks its runtime type and reads
 * or writes the matching bean field. An item of any other type, or null, yields null for getters
 * and does nothing for setters. Scheme, favourite flag and fire value exist only for
 * HotVideoListItemBean, so they give null or no effect for personal items. The setters change the
 * stored item in place and do not notify the adapter, so bound rows show the change only after
 * they are rebound.
 */
package com.sd.huolient.playerui;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class TikTokAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    /**
     * Load-more is enabled with a preload distance of two rows; the listener is attached by the
     * caller.
     */
    public TikTokAdapter(Context context, List<T> mDatas) {
        super(R.layout.item_tik_tok, mDatas);
        setEnableLoadMore(true);
        setPreLoadNumber(2);
    }

    @Override
    public void convert(BaseViewHolder helper, final T item) {
        // Both known types bind only their picture into the thumb view; any other type leaves the
        // row untouched.
        if(item instanceof HotVideoListItemBean){

            HotVideoListItemBean videoItem = (HotVideoListItemBean)item;
            Glide.with(mContext).load(videoItem.getPic()).into( (ImageView) helper.getView(R.id.thumb));

        }else if(item instanceof PersonalVideoListItemBean){

            PersonalVideoListItemBean videoItem = (PersonalVideoListItemBean)item;
            Glide.with(mContext).load(videoItem.getPic()).into( (ImageView) helper.getView(R.id.thumb));
        }



    }

    public String getVideoId(int i){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            return ((HotVideoListItemBean)item).getId();
        }else if(item instanceof PersonalVideoListItemBean){
            return ((PersonalVideoListItemBean)item).getId();
        }
        return null;
    }
    /**
     * Returns a value only for HotVideoListItemBean items; personal items give null.
     */
    public String getScheme(int i){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            return ((HotVideoListItemBean)item).getScheme();
        }
        return null;
    }

    public String getIsFav(int i){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            return ((HotVideoListItemBean)item).getIs_fav();
        }
        return null;
    }

    /**
     * Mutates the hot item in place; personal items are ignored.
     */
    public void setIsFav(int i, String isFav){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            ((HotVideoListItemBean)item).setIs_fav(isFav);
        }
    }



    public String getPic(int i){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            return ((HotVideoListItemBean)item).getPic();
        }else if(item instanceof PersonalVideoListItemBean){
            return ((PersonalVideoListItemBean)item).getPic();
        }
        return null;
    }

    public String getSrc(int i){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            return ((HotVideoListItemBean)item).getSrc();
        }else if(item instanceof PersonalVideoListItemBean){
            return ((PersonalVideoListItemBean)item).getSrc();
        }
        return null;
    }

    /**
     * Writes the new source into whichever known bean sits at the position, for example a resolved
     * play URL read back later through getSrc.
     */
    public void setSrc(int i,String src){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            ((HotVideoListItemBean)item).setSrc(src);
        }else if(item instanceof PersonalVideoListItemBean){
            ((PersonalVideoListItemBean)item).setSrc(src);
        }
    }

    public String getUid(int i){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            return ((HotVideoListItemBean)item).getUid();
        }else if(item instanceof PersonalVideoListItemBean){
            return ((PersonalVideoListItemBean)item).getUid();
        }
        return null;
    }

    /**
     * Only HotVideoListItemBean carries a fire value, so other items are left unchanged.
     */
    public void setFireValue(int i,String fire_value){
        T item = getItem(i);
        if(item instanceof HotVideoListItemBean){
            ((HotVideoListItemBean)item).setFire_value(fire_value);
        }

    }

}
