/*
 * Validates a Chinese resident ID number locally and requires a non-blank name. The number must be
 * either 18 characters with a correct MOD 11-2 check character or 15 digits. It must also start
 * with a listed province code and hold a real birth date from 1900-01-01 up to today.
 */
package rentebex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证本地校验
 */
public class IDCardUtils {

    /** 省级行政区代码（身份证前两位） */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,";

    /** ISO 7064 MOD 11-2 加权因子与校验码 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 校验身份证号与姓名
     * 18位：地区码、出生日期、校验码；15位：地区码、出生日期（年份按19xx，与 AddictionUtils 一致）
     *
     * @return 号码与姓名均有效时为 true
     */
    public static Boolean IDCardValidate(String id, String name) throws ParseException {
        if (name == null || name.trim().length() == 0 || id == null) {
            return false;
        }
        String birth;
        // Only the first 17 characters must be digits; the 18th is compared with the computed
        // check code.
        if (id.length() == 18 && id.substring(0, 17).matches("\\d{17}")) {
            birth = id.substring(6, 14);
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X;
            // toUpperCase lets a lowercase x pass too.
            if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
                ZLog.log("身份证校验码错误");
                return false;
            }
        } else if (id.length() == 15 && id.matches("\\d{15}")) {
            // The 15-digit form keeps a two-digit year in characters 6 to 11, so 19 is prefixed
            // here.
            birth = "19" + id.substring(6, 12);
        } else {
            ZLog.log("身份证号码长度或格式错误");
            return false;
        }
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            ZLog.log("身份证地区码错误");
            return false;
        }
        // 出生日期须为真实日期（解析后再格式化应与原文一致），且不晚于今天
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = sdf.parse(birth);
        // SimpleDateFormat is lenient, so an out-of-range month or day rolls over into another
        // date; the round-trip comparison rejects such input.
        if (!sdf.format(date).equals(birth) || date.after(new Date()) || birth.compareTo("19000101") < 0) {
            ZLog.log("身份证出生日期错误");
            return false;
        }
        return true;
    }
}
