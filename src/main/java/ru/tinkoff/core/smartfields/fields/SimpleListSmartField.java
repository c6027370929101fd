/*
 * Single-choice list field whose value is the element of items at selectedIndex, with -1 meaning
 * nothing is chosen. The list must be set through setItems, or restored from a parcel, before the
 * full view is built. That view is a ListView backed by SimpleItemAdapter, with a checkmark on the
 * selected row. A row click moves selectedIndex, tells the adapter and reports the new value
 * through updateValue, while onNewValue and setItems keep the adapter in step for as long as it
 * exists. The parameter value is the chosen item's value string, while the string value is its
 * title.
 */
package ru.tinkoff.core.smartfields.fields;

import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SmartField;

public class SimpleListSmartField extends SmartField<SimpleListSmartField.Item> implements AdapterView.OnItemClickListener {
    
    /**
     * One list entry, compared and hashed by value alone. Two items with the same value but
     * different titles are therefore equal, and indexOf finds either. The two-argument constructor
     * rejects a null title or value.
     */
    public static class Item implements Serializable {
        private String title;
        private String value;

        public Item() {

        }

        public Item(String title, String value) {
            if(value == null || title == null)
                throw new IllegalArgumentException("Item cannot have null value or title");

            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            if (!value.equals(item.value)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }
    
    private List<Item> items;
    private SimpleItemAdapter adapter;
    private int selectedIndex = -1;

    /**
     * selectedIndex is kept as is and is then read against the new list; it is cleared when the
     * new list is too short for it.
     */
    public void setItems(List<Item> items) {
        this.items = items;
        if (items == null || selectedIndex >= items.size()) {
            selectedIndex = -1;
        }
        // The adapter holds its own copy of the list, so it has to be cleared and refilled before
        // the new items show.
        if(adapter != null) {
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Item getValue() {
        return items != null && selectedIndex >= 0 ? items.get(selectedIndex) : null;
    }

    @Override
    public Object getParameterValue() {
        Item value = getValue();
        return value == null ? null : value.getValue();
    }

    @Override
    protected void onNewValue(Item item) {
        // The selection is found by equality on value, so an item not in the list, or null, gives
        // -1 and clears the selection.
        if(items == null)
            selectedIndex = -1;
        else {
            selectedIndex = items.indexOf(item);
            if(adapter != null) {
                adapter.setSelectedIndex(items.indexOf(item));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean shouldRecreateShortView(Item value) {
        return true;
    }

    @Override
    protected View onCreateFullView(Context context, ViewParent container) {
        // Building the view before setItems or a parcel restore fails here.
        if(items == null) {
            throw new IllegalStateException("No items specified for SimpleListSmartField");
        } else {
            ListView listView = new ListView(context);
            listView.setDivider(null);
            adapter = new SimpleItemAdapter(context, items);
            // The adapter starts from the current selection, so a value set before the view
            // existed is checked at once.
            adapter.setSelectedIndex(selectedIndex);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            return listView;
        }
    }

    @Override
    protected void onReleaseView() {
        super.onReleaseView();
        if(getForm().isExpanded()) {
            ListView listView = (ListView) getView();
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
        }
        // Once the adapter is gone, setItems and onNewValue update only items and selectedIndex.
        adapter = null;
    }

    @Override
    public String getStringValue() {
        return getValue() == null ? null : getValue().getTitle();
    }

    @Override
    public Item stringToValueInstance(String string) {
        // Matching is on the item's value string, not its title. A null list, a null string or no
        // match gives null.
        if(items != null && string != null) {
            for (Item item : items)
                if(string.equals(item.getValue()))
                    return item;
        }

        // not found
        return null;
    }

    @Override
    protected void writeValueToParcel(Parcel dest) {
        // The list and the index are written and read back in this order. The restored index is
        // used as is against the restored list.
        dest.writeList(items);
        dest.writeInt(selectedIndex);
    }

    @Override
    protected Item readValueFromParcel(Parcel parcel) {
        items = new ArrayList<>();
        items.addAll(parcel.readArrayList(null));
        selectedIndex = parcel.readInt();
        return selectedIndex >= 0 ? items.get(selectedIndex) : null;
    }

    @Override
    protected boolean onValidate() {
        return getValue() != null || !getInfo().isRequiredField();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, because the adapter holds the same items in order.
        selectedIndex = position;
        adapter.setSelectedIndex(selectedIndex);
        updateValue(getValue(), false);
    }

    public static class SimpleItemAdapter extends ArrayAdapter<Item> {

        private final List<Item> items;
        private int selectedIndex = -1;

        public SimpleItemAdapter(Context context, List<Item> items) {
            // The superclass gets a copy of the list, while items keeps the caller's list.
            super(context, 0, new ArrayList<>(items));
            this.items = items;
        }

        private static class ViewHolder {
            private final TextView valueView;
            private final ImageView checkMarkView;

            private ViewHolder(View root) {
                valueView = (TextView) root.findViewById(R.id.value);
                checkMarkView = (ImageView) root.findViewById(R.id.img_checkmark);
            }

            public void fillWith(Item item, boolean selected) {
                valueView.setText(item.getTitle());
                checkMarkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new row stores a ViewHolder in its tag, so recycled rows skip the view lookups.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.core_item_simple, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            Item item = getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.fillWith(item, position == selectedIndex);
            return convertView;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            // This redraws the rows at once, so only the new selection shows its checkmark.
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }
}
