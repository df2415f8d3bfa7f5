/*
 * Holds bitmaps waiting to become an OpenGL ES 1.x texture and draws that texture on a full-screen
 * quad. Callers add bitmaps with queueBitmap. With a GL context, uploadNextBitmap takes the oldest
 * bitmap, replaces the single texture with it and recycles the bitmap. drawFrame then draws
 * whichever texture was uploaded last, using vertex and texture-coordinate buffers filled once in
 * the constructor.
 */
package com.solrimex.www.v2Activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class BitmapTextureQueue {
    List<Bitmap> pendingBitmaps = new ArrayList<Bitmap>();
    private FloatBuffer vertexBuffer; // buffer holding the vertices
    private float[] vertices = {-1.0f, -1.0f, 0.0f, // V1 - bottom left
            -1.0f, 1.0f, 0.0f, // V2 - top left
            1.0f, -1.0f, 0.0f, // V3 - bottom right
            1.0f, 1.0f, 0.0f // V4 - top right
    };
    private FloatBuffer texCoordBuffer;
    /**
     * Paired with vertices by index, so the bottom-left vertex gets t = 1 and the top-left gets t
     * = 0; GLUtils uploads the bitmap's top row first, so this keeps the image upright.
     */
    private float texCoords[] = {
            // Mapping coordinates for the vertices
            0.0f, 1.0f, // top left (V2)
            0.0f, 0.0f, // bottom left (V1)
            1.0f, 1.0f, // top right (V4)
            1.0f, 0.0f // bottom right (V3)
    };

    /**
     * Zero means no texture has been generated yet, which is why the old name is deleted only when
     * it is non-zero.
     */
    private int[] textureId = new int[1]; // array for only 1 texture

    public BitmapTextureQueue() {

        // A float takes 4 bytes, so 12 coordinates need 48 bytes; native byte order lets GL read
        // the floats as written.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);


        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer byteBuffer = ByteBuffer
                .allocateDirect(texCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        texCoordBuffer = byteBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);



    }

    public void uploadNextBitmap(GL10 gl, Context context) {

        if (pendingBitmaps.size() != 0) {

            Bitmap bitmap = pendingBitmaps.get(0);
            pendingBitmaps.remove(0);

            if (textureId[0] != 0) {
                gl.glDeleteTextures(1, textureId, 0);
            }
            gl.glGenTextures(1, textureId, 0);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

            // Nearest for minification, linear for magnification.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);

            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // The pixels now live in the texture, so the bitmap's memory is released at once; a
            // bitmap must not be queued or used again after upload.
            bitmap.recycle();
        }

    }

    public void queueBitmap(Bitmap bitmap) {
        pendingBitmaps.add(bitmap);
    }

    public void drawFrame(GL10 gl) {



        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // 12 coordinates at 3 per vertex give 4 vertices, which a triangle strip turns into the
        // quad's two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

    }

}
