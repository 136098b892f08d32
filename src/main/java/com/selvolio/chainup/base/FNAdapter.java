/*
 * Adapts a list to a RecyclerView by handing view creation, binding and taps to a ViewProvider,
 * usually the screen itself. The adapter keeps a reference to the caller's list, so the caller
 * changes that list and then calls notifyDataSetChanged.
 */
package com.selvolio.chainup.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The list adapter of BaseListActivity and BaseeListFragment: rows come from the screen's getView
 * and bindDataToView, a tap goes to its onItemClick. Every row has view type 1.
 */
public class FNAdapter<T> extends RecyclerView.Adapter<FNAdapter.MyViewHolder> {

    public interface ViewProvider {
        View getView(ViewGroup parent, int viewType);

        void bindDataToView(MyViewHolder holder, int position);

        void onItemClick(MyViewHolder holder, int position);
    }

    private final List<T> list;
    private final ViewProvider provider;

    public FNAdapter(List<T> list, ViewProvider provider) {
        this.list = list;
        this.provider = provider;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType here is always 1, the value getItemViewType returns.
        return new MyViewHolder(provider.getView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        provider.bindDataToView(holder, position);
        // A new listener on each bind replaces the previous one on a reused row view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so the position is current even if rows
                // moved after binding. It is RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                provider.onItemClick(holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so the count follows whatever the screen has added.
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
