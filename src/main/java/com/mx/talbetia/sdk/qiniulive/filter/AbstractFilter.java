/*
 * Declares, without implementing, the steps a GL filter subclass must supply: create and use a
 * shader program, look up shader values, bind a texture and vertex data, draw vertices, then
 * unbind the values and texture and stop using the program.
 */
package com.mx.talbetia.sdk.qiniulive.filter;

import android.content.Context;

import java.nio.FloatBuffer;

public abstract class AbstractFilter {


    public AbstractFilter(){}

    protected abstract int createProgram(Context context);

    protected abstract void useProgram();

    protected abstract void getGLSLValues();

    protected abstract void bindTexture(int texture);

    protected abstract void bindGLSLValues(float[] texMatrix,
                   FloatBuffer vertexBuffer,
                   int coordsPerVertex,
                   int vertexStride,
                   FloatBuffer texBuffer,
                   int texStride);

    protected abstract void drawArrays(int firstVertex, int vertexCount);

    protected abstract void unbindGLSLValues();

    protected abstract void unbindTexture();

    protected abstract void disuseProgram();

}
