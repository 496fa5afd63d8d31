package app.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.ViewIds;

import java.util.List;

/**
 * A dialog list over two parallel lists: the keys (what a tapped position picks) and the labels
 * shown for them, one row each.
 */
public class TextListAdapter extends ArrayAdapter<String> {
    private final int resource;
    private final List<String> labels;

    public TextListAdapter(Context context, int resource, List<String> keys, List<String> labels) {
        super(context, resource, keys);
        this.resource = resource;
        this.labels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView text = (TextView) view.findViewById(ViewIds.text);
        text.setText(position < labels.size() ? labels.get(position) : getItem(position));
        return view;
    }
}
