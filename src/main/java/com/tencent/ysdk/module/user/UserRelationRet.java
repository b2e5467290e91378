/*
 * A relation result with the same status defaults as the other results (ret 1, flag -1), plus an
 * info type and a list of PersonInfo.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();

    @Override
    public String toString() {
        return "UserRelationRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', platform=" + platform
                + ", info_type=" + info_type + ", persons=" + persons + '}';
    }
}
