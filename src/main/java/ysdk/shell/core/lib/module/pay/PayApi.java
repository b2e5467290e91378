package ysdk.shell.core.lib.module.pay;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

/**
 * The pay module's entries: recharge, goods purchases with a server or an SDK order, the signed
 * product id, and the server's pay switch. Results reach the game's PayListener.
 */
public interface PayApi {
    /**
     * Returns the product id to pay with; the result is the return value, not a listener call.
     */
    String getProductId(boolean isCanChange, PayItem payParams, String serverProductId, String metaData);

    void postBuyGoods(PayBuyGoodsPara payParams, PayListener listener);

    void setPayEnabled(boolean enabled, MsgItem msgItem);

    /**
     * Amounts and zone are passed as strings; the outcome reaches listener, not the return.
     */
    void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener);

    void buyGoodsWithServerOrder(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData, String ysdkExt,
                                 PayListener listener);

    /**
     * The SDK builds the order from item and productId; the outcome reaches listener.
     */
    void buyGoodsWithSdkOrder(String zoneId, PayItem item, String productId, byte[] resData, boolean isCanChange,
                              String metaData, String ysdkExt, PayListener listener);
}
