/*
 * Signs a set of strings by sorting a copy lexicographically, joining them with & and hashing with
 * SHA-1. The caller's array keeps its order, and (b, a) hashes the same as (a, b), namely a&b.
 */
package com.zalmevel.sdk.dingtalk.util.crypto;

import java.util.Arrays;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * SHA1 签名
 */
public class SHA1 {

    /**
     * 参数按字典序排序后用 &amp; 连接，再计算 SHA1（小写十六进制）
     */
    public static String genWithAmple(String... arr) {
        String[] sorted = arr.clone();
        Arrays.sort(sorted);
        return DigestUtils.sha1Hex(String.join("&", sorted));
    }
}
