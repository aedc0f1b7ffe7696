package com.drarerex.frame.provider.manager.telemetry;

/**
 * An event for a {@link Telemetry}.
 */
public abstract class TelemetryEvent {
}
