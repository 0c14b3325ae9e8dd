/*
 * Shows Categoria items as text rows from item_categoria: the name, plus the partner count only
 * when it is above zero. Row clicks and their position go to a listener set after construction.
 * setFilter replaces the shown list and redraws all rows.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Categoria;

import java.util.List;

/**
 * Rows of coupon or partner categories: the name, and the number of partners where it is known.
 */
public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.MyViewHolder> {

    private Context mContext;
    private List<Categoria> mList;
    /**
     * Null until set, so a click before then does nothing.
     */
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public CategoriaAdapter(Context mContext, List<Categoria> mList, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_categoria, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Categoria categoria = mList.get(position);
        holder.title.setText(categoria.getNome());
        // The count is written and its visibility is set on every bind, so a recycled row never
        // keeps a previous category's number. For example, count 3 shows "3", while count 0 hides
        // the subtitle.
        holder.subtitle.setText(String.valueOf(categoria.getCount()));
        holder.subtitle.setVisibility(categoria.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public void setFilter(List<Categoria> itemModels) {
        // Keeps a reference to the given list, for example a filtered subset, and redraws every
        // row.
        mList = itemModels;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView subtitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                // Passes the row's current adapter position, which callers use to index the list
                // they supplied.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
