/*
 * Exposes one permission name, nested under permission, as a compile-time string constant.
 */
package com.lorbelix.cn;

public final class Manifest {
    public static final class permission {
        public static final String cn="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.example.storeapp.cn";
    }
}
