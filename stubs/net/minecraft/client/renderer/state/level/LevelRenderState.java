// Stand-in for Minecraft (net.minecraft): the level as extracted for a frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
