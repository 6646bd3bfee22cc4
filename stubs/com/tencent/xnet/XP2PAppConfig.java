// Stand-in for the Tencent XP2P library (not served, native): the app's settings for an XP2P service.
package com.tencent.xnet;

public class XP2PAppConfig {
    public String appKey = "";
    public String appSecret = "";
    public boolean autoConfigFromDevice = false;
    public int type = 0;
}
