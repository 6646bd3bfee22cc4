// Stand-in for the camera IoT SDK (not served): marks a field of a network-setup QR code with its key.
package com.fenrevo.iotvideo.utils.qrcode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QRField {
    int value();
}
