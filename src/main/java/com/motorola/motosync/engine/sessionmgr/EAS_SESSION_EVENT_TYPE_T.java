/*
 * Empty interface that declares no constants and no methods.
 */
package com.motorola.motosync.engine.sessionmgr;

public interface EAS_SESSION_EVENT_TYPE_T
{

}
