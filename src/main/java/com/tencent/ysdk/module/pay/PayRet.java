/*
 * Mutable pay result with defaults ret 1, flag -1 and payState -1. The other numbers start at zero
 * and the strings start empty.
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String ysdkExtInfo = "";
    /** -1 until a pay state is known; 0 means paid. */
    public int payState = -1;
    public int payChannel;
    public int realSaveNum;
    public int provideState;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";

    @Override
    public String toString() {
        // The three payReserve strings and payReserve fields are not printed, so logs built from
        // this text do not show them.
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', platform=" + platform
                + ", payState=" + payState + ", payChannel=" + payChannel + ", realSaveNum=" + realSaveNum
                + ", provideState=" + provideState + ", extendInfo='" + extendInfo + "', ysdkExtInfo='"
                + ysdkExtInfo + "'}";
    }
}
