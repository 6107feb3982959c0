// Stand-in for com.lapism.searchview (not served by any registry): a small working replacement
// written from the app's callers.
package com.lapism.searchview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import prisavel.net.mapsv3_java.databinding.SearchItemBinding;

/**
 * Shows the text of each SearchItem in a search_item row. A row click hands the clicked row view,
 * its position and the item's value (which may be null) to the OnItemClickListener.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String value);
    }

    private final Context context;
    private final List<SearchItem> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * The list is copied, so later changes to it only reach the adapter through
     * setSuggestionsList.
     */
    public SearchAdapter(Context context, List<SearchItem> suggestionsList) {
        this.context = context;
        items.addAll(suggestionsList);
    }

    /**
     * Replaces all rows with a copy of the given list.
     */
    public void setSuggestionsList(List<SearchItem> suggestionsList) {
        items.clear();
        items.addAll(suggestionsList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SearchItemBinding binding = SearchItemBinding.inflate(LayoutInflater.from(context), parent, false);
        final ResultViewHolder holder = new ResultViewHolder(binding);
        binding.getRoot().setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, position, items.get(position).getValue());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        holder.binding.textViewItemText.setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ResultViewHolder extends RecyclerView.ViewHolder {

        final SearchItemBinding binding;

        ResultViewHolder(SearchItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
