/*
 * Carries one event record as public fields with no logic, and is Serializable so it can be passed
 * whole. cmsgId is a boxed Long and may be null.
 */
package libp.camera.data.data;

import java.io.Serializable;
import java.util.List;

/**
 * An event a camera reported: createDate in seconds, recordLength in seconds of video (0 for a
 * picture only); m3u8UrlList is filled once the video's play addresses have been fetched.
 */
public class DeviceEvent implements Serializable {

    public long uid;
    public long did;
    public Long cmsgId;
    public int messType;
    public int recordType;
    public long recordLength;
    public long createDate;
    public String imgUrl;
    public List<String> m3u8UrlList;
}
