/*
 * Mutable record kept in MeizuOpenIdHelper.openId. value and expireTime change, while queryArg is
 * fixed at "oaid".
 */
package meizu;

/**
 * The last OAID read from the Flyme open-ID provider and the time, in ms, until which it holds.
 */
public final class MeizuOpenId {

    public String value;
    public long expireTime;
    public final String queryArg = "oaid";
}
