// Stand-in for Minecraft (net.minecraft): a shared vertex buffer filled draw by draw, uploaded once a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.joml.Vector3f;

public class StagedVertexBuffer implements AutoCloseable {
    private boolean uploaded;
    private boolean closed;

    public StagedVertexBuffer(Supplier<String> label, int size) {
    }

    public Draw appendDraw(VertexFormat format, PrimitiveTopology topology, VertexSorting sorting) {
        return new Draw();
    }

    public VertexConsumer getVertexBuilder(Draw draw) {
        return draw;
    }

    public void upload() {
        uploaded = true;
    }

    /** Null before the upload, or for a draw that received no vertex. */
    public ExecuteInfo getExecuteInfo(Draw draw) {
        if (!uploaded || draw.vertices.isEmpty()) {
            return null;
        }
        return new ExecuteInfo(new GpuBuffer(List.copyOf(draw.vertices), draw.origin), new GpuBuffer(List.of(), null),
            VertexFormat.IndexType.SHORT, draw.vertices.size() / 4 * 6, 0, 0);
    }

    public void endFrame() {
        uploaded = false;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** Keeps the positions of its vertices, and the pose origin of the first. */
    public static final class Draw implements VertexConsumer {
        private final List<Vector3f> vertices = new ArrayList<>();
        private Vector3f origin;

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            if (origin == null) {
                origin = pose.pose().getTranslation(new Vector3f());
            }
            return VertexConsumer.super.addVertex(pose, x, y, z);
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices.add(new Vector3f(x, y, z));
            return this;
        }

        /**
         * These drop their values, whereas Minecraft's vertex builders write these attributes into
         * the vertex data.
         */
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }

    public record ExecuteInfo(GpuBuffer vertexBuffer, GpuBuffer indexBuffer, VertexFormat.IndexType indexType,
                              int indexCount, int firstIndex, int baseVertex) {
    }
}
