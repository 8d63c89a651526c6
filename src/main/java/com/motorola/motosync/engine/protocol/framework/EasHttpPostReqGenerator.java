/*
 * Sets up the URL, headers and request stream shared by every POST command, leaving the command
 * name, content type, extra query parameters and body to subclasses. CreateSyncRequest is called
 * by the base class's CreateHttpRequest after negotiatedVersion is set. It takes the connection's
 * output stream, sets the POST method, then picks one of two URL forms by negotiated version. From
 * 12.1 on, command, device and policy data are packed into a byte sequence that is Base64-encoded
 * into the query string; before 12.1 they go as plain name=value query pairs plus version and
 * policy key headers. Either way it ends by returning what CreatePostBody returns, which writes
 * into the shared output field.
 */
package com.motorola.motosync.engine.protocol.framework;

import android.util.Log;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public abstract class EasHttpPostReqGenerator extends EasHttpRequestGenerator {
    private static final String TAG = "EasHttpRequestGenerator";

    /**
     * Request body stream taken from the connection at the start of CreateSyncRequest; null until
     * then, and subclasses write into it from CreatePostBody.
     */
    protected ByteArrayOutputStream output = null;

    @Override
    protected int CreateSyncRequest(SessionContext ctx) {
        IHttpConnection httpConnection = ctx.m_httpConnection;

        //
        //Get the outputstream of the connection.
        //
        output = httpConnection.GetOutputStream();

        //
        //Set the method of request which is an http POST method
        //
        httpConnection.SetMethod(EAS_HTTP_METHOD_T.EAS_HTTP_POST);

        //
        //Compose the url according to versions
        //
        Account account = ctx.m_account;

        // negotiatedVersion is assigned in CreateHttpRequest before this method runs, so calling
        // CreateSyncRequest on its own would leave it null. Versions 12.1 and above, for example
        // 14.0 since the major number is compared first, take the packed-parameter branch.
        if(negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) { // new logic for 12.1
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

            //
            //Set protocol version
            //
            byteOutputStream.write(Integer.parseInt(ctx.m_versionManager.GetTrimVersion()));

            //
            //Add command code
            //
            byteOutputStream.write(ParseCommand(GetCommandName()));

            //
            //Add locale = 0x0409
            //
            byteOutputStream.write(0x09);
            // Low byte first: the locale value 0x0409 is sent as 0x09 then 0x04.
            byteOutputStream.write(0x04);

            //
            //Add device id which length is a single byte then the string is following.
            //
            byteOutputStream.write(ctx.getDeviceId().length());

            // The length byte holds the String's char count modulo 256, and the bytes that follow
            // use the platform default charset.
            try {
                byteOutputStream.write(ctx.getDeviceId().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            //
            //Add policy key: its length (4) then the key as a little-endian uint32
            //
            byteOutputStream.write(0x4);
            // A missing or non-numeric policy key (Long.parseLong throws for null as well) falls
            // back to 0, so four zero bytes are sent.
            long PolicyKey;
            try {
                PolicyKey = Long.parseLong(ctx.m_accountManager.GetPolicyKey());
            } catch (Exception e) {
                PolicyKey = 0;
            }

            // Little-endian split of the low 32 bits: a key of 305419896 (0x12345678) becomes
            // 0x78, 0x56, 0x34, 0x12; bits above 32 are dropped.
            byte bPolicyKey[] = new byte[4];
            bPolicyKey[0] = (byte)(PolicyKey & 0xFF);
            bPolicyKey[1] = (byte)((PolicyKey >>> 8) & 0xFF);
            bPolicyKey[2] = (byte)((PolicyKey >>> 16) & 0xFF);
            bPolicyKey[3] = (byte)((PolicyKey >>> 24) & 0xFF);
            try {
                byteOutputStream.write(bPolicyKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //
            //Add Device type which length is a single byte then the string is following.
            //
            byteOutputStream.write(ctx.getDeviceType().length());
            // Device type uses the same one-byte-length-then-bytes layout as the device id.
            try {
                byteOutputStream.write(ctx.getDeviceType().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            //
            //Add the command's extra parameters
            //
            String strExtraParam = GetCommandExtraParam();
            // A null extra parameter aborts with 3 before any URL is set; an empty one adds
            // nothing and is not an error; otherwise its raw bytes end the packed sequence.
            if(strExtraParam == null || strExtraParam.length() == 0)
            {
                // a null query param means the call parameters are not correct, so report the error.
                if(strExtraParam == null)
                {
                    return 3;
                }
            } else {
                try {
                    byteOutputStream.write(strExtraParam.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //Get param stream
            byte[] param = byteOutputStream.toByteArray();

            StringBuilder builderURL = new StringBuilder();
            builderURL.append("/");
            builderURL.append(ctx.m_protProcessor);
            builderURL.append("?");
            // The whole packed sequence becomes the query string, giving "/" + m_protProcessor +
            // "?" + Base64 text, with no name=value pairs.
            builderURL.append(Base64.encode(param));
            httpConnection.SetURL(builderURL.toString());

            //
            //Set content type
            //
            String contentType = GetContentType();
            // Only Content-Type is added in this branch; version and policy key travel inside the
            // packed query instead of as headers.
            if(contentType != null) {
                httpConnection.AddReqHeader("Content-Type", contentType);
            }
        } else { // old logic for all versions prior to 12.1
            //
            //Compose url string
            //
            StringBuilder builderURL = new StringBuilder();
            builderURL.append("/");
            builderURL.append(ctx.m_protProcessor);
            builderURL.append("?");

            // Example query: Cmd=Sync&User=u&DeviceId=d&DeviceType=t, with any extra parameter
            // appended after another ampersand.
            builderURL.append("Cmd=" + GetCommandName());
            // Only the user name is URL-encoded here; device id, device type and the extra
            // parameter are appended as given.
            String safeUserName = URLEncoder.encode(account.user);
            builderURL.append("&User=" + safeUserName);
            builderURL.append("&DeviceId=" + ctx.getDeviceId());
            builderURL.append("&DeviceType=" + ctx.getDeviceType());

            String strExtraParam = GetCommandExtraParam();
            // Same rule as the 12.1 branch: null returns 3, empty adds nothing.
            if(strExtraParam == null || strExtraParam.length() == 0)
            {
                // a null query param means the call parameters are not correct, so report the error.
                if(strExtraParam == null)
                {
                    return 3;
                }
            } else {
                builderURL.append("&" + strExtraParam);
            }

            //
            //Set the URL for the post request
            //
            httpConnection.SetURL(builderURL.toString());

            //
            //Set content type
            //
            String contentType = GetContentType();

            //
            //headers required for protocol versions before 12.1
            //

                //
                //Set protocol version
                //
                String strVersion = String.valueOf(negotiatedVersion);

                //
                //Set policy key
                //
                String strPolicyKey = ctx.m_accountManager.GetPolicyKey();

                // A null policy key returns 3 after the URL has already been set; toString of the
                // version gives text such as 12.0 for the protocol version header.
                if (strPolicyKey != null && strVersion != null) {
                    httpConnection.AddReqHeader("MS-ASProtocolVersion", strVersion);

                    // Add content type only if it's available to get from the request generator itself
                    if (contentType != null) {
                        httpConnection.AddReqHeader("Content-Type", contentType);
                    }

                    // The policy key header is sent only for 2.5 and later, so 2.0 and 2.1 get
                    // just the version and content type headers.
                    if(negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_2_5))
                    {
                        httpConnection.AddReqHeader("X-MS-PolicyKey", strPolicyKey);
                    }
                } else {
                    return 3;
                }
        }


        //
        //Handles the request body result
        //
        return CreatePostBody(ctx);
    }

    /**
     * Maps a command name, ignoring case, to its code 0 to 22 for the packed 12.1 query, e.g.
     * "folderSync" gives 9; null or any other name is logged and gives -1.
     */
    private int ParseCommand(String commandName) {
        int commandCode = -1;
        if (commandName == null) {
            Log.e(TAG, "commandName is null!");
            return commandCode;
        }

        if (commandName.equalsIgnoreCase("Sync")) {
            commandCode = 0;
        } else if (commandName.equalsIgnoreCase("SendMail")) {
            commandCode = 1;
        } else if (commandName.equalsIgnoreCase("SmartForward")) {
            commandCode = 2;
        } else if (commandName.equalsIgnoreCase("SmartReply")) {
            commandCode = 3;
        } else if (commandName.equalsIgnoreCase("GetAttachment")) {
            commandCode = 4;
        } else if (commandName.equalsIgnoreCase("GetHierarchy")) {
            commandCode = 5;
        } else if (commandName.equalsIgnoreCase("CreateCollection")) {
            commandCode = 6;
        } else if (commandName.equalsIgnoreCase("DeleteCollection")) {
            commandCode = 7;
        } else if (commandName.equalsIgnoreCase("MoveCollection")) {
            commandCode = 8;
        } else if (commandName.equalsIgnoreCase("FolderSync")) {
            commandCode = 9;
        } else if (commandName.equalsIgnoreCase("FolderCreate")) {
            commandCode = 10;
        } else if (commandName.equalsIgnoreCase("FolderDelete")) {
            commandCode = 11;
        } else if (commandName.equalsIgnoreCase("FolderUpdate")) {
            commandCode = 12;
        } else if (commandName.equalsIgnoreCase("MoveItems")) {
            commandCode = 13;
        } else if (commandName.equalsIgnoreCase("GetItemEstimate")) {
            commandCode = 14;
        } else if (commandName.equalsIgnoreCase("MeetingResponse")) {
            commandCode = 15;
        } else if (commandName.equalsIgnoreCase("Search")) {
            commandCode = 16;
        } else if (commandName.equalsIgnoreCase("Settings")) {
            commandCode = 17;
        } else if (commandName.equalsIgnoreCase("Ping")) {
            commandCode = 18;
        } else if (commandName.equalsIgnoreCase("ItemOperations")) {
            commandCode = 19;
        } else if (commandName.equalsIgnoreCase("Provision")) {
            commandCode = 20;
        } else if (commandName.equalsIgnoreCase("ResolveRecipients")) {
            commandCode = 21;
        } else if (commandName.equalsIgnoreCase("ValidateCert")) {
            commandCode = 22;
        } else {
            Log.e(TAG, "error commandName is " + commandName);
        }

        return commandCode;
    }

    /**
     * Its return value becomes CreateSyncRequest's result once the URL and headers were set
     * without error.
     */
    protected abstract int CreatePostBody(SessionContext ctx);

    protected abstract String GetContentType();

    /**
     * Default empty string means no extra query parameters; an override returning null makes
     * CreateSyncRequest return 3.
     */
    protected String GetCommandExtraParam() {
        return "";
    };

    /**
     * Used both as the Cmd query value before 12.1 and as ParseCommand input from 12.1 on.
     */
    protected abstract String GetCommandName();
}
