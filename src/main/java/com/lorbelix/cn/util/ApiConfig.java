/*
 * Central place for server addresses; getAppVersionUrl returns a fixed, complete version-check
 * address.
 */
package com.lorbelix.cn.util;

/**
 * API 서버 주소 관리
 */
public final class ApiConfig {

    public static final String BASE_URL = "https://www.dutyfree-store.example";

    public static String getAppVersionUrl() {
        return "https://www.dutyfree-store.example/estore/kr/zh/getAppVersion?ncode=02&pcode=01";
    }

}
