// Stand-in for the Huawei scan kit (com.huawei.hms.hmsscankit; not served by the registry): a code
// that can't be drawn.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }
}
