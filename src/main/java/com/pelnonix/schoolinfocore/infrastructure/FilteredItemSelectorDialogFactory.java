/*
 * Builds an AlertDialog.Builder whose view is a text box above a list of items, and the list
 * narrows as the user types. Each getBuilder call creates a new inner builder, so the filtered
 * list and text length belong to one dialog. Each text change rebuilds filteredItems from the full
 * list using each item's matchesFilter and installs a fresh adapter. The caller creates and shows
 * the dialog from the returned builder.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.IFilterableModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FilteredItemSelectorDialogFactory {
    @RootContext
    protected Context context;

    /**
     * With no default text, the list opens showing every item.
     */
    public AlertDialog.Builder getBuilder(List<? extends IFilterableModel> items, AdapterView.OnItemClickListener onItemClickListener) {
      return new FilteredItemSelectorDialogBuilder(items, onItemClickListener).getDialogForItems(null);
    }

    public AlertDialog.Builder getBuilder(String defaultText, List<? extends IFilterableModel> items, AdapterView.OnItemClickListener onItemClickListener) {
        return new FilteredItemSelectorDialogBuilder(items, onItemClickListener).getDialogForItems(defaultText);
    }

    public class FilteredItemSelectorDialogBuilder {
        /**
         * Holds the typed length from the latest text change and is used only to skip items whose
         * text is shorter.
         */
        private int textlength = 0;
        private List<? extends IFilterableModel> items;
        private ArrayList<IFilterableModel> filteredItems;
        private AdapterView.OnItemClickListener itemClickListener;

        public FilteredItemSelectorDialogBuilder(List<? extends IFilterableModel> items, AdapterView.OnItemClickListener onItemClickListener) {
            this.items = items;
            this.itemClickListener = onItemClickListener;
        }

            public AlertDialog.Builder getDialogForItems(String defaultText) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final EditText editText = new EditText(context);
                final ListView list = new ListView(context);
            // Kept as a separate copy, so clearing it on each keystroke never empties the caller's
            // list.
            filteredItems = new ArrayList<>(items);
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(editText);
            ll.addView(list);
            builder.setView(ll);
                ArrayAdapter<IFilterableModel> adapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_1, filteredItems);
            list.setAdapter(adapter);
            // Set only once, yet the adapter is replaced on each keystroke. Positions passed to
            // the listener index filteredItems, not the original items.
            list.setOnItemClickListener(itemClickListener);
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    textlength = editText.getText().length();
                    filteredItems.clear();
                    for (int i = 0; i < items.size(); i++) {
                        // Items whose toString is shorter than the typed text are skipped before
                        // matchesFilter runs; for example, typing "abcd" skips an item shown as
                        // "abc" whatever matchesFilter would say.
                        if (textlength <= items.get(i).toString().length()) {
                            if (items.get(i).matchesFilter(editText.getText().toString()))
                                filteredItems.add(items.get(i));
                        }
                    }
                    ArrayAdapter<IFilterableModel> filteredAdapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_1, filteredItems);
                    list.setAdapter(filteredAdapter);
                }
            });

            // This runs after the watcher is attached, so setting the default text triggers
            // filtering and the dialog opens already narrowed.
            if(defaultText != null){
                editText.setText(defaultText);
            }
            // The only button is Cancel; choosing an item is left to the caller's click listener.
            builder.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder;
        }
    }
}
