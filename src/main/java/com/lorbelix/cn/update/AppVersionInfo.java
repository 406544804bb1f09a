/*
 * Plain holder for one server version record, filled by the update check.
 */
package com.lorbelix.cn.update;

public class AppVersionInfo {
    public String version;
    public String releaseDate;
    public String updateStartDate;
    public String storeUrl;
}
