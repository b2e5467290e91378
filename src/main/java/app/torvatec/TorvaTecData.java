package app.torvatec;

/**
 * Values handed to the game listener as gift id, timestamp and gift data by setGiftData.
 */
public class TorvaTecData
{
    public long timestamp;
    public String giftId;
    public String giftData;
}
