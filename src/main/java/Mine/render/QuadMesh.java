/*
 * Builds a single textured quad as three direct, native-order NIO buffers: four 2D corner vertices
 * spanning nWidth by nHeight, texture coordinates running from 0 to nUS and nVS at the matching
 * corners, and six char indices forming two triangles.
 */
package Mine.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

public class QuadMesh {
    private FloatBuffer aVertexBuffer;
    private FloatBuffer aTexCoordBuffer;
    private CharBuffer aIndexBuffer;
    private int[] aVertexData = new int[4];
    /**
     * With two vertices per row and two rows the grid has a single cell, so nIndexCount is 1 * 1 *
     * 6 = 6.
     */
    private int nVertexCount = 2;
    private int nIndexCount;

    private int nRowCount = 2;

    public QuadMesh(int nWidth, int nHeight, float nUS, float nVS) {
        // six indices (two triangles) per grid cell
        nIndexCount = (nVertexCount - 1) * (nRowCount - 1) * 6;

        // 32 bytes hold eight floats, an x and a y for each of the four corners.
        ByteBuffer tempVtxBB = ByteBuffer.allocateDirect(32);
        tempVtxBB.order(ByteOrder.nativeOrder());
        aVertexBuffer = tempVtxBB.asFloatBuffer();

        ByteBuffer tempByteTexCoordBuffer = ByteBuffer.allocateDirect(32);
        tempByteTexCoordBuffer.order(ByteOrder.nativeOrder());
        aTexCoordBuffer = tempByteTexCoordBuffer.asFloatBuffer();

        // Each char index takes two bytes, so 6 indices need 12 bytes.
        ByteBuffer tempByteBuffer = ByteBuffer.allocateDirect(nIndexCount * 2);
        tempByteBuffer.order(ByteOrder.nativeOrder());
        aIndexBuffer = tempByteBuffer.asCharBuffer();

        // Corners are numbered 0 (0,0), 1 (width,0), 2 (0,height) and 3 (width,height); the
        // triangles are 2-1-0 and 2-3-1. Absolute puts leave each buffer's position at 0.
        aIndexBuffer.put(0, (char) 2);
        aIndexBuffer.put(1, (char) 1);
        aIndexBuffer.put(2, (char) 0);
        aIndexBuffer.put(3, (char) 2);
        aIndexBuffer.put(4, (char) 3);
        aIndexBuffer.put(5, (char) 1);

        aVertexBuffer.put(0, 0.0f + 0);
        aVertexBuffer.put(1, 0.0f + 0);
        aVertexBuffer.put(2, nWidth + 0.0f);
        aVertexBuffer.put(3, 0.0f + 0);
        aVertexBuffer.put(4, 0.0f + 0);
        aVertexBuffer.put(5, nHeight + 0.0f);
        aVertexBuffer.put(6, nWidth + 0.0f);
        aVertexBuffer.put(7, nHeight + 0.0f);

        aTexCoordBuffer.put(0, 0.0f);
        aTexCoordBuffer.put(1, 0.0f);
        aTexCoordBuffer.put(2, nUS);
        aTexCoordBuffer.put(3, 0.0f);
        aTexCoordBuffer.put(4, 0.0f);
        aTexCoordBuffer.put(5, nVS);
        aTexCoordBuffer.put(6, nUS);
        aTexCoordBuffer.put(7, nVS);
    }
}
