/*
 * Phone number entry field that also suggests contacts from the device. onCreateFullView binds its
 * own title, value, hint and list views and attaches a ValueWatcher to the value view. Every later
 * text change, whether typed or pushed in by onNewValue, runs through that watcher: it drives the
 * formatter, drops a picked contact once the user edits, records the text in stringValue and, when
 * READ_CONTACTS is granted, searches contacts. onStart uses hintView, so it relies on the full
 * view already existing. getValue, getParameterValue and onValidate all work on the
 * prefix-stripped form produced by getHeadlessNormalizedPhoneNumber.
 */
package ru.tinkoff.core.smartfields.fields;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import ru.tinkoff.core.formatting.Mask;
import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.model.ContactInfo;
import ru.tinkoff.core.smartfields.suggest.ContactsSuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.PhoneNumberSuggestProvider;
import ru.tinkoff.core.util.PhoneNumberUtils;
import ru.tinkoff.core.util.StringUtils;

public class PhoneNumberField extends SmartField<ContactInfo> implements ContactsSuggestAdapter.PhoneSuggestAdapterCallback {

    /*
     * prefixes stripped from Russian phone numbers when no mask prefix was removed
     */
    private static final String[] PHONE_NUMBER_PREFIXES_TO_SKIP = new String[]{ "+7", "8" };

    private TextView titleView;
    private TextView valueView;
    private TextView hintView;
    private RecyclerView recyclerView;

    /**
     * value is the picked or assigned contact and becomes null as soon as the user edits the text.
     * stringValue is the last text seen in the value view. shouldFormat records whether the
     * formatter is active for the current text. recyclerHidden is true from a pick until the next
     * edit.
     */
    private ValueWatcher valueWatcher;
    private ContactInfo value;
    private String stringValue;
    private boolean shouldFormat = false;
    private boolean permissionsGranted = false;
    private boolean recyclerHidden;

    /**
     * Opens the system details screen for this app's package, where the contacts permission can be
     * granted; the link in the permission hint leads here.
     */
    private static void openAppSystemSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Preselects a suggest provider and a formatter by name for every instance; getSuggestProvider
     * casts the resulting provider to PhoneNumberSuggestProvider.
     */
    public PhoneNumberField() {
        getInfo().setSuggestsProviderName(FieldSupplements.SUGGEST_PROVIDER_NAME_CONTACTS);
        getInfo().setFormatterName(FieldSupplements.FORMATTER_NAME_PHONE_RUSSIAN);
    }
    
    protected boolean hasEditField() {
        return true;
    }

    protected View onCreateFullView(Context context, ViewParent container) {
        View result = super.onCreateFullView(context, container);

        // use own views instead of default
        getFormatter().removeFromTextView();
        // With the formatter detached from the default text view, the ValueWatcher below feeds it
        // text events by hand.
        valueView = (TextView) result.findViewById(R.id.value);
        titleView = (TextView) result.findViewById(R.id.title);
        hintView = (TextView) result.findViewById(R.id.hint);
        recyclerView = (RecyclerView) result.findViewById(R.id.recycler);

        hintView.setMovementMethod(LinkMovementMethod.getInstance());
        hintView.setLinksClickable(true);
        hintView.setVisibility(View.VISIBLE);

        // The watcher is created after the views are looked up, because its methods use valueView
        // and titleView. onNewValue then replays a value set before the view existed, such as one
        // read from a parcel, into the text.
        valueWatcher = new ValueWatcher();
        valueView.addTextChangedListener(valueWatcher);

        onNewValue(value);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getForm().getContext();
        // This is checked on every start. The flag also decides whether typing triggers a search,
        // so a permission granted in settings only takes effect at the next start.
        permissionsGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        if(permissionsGranted) {
            hintView.setVisibility(View.GONE);
            performContactsSearch("");
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(getPermissionHintText(context));
        }
    }

