package com.drarenor.app.service;

/**
 * Stand-in for the platform's service marker: the host serves the interfaces that extend it.
 */
public interface DWService {
}
