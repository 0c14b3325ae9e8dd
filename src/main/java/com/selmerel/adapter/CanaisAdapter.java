/*
 * Binds a list of Canal items to grid cells inflated from item_canal, turning each item's img
 * string into a drawable resource id at bind time. Clicks on a cell are sent with its adapter
 * position to the RecyclerViewOnClickListenerHack set after construction. setFilter swaps in a new
 * list and redraws every cell.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Canal;

import java.util.List;

/**
 * The home grid: each cell shows the channel's icon (the drawable named by its img, or canal_link
 * when there is none of that name) and its name.
 */
public class CanaisAdapter extends RecyclerView.Adapter<CanaisAdapter.MyViewHolder> {

    private Context mContext;
    private List<Canal> mList;
    /**
     * Stays null until setRecyclerViewOnClickListenerHack is called, and until then the holder
     * ignores clicks.
     */
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public CanaisAdapter(Context mContext, List<Canal> mList, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_canal, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Canal canal = mList.get(position);
        // getIdentifier returns 0 when no drawable has that name. String.valueOf turns a null img
        // into the text "null", which is then looked up like any other name.
        int icone = mContext.getResources().getIdentifier(String.valueOf(canal.getImg()), "drawable", mContext.getPackageName());
        holder.image.setImageResource(icone != 0 ? icone : R.drawable.canal_link);
        holder.title.setText(canal.getName());
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * The given list is held, not copied, so later changes to it appear on the next redraw.
     * notifyDataSetChanged rebinds every cell because all positions may have shifted.
     */
    public void setFilter(List<Canal> itemModels) {
        mList = itemModels;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                // getAdapterPosition is the cell's current position, which can be NO_POSITION (-1)
                // while a layout change is pending.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
