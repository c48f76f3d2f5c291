/*
 * Feeds a list of strings to a spinner through the stock ArrayAdapter, overriding only the two row
 * builders so that the closed field and every drop-down row both get Garbage.fontRegular.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ag.a24htv.Data.Garbage;

/**
 * The choices of the parental unlock timer, shown in the app's font.
 */
public class ParentalTimerAdapter extends ArrayAdapter<String> {

    public ParentalTimerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock spinner item layout is a plain TextView, so this cast holds; a row layout with
        // any other root would throw ClassCastException here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(Garbage.fontRegular);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built apart from the closed field, so the typeface has to be set
        // again here.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(Garbage.fontRegular);
        return view;
    }
}
