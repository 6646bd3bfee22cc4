// Stand-in for the Huawei scan kit (com.huawei.hms.ml.scan; not served by the registry): scan types.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
