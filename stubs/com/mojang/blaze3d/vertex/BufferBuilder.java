// Stand-in for Minecraft's BufferBuilder: keeps the vertices added, transformed by their pose, with uv and light.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    /** One vertex: its position after the pose, its texture coordinates and light. */
    public static final class Vertex {
        public final Vector3f pos;
        public float u, v;
        public int light;

        Vertex(Vector3f pos) { this.pos = pos; }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() { return vertices; }

    @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(new Vertex(pose.transformPosition(x, y, z, new Vector3f())));
        return this;
    }

    @Override public VertexConsumer setUv(float u, float v) {
        vertices.get(vertices.size() - 1).u = u;
        vertices.get(vertices.size() - 1).v = v;
        return this;
    }

    @Override public VertexConsumer setLight(int light) {
        vertices.get(vertices.size() - 1).light = light;
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) throw new IllegalStateException("empty buffer");
        return new MeshData(List.copyOf(vertices));
    }
}