    protected void onReleaseView() {
        // After release, onSuggestPicked, onSearchCompleted and updateTitle would dereference
        // these null views, so they must not run before a new full view is created.
        titleView = valueView = hintView = null;
        recyclerView = null;
        // Without a watcher, onNewValue keeps the value and leaves the released views alone.
        valueWatcher = null;
        super.onReleaseView();
    }

    @Nullable
    @Override
    public ContactInfo getValue() {
        // return currently selected value or value entered by hand if it is a phone number
        if(value != null) {
            return value;
        } else {
            if(!TextUtils.isEmpty(stringValue)) {
                // Typed text only counts as a value when its prefix-stripped form passes
                // isPhoneNumber. The result keeps the text as typed, with id -1 and no name, and
                // is built anew on each call.
                String headlessNumber = getHeadlessNormalizedPhoneNumber(stringValue);
                if(PhoneNumberUtils.isPhoneNumber(headlessNumber)) {
                    return new ContactInfo(-1L, null, stringValue);
                } else {
                    return null;
                }
            }
            return null;
        }
    }

    @Override
    public Object getParameterValue() {
        ContactInfo value = getValue();
        if (value == null) {
            return null;
        }
        // A plus still at the front after stripping is dropped, so a headless "+4412345" becomes
        // "4412345".
        String normalized = getHeadlessNormalizedPhoneNumber(value.getPhoneNumber());
        return normalized.startsWith("+") ? normalized.substring(1) : normalized;
    }

    @Override
    public void onSuggestPicked(Object suggest) {
        super.onSuggestPicked(suggest);
        // onNewValue writes the number into the text through the watcher, and its
        // beforeTextChanged re-shows the list if recyclerHidden is still set from an earlier pick.
        // That is why the list is hidden only after this call.
        onNewValue((ContactInfo) suggest);

        // hide contacts list
        recyclerView.setVisibility(View.GONE);
        recyclerHidden = true;

    }

