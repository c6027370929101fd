/*
 * Base view holder that listens for clicks on its whole row. On a click it passes the suggest that
 * its subclass extracts from the row to the adapter's callback; the subclass decides how a suggest
 * is stored on the view.
 */
package ru.tinkoff.core.smartfields.suggest;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SuggestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private final SuggestAdapter suggestAdapter;
	private final View rootView;

	public SuggestViewHolder(View itemView, SuggestAdapter suggestAdapter) {
		super(itemView);
		this.suggestAdapter = suggestAdapter;
		this.rootView = itemView;
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		SuggestProvider.SuggestAdapterCallback callback = suggestAdapter.getCallback();
		if (callback != null) {
			callback.onSuggestPicked(suggestFromView(itemView));
		}
	}

	protected View getRootView() {
		return rootView;
	}

	protected abstract Object suggestFromView(View view);
}
