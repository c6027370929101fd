/*
 * Base for RecyclerView adapters that the result handler fills through setSuggestResults; it keeps
 * the callback through which view holders report a picked suggest.
 */
package ru.tinkoff.core.smartfields.suggest;

import android.support.v7.widget.RecyclerView;

public abstract class SuggestAdapter extends RecyclerView.Adapter<SuggestViewHolder> {
	private final SuggestProvider.SuggestAdapterCallback callback;

	protected SuggestAdapter(SuggestProvider.SuggestAdapterCallback callback) {
		this.callback = callback;
	}

	SuggestProvider.SuggestAdapterCallback getCallback() {
		return callback;
	}

	protected abstract void setSuggestResults(Object results);
}
