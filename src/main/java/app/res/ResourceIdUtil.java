/*
 * Resolves resource names to ids with Resources.getIdentifier against the running app's package,
 * through one small helper per resource type.
 */
package app.res;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Looks the SDK's resources up by name in the app's package; 0 when there is none.
 */
public class ResourceIdUtil {
    private static int lookUp(String name, String type) {
        Context context = YsdkCore.getInstance().getContext();
        // No context yet or no name gives 0, the same value getIdentifier returns for an unknown
        // name.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return lookUp(name, "id");
    }

    /**
     * Unlike the other lookups, uses the given resources and package instead of the core context.
     */
    public static int getId(Resources res, String name, String pkg) {
        return res.getIdentifier(name, "id", pkg);
    }

    public static int getLayoutId(String name) {
        return lookUp(name, "layout");
    }

    public static int getDrawableId(String name) {
        return lookUp(name, "drawable");
    }

    public static int getStringId(String name) {
        return lookUp(name, "string");
    }
}
