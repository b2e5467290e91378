/*
 * Profile fields of one person in a relation result, all starting empty. toString omits userId and
 * the three picture fields.
 */
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String nickName = "";
    public String openId = "";
    public String userId = "";
    public String gender = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";
    public String province = "";
    public String city = "";
    public String country = "";

    @Override
    public String toString() {
        return "PersonInfo{nickName='" + nickName + "', openId='" + openId + "', gender='" + gender
                + "', province='" + province + "', city='" + city + "', country='" + country + "'}";
    }
}
