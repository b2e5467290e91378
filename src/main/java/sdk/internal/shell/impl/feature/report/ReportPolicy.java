package sdk.internal.shell.impl.feature.report;

/** How an event was caused; sent with the event as its event_type. */
public enum ReportPolicy {
    Default("0"),
    Click("1"),
    Show("2"),
    Media("3");

    private final String value;

    ReportPolicy(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
