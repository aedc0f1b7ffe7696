// Stand-in for the Amazon IVS player SDK: a timed metadata cue.
package com.amazonaws.ivs.player;

public abstract class Cue {
}
