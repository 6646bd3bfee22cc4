/*
 * Receives parsed PropertyData updates; MqttUtil calls it on the main thread.
 */
package libp.camera.player.listener;

import libp.camera.player.data.PropertyData;

/**
 * 设备属性变更通知
 */
public interface OnModelListener {

    void onModelMessage(PropertyData propertyData);
}