    @Override
    public void onSearchCompleted(int foundItemsCount) {
        // The "no contacts" hint shows only while the list is visible and the search found
        // nothing; after a pick it stays hidden whatever the count.
        if(!recyclerHidden) {
            hintView.setVisibility(foundItemsCount == 0 ? View.VISIBLE : View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        hintView.setText(getForm().getContext().getString(R.string.core_no_contacts_found));
    }

    @Override
    protected void onNewValue(ContactInfo newValue) {
        // The value is stored even without a view. onCreateFullView calls this again to show the
        // stored value once the watcher exists.
        value = newValue;
        if(valueWatcher != null) {
            valueWatcher.updateTextFromValue(newValue);
        }
    }

    /*
    * normalizes the number and strips the prefix shared with the formatter mask,
    * or the Russian prefix; used to pass number without prefix to suggest provider
     */
    private String getHeadlessNormalizedPhoneNumber(String value) {
        if(value == null) return null;
        value = PhoneNumberUtils.normalizePhoneNumber(value);

        // first, try to remove prefix shared with the formatter mask
        boolean prefixRemoved = false;
        // Any non-empty leading part shared with the raw mask is cut off, and the Russian step is
        // then skipped. For example, if the shared part is "+7", "+79123456789" becomes
        // "9123456789".
        String rawMask = getInfo().getFormatterRawMask();
        if(rawMask != null) {
            String commonPrefix = StringUtils.findCommonPrefix(value, rawMask);
            if (!TextUtils.isEmpty(commonPrefix)) {
                value = value.substring(commonPrefix.length());
                prefixRemoved = true;
            }
        }

        if(!prefixRemoved) {
            // if no prefix removed, strip prefixes if phone is Russian
            if (PhoneNumberUtils.isRussianPhoneNumber(value)) {
                // Prefixes are tried in array order, "+7" before "8", and the first match wins.
                // "89123456789" becomes "9123456789", while a value that is only the prefix, such
                // as "8", is kept whole.
                String targetPrefix = null;
                for (String prefix : PHONE_NUMBER_PREFIXES_TO_SKIP)
                    if (value.startsWith(prefix)) {
                        targetPrefix = prefix;
                        break;
                    }


                if (targetPrefix != null && value.length() > targetPrefix.length()) {
                    value = value.substring(targetPrefix.length());
                }
            }
        }
        return value;
    }

    @Override
    public String getStringValue() {
        // Only a picked or assigned contact gives a string value. Hand-typed text leaves value
        // null and so yields null here, even where getValue builds a ContactInfo from it.
        return value == null ? null : value.getPhoneNumber();
    }

    @Override
    public ContactInfo stringToValueInstance(String value) {
        if(TextUtils.isEmpty(value)) {
            return null;
        } else {
            // try to normalize and add hardcoded head
            String normalized = PhoneNumberUtils.normalizePhoneNumber(value);
            // Text that passes both checks loses its head before formatting; any other text is
            // formatted from its normalized form.
            if(PhoneNumberUtils.isPhoneNumber(value) && PhoneNumberUtils.isRussianPhoneNumber(value)) {
                normalized = getHeadlessNormalizedPhoneNumber(value);
            }

            if (getFormatter() != null && !TextUtils.isEmpty(normalized)) {
                // use formatting
                Mask mask = getFormatter().createMask();
                mask.insertAt(normalized, 0, false);
                normalized = mask.toString();
            }

            // The id is -1, and the name is empty rather than null.
            return new ContactInfo(-1L, "", normalized);
        }
    }

    @Override
    protected void writeValueToParcel(Parcel dest) {
        // The order, stringValue then value, must match readValueFromParcel, which restores
        // stringValue as a side effect and returns the contact.
        dest.writeString(stringValue);
        dest.writeSerializable(value);
    }

    @Override
    protected ContactInfo readValueFromParcel(Parcel parcel) {
        stringValue = parcel.readString();
        return (ContactInfo) parcel.readSerializable();
    }

    @Override
    protected boolean onValidate() {
        // A picked contact, or else a number typed by hand.
        ContactInfo value = getValue();
        if(value == null) {
            return !getInfo().isRequiredField();
        } else {
            // A validation pattern must match the headless number, while without a pattern
            // isPhoneNumber checks the full number. With no value at all, the field is valid only
            // when it is not required.
            String number = getHeadlessNormalizedPhoneNumber(value.getPhoneNumber());
            boolean result;
            if(TextUtils.isEmpty(number)) {
                result = false;
            } else {
                if(getValidationPattern() != null)
                    result = getValidationPattern().matcher(number).matches();
                else
                    result = PhoneNumberUtils.isPhoneNumber(value.getPhoneNumber());
            }
            return result;
        }
    }

    @Override
    public PhoneNumberSuggestProvider getSuggestProvider() {
        return (PhoneNumberSuggestProvider) super.getSuggestProvider();
    }

    /**
     * Routes each text change in valueView to the formatter, to value and stringValue, and to the
     * contacts search. selfEdit is true while the formatter rewrites the text in afterTextChanged,
     * so the events that rewrite fires are ignored. updatingFromValue is true from
     * updateTextFromValue until the next afterTextChanged, marking the change as coming from a
     * value rather than from the user.
     */
    private class ValueWatcher implements TextWatcher {
        private boolean selfEdit = false;
        private boolean updatingFromValue = false;

        public void updateTextFromValue(ContactInfo value) {
            // A null value clears the text. The flag is set before setText, so the callbacks that
            // setText fires keep the value instead of resetting it.
            String number = value == null ? "" : value.getPhoneNumber();
            updatingFromValue = true;
            updateTitle();
            valueView.setText(number);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(!selfEdit) {
                if(recyclerHidden) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerHidden = false;
                }

                if(!updatingFromValue) {
                    // user edited the text, reset picked value
                    if(value != null) {
                        value = null;
                        updateTitle();
                    }
                }

                // disable formatting after clear all
                shouldFormat &= s.length() > 0;
                // s is the text before the change, so an edit to an empty field turns formatting
                // off and the next onTextChanged starts a new mask. For example, after clearing
                // everything and typing "9", shouldFormat is false when "9" arrives.
                if (shouldFormat) {
                    getFormatter().beforeTextChanged(s, start, count, after);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!selfEdit) {
                boolean formatterApplied = PhoneNumberUtils.isPhoneNumber(s);
                if(updatingFromValue)
                    formatterApplied &= PhoneNumberUtils.isRussianPhoneNumber(s.toString()); // when updating from value, format only Russian numbers

                // The first change that can be formatted only initialises the mask from the whole
                // text and hides the hardcoded head; only later changes go to the formatter's
                // onTextChanged.
                if (formatterApplied && !shouldFormat) {
                    // first time we can format - init mask
                    getFormatter().refreshMask(s);
                    getFormatter().setShouldHideHardcodedHead(true);
                } else if (formatterApplied) {
                    getFormatter().onTextChanged(s, start, before, count);
                }

                // update input type if needed
                if (s.length() == 0 || updatingFromValue) {
                    // Empty text and text pushed from a value get plain text input without
                    // suggestions. Otherwise suggestions are turned off only while formatting, and
                    // the input type is set only when it differs.
                    valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                } else {
                    int inputType = InputType.TYPE_CLASS_TEXT;
                    if (formatterApplied) {
                        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    }
                    if(valueView.getInputType() != inputType) {
                        valueView.setInputType(inputType);
                    }
                }

                shouldFormat = formatterApplied;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!selfEdit) {
                if(shouldFormat) {
                    // Setting selfEdit makes the watcher ignore the nested text events caused by
                    // the formatter rewriting s.
                    selfEdit = true;
                    getFormatter().afterTextChanged(s);
                    selfEdit = false;
                }

                stringValue = s.toString();
                if(updatingFromValue && value != null)
                    // store the formatted text as the value's phone number
                    value.setPhoneNumber(stringValue);

                // Once this is cleared, the next change counts as the user's own edit and resets
                // the picked value.
                updatingFromValue = false;
                if (permissionsGranted) {
                    performContactsSearch(s);
                }
            }
        }
    }

    private void updateTitle() {
        // A picked contact's name replaces the field title; hand-typed text shows the default
        // title.
        String contactTitle = value == null ? null : value.getName();
        if (contactTitle != null) {
            // display custom title
            titleView.setText(contactTitle);
        } else {
            // display default field title
            titleView.setText(getTitle());
        }
    }

    private void performContactsSearch(CharSequence input) {
        // Phone-like input is searched by its prefix-stripped number, and any other input by name;
        // both searches carry this field's getUuid().
        if(PhoneNumberUtils.isPhoneNumber(input))
            getSuggestProvider().filterByPhoneNumber(getHeadlessNormalizedPhoneNumber(input.toString()), getUuid());
        else
            getSuggestProvider().filterByName(input.toString(), getUuid());
    }

    @NonNull
    private CharSequence getPermissionHintText(Context context) {
        CharSequence text = context.getString(R.string.core_no_contacts_permission);
        // The string resource is parsed as HTML, and its first link is swapped for a span with the
        // same range and flags that opens this app's settings screen. Without a link, the resource
        // string is returned as is, unparsed.
        Spanned htmlSpan = Html.fromHtml(text.toString());
        SpannableStringBuilder spannable = new SpannableStringBuilder(htmlSpan);
        URLSpan[] urlSpans = spannable.getSpans(0, htmlSpan.length(), URLSpan.class);
        if(urlSpans != null && urlSpans.length > 0) {
            URLSpan oldSpan = urlSpans[0];
            ClickableSpan newSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAppSystemSettings(getForm().getContext());
                }
            };
            spannable.setSpan(newSpan, spannable.getSpanStart(oldSpan), spannable.getSpanEnd(oldSpan), spannable.getSpanFlags(oldSpan));
            spannable.removeSpan(oldSpan);
            text = spannable;
        }
        return text;
    }
}
