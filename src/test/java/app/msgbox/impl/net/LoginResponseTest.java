/*
 * Feeds one get_msg-style JSON body to LoginResponse.handleSuccess and checks every parsed field.
 * The body has a top-level ret and valid flag, an info message, and three messages of types 3, 1
 * and 2. msgItems is keyed by message_id, so each item is fetched by its id, and its getters are
 * joined into one string per assertion.
 */
package app.msgbox.impl.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tencent.ysdk.module.msgbox.MsgItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.plugin.impl.core.base.http.JsonResponse;

@RunWith(RobolectricTestRunner.class)
public class LoginResponseTest {
    @Test
    public void eachMessageTypeIsParsedWithAllItsFields() throws Exception {
        LoginResponse response = new LoginResponse();
        response.handleSuccess(200, new JsonResponse("{\"ret\":0,\"valid\":false,"
                + "\"info\":{\"message_id\":\"pay_off\",\"message_type\":3,\"text\":\"pay closed\"},"
                + "\"messages\":["
                + "{\"message_id\":\"t1\",\"message_type\":3,\"title\":\"Text\",\"text\":\"hello\",\"show_frequency\":2,"
                + "\"end_time\":4102444800,\"bussiness_id\":\"b1\"},"
                + "{\"message_id\":\"h1\",\"message_type\":1,\"h5_url\":\"http://h/1\",\"bg_pic_url\":\"http://p/1\","
                + "\"show_type\":2,\"show_delay_sec\":5},"
                + "{\"message_id\":\"b1\",\"message_type\":2,\"push_button_text\":\"Go\",\"push_button_url\":\"http://b/1\"}]}"));

        assertEquals(0, response.ret);
        assertFalse(response.valid);
        assertEquals("pay closed", response.info.getText());
        assertEquals(3, response.msgItems.size());
        MsgItem text = response.msgItems.get("t1");
        // The type 3 text message keeps its title, text, type, show frequency, end time and
        // business id exactly as given.
        assertEquals("Text hello 3 2 4102444800 b1", text.getTitle() + " " + text.getText() + " "
                + text.getMessageType() + " " + text.getShowFrequency() + " " + text.getEndTime() + " " + text.getBussinessId());
        MsgItem page = response.msgItems.get("h1");
        // h1 has no show_frequency field, and its parsed show frequency reads 0.
        assertEquals("http://h/1 http://p/1 2 5 0", page.getH5Url() + " " + page.getBgPicUrl() + " "
                + page.getShowType() + " " + page.getShowDelaySec() + " " + page.getShowFrequency());
        MsgItem button = response.msgItems.get("b1");
        // b1 has no action field, yet after parsing its button text and URL, getMsgAction reports
        // action type 1.
        assertEquals("Go http://b/1 1", button.getPushButtonText() + " " + button.getPushButtonUrl() + " "
                + button.getMsgAction().getActionType());
    }
}
