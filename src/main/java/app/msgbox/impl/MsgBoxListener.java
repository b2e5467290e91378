/*
 * Observer type for the message box, adding nothing to Observer.
 */
package app.msgbox.impl;

import com.tencent.ysdk.shell.framework.j.Observer;

public interface MsgBoxListener extends Observer
{

}
