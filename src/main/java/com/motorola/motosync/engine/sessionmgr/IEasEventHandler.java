/*
 * Listener that receives each EasSessionEvent the engine sends through OnEvent.
 */
package com.motorola.motosync.engine.sessionmgr;

public interface IEasEventHandler
{
   public void OnEvent(EasSessionEvent e);

}
