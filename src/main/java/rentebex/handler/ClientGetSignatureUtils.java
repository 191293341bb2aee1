/*
 * Turns a parameter map into an MD5 hex signature. getSign filters the entries and puts them in
 * key order, joins them, appends the MD5 of SALT, and hashes the result. md5 is used twice: once
 * for the salt and once for the whole string.
 */
package rentebex.handler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import rentebex.utils.ZLog;

/**
 * 订单系统签名：参数转文本，去掉空值与签名参数，按键排序以 k=v&amp;k=v 连接，
 * 再接上 "&amp;" + md5(盐值)，取整串的md5
 */
public class ClientGetSignatureUtils {

    /**
     * 请修改此处参数：签名盐值
     */
    public static String SALT = "YOUR_SIGN_SALT";

    public static String getSign(Map<String, Object> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String key = e.getKey();
            // A null value becomes "" and is then dropped by the isEmpty check, so null and empty
            // values are treated alike; other values use their String.valueOf text.
            String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
            // Matching is by substring, so a key such as "signatureType" is dropped too.
            if (!value.isEmpty() && !key.contains("signature") && !key.contains("signMethod")) {
                sorted.put(key, value);
            }
        }
        StringBuilder preStr = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            // Example: {b=2, a=1, c=null} gives "a=1&b=2". TreeMap orders keys by
            // String.compareTo, so uppercase keys sort before lowercase ones.
            if (preStr.length() > 0) preStr.append("&");
            preStr.append(e.getKey()).append("=").append(e.getValue());
        }
        // 日志中不输出盐值摘要部分
        ZLog.log("签名v3串：" + preStr);
        // The salt enters only as its own MD5 hex, after one more "&".
        preStr.append("&").append(md5(SALT));
        return md5(preStr.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the digest as unsigned, and %032x left-pads with
            // zeros, so the result is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
