package a.a.a.a.c.v;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * Native user listener: hands login, relation and wake-up results to the engine when the game set
 * no Java UserListener. No library is loaded here; without the engine's native side each call
 * throws UnsatisfiedLinkError, which the callers catch and log.
 */
public class e {
    public static native void a(UserLoginRet ret);

    public static native void a(UserRelationRet ret);

    public static native void a(WakeupRet ret);
}
