/*
 * Shows a list of StringSuggest items, one value per row, and hands the clicked item back as the
 * picked suggest. Results arrive from SuggestProvider as an untyped object that is cast to the
 * list. Each row's root view carries its item as a tag, which the click path reads back.
 */
package ru.tinkoff.core.smartfields.suggest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.tinkoff.core.smartfields.R;

public class StringSuggestAdapter<T extends StringSuggestAdapter.StringSuggest> extends SuggestAdapter {
	private List<T> suggests;

	public StringSuggestAdapter(SuggestProvider.SuggestAdapterCallback callback) {
		super(callback);
	}

	@Override
	public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_item_smart_field_suggest, parent, false);
		return new StringSuggestViewHolder(view);
	}

	@Override
	public void onBindViewHolder(SuggestViewHolder holder, int position) {
		((StringSuggestViewHolder) holder).bindData(suggests.get(position));
	}

	@Override
	public int getItemCount() {
		// Having no results yet counts as zero rows, so onBindViewHolder is only reached once a
		// list has been set.
		return suggests == null ? 0 : suggests.size();
	}

	@Override
	public void setSuggestResults(Object results) {
		// The list is kept as given, not copied, and its element type is not checked; null clears
		// the rows. No count is reported to the callback.
		suggests = (List<T>) results;

	}

	/** ViewHolder for String based suggests */
	public class StringSuggestViewHolder extends SuggestViewHolder {
		private final TextView textViewValue;

		public StringSuggestViewHolder(View itemView) {
			super(itemView, StringSuggestAdapter.this);
			textViewValue = (TextView) itemView.findViewById(R.id.value);
		}

		@Override
		protected Object suggestFromView(View view) {
			return view.getTag();
		}

		public void bindData(StringSuggest suggest) {
			// suggestFromView returns this tag on click. It must be set on every bind because
			// holders are reused for other positions.
			getRootView().setTag(suggest);
			textViewValue.setText(suggest.getValue());
		}
	}

	public static class StringSuggest {
		private String value;

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
