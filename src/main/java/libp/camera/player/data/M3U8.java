/*
 * A playlist holder whose addTs keeps segments in the order they are added; baseUrl and appendUrl
 * start as empty strings, so joining them never yields "null".
 */
package libp.camera.player.data;

import java.util.ArrayList;
import java.util.List;

/**
 * M3U8 播放列表：ts 片段按顺序保存，相对地址拼在 baseUrl 之后
 */
public class M3U8 {

    public String baseUrl = "";
    public String appendUrl = "";
    public final List<Ts> tsList = new ArrayList<>();

    public void addTs(Ts ts) {
        tsList.add(ts);
    }

    public static class Ts {
        public final String file;

        public Ts(String file) {
            this.file = file;
        }
    }
}
