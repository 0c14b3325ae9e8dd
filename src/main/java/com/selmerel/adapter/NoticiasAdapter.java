/*
 * Lists Noticia items and grows the list on demand. A scroll listener calls onLoadMore when the
 * last row comes into view, and a null entry in the list stands for a progress row. The loading
 * flag blocks repeated calls until the owner resets it through setLoaded once new items are in.
 * Rows with data show a title, a relative time and an optional photo loaded with Picasso, and taps
 * go to the click listener with their position.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.OnLoadMoreListener;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Noticia;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * News and message rows (title, how long ago, photo) with endless scrolling as in ParceiroAdapter:
 * a null entry is drawn as the progress row.
 */
public class NoticiasAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns one of these two view types, and onCreateViewHolder picks the layout
     * by them.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private Context mContext;
    private List<Noticia> mList;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment the end is reported until setLoaded(false) is called. While it is true,
     * the scroll listener stays silent.
     */
    private boolean loading;

    public NoticiasAdapter(Context mContext, List<Noticia> mList, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mList = mList;

        // The end-of-list check needs findLastVisibleItemPosition, so it is attached only for a
        // LinearLayoutManager or a subclass such as GridLayoutManager. The RecyclerView must
        // therefore have its layout manager before this adapter is built. With any other manager,
        // or none yet, no more pages are requested.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires when the last visible index reaches the end: with 20 items, last
                    // visible index 19 gives 20 <= 20. onScrolled runs on every scroll step, so
                    // loading is set right after to stop the same end from being reported again,
                    // even when no listener is set.
                    if (!loading && linearLayoutManager.getItemCount() <= linearLayoutManager.findLastVisibleItemPosition() + 1) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the progress row, and any other entry becomes a normal row.
        return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == VIEW_ITEM) {
            return new MyViewHolder(inflater.inflate(R.layout.item_noticia, viewGroup, false));
        }
        // Any view type other than VIEW_ITEM gets the progress layout, held by ParceiroAdapter's
        // ProgressViewHolder.
        return new ParceiroAdapter.ProgressViewHolder(inflater.inflate(R.layout.progressbar_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            Noticia noticia = mList.get(position);
            myViewHolder.title.setText(noticia.getTitle());
            myViewHolder.data.setText(Util.getTimeAgoPedro(mContext, noticia.getTimestamp()));
            // A missing photo URL hides the image, so a recycled row does not keep the previous
            // item's picture.
            if (noticia.getUrl_photo() != null) {
                myViewHolder.image.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(noticia.getUrl_photo()).into(myViewHolder.image);
            } else {
                myViewHolder.image.setVisibility(View.GONE);
            }
        } else {
            ((ParceiroAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * The argument is stored as the loading flag itself, so passing false after a page arrives
     * allows the next load.
     */
    public void setLoaded(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView data;
        public ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            data = itemView.findViewById(R.id.data);
            image = itemView.findViewById(R.id.iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
