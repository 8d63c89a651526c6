package com.motorola.motosync.service;

import com.motorola.motosync.service.IRemoteServiceCallback;
import com.motorola.motosync.service.IGalSearchResult;

/** The API EasService offers to the apps that bind to it. */
interface IEasService {
    void registerCallback(IRemoteServiceCallback cb);
    void unregisterCallback(IRemoteServiceCallback cb);
    int StartSync(int iType, int iParentID, int iChildID);
    int SendMail(String mailbody);
    int SyncFolder(int Folder_id);
    int SmartMail(int smartType, int FolderId, int RecordId, String mailbody);
    int StartPing();
    int MeetingResponse(int nsVal, int scIdVal, int responseVal);
    int TestConnection(String server, String domain, String user, String passwd, boolean useSsl,
            boolean proxy, String proxyServer, int proxyPort);
    int Autodiscover(String legacyEmail, String password);
    int RemoveAccount(int accountID);
    boolean IsSessionExist();
    long GAL(String queryString, int range, IGalSearchResult cb);
    void CancelSession(int sessionID);
    int CancelAllSession();
    int SendLargeMail(in ParcelFileDescriptor pfd, int length);
    int SmartLargeMail(int smartType, int FolderId, int RecordId, in ParcelFileDescriptor pfd, int length);
    int SyncApp(int App_Type);
    int MoveItem(int srcFolderId, int srcRecordId, int dstFolderId);
    int SendMeetingRequest(in ParcelFileDescriptor pfd, int length);
}
