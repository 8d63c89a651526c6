package com.motorola.motosync.engine.protocol.framework;

import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The http connection a session talks to the server through
 * (implemented by connectionmgr.Connection).
 */
public interface IHttpConnection {
    public int Prologue();

    public int Epilog();

    public void Release();

    public int ClearContent();

    public int AddReqHeader(String field, String value);

    public String GetRespHeader(String field);

    public int SetMethod(int http_method);

    public int SetURL(String url);

    public int SendRequest(SessionContext session_context) throws Exception;

    public int GetRespCode();

    public InputStream GetInputStream();

    public ByteArrayOutputStream GetOutputStream();

    public void setSoTimeout(int timeout);

    public void setSessionID(int id);

    public void setRequestStream(InputStream inputstream, int length);
}
