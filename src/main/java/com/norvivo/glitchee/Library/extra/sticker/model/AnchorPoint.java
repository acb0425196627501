package com.norvivo.glitchee.Library.extra.sticker.model;

import android.graphics.PointF;

import java.io.Serializable;

public class AnchorPoint extends PointF implements Serializable {
    public int anchorId;

    @Override
    public String toString() {
        return "AnchorPoint{" +
                "id=" + anchorId +
                ", x=" + x+
                ", y=" + y +
                '}';
    }
}
