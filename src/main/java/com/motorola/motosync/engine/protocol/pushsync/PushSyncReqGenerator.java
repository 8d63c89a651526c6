/*
 * Builds the body of a Ping request from the session context: the heartbeat interval and the
 * folders to watch, both of which the caller sets before the request is generated. It writes WBXML
 * in the Ping code page as Ping, an optional HBI, and a Folders element holding one Folder with Id
 * and Class for each entry.
 */
package com.motorola.motosync.engine.protocol.pushsync;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.util.LinkedList;

public class PushSyncReqGenerator extends EasWbxmlReqGenerator {

    @Override
    protected int CreatePostBody(SessionContext ctx)
    {
        int nRtn = 0;

        int nPingInterval = ctx.getPingInterval();
        LinkedList<BaseFolder> lstFolderInfo = ctx.getPingFolderList();

        // With no positive interval and no folders, the document is never started, so the request
        // goes out with an empty body.
        boolean bNeedXMLBody = false;

        //if body data is empty, not need construct xml
        if (nPingInterval > 0)
        {
            bNeedXMLBody = true;
        }
        else if ((lstFolderInfo!= null) && (lstFolderInfo.size() >0))
        {
            bNeedXMLBody = true;
        }

        if (bNeedXMLBody)
        {
            StartDocument();

            // Ping code page
            Switch2CodePage(EasWbxmlTag.EAS_CP_Ping);
            ElementWithContent(EasWbxmlTag.EAS_CP_PING_Ping);
            if (nPingInterval > 0)
                ElementWithString(EasWbxmlTag.EAS_CP_PING_HBI, nPingInterval);
            if ((lstFolderInfo != null) && (lstFolderInfo.size() >0))
            {
                ElementWithContent(EasWbxmlTag.EAS_CP_PING_Folders);
                // Each Folder opened here is closed by the inner ElementEndContent before the next
                // one opens; the ElementEndContent after the loop closes Folders.
                for (BaseFolder oneFolderInfo : lstFolderInfo)
                {
                    ElementWithContent(EasWbxmlTag.EAS_CP_PING_Folder);
                    ElementWithString(EasWbxmlTag.EAS_CP_PING_Id, oneFolderInfo.server_id);
                    ElementWithString(EasWbxmlTag.EAS_CP_PING_Class, oneFolderInfo.sync_app.GetAppClass());
                    ElementEndContent();
                }
                ElementEndContent();
            }

            ElementEndContent();

            EndDocument();
        }
        return nRtn;
    }

    @Override
    protected String GetCommandName()
    {
        return "Ping";
    }



}
