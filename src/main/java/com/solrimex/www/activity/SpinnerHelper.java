/*
 * Fills a Spinner from a SparseArray of labels and reports each selection back as position, key
 * and label. Callers set it up through chained setters and then call bindSpinner, which reads the
 * items, preselected key and listener held in the fields at that moment. The selection callback
 * reads items and listener again each time it fires, so later setter calls change what it reports.
 */
package com.solrimex.www.activity;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solrimex.www.R;

/**
 * 简单的 Spinner 助手：包装 items 列表与监听。
 */
public class SpinnerHelper {

    private Activity activity;
    private SparseArray<String> items;
    private SelectionListener listener;
    /**
     * Defaults to 0; a key that is not in items makes bindSpinner select the first entry instead.
     */
    private int selectedKey;

    public interface SelectionListener {
        void onSelected(int position, int key, String value);
    }

    public SpinnerHelper(Activity activity) {
        this.activity = activity;
    }

    public static SpinnerHelper create(Activity activity) {
        return new SpinnerHelper(activity);
    }

    public SpinnerHelper setSelectedKey(int key) {
        this.selectedKey = key;
        return this;
    }

    public SpinnerHelper setItems(SparseArray<String> items) {
        this.items = items;
        return this;
    }

    public SpinnerHelper setListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Does nothing when setItems was never called. Adapter rows follow SparseArray index order,
     * which is ascending key order, so a spinner position maps straight back through keyAt and
     * valueAt. Example: with keys {3, 7} and selectedKey 7, indexOfKey gives 1 and the second row
     * is selected; with selectedKey 5 it gives -1 and row 0 is selected.
     */
    public void bindSpinner(int spinnerId) {
        if (items == null) {
            return;
        }
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_helper);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < items.size(); i++) {
            adapter.add(items.valueAt(i));
        }
        spinner.setAdapter(adapter);
        int idx = items.indexOfKey(selectedKey);
        spinner.setSelection(idx >= 0 ? idx : 0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int key = items.keyAt(position);
                String value = items.valueAt(position);
                if (listener != null) {
                    listener.onSelected(position, key, value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
