/*
 * Supplies a View for each wheel item by index, a View for empty positions and an item count. It
 * also lets DataSetObserver instances register and unregister for change notices.
 */
package com.lorvevia.recetario.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    public View getItem(int index, View view, ViewGroup parent);

    public int getItemsCount();

    public View getEmptyItem(View view, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer);
    public void unregisterDataSetObserver(DataSetObserver observer);
}
