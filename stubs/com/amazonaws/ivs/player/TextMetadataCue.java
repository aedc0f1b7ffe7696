// Stand-in for the Amazon IVS player SDK: a text metadata cue.
package com.amazonaws.ivs.player;

public class TextMetadataCue extends Cue {

    public final String text;

    TextMetadataCue(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "TextMetadataCue{text=" + text + "}";
    }
}
