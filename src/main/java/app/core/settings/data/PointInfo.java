package app.core.settings.data;

/**
 * The account's points as the server reports them: the number and its description label.
 */
public class PointInfo {

    private final int value;
    private final String label;

    public PointInfo(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
