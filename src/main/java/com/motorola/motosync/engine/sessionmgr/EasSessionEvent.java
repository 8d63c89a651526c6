/*
 * Carries one session event to an IEasEventHandler. It holds the session id, an event type that is
 * either a bare value or a status packed by EAS_SESSION_STATUS.makeSessionStatus, and an optional
 * result object.
 */
package com.motorola.motosync.engine.sessionmgr;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.protocol.search.GalResults;
import com.motorola.motosync.engine.syncableapp.framework.AppRefreshInfo;

public class EasSessionEvent
{
   public int m_sessionId;
   public int m_eventType;
   public Object m_result;

   /**
    * Stores the type exactly as given, unpacked, with no result.
    */
   public EasSessionEvent(int id, int type)
   {
      m_sessionId = id;
      m_eventType = type;
      m_result = null;
   }

   public EasSessionEvent(int id, int transactionType, int status)
   {
      m_sessionId = id;
      m_eventType = EAS_SESSION_STATUS.makeSessionStatus(transactionType, status);
      m_result = null;
   }

   /**
    * Keeps result only when it is a GalResults, Account, Integer, AppRefreshInfo or String; any
    * other object, or null, leaves m_result null.
    */
   public EasSessionEvent(int id, int transactionType, int status, Object result)
   {
      m_sessionId = id;
      m_eventType = EAS_SESSION_STATUS.makeSessionStatus(transactionType, status);

      if (result instanceof GalResults)
      {
         m_result = result;
      }
      else if ((result instanceof Account))
      {
         m_result = result;
      }
      else if(result instanceof Integer)
      {
         m_result = result;
      }
      else if(result instanceof AppRefreshInfo)
      {
         m_result = result;
      }
      else if(result instanceof String)
      {
         m_result = result;
      }
   }
}
