package app.core.settings.schedule;

/**
 * One hourly push time slot: its label ("00:00 - 01:00") and whether pushes are on in it.
 */
public class ScheduleItem {
    private final String label;
    private boolean enabled;

    public ScheduleItem(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSelected(boolean selected) {
        this.enabled = selected;
    }
}
