/*
 * One purchasable item: id, price, count, name, description and unit.
 */
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id = "";
    public int price;
    public int num;
    public String name = "";
    public String desc = "";
    public String unit = "";
}
