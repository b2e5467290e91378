package sdk.internal.shell.impl.feature.report;

/** Where on screen a reported action happened. */
public enum ReportField {
    FloatWindow
}
