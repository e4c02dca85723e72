package com.lorvilix.appwall;

/**
 * Declares no methods. Instances are only held in the per-url pending queues.
 */
public interface ImageCallback {
}
