/*
 * Plain holder for the policy settings taken from an EAS provisioning response, with public fields
 * written directly by the parser. The password fields start at explicit defaults: -1 for numbers
 * and false for flags. A default stays in place when the server omits that setting or, for the
 * numeric fields, sends a value that does not parse.
 */
package com.motorola.motosync.engine.protocol.provision;

import java.util.LinkedList;

public class EasPolicyData {
	public boolean AllowBrowser;
	public boolean AllowCamera;
	public boolean AllowConsumerEmail;
	public boolean AllowDesktopSync;
	public boolean AllowHTMLEmail;
	public boolean AllowInternetSharing;
	public boolean AllowIrDA;
	public boolean AllowPOPIMAPEmail;
	public boolean AllowRemoteDesktop;
	public int  AllowSMIMEEncryptionAlgorithmNegotiation;
	public boolean AllowSMIMESoftCerts;
	public boolean AllowStorageCard;
	public boolean AllowTextMessaging;
	public boolean AllowUnsignedApplications;
	public boolean AllowUnsignedInstallationPackages;
	public boolean AllowWiFi;
	public int AllowBluetooth; // no, allow, handfree
	public boolean AttachmentsEnabled;
	public boolean DeviceEncryptionEnabled;
	public boolean DevicePasswordExpiration;
	public boolean DevicePasswordHistory;
	public int MaxAttachmentSize;
	
 	public int MaxCalendarAgeFilter;
	public int MaxEmailAgeFilter;
	public int MaxEmailBodyTruncationSize;
	public int MaxEmailHTMLBodyTruncationSize;
	public boolean PasswordRecoveryEnabled;
	public boolean RequireDeviceEncryption;
	public boolean RequireEncryptedSMIMEMessages;
	public int  RequireEncryptionSMIMEAlgorithm;
	public boolean RequireManualSyncWhenRoaming;
	public boolean RequireSignedSMIMEMessages;
	public int  RequireSignedSMIMEAlgorithm;
	public boolean RequireStorageCardEncryption;
	public LinkedList<String> UnapprovedInROMApplicationList;
	public LinkedList<String> ApprovedApplicationList;
	
	/**
	 * Both lists are created here so the parser can append names without first checking for null.
	 */
	public EasPolicyData() {
		UnapprovedInROMApplicationList = new LinkedList<String>();
		ApprovedApplicationList = new LinkedList<String>();
	}
	public boolean DevicePasswordEnabled = false;
	/**
	 * -1 marks "no value from the server"; a successfully parsed number replaces it.
	 */
	public int MaxInactivityTimeDeviceLock = -1;
	public int MaxDevicePasswordFailedAttempts = -1;
	public boolean AlphanumericDevicePasswordRequired = false;
	public int MinDevicePasswordComplexCharacters = -1;
	public int MinDevicePasswordLength = -1;
	public boolean AllowSimpleDevicePassword = false;
}
