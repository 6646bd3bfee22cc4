/*
 * A plain value holder. The constructor copies its nine arguments into public mutable fields
 * without checking them, so any String may be null and callers can change fields afterwards.
 */
package libm.cameraapp.bind.data;

/**
 * What a device QR code holds: the device (name, token, nid, type, id, address, tid) and its
 * hotspot (apName, apPwd). The field names are the JSON keys of the code.
 */
public class BindQrScanPayload {
    public String devName;
    public String devToken;
    public String nid;
    public String devType;
    /**
     * A primitive long, so unlike the other fields it can never be null.
     */
    public long id;
    public String ipAddr;
    public String tid;
    public String apName;
    public String apPwd;

    public BindQrScanPayload(String devName, String devToken, String nid, String devType, long id,
                             String ipAddr, String tid, String apName, String apPwd) {
        this.devName = devName;
        this.devToken = devToken;
        this.nid = nid;
        this.devType = devType;
        this.id = id;
        this.ipAddr = ipAddr;
        this.tid = tid;
        this.apName = apName;
        this.apPwd = apPwd;
    }
}
