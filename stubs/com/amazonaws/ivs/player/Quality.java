// Stand-in for the Amazon IVS player SDK: a rendition of the stream.
package com.amazonaws.ivs.player;

public class Quality {

    private final int width;
    private final int height;

    Quality(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
