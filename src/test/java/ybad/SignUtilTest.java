/*
 * Checks how SignUtil signs a JsonObject. It drops "sign" and any empty value, sorts the keys,
 * joins them as k=v pairs with &, and appends &key=. The result is the upper-case MD5 hex of that
 * string. md5Hex encodes the text with the charset it is given and returns lower-case hex.
 */
package ybad;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

public class SignUtilTest {
    @Test
    public void signsTheSortedNonEmptyParamsWithTheKey() {
        JsonObject params = new JsonObject();
        params.addProperty("b", "2");
        params.addProperty("sign", "old");
        params.addProperty("c", "");
        params.addProperty("a", "x");
        // md5sum of "a=x&b=2&key=k"
        assertEquals("B6B55AB19432B1B5F30A463D1AE8CCC1", SignUtil.signParams(params, "k"));
    }

    @Test
    public void signsIntegersAsTheyAreWritten() {
        JsonObject params = new JsonObject();
        // An integer property is signed as "100", not "100.0".
        params.addProperty("amount", 100);
        // md5sum of "amount=100&key=k"
        assertEquals("349B13AC23DF251630549C64A5EA1738", SignUtil.signParams(params, "k"));
    }

    @Test
    public void md5HexUsesTheCharset() {
        // md5sum of the UTF-8 bytes of "中文"
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", SignUtil.md5Hex("中文", "UTF-8"));
    }
}
