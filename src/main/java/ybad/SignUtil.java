/*
 * Builds a request signature from a JSON object. The keys are sorted, entries that are null, empty
 * or named "sign" are dropped, and the rest are joined as "k=v&". Then "key=<key>" is appended and
 * the MD5 of that string is returned as uppercase hex.
 */
package ybad;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class SignUtil {
    public static String signParams(JsonObject requestJson, String key) {
        SortedMap<String, Object> requestMap = toSortedMap(requestJson);
        StringBuffer sb = new StringBuffer();
        Set es = requestMap.keySet();
        Iterator it = es.iterator();
        while(it.hasNext()) {
            String k = (String)it.next();
            // Example: {"b":2,"a":"x","c":"","sign":"s"} with key K yields "a=x&b=2&key=K" before
            // hashing.
            if (requestMap.get(k) != null) {
                String v = String.valueOf(requestMap.get(k));
                if ((!v.equals("")) && !k.equals("sign")) {
                    sb.append(k + "=" + v + "&");
                }
            }
        }
        // The key is always appended last, even when no parameters remain.
        sb.append("key=" + key);
        // md5Hex produces lowercase hex, so the signature is uppercased afterwards.
        String md5Str = md5Hex(sb.toString(), "UTF-8").toUpperCase();
        return  md5Str;
    }

    private static SortedMap toSortedMap(JsonObject requestJson) {
        // Numbers keep the form they are sent in: 100 stays 100, not 100.0.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
        Map requestMap = gson.fromJson(requestJson, Map.class);
        // The TreeMap orders keys by natural String order, which is case-sensitive, so "B" comes
        // before "a".
        SortedMap<String, Object> result = new TreeMap<String, Object>();
        for (Object o : requestMap.keySet()) {
            result.put((String) o, requestMap.get(o));
        }
        return result;
    }

    /**
     * 对字符串md5加密
     *
     * @param str 传入要加密的字符串
     * @return MD5加密后的字符串
     */
    public static String md5Hex(String str, String charset) {
        String temp = null;
        try {
            temp = new String(str);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // An empty or null charset uses the platform default encoding for the bytes.
            if (charset == null || "".equals(charset))
                temp = toHexString(md.digest(temp.getBytes()));
            else
                temp = toHexString(md.digest(temp.getBytes(charset)));
        } catch (Exception ex) {
        }
        return temp;
    }

    private static String toHexString(byte b[]) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            buffer.append(byteToHex(b[i]));
        }
        return buffer.toString();
    }

    private static String byteToHex(byte b) {
        // Java bytes are signed, so negative values are shifted into 0 to 255. Example: -1 becomes
        // 255, which gives d1 15 and d2 15, so "ff"; 10 gives "0a".
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Lowercase digits, so signParams must uppercase the result itself.
     */
    private static final String HEX_DIGITS[] = {"0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
}
