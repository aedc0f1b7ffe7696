// Stand-in for the Amazon IVS player SDK: error types.
package com.amazonaws.ivs.player;

public enum ErrorType {
    ERROR_INVALID_PARAMETER, ERROR_NETWORK, ERROR_NETWORK_IO
}
