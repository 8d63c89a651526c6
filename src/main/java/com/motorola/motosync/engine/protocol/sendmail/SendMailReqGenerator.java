/*
 * Builds the HTTP POST that sends, replies to or forwards mail. The command name comes from the
 * parameter's method. For a reply or forward, the local folder and record ids are mapped to server
 * ids and added beside SaveInSent=T, either as a byte-encoded parameter (protocol 12.1 or later)
 * or as ItemId/CollectionId query parameters. The body is the raw MIME message, either copied from
 * an in-memory buffer into the connection's output stream or handed to the connection as a stream
 * with its length.
 */
package com.motorola.motosync.engine.protocol.sendmail;

import android.util.Log;

import com.motorola.motosync.engine.engineapi.SEND_DATA_TYPE;
import com.motorola.motosync.engine.engineapi.SEND_MAIL_METHOD_T;
import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.mappingmgr.MappingItem;
import com.motorola.motosync.engine.mappingmgr.MappingManager;
import com.motorola.motosync.engine.protocol.framework.EasHttpPostReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.IHttpConnection;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SendMailReqGenerator extends EasHttpPostReqGenerator {
	public SendMailParam m_pParam = null;
	
	private static final String TAG = "SendMailReqGenerator";
	
	public SendMailReqGenerator(SendMailParam pParam) {
		m_pParam = pParam;
	}
	
	/**
	 * Plain sends and meeting requests share SendMail; returns null when there is no parameter or
	 * the method matches no case.
	 */
	@Override
	protected String GetCommandName() {
		
		String strCommandName = null;		
		
		if (m_pParam != null) {
			switch(m_pParam.GetMethod()) {
			
			case SEND_MAIL_METHOD_T.SEND_MAIL_SEND:
			case SEND_MAIL_METHOD_T.SEND_MEETING_REQUEST:
				strCommandName = "SendMail";
				break;
				
			case SEND_MAIL_METHOD_T.SEND_MAIL_SMART_REPLY:
				strCommandName = "SmartReply";
				break;
		
			case SEND_MAIL_METHOD_T.SEND_MAIL_SMART_FORWARD:
				strCommandName = "SmartForward";
				break;
			}
		}
		
		return strCommandName;
	}
	
	@Override
	protected String GetCommandExtraParam() {

		if (m_pParam == null) {
			Log.e(TAG, " m_pParam is null");
			return null;
		}
		
		String server_record_id = null;
		String server_folder_id = null;
			
		switch(m_pParam.GetMethod()) {
		
		case SEND_MAIL_METHOD_T.SEND_MAIL_SEND:
		case SEND_MAIL_METHOD_T.SEND_MEETING_REQUEST:
			break;

		case SEND_MAIL_METHOD_T.SEND_MAIL_SMART_REPLY:
		case SEND_MAIL_METHOD_T.SEND_MAIL_SMART_FORWARD:
			MappingManager pMappingManager = MappingManager.GetInstance();
			if (pMappingManager == null)
			{
				Log.e(TAG, " SyncResult.SYNC_RESULT_FAIL_INTERNAL");
				return null;
			}

			// Only the local ids are known here; a result of 0 is taken as success, after which
			// the server ids are read back from mi.
			MappingItem mi = new MappingItem(null, null, m_pParam.GetLocalFolderId(), m_pParam.GetLocalRecordId());
			int res = pMappingManager.GetServerIdByLocalId(mi);
			if (res != 0) {
				Log.e(TAG, " SyncResult.SYNC_RESULT_FAIL_INTERNAL");
				return null;
			}
			
			server_record_id = mi.server_record_id;
			server_folder_id = mi.server_folder_id;
			
			break;
			
		default:
			Log.e(TAG, " SyncResult.SYNC_RESULT_FAIL_INTERNAL");
			return null;
		}
		
		// For EAS 12.1 and later the parameters are sent as a byte sequence
		// instead of a query string
		if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) {
			ByteArrayOutputStream wbxmOut = new ByteArrayOutputStream();
			// A fixed three-byte header is always written first; plain sends and meeting requests
			// stop after it.
			wbxmOut.write(7);
			wbxmOut.write(1);
			wbxmOut.write(1);

			if (server_folder_id != null && server_record_id != null) {
				// source item and folder ids for reply/forward
				wbxmOut.write(3);
				// Each id is written as a one-byte length followed by the id's bytes in the
				// platform default charset.
				wbxmOut.write(server_record_id.length());
				try {
					wbxmOut.write(server_record_id.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
				wbxmOut.write(1);
				wbxmOut.write(server_folder_id.length());
				try {
					wbxmOut.write(server_folder_id.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The bytes are returned as a String decoded with the platform default charset.
			return wbxmOut.toString();
			
		}
		
		// On older protocols, record 22:3 in folder 5 gives
		// "SaveInSent=T&ItemId=22:3&CollectionId=5"; plain sends get only SaveInSent=T.
		StringBuilder sb = new StringBuilder("SaveInSent=T");
		
		if (server_folder_id != null && server_record_id != null) {
			sb.append("&ItemId=").append(server_record_id);
			sb.append("&CollectionId=").append(server_folder_id);
		}

		return sb.toString();
		
	}
	
	@Override
	protected String GetContentType() {
		return "message/rfc822";
	}
	
	/**
	 * Returns 0 on success, 3 when the connection has no output stream, and 13 when copying the
	 * buffer fails.
	 */
	@Override
	protected int CreatePostBody(SessionContext ctx) {
		
		int post_body_status = 0;
		
		IHttpConnection c = ctx.m_httpConnection;
		ByteArrayOutputStream httpOutStream = c.GetOutputStream();
		
		if (null == httpOutStream)
		{
			post_body_status = 3;
			return post_body_status;
		}
		httpOutStream.reset(); // the connection's buffer still holds the previous request
		
		// Any other data type leaves the reset stream empty and still returns 0.
		switch(m_pParam.GetDataType()) {
		
		case SEND_DATA_TYPE.SEND_DATA_BUFFER: // buffer
			try {
				m_pParam.GetBufferData().writeTo(httpOutStream);
			} catch (IOException e) {
				e.printStackTrace();
				post_body_status = 13;
			}
			break;
			
		case SEND_DATA_TYPE.SEND_DATA_FILE: //file
			// File data is not copied here: the connection receives the input stream and its
			// length and reads the body from them.
			c.setRequestStream(m_pParam.GetInputStream(), m_pParam.GetFileLength());
			break;
		}
		
		
		return post_body_status;
	}
	
	private int SendMailFromFile(ByteArrayOutputStream outputStream, String filename) {
		int errorcode = 0;
		
		return errorcode;
	}
	
	
}
