/*
 * Stores and loads one Java-serialized object per key as a file in a private app directory,
 * logging and swallowing every failure.
 */
package app.msgbox.impl;

import android.content.Context;

import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per key in the app's private "ysdk_msgbox" folder.
 */
public class MsgBoxStorage
{
    public static Object read(String key)
    {
        File file = fileFor(key);
        if (!file.exists())
        {
            // A missing file reads as null, the same as a failed read.
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            // Any error, such as a corrupt file or a changed class, is logged and gives null.
            return in.readObject();
        } catch (Exception e)
        {
            Logger2.warn("YSDK MSGBOX", "read " + key + " failed: " + e);
            return null;
        }
    }

    public static void write(String key, Object value)
    {
        // Opening the stream truncates any earlier file for the key; a failure is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key))))
        {
            out.writeObject(value);
        } catch (Exception e)
        {
            Logger2.warn("YSDK MSGBOX", "write " + key + " failed: " + e);
        }
    }

    public static File fileFor(String key)
    {
        // The key is used directly as the file name; getDir creates the directory when it is
        // missing.
        return new File(YsdkCore.getInstance().getContext().getDir("ysdk_msgbox", Context.MODE_PRIVATE), key);
    }
}
