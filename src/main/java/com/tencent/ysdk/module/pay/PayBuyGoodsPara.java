/*
 * Mutable parameter bag for a goods purchase. zoneId starts as "1", other strings start empty,
 * numbers at zero, flags false, and resData is null.
 */
package com.tencent.ysdk.module.pay;

public class PayBuyGoodsPara {
    public String zoneId = "1";
    public String goodsTokenUrl = "";
    public byte[] resData;
    public String ysdkExt = "";
    public int tokenType;
    public String prodcutId = "";
    public boolean isCanChange;
    public String unit = "";
    public boolean isShowNum;
    public String payChannel = "";
    public int mallType;
    public String reserv = "";
    public int gameLogo;
    public String saveValue = "";
}
