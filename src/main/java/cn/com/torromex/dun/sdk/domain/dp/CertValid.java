/*
 * Parses a certificate validity window from two date-time strings into epoch milliseconds and
 * reports whether the current clock lies strictly inside it.
 */
package cn.com.torromex.dun.sdk.domain.dp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * 获取用户证书的可用状态
 */
public class CertValid {

    private Long notBefore;
    private Long notAfter;
    private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.CHINA);

    /**
     * Lombok rethrows a ParseException from either string unchecked, so malformed input fails
     * construction.
     */
    @SneakyThrows
    public CertValid(String from, String to) {
        notBefore = format.parse(from).getTime();
        notAfter = format.parse(to).getTime();
    }

    public CertValid(String time) {
        throw new UnsupportedOperationException(">>CertValid() not implementation yet!");
    }

    public CertValid(Long notBeforeMillis, Long notAfterMillis) {
        throw new UnsupportedOperationException(">>CertValid() not implementation yet!");
    }


    public Boolean getValue() {
        long now = System.currentTimeMillis();
        // Both bounds are exclusive, so a clock reading equal to notBefore or notAfter yields
        // false.
        return (now < notAfter) && (now > notBefore);
    }
}
