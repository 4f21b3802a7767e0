/*
 * Fields default to null and 0 until parseResult copies a row in.
 */
package meizu;

/**
 * One answer of the Flyme open-ID provider.
 */
public final class MeizuOpenIdResult {

    public String value;
    public int code;
    public long expireTime;
}
