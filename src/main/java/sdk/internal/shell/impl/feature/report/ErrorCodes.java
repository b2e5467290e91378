package sdk.internal.shell.impl.feature.report;

/** The codes that reports carry in their error_code field. */
public class ErrorCodes {
    public enum ErrorCode {
        PULL_CONFIG_RESPONSE_NULL(3001),
        ICON_CONFIG_RESPONSE_NULL(3002),
        MSGBOX_RESPONSE_NULL(3003);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
