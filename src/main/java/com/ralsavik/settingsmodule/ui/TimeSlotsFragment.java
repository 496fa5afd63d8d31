/*
 * Lists schedule slots in a RecyclerView, starting from the presenter's schedule and overlaying
 * selection flags passed as arguments. Each change the adapter reports goes to saveSchedule, and
 * onPause sends the adapter's current items through saveScheduleRemote. The presenter is injected
 * by initPresenter and must be present before onCreateView calls loadSchedule.
 */
package com.ralsavik.settingsmodule.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavik.settingsmodule.base.BaseSettingsFragment;
import com.ralsavik.settingsmodule.presenter.ScheduleActions;
import com.ralsavik.settingsmodule.presenter.ScheduleView;

import app.di.settings.AppComponentGraph;
import app.di.settings.AppModule2;
import app.di.settings.SettingsComponent;
import app.di.settings.SettingsPresenterModule;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.core.settings.schedule.ScheduleItem;
import app.core.settings.schedule.TimeSlotAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TimeSlotsFragment extends BaseSettingsFragment implements ScheduleView, TimeSlotAdapter.Listener {
    public static final String TAG = TimeSlotsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Created in bindViews. onPause reads its items, so the view must have been created by then.
     */
    private TimeSlotAdapter adapter;

    @Inject ScheduleActions presenter;

    public static Fragment newInstance(ArrayList<Boolean> times) {
        Fragment fragment = new TimeSlotsFragment();
        Bundle args = new Bundle();
        // Stored as Serializable. Passing an ArrayList keeps the cast in onCreateView valid.
        args.putSerializable("arg_times", times);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View v, List<ScheduleItem> scheduleList) {

        recyclerView = v.findViewById(ViewIds.time_slots_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment is the adapter's listener, so slot changes reach onTimeSlotsChanged.
        adapter = new TimeSlotAdapter(scheduleList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_time_slots, container, false);
        Bundle args = getArguments();
        ArrayList<Boolean> times = (ArrayList<Boolean>) args.getSerializable("arg_times");
        List<ScheduleItem> scheduleList = presenter.loadSchedule();
        // Flags are applied by position only when the counts match. Three items with [true, false,
        // true] end up selected, unselected and selected. Two flags for three items apply nothing
        // and keep the presenter's selections.
        if (times != null && scheduleList.size() == times.size()) {
            for (int i = 0; i < scheduleList.size(); i++) {
                scheduleList.get(i).setSelected(times.get(i));
            }
        }
        bindViews(view, scheduleList);
        return view;
    }

    @Override
    public void onTimeSlotsChanged(List<ScheduleItem> scheduleList) {
        presenter.saveSchedule(scheduleList);
    }

    @Override
    protected void initPresenter(AppComponentGraph graph) {
        SettingsComponent.Builder builder = SettingsComponent.builder();
        builder.setAppDependencies(graph);
        builder.setResources(new SettingsPresenterModule(this));
        builder.setSettingsModule(new AppModule2());
        builder.build().injectTimeSlotsFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the adapter's current items when the fragment pauses, after each change has
        // already gone to saveSchedule.
        presenter.saveScheduleRemote(adapter.getItems());
    }

}
