package libp.camera.tool
