/*
 * Checks that ResourceIdUtil resolves layout, id, drawable and string names to the same ids as the
 * generated R class of the app package, once YsdkCore has been given the application. An unknown
 * name yields 0.
 */
package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.game.R;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdUtilTest {
    @Test
    public void looksResourcesUpByNameInTheAppPackage() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());

        int layout = ResourceIdUtil.getLayoutId("com_tencent_ysdk_ad");
        assertEquals(R.layout.com_tencent_ysdk_ad, layout);
        // The layout is inflated to confirm that the looked-up view id finds a real view inside
        // it, not merely a matching number.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
        assertNotNull(root.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_ad_jumpover")));
        assertEquals(R.drawable.com_tencent_ysdk_icon_remove, ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_remove"));
        assertEquals(R.string.com_tencent_ysdk_ad_skip, ResourceIdUtil.getStringId("com_tencent_ysdk_ad_skip"));
        // A missing name returns 0 instead of throwing.
        assertEquals(0, ResourceIdUtil.getLayoutId("com_tencent_ysdk_no_such_layout"));
    }
}
