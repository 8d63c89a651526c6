/*
 * An empty class that declares no fields or methods.
 */
package com.motorola.motosync.engine.engineapi;

public class SESSION_LAUNCH_REASON_T {
}
