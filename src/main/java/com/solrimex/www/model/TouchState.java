/*
 * Holds mutable state for a touch gesture: the mode, a saved and a working matrix, the start
 * point, the midpoint and the previous finger distance.
 */
package com.solrimex.www.model;

import android.graphics.Matrix;
import android.graphics.PointF;

public class TouchState {

    // 事件模式
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    // 当前事件模式，开始为无
    public int mode = MODE_NONE;
    // 保存的矩阵
    public Matrix savedMatrix = new Matrix();
    // 变换矩阵
    public Matrix matrix = new Matrix();
    // 起始点
    public PointF startPoint = new PointF();
    // 中间点
    public PointF midPoint = new PointF();
    // 两点之间的长度,初始为1F
    public float oldDist = 1f;

}
