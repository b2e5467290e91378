/*
 * Predicates over numeric cloud login modes.
 */
package cloud.almetro.info;

public class CgLoginModes {

    /**
     * True only for modes 1, 5 and 7; the default mode 6 is not included.
     */
    public static boolean isKnownMode(int loginMode) {
        return isMode1(loginMode) || isMode5(loginMode) || isMode7(loginMode);
    }

    public static boolean isMode5(int loginMode) {
        return loginMode == 5;
    }

    public static boolean isMode1(int loginMode) {
        return loginMode == 1;
    }

    /**
     * Mode 5 satisfies both this and isMode5.
     */
    public static boolean isMode45(int loginMode){
        return loginMode == 4 || loginMode == 5;
    }


    public static boolean isMode7(int loginMode) {
        return loginMode == 7;
    }
}
