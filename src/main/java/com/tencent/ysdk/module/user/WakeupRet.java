/*
 * A wakeup result: status defaults ret 1 and flag -1, platform, open id, message strings, country
 * and language strings, and a map of extra info.
 */
package com.tencent.ysdk.module.user;

import java.util.HashMap;

public class WakeupRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    public HashMap<String, String> ext_info = new HashMap<String, String>();

    @Override
    public String toString() {
        // country and lang are not printed.
        return "WakeupRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', platform=" + platform
                + ", open_id='" + open_id + "', media_tag_name='" + media_tag_name + "', message_ext='"
                + message_ext + "', ext_info=" + ext_info + '}';
    }
}
