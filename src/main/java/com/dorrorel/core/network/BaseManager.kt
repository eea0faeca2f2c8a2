package com.dorrorel.core.network

/**
 * Base of the network managers.
 */
abstract class BaseManager
