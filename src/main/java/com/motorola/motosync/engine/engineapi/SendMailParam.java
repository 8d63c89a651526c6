package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/*
 * General data structure to launch email session
 * Email data can be buffer, a file handle, or an email folder(Outbox in Android).
 * For smart reply/forward, the original email folder is also needed 
 */
public class SendMailParam extends EasSessionParam {

    /**
     * Stored as given. Neither method nor data type is checked against SEND_MAIL_METHOD_T or
     * SEND_DATA_TYPE.
     */
    private int m_method;
    private int m_dataType;

    // Simple field
    private ByteArrayOutputStream m_bufferData;
    // File 
    private InputStream m_inputStream;
    private int m_fileLength;
    // Smart reply/forward email original folder and local record id
    private int m_localRecordId;
    private int m_localFolderId;

    /**
     * Only method and data type are set here. The matching Set*Param call must follow, or the
     * buffer and stream stay null and the IDs and length stay 0.
     */
    public SendMailParam(final int method, final int type) {

        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_SEND_MAIL;

        m_dataType = type;
        m_method = method;

        // Init others values
        m_bufferData = null;
        m_localFolderId = 0;
        m_localRecordId = 0;
        m_inputStream = null;
        m_fileLength = 0;
    }

    public void SetBufferParam(final ByteArrayOutputStream bufferData) {
        m_bufferData = bufferData;
    }

    /**
     * The stream is only held, not read or closed here. The length is stored as given.
     */
    public void SetFileParam(final InputStream inputStream, final int length) {
        m_inputStream = inputStream;
        m_fileLength = length;
    }

    /**
     * Folder ID comes first, record ID second. Both are int, so swapped arguments still compile.
     */
    public void SetSmartParam(final int localFolderId, final int localRecordId) {
        m_localFolderId = localFolderId;
        m_localRecordId = localRecordId;
    }

    public int GetLocalRecordId() {
        return m_localRecordId;
    }

    public int GetLocalFolderId() {
        return m_localFolderId;
    }

    public int GetMethod() {
        return m_method;
    }

    public int GetDataType() {
        return m_dataType;
    }

    public ByteArrayOutputStream GetBufferData() {
        return m_bufferData;
    }

    public InputStream GetInputStream() {
        return m_inputStream;
    }

    public int GetFileLength() {
        return m_fileLength;
    }
}
