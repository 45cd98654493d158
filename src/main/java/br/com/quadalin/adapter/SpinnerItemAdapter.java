package br.com.quadalin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The section spinner's adapter: one line per section title.
 */
public class SpinnerItemAdapter extends ArrayAdapter<String> {

    public SpinnerItemAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
