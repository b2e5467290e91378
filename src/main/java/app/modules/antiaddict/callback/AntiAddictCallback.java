package app.modules.antiaddict.callback;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The outcomes of AntiAddictManager's login judgement, one call per login.
 */
public interface AntiAddictCallback {

    // visitor login accepted
    void onPassed();

    // accepted, with instructions the game shows
    void onInstructions(AntiAddictRet ret);

    // not registered with a real name (3101)
    void onUnregistered();

    // must register a real name (3103)
    void onNeedRegister();

    // re-check the login as a visitor with this value
    void onVisitorSwitch(int value);
}
