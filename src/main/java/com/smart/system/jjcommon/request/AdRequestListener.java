package com.smart.system.jjcommon.request;

/**
 * Listener of one request of a ParallelRequestTask; the subclass gives it its members.
 */
public interface AdRequestListener {
}
