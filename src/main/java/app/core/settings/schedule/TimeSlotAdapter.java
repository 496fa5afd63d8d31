/*
 * Shows each ScheduleItem as a full-width CheckBox row. A tick is written straight into that item,
 * and the listener is then handed the same list the adapter was given, so the caller's list is
 * edited in place and no copy is made here.
 */
package app.core.settings.schedule;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists the time slots as check rows; checking or unchecking one tells the listener the whole
 * list.
 */
public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.Holder> {

    public interface Listener {
        void onTimeSlotsChanged(List<ScheduleItem> scheduleList);
    }

    private final List<ScheduleItem> items;
    private final Listener listener;

    public TimeSlotAdapter(List<ScheduleItem> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns the live list, including any ticks made since construction.
     */
    public List<ScheduleItem> getItems() {
        return items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(parent.getContext());
        box.setId(android.R.id.text1);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(box);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ScheduleItem item = items.get(position);
        // Cleared before setChecked because a recycled holder still carries the previous row's
        // lambda; without this, binding would flip the earlier item and fire onTimeSlotsChanged
        // for a change the user never made.
        holder.box.setOnCheckedChangeListener(null);
        holder.box.setText(item.getLabel());
        holder.box.setChecked(item.isEnabled());
        holder.box.setOnCheckedChangeListener((button, checked) -> {
            item.setSelected(checked);
            listener.onTimeSlotsChanged(items);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
