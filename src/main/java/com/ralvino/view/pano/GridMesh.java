package com.ralvino.view.pano;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A grid mesh of vertices, drawn with VBOs.
 */
class GridMesh {

    // 顶点缓冲
    private ByteBuffer vertexBuffer;
    private FloatBuffer vertexFloats;
    private CharBuffer indexBuffer;
    private int indexCount;
    private int width;
    private int height;

    // GL 缓冲区 id
    private int vboId;
    private int indexBufferId;

    // 顶点属性值
    static final int POSITION_COMPONENTS = 3;
    static final int UV_COMPONENTS = 2;

    // 步长
    static final int FLOAT_BYTES = 4;
    /**
     * Each vertex is 5 interleaved floats (x, y, z, u, v), giving 20 bytes; draw() depends on this
     * layout.
     */
    static final int VERTEX_STRIDE_BYTES = (POSITION_COMPONENTS + UV_COMPONENTS) * FLOAT_BYTES;

    /**
     * Create a mesh with w by h vertices
     *
     * @param w Number of vertices in x
     * @param h Number of vertices in y
     */
    public GridMesh(int w, int h) {
        if (!(w >= 0 && w < 65536)) {
            throw new IllegalArgumentException("w");
        }
        if (!(h >= 0 && h < 65536)) {
            throw new IllegalArgumentException("h");
        }
        // Indices are 16-bit unsigned (char, GL_UNSIGNED_SHORT), so every vertex number must fit
        // below 65536. For example, 256x255 = 65280 passes, but 256x256 is rejected.
        if (!(w * h < 65536)) {
            throw new IllegalArgumentException("w * h >= 65536");
        }

        width = w;
        height = h;

        // Allocate vertex buffer
        vertexBuffer = ByteBuffer.allocateDirect(w * h * VERTEX_STRIDE_BYTES)
                .order(ByteOrder.nativeOrder());
        vertexFloats = vertexBuffer.asFloatBuffer();

        // 三角形索引缓冲区
        int indexCountX = width - 1;
        int indexCountY = height - 1;
        // There are (w-1)*(h-1) quads, each made of 2 triangles with 3 indices. A 3x3 grid gives 4
        // quads, 24 indices and 48 bytes. A width or height of 1 yields no triangles.
        indexCount = indexCountX * indexCountY * 3 * 2;
        indexBuffer = ByteBuffer.allocateDirect(indexCount * 2)
                .order(ByteOrder.nativeOrder()).asCharBuffer();

        // Generate index list for mesh
        int i = 0;
        for (int y = 0; y < indexCountY; y++) {
            for (int x = 0; x < indexCountX; x++) {
                //生成两个三角形组合成一个正方形
                char a, b, c, d;
                // Vertices are numbered row-major (row * width + column), the same order setVertex
                // writes them.
                a = (char) ((y + 0) * width + x + 0);
                b = (char) ((y + 0) * width + x + 1);
                c = (char) ((y + 1) * width + x + 0);
                d = (char) ((y + 1) * width + x + 1);

                // 三角形 A (a, c, b)
                indexBuffer.put(i++, a);
                indexBuffer.put(i++, c);
                indexBuffer.put(i++, b);

                // 三角形 B (b, c, d)
                indexBuffer.put(i++, b);
                indexBuffer.put(i++, c);
                indexBuffer.put(i++, d);
            }
        }
    }

    /**
     * Set mesh vertex attributes
     *
     * @param i Vertex column
     * @param j vertex row
     * @param x X position
     * @param y Y position
     * @param z Z position
     * @param u texture coordinate u
     * @param v texture coordinate v
     */
    public void setVertex(int i, int j, float x, float y, float z, float u, float v) {
        if (!(i >= 0 && i < width)) {
            throw new IllegalArgumentException("i");
        }
        if (!(j >= 0 && j < height)) {
            throw new IllegalArgumentException("j");
        }

        // This is a float offset, not a byte offset. For width 4, i=2, j=1: (1*4+2)*5 = 30.
        int index = (j * width + i) * VERTEX_STRIDE_BYTES / FLOAT_BYTES;
        vertexFloats.position(index);

        // The write order must match the pointer offsets in draw(): position at byte 0, uv at byte
        // 12.
        vertexFloats.put(x);
        vertexFloats.put(y);
        vertexFloats.put(z);

        vertexFloats.put(u);
        vertexFloats.put(v);
    }

    /**
     * Upload the vertex and index data to GL and clear the local buffers. Call once per mesh.
     *
     * @param gl GL context to upload to
     */
    public void upload(GL gl) {
        // 新建 VBO & IBO.
        int[] bufferIds = new int[2];
        GL11 gl11 = (GL11) gl;
        // The cast requires a GL 1.1 context; any other GL object throws ClassCastException.
        gl11.glGenBuffers(2, bufferIds, 0);
        vboId = bufferIds[0];
        indexBufferId = bufferIds[1];

        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboId);
        vertexBuffer.position(0);
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity(), vertexBuffer,
                GL11.GL_STATIC_DRAW);

        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        indexBuffer.position(0);
        // capacity() counts chars, so it is doubled to get bytes.
        gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer,
                GL11.GL_STATIC_DRAW);

        // 清除数据
        vertexFloats = null;
        vertexBuffer = null;
        indexBuffer = null;
    }

    /**
     * Draw mesh using VBOs
     *
     * @param gl GL context to draw to
     */
    public void draw(GL10 gl) {
        GL11 gl11 = (GL11) gl;
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboId);
        gl11.glVertexPointer(POSITION_COMPONENTS, GL10.GL_FLOAT, VERTEX_STRIDE_BYTES, 0);
        gl11.glTexCoordPointer(UV_COMPONENTS, GL10.GL_FLOAT, VERTEX_STRIDE_BYTES, POSITION_COMPONENTS
                * FLOAT_BYTES);

        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        gl11.glDrawElements(GL11.GL_TRIANGLES, indexCount, GL11.GL_UNSIGNED_SHORT, 0);

        // Unbinding both buffers keeps later client-array draws from reading their pointers as
        // offsets into these VBOs.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
}
