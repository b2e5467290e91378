// Stand-in for Midas billing's com.tencent.midas.api.request.APMidasBaseRequest: the session of a payment.
package com.tencent.midas.api.request;

public abstract class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String zoneId = "";
    public String saveValue = "";
    public boolean isCanChange;
    public byte[] resData;
}
