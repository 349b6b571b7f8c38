/*
 * Contract for a filter that draws a texture from given vertex and texture-coordinate buffers into
 * a framebuffer, with texture sizing and program release.
 */
package com.mx.talbetia.sdk.qiniulive.filter;

import java.nio.FloatBuffer;

public interface IFilter {

    void setTextureSize(int width, int height);

    int getTextureTarget();
    
    void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
                int vertexStride, int texId, int texTarget,
                FloatBuffer texBuffer, int texStride, int frameBufferId);

    void releaseProgram();
}
