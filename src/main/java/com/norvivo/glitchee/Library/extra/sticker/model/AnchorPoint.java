package com.norvivo.glitchee.Library.extra.sticker.model;

import android.graphics.PointF;

import java.io.Serializable;

public class AnchorPoint extends PointF implements Serializable {
    /**
     * Written by defaultWriteObject. Only x and y need the manual handling below.
     */
    public int anchorId;

    // PointF is not Serializable, so its x and y are written here or they come back as zero.
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        out.writeFloat(x);
        out.writeFloat(y);
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        // Reads must follow the write order exactly: default fields first, then x, then y.
        in.defaultReadObject();
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public String toString() {
        return "AnchorPoint{" +
                "id=" + anchorId +
                ", x=" + x+
                ", y=" + y +
                '}';
    }
}
