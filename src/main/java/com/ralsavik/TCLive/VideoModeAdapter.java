/*
 * Turns the comma-separated live mode rows from LiveModeManager into list rows with radio buttons.
 * rebuild reloads all rows and filters them by the selected id. It lists the filtered rows first
 * in group 0, then every row again, placed in group 1 whenever a filtered block exists. getView
 * decodes columns 1 to 3 as text and greys out rows that are inactive, need a camera that is
 * unavailable, or sit in group 1. The radio is checked only on the row whose code equals
 * currentCode outside group 1. setSelectedId rebuilds at once, while setCurrentCode takes effect
 * only when rows are next drawn.
 */
package com.ralsavik.TCLive;

import timber.log.Timber;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsavik.TCLive.Model.LiveModeManager;
import com.ralsavik.Utility.Stdlib;

import java.util.ArrayList;

public class VideoModeAdapter extends ArrayAdapter<VideoModeAdapter.RowItem>
{
    /**
     * One list entry, holding the raw comma-separated row and its group; group 1 marks the
     * repeated full list shown under the filtered rows.
     */
    public class RowItem
    {
        public RowItem(String r, int g)
        {
            row = r;
            group = g;
        }
        public String row;
        public int group = 0;
    }

    private LayoutInflater inflater;
    private LiveModeManager liveModeManager = null;
    private BaseApplication app = null;
    /**
     * Holds the code of the mode the radio marks, starting as auto; it must not be null, because
     * getView calls equals on it.
     */
    private String currentCode = null;
    /**
     * A null value means no filter: applyFilter leaves filteredRows null, and rebuild lists every
     * row once in group 0.
     */
    private String selectedId = null;

    private ArrayList<String> allRows;
    private ArrayList<String> filteredRows;

    private Boolean hasSelectedId()
    {
        return selectedId != null;
    }

    public VideoModeAdapter(VideoModeViewController context, LiveModeManager v, BaseApplication a)
    {
        super(context, 0);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = a;
        liveModeManager = v;
        currentCode = "auto";
        rebuild();
    }

    /**
     * Collects the rows whose first column equals selectedId, then adds at the end the first row
     * whose column 20 is 0; that row never goes through the id test, and it is skipped in
     * maintenance mode. For example, rows A (id x, column 20 = 1), B (id y, column 20 = 0) and C
     * (id x, column 20 = 1) with selectedId x give A, C, B.
     */
    private void applyFilter()
    {
        if (!hasSelectedId())
        {
            filteredRows = null;
            return;
        }

        ArrayList<String> res = new ArrayList<String>();

        String autoItem = null;

        for (int i = 0; i < allRows.size(); i++)
        {
            String[] cols = allRows.get(i).split(",");
            // Rows with 20 or fewer columns can never become the auto row, and parseInt throws if
            // column 20 is not an integer.
            if (!app.isMaintenanceMode() && autoItem == null && cols.length > 20 && Integer.parseInt(cols[20]) == 0)
            {
                autoItem = allRows.get(i);
                continue;
            }

            if (cols[0].equals(selectedId))
            {
                res.add(allRows.get(i));
            }
        }

        if (autoItem != null)
        {
            res.add(autoItem);
        }

        filteredRows = res;
    }

    /**
     * Any index past the end falls back to auto; otherwise the method returns the first column of
     * that row.
     */
    public String getCode(int i)
    {
        if (i >= getCount())
        {
            return "auto";
        }
        RowItem r = getItem(i);
        return r.row.split(",")[0];
    }

    public void setCurrentCode(String code)
    {
        currentCode = code;
    }

    public void setSelectedId(String id)
    {
        selectedId = id;
        rebuild();
    }

    public void rebuild()
    {

        // The list is read again on every call, so changes in LiveModeManager show up only after a
        // rebuild.
        allRows = liveModeManager.getLiveModeList();
        applyFilter();

        clear();

        int groupId = 0;
        if (filteredRows != null && filteredRows.size() > 0)
        {
            for (int a = 0; a < filteredRows.size(); a++)
            {
                add(new RowItem(filteredRows.get(a), 0));
            }
            // For example, three matching rows out of ten give thirteen entries: the three in
            // group 0 followed by all ten in group 1.
            groupId = 1;
        }

        for (int a = 0; a < allRows.size(); a++)
        {
            add(new RowItem(allRows.get(a), groupId));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        if (null == rowView) {
            rowView = inflater.inflate(R.layout.video_mode_row, null);
        }

        RowItem item = getItem(position);
        String row = item.row;
        int group = item.group;

        String[] cols = row.split(",");
        // columns up to index 23 are read below
        if (cols.length < 24)
        {
            // A short row returns the recycled view unchanged, so it may still show another row's
            // text.
            return rowView;
        }

        String videoModeCode = cols[0];
        // Decoding may return null; detail and sub text fall back to empty, but the title does
        // not.
        String title = Stdlib.getDecodedString(cols[1]);
        String detailText = Stdlib.getDecodedString(cols[2]);
        String subText = Stdlib.getDecodedString(cols[3]);
        if (null == detailText) detailText = "";
        if (null == subText) subText = "";
        boolean enabled = Integer.parseInt(cols[20]) > 0;
        int enabledFrame = Integer.parseInt(cols[21]);
        boolean active = Integer.parseInt(cols[23]) > 0;

        TextView titleLabel = (TextView)rowView.findViewById(R.id.video_mode_row_title);
        TextView detailLabel = (TextView)rowView.findViewById(R.id.video_mode_row_detailedtext);
        TextView subLabel = (TextView)rowView.findViewById(R.id.video_mode_row_subtext);
        RadioButton radio = (RadioButton)rowView.findViewById(R.id.video_mode_row_radio);

        titleLabel.setText(title);
        detailLabel.setText(detailText);
        subLabel.setText(subText);

        boolean canSelect = true;

        // A positive column 20 makes the row depend on the camera being available.
        if (enabled && !Stdlib.isCameraAvailable())
        {
            canSelect = false;
        }

        if (!active)
        {
            canSelect = false;
        }
        // Rows in group 1 are always greyed out and never checked, even when their code matches.
        if (group == 1)
        {
            canSelect = false;
        }

        if (!canSelect)
        {
            rowView.setBackgroundColor(Color.rgb(200, 200, 200));
            radio.setClickable(false);
            rowView.setEnabled(false);
        }
        else
        {
            rowView.setBackgroundColor(Color.WHITE);
            // In both branches the radio cannot be clicked on its own; only the row's enabled
            // state differs.
            radio.setClickable(false);
            rowView.setEnabled(true);
        }

        // The code comparison is exact and case-sensitive.
        if (!currentCode.equals(videoModeCode) || group == 1)
        {
            radio.setChecked(false);
        }
        else
        {
            radio.setChecked(true);
        }

        Timber.d("CURRENT CODE " + currentCode);

        return rowView;
    }

}
