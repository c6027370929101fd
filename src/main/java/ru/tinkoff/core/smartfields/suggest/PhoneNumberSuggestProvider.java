/*
 * Finds device contacts whose display name or phone number contains the typed text, and hands them
 * to a ContactsSuggestAdapter. A filter call picks the search mode through the params map.
 * SuggestProvider later runs performQuery on its background thread, which builds the selection and
 * LIKE arguments for that mode and reads id, name and number from the phone data table. It returns
 * the ContactInfo list that the result handler passes to the adapter. The plain filter call
 * searches by name.
 */
package ru.tinkoff.core.smartfields.suggest;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.tinkoff.core.smartfields.model.ContactInfo;
import ru.tinkoff.core.util.PhoneNumberUtils;

public class PhoneNumberSuggestProvider extends SuggestProvider {

	/**
	 * Key into Query.params; its value is one of the two Integer constants below.
	 */
	private static final String SEARCH_MODE = "search_mode";
	// filters
	private static final Integer SEARCH_BY_PHONE = 0, SEARCH_BY_NAME = 1;

	/**
	 * From Jelly Bean on, the selection matches the raw number or the normalized number, so it has
	 * two placeholders closed by one parenthesis; earlier versions match the raw number only.
	 * getSelectionArgs must give the same count of arguments for the same version.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static String getSelectionByPhone() {
		String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1 AND ("
				+ ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? ";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			selection += " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?)";
		} else {
			selection += ")";
		}
		return selection;
	}

	private static final String SELECTION_BY_NAME = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? AND "
			+ ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1";
	private static final Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	private static final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
	};
	/**
	 * Positions into PROJECTION; reordering PROJECTION means changing these too.
	 */
	private static final int
			COLUMN_INDEX_ID = 0,
			COLUMN_INDEX_NAME = 1,
			COLUMN_INDEX_PHONE = 2;

	private final Context context;

	public PhoneNumberSuggestProvider(Context context) {
		this.context = context;
	}

	/**
	 * The query matches anywhere in the column. For example, "912" becomes "%912%". Phone search
	 * passes the same pattern for each placeholder: two from Jelly Bean on, one before.
	 */
	private static String[] getSelectionArgs(boolean searchByPhone, String query) {
		return searchByPhone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				? new String[] { "%" + query + "%", "%" + query + "%" }
				: new String[] { "%" + query + "%" };
	}

	/**
	 * Only callbacks that implement PhoneSuggestAdapterCallback are accepted, because the adapter
	 * reports the found count through onSearchCompleted. Any other type fails here, when the
	 * adapter is created, rather than later when results arrive.
	 */
	@Override
	public ContactsSuggestAdapter createAdapter(Context context, final SuggestAdapterCallback callback) {
		if (!(callback instanceof ContactsSuggestAdapter.PhoneSuggestAdapterCallback)) {
			throw new IllegalStateException("This smart fields doesn't support Phone suggest provider. "
					+ "Should implement ContactsAdapter.PhoneSuggestAdapterCallback");
		}
		return new ContactsSuggestAdapter((ContactsSuggestAdapter.PhoneSuggestAdapterCallback) callback);
	}

	@Override
	public void filter(String text, String queryId) {
		super.filter(text, queryId, Collections.<String, Object>singletonMap(SEARCH_MODE, SEARCH_BY_NAME));
	}

	public void filterByName(String text, String queryId) {
		filter(text, queryId);
	}

	public void filterByPhoneNumber(String text, String queryId) {
		super.filter(text, queryId, Collections.<String, Object>singletonMap(SEARCH_MODE, SEARCH_BY_PHONE));
	}

	@Override
	protected SuggestsResults performQuery(Query query) {
		SuggestsResults results = new SuggestsResults();

		// Both filter paths of this class put a map in params, so get is not called on null. The
		// comparison is by reference, and it is true only when the stored value is the
		// SEARCH_BY_PHONE object itself, which filterByPhoneNumber stores.
		boolean searchByPhone = query.params.get(SEARCH_MODE) == SEARCH_BY_PHONE;
		Cursor cursor = null;

		List<ContactInfo> contacts = new ArrayList<>();
		try {
			String selection = searchByPhone ? getSelectionByPhone() : SELECTION_BY_NAME;
			cursor = context.getContentResolver()
					.query(CONTENT_URI, PROJECTION, selection, getSelectionArgs(searchByPhone, query.query), null);
			// With no cursor, the results carry a null object, and ContactsSuggestAdapter treats
			// that as an empty list.
			if (cursor == null) {
				return results;
			}
			if (cursor.moveToFirst()) {
				do {
					ContactInfo contact = new ContactInfo(cursor.getLong(COLUMN_INDEX_ID),
							cursor.getString(COLUMN_INDEX_NAME),
							normalizePhoneNumber(cursor.getString(COLUMN_INDEX_PHONE) ));
					// Rows whose number is null or empty are left out of the list.
					if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
						contacts.add(contact);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor is closed on every exit: the normal end, the early return above, and a
			// throw while reading rows.
			if (cursor != null) {
				cursor.close();
			}
		}

		results.object = contacts;

		return results;
	}

	/**
	 * The normalized form is kept only when it is recognised as a Russian number. Otherwise the
	 * number is returned exactly as read from the cursor.
	 */
	private String normalizePhoneNumber(String number) {
		String normalizedNumber = PhoneNumberUtils.normalizePhoneNumber(number);
		if (!PhoneNumberUtils.isRussianPhoneNumber(normalizedNumber)) {
			normalizedNumber = number;
		}
		return normalizedNumber;
	}
}
