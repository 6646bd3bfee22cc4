/*
 * Plain mutable holder for one highlighted span; its fields are public and may be changed in
 * place.
 */
package libp.camera.ui.ruler;

/**
 * 时间轴上的一段高亮：当天的起止秒数与颜色（#AARRGGBB 等，为空时用默认色）。
 */
public class DataTimeLight {
    public int startTime;
    public int endTime;
    public String color;

    public DataTimeLight(int startTime, int endTime, String color) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }
}
