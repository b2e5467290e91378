package app.msgbox.impl;

import com.tencent.ysdk.shell.framework.j.a_2;

/**
 * Marker type joining the presenter to the framework listener contract.
 */
public interface MsgBoxListener extends a_2
{

}
