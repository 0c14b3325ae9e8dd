/*
 * Shows a list of Parceiro entries in a RecyclerView, each with a name, a voucher and an optional
 * photo, and asks for more data when the user scrolls near the end. A null element in the list is
 * drawn as a progress row instead of an entry, as getItemViewType decides. The scroll listener
 * added in the constructor calls the OnLoadMoreListener once and then sets loading, which blocks
 * further requests until the caller passes false to setLoaded. setFilter and updateList both swap
 * the list reference and redraw every row. Row taps go to a static click listener shared by all
 * adapter instances.
 */
package com.selmerel.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.interfaces.OnLoadMoreListener;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Parceiro;
import com.google.firebase.database.DatabaseReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ParceiroAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Parceiro> mList;

    /**
     * Static, so the listener set through any adapter instance is the one that every MyViewHolder
     * of every instance reports to.
     */
    private static RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private static ProgressDialog dialog;

    /**
     * View type codes returned by getItemViewType: VIEW_ITEM for a non-null entry, VIEW_PROG for a
     * null one.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private DatabaseReference mDatabase;

    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 1;
    /**
     * Refreshed from the layout manager on every scroll event and read only inside the scroll
     * listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts false; true after a load was requested, and stays true until setLoaded(false) is
     * called.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The scroll listener is attached only if the RecyclerView already has a LinearLayoutManager,
     * so the layout manager must be set before this constructor runs or load-more never fires.
     */
    public ParceiroAdapter(Context mContext, List<Parceiro> mList, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mList = mList;

        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView
                    .getLayoutManager();

            mRecyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Example with 20 items: if the last visible position is 19, 20 <= 19
                            // + 1 holds and a load is requested; at position 18, 20 <= 18 + 1
                            // fails.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so no later request can
                                // fire until setLoaded(false) releases it.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                      int viewType) {

        RecyclerView.ViewHolder vh = null;

        // Entries get the item_parceiro layout; null elements get progressbar_item.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_parceiro, viewGroup, false);

            vh = new MyViewHolder(v);

        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.progressbar_item, viewGroup, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;

    }

    @Override
    public int getItemViewType(int position) {
        // A null element marks a progress row.
        return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.title.setText(mList.get(position).getNome());
            myViewHolder.subtitle.setText(mList.get(position).getVoucher());

            // With a URL, the spinner shows while Picasso loads; onSuccess reveals the image,
            // onError hides it and shows mBaixar so the user can retry.
            if (mList.get(position).getUrl_photo() != null) {
                myViewHolder.mBaixar.setVisibility(View.GONE);
                myViewHolder.image.setVisibility(View.GONE);
                myViewHolder.loadingImg.setVisibility(View.VISIBLE);
                // carregar stays visible after both callbacks; only the views inside it are
                // switched.
                myViewHolder.carregar.setVisibility(View.VISIBLE);

                Picasso.with(mContext).load(mList.get(position).getUrl_photo()).into(myViewHolder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        myViewHolder.loadingImg.setVisibility(View.GONE);
                        myViewHolder.image.setVisibility(View.VISIBLE);
                        myViewHolder.mBaixar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        myViewHolder.loadingImg.setVisibility(View.GONE);
                        myViewHolder.image.setVisibility(View.GONE);
                        myViewHolder.mBaixar.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                // Without a URL the whole photo area, carregar included, is hidden.
                myViewHolder.loadingImg.setVisibility(View.GONE);
                myViewHolder.mBaixar.setVisibility(View.GONE);
                myViewHolder.image.setVisibility(View.GONE);
                myViewHolder.carregar.setVisibility(View.GONE);
            }

            // mBaixar repeats the same load for this row; it is only visible after a failed load.
            // It reads mList at the position captured when the row was bound.
            myViewHolder.mBaixar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mList.get(position).getUrl_photo() != null) {
                        myViewHolder.mBaixar.setVisibility(View.GONE);
                        myViewHolder.image.setVisibility(View.GONE);
                        myViewHolder.loadingImg.setVisibility(View.VISIBLE);
                        myViewHolder.carregar.setVisibility(View.VISIBLE);

                        Picasso.with(mContext).load(mList.get(position).getUrl_photo())
                                .into(myViewHolder.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        myViewHolder.loadingImg.setVisibility(View.GONE);
                                        myViewHolder.image.setVisibility(View.VISIBLE);
                                        myViewHolder.mBaixar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        myViewHolder.loadingImg.setVisibility(View.GONE);
                                        myViewHolder.image.setVisibility(View.GONE);
                                        myViewHolder.mBaixar.setVisibility(View.VISIBLE);
                                    }
                                });

                    } else {
                        myViewHolder.loadingImg.setVisibility(View.GONE);
                        myViewHolder.mBaixar.setVisibility(View.GONE);
                        myViewHolder.image.setVisibility(View.GONE);
                        myViewHolder.carregar.setVisibility(View.GONE);
                    }

                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holder for an entry row; a tap anywhere on the row reports the view and the holder's
     * position to the static listener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView subtitle;
        public ImageView image;
        public ProgressBar loadingImg;
        public RelativeLayout carregar;
        public Button mBaixar;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            image = itemView.findViewById(R.id.iv);
            carregar = itemView.findViewById(R.id.carregando);
            loadingImg = itemView.findViewById(R.id.loading);
            mBaixar = itemView.findViewById(R.id.baixar);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                // Nothing happens when no listener has been set.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }

    }

    /**
     * Holder for a progress row; onBindViewHolder only makes its bar indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Writes the static field, so it replaces the listener for every adapter instance.
     */
    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it appear on the next redraw.
     */
    public void setFilter(List<Parceiro> itemModels) {
        mList = itemModels;
        notifyDataSetChanged();
    }

    /**
     * Same effect as setFilter: swaps the list and redraws all rows.
     */
    public void updateList(List<Parceiro> lista) {
        mList = lista;
        notifyDataSetChanged();
    }

    /**
     * Pass false once the requested page has been added so scrolling can trigger another load;
     * true keeps loads blocked.
     */
    public void setLoaded(boolean loading) {
        this.loading = loading;
    }

    /**
     * Called by the scroll listener when the end is near; may stay null, in which case nothing is
     * requested.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
