package ru.tinkoff.core.smartfields.suggest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.core.formatting.Mask;
import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.format.Slots;
import ru.tinkoff.core.smartfields.model.ContactInfo;
import ru.tinkoff.core.util.PhoneNumberUtils;

/**
 * Shows contacts as name plus phone. Results must arrive as a List<ContactInfo> through
 * setSuggestResults.
 */
public class ContactsSuggestAdapter extends SuggestAdapter {
	private List<ContactInfo> items = new ArrayList<>();

	public ContactsSuggestAdapter(PhoneSuggestAdapterCallback callback) {
		super(callback);
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.core_item_suggest_with_description, parent, false);
		return new ContactViewHolder(view);
	}

	@Override
	public void onBindViewHolder(SuggestViewHolder holder, int position) {
		ContactInfo contact = items.get(position);
		((ContactViewHolder) holder).bindData(contact);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void setSuggestResults(Object results) {
		// The list is held as given, not copied; the element type is not checked here. No list
		// (the provider had no cursor) counts as no contacts.
		items = results == null ? new ArrayList<ContactInfo>() : (List<ContactInfo>) results;
		// The callback may be null. When present, it is told how many contacts the new list holds.
		if (getCallback() != null) {
			((PhoneSuggestAdapterCallback) getCallback()).onSearchCompleted(items.size());
		}
	}

	/** ViewHolder for Contact suggests */
	private class ContactViewHolder extends SuggestViewHolder {

		private final TextView textViewName;
		private final TextView textViewPhoneNumber;

		public ContactViewHolder(View itemView) {
			super(itemView, ContactsSuggestAdapter.this);
			textViewName = (TextView) itemView.findViewById(R.id.title);
			textViewPhoneNumber = (TextView) itemView.findViewById(R.id.value);
		}

		private void bindData(ContactInfo contact) {
			textViewName.setText(contact.getName());
			// The bound contact is stored as the tag so that suggestFromView hands it back on
			// click.
			getRootView().setTag(contact);
			String phoneNumber;
			// The formatted number is cached on the contact, so the mask is applied at most once
			// per contact.
			if (contact.getFormattedNormalizedNumber() != null) {
				phoneNumber = contact.getFormattedNormalizedNumber();
			} else if (PhoneNumberUtils.isRussianPhoneNumber(contact.getPhoneNumber())) {
				// A new mask per contact, given the last ten digits, so neither a leading 8 nor digits
				// of an earlier contact end up in the number.
				String digits = contact.getPhoneNumber().replaceAll("\\D", "");
				Mask phoneNumberMask = new Mask(Slots.RUS_PHONE_NUMBER, true);
				phoneNumberMask.insertAt(digits.substring(Math.max(0, digits.length() - 10)), 0, false);
				String maskString = phoneNumberMask.toString();
				contact.setFormattedNormalizedNumber(maskString);
				phoneNumber = maskString;
			} else {
				// Numbers that are not Russian are shown exactly as stored.
				phoneNumber = contact.getPhoneNumber();
			}
			textViewPhoneNumber.setText(phoneNumber);
		}

		@Override
		protected Object suggestFromView(View view) {
			return view.getTag();
		}
	}

	public interface PhoneSuggestAdapterCallback extends SuggestProvider.SuggestAdapterCallback {
		/**
		 * @param count count of contacts found
		 */
		void onSearchCompleted(int count);
	}
}
