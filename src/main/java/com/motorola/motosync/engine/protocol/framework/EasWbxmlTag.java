/*
 * Defines the integer vocabulary used to encode and decode WBXML bodies: twenty-one code page
 * numbers (0 to 20) and, for each page that has a list below, the tag tokens that name elements
 * within it. A tag token has meaning only together with the page that is current when it is read
 * or written, so the same number recurs across pages; for example 0x0005 is Sync on the AirSync
 * page and Anniversary on the Contacts page. A writer selects a page by emitting the WBXML
 * SWITCH_PAGE token followed by one of the page numbers, then writes tag tokens from that page's
 * list. A reader must track the current page the same way before mapping a token back to a name.
 * Every tag value lies between 0x05 and 0x3E, which keeps clear of the WBXML global tokens 0x00 to
 * 0x04 and leaves bits 0x40 and 0x80 free for the content and attribute flags. As interface fields
 * these are implicit compile-time constants, so code that uses them has the values inlined and
 * must be recompiled if a value here changes.
 */
package com.motorola.motosync.engine.protocol.framework;

/******************************************************************************
 * Class: EasWbxmlTag
 * Jobs: This file lists all the code pages and their tag values.
 * It basically gives the http layer a standard way of handling tags in
 * various code pages.
 
 *****************************************************************************/
public interface EasWbxmlTag 
{

	 /* WBXML Code pages */
	public static final int EAS_CP_AirSync 			            = 0;	
	/**
	 * Page numbers run without gaps from 0 (AirSync, above) to 20 (ItemOperations), so a page byte
	 * read from a stream can be range-checked against 0 and EAS_CP_ItemOperations before it is
	 * used to choose a tag list. The number is written as the single operand byte after
	 * SWITCH_PAGE (0x00); selecting Contacts therefore puts the bytes 0x00 0x01 on the wire.
	 */
	public static final int EAS_CP_Contacts 		            = 1;	
	/**
	 * Worked example: to write an Email Subject element with text, a writer sends 0x00 0x02 to
	 * select this page, then EAS_CP_EMAIL_Subject (0x14) with the content bit set, 0x14 | 0x40 =
	 * 0x54, then the string and an END token (0x01).
	 */
	public static final int EAS_CP_Email 			            = 2;	
	public static final int EAS_CP_AirNotify 		            = 3;	
	/**
	 * The Calendar tags below use the prefix EAS_CP_CALENDAR_ although this page constant is
	 * spelled Cal. Several other pages differ the same way (FOLDER, MEETING_RESP, ITEMESTIMATED,
	 * ItemOP, RESOLVE_RECIP, DocumentLib), so a page's tags are found by the section headings
	 * rather than by a shared prefix.
	 */
	public static final int EAS_CP_Cal 			                = 4;	
	public static final int EAS_CP_Move 			            = 5;	
	public static final int EAS_CP_ItemEstimate 	            = 6;	
	public static final int EAS_CP_FolderHierarchy              = 7;

	/**
	 * Pages from 8 upward continue the same numbering. Only the number itself matters: the page
	 * byte on the wire is this value, not a position in any list, so reordering these lines is
	 * harmless but changing a value is not.
	 */
	public static final int EAS_CP_MeetingResponse	            = 8;
	public static final int EAS_CP_Task				            = 9;
	public static final int EAS_CP_ResolveRecipient             = 10;
	public static final int EAS_CP_ValidateCert	                = 11;
	/**
	 * Tags for this page are named EAS_CP_CONTACT2_ and start again at 0x0005, independent of the
	 * Contacts page (1). IMAddress 0x0007 here and AssistantTelephoneNumber 0x0007 on page 1 are
	 * told apart only by which page is current.
	 */
	public static final int EAS_CP_Contact2		                = 12;
	/**
	 * Ping traffic needs a switch to this page first, because a WBXML body starts on page 0 and
	 * the Ping tags share their values with AirSync tags.
	 */
	public static final int EAS_CP_Ping			                = 13;
	public static final int EAS_CP_Provision	                = 14;
	public static final int EAS_CP_Search		                = 15;
	public static final int EAS_CP_Gal			                = 16;
	public static final int EAS_CP_AirSyncBase	                = 17;
	public static final int EAS_CP_Settings		                = 18;
	public static final int EAS_CP_DocumentLibrary              = 19;
	/**
	 * This is the highest page number declared here, so any page byte above 20 has no constant in
	 * this interface to map to.
	 */
	public static final int EAS_CP_ItemOperations               = 20;


	/***************************************************************************
	 *	Fixed tag values for the airsync code page 
	 *  (Refer to the WBXML reference for more information.)
	 **************************************************************************/
	public static final int EAS_CP_AIRSYNC_Sync			    = 0x0005;	
	/**
	 * Each tag list in this interface starts at 0x0005 because WBXML reserves tokens 0x00 to 0x04
	 * (SWITCH_PAGE, END, ENTITY, STR_I, LITERAL) on every page. A tag given a value below 5 would
	 * be read as one of those control tokens instead of as an element.
	 */
	public static final int EAS_CP_AIRSYNC_Responses		= 0x0006;	
	public static final int EAS_CP_AIRSYNC_Add				= 0x0007;	
	public static final int EAS_CP_AIRSYNC_Change			= 0x0008;	
	public static final int EAS_CP_AIRSYNC_Delete			= 0x0009;	
	public static final int EAS_CP_AIRSYNC_Fetch			= 0x000A;	
	public static final int EAS_CP_AIRSYNC_SyncKey			= 0x000B;	
	public static final int EAS_CP_AIRSYNC_ClientId		= 0x000C;	
	public static final int EAS_CP_AIRSYNC_ServerId			= 0x000D;
	public static final int EAS_CP_AIRSYNC_Status			= 0x000E;	
	/**
	 * Collection (0x0F) and Collections (0x1C) differ only by a trailing s. Both are valid tokens
	 * on this page, so using the wrong one still compiles and still encodes, and the mistake shows
	 * up only as the wrong element in the body.
	 */
	public static final int EAS_CP_AIRSYNC_Collection		= 0x000F;
	public static final int EAS_CP_AIRSYNC_Class			= 0x0010;	
	public static final int EAS_CP_AIRSYNC_Version			= 0x0011;	
	public static final int EAS_CP_AIRSYNC_CollectionId		= 0x0012;
	public static final int EAS_CP_AIRSYNC_GetChanges		= 0x0013;
	public static final int EAS_CP_AIRSYNC_MoreAvailable	= 0x0014;	
	public static final int EAS_CP_AIRSYNC_WindowSize		= 0x0015;
	/**
	 * Worked example of the flag bits: Commands written with child elements becomes 0x16 | 0x40 =
	 * 0x56 and is later closed by END. Written as an empty element, it is the bare value 0x16 and
	 * has no matching END.
	 */
	public static final int EAS_CP_AIRSYNC_Commands			= 0x0016;
	public static final int EAS_CP_AIRSYNC_Options			= 0x0017;	
	public static final int EAS_CP_AIRSYNC_FilterType		= 0x0018;	
	public static final int EAS_CP_AIRSYNC_Truncation		= 0x0019;	
	public static final int EAS_CP_AIRSYNC_RTFTruncation	= 0x001A;	
	public static final int EAS_CP_AIRSYNC_Conflict			= 0x001B;	
	public static final int EAS_CP_AIRSYNC_Collections		= 0x001C;	
	public static final int EAS_CP_AIRSYNC_ApplicationData	= 0x001D;	
	public static final int EAS_CP_AIRSYNC_DeletesAsMoves	= 0x001E;	
	public static final int EAS_CP_AIRSYNC_NotifyGUID		= 0x001F;	
	public static final int EAS_CP_AIRSYNC_Supported		= 0x0020;	
	public static final int EAS_CP_AIRSYNC_SoftDelete		= 0x0021;	
	public static final int EAS_CP_AIRSYNC_MIMESupport		= 0x0022;	
	public static final int EAS_CP_AIRSYNC_MIMETruncation	= 0x0023;	
	public static final int EAS_CP_AIRSYNC_Wait				= 0x0024;	
	public static final int EAS_CP_AIRSYNC_Limit			= 0x0025;	
	/**
	 * This is the highest AirSync value (0x26, or 38). It stays below 0x40, so OR-ing in the
	 * content bit cannot carry into the tag bits.
	 */
	public static final int EAS_CP_AIRSYNC_Partial			= 0x0026;

	/***************************************************************************
	 *	Fixed tag values for the Contacts code page 
	 *  (Refer to the WBXML reference for more information.)
	 **************************************************************************/
	public static final int EAS_CP_CONTACTS_Anniversary 				= 0x0005;
	/**
	 * Contacts values run without gaps from 0x05 to 0x3C, one token per field. A new tag added at
	 * the end must stay at or below 0x3F, or it would collide with the content flag when encoded.
	 */
	public static final int EAS_CP_CONTACTS_AssistantName 				= 0x0006;
	public static final int EAS_CP_CONTACTS_AssistantTelephoneNumber 	= 0x0007;
	public static final int EAS_CP_CONTACTS_Birthday 					= 0x0008;
	public static final int EAS_CP_CONTACTS_Body 						= 0x0009;
	public static final int EAS_CP_CONTACTS_BodySize 					= 0x000A;
	public static final int EAS_CP_CONTACTS_BodyTruncated 				= 0x000B;
	public static final int EAS_CP_CONTACTS_Business2TelephoneNumber 	= 0x000C;
	public static final int EAS_CP_CONTACTS_BusinessAddressCity 		= 0x000D;
	public static final int EAS_CP_CONTACTS_BusinessAddressCountry 		= 0x000E;
	public static final int EAS_CP_CONTACTS_BusinessAddressPostalCode 	= 0x000F;
	public static final int EAS_CP_CONTACTS_BusinessAddressState 		= 0x0010;
	public static final int EAS_CP_CONTACTS_BusinessAddressStreet 		= 0x0011;
	public static final int EAS_CP_CONTACTS_BusinessFaxNumber 			= 0x0012;
	public static final int EAS_CP_CONTACTS_BusinessTelephoneNumber 	= 0x0013;
	public static final int EAS_CP_CONTACTS_CarTelephoneNumber 			= 0x0014;
	public static final int EAS_CP_CONTACTS_Categories 					= 0x0015;
	public static final int EAS_CP_CONTACTS_Category 					= 0x0016;
	public static final int EAS_CP_CONTACTS_Children 					= 0x0017;
	public static final int EAS_CP_CONTACTS_Child 						= 0x0018;
	public static final int EAS_CP_CONTACTS_CompanyName 				= 0x0019;
	public static final int EAS_CP_CONTACTS_Department 					= 0x001A;
	public static final int EAS_CP_CONTACTS_Email1Address 				= 0x001B;
	public static final int EAS_CP_CONTACTS_Email2Address 				= 0x001C;
	public static final int EAS_CP_CONTACTS_Email3Address 				= 0x001D;
	public static final int EAS_CP_CONTACTS_FileAs 						= 0x001E;
	public static final int EAS_CP_CONTACTS_FirstName 					= 0x001F;
	public static final int EAS_CP_CONTACTS_Home2TelephoneNumber 		= 0x0020;
	public static final int EAS_CP_CONTACTS_HomeAddressCity 			= 0x0021;
	public static final int EAS_CP_CONTACTS_HomeAddressCountry 			= 0x0022;
	public static final int EAS_CP_CONTACTS_HomeAddressPostalCode 		= 0x0023;
	public static final int EAS_CP_CONTACTS_HomeAddressState 			= 0x0024;
	public static final int EAS_CP_CONTACTS_HomeAddressStreet 			= 0x0025;
	public static final int EAS_CP_CONTACTS_HomeFaxNumber 				= 0x0026;
	public static final int EAS_CP_CONTACTS_HomeTelephoneNumber 		= 0x0027;
	public static final int EAS_CP_CONTACTS_JobTitle 					= 0x0028;
	public static final int EAS_CP_CONTACTS_LastName 					= 0x0029;
	public static final int EAS_CP_CONTACTS_MiddleName 					= 0x002A;
	public static final int EAS_CP_CONTACTS_MobileTelephoneNumber 		= 0x002B;
	public static final int EAS_CP_CONTACTS_OfficeLocation 				= 0x002C;
	public static final int EAS_CP_CONTACTS_OtherAddressCity 			= 0x002D;
	public static final int EAS_CP_CONTACTS_OtherAddressCountry 		= 0x002E;
	public static final int EAS_CP_CONTACTS_OtherAddressPostalCode 		= 0x002F;
	public static final int EAS_CP_CONTACTS_OtherAddressState 			= 0x0030;
	public static final int EAS_CP_CONTACTS_OtherAddressStreet 			= 0x0031;
	public static final int EAS_CP_CONTACTS_PagerNumber 				= 0x0032;
	public static final int EAS_CP_CONTACTS_RadioTelephoneNumber 		= 0x0033;
	public static final int EAS_CP_CONTACTS_Spouse 						= 0x0034;
	public static final int EAS_CP_CONTACTS_Suffix 						= 0x0035;
	public static final int EAS_CP_CONTACTS_Title 						= 0x0036;
	public static final int EAS_CP_CONTACTS_Webpage 					= 0x0037;
	public static final int EAS_CP_CONTACTS_YomiCompanyName 			= 0x0038;
	public static final int EAS_CP_CONTACTS_YomiFirstName 				= 0x0039;
	public static final int EAS_CP_CONTACTS_YomiLastName 				= 0x003A;
	public static final int EAS_CP_CONTACTS_CompressedRTF 				= 0x003B;
	/**
	 * 0x3C is the largest Contacts value. With the content bit set it is sent as 0x7C, which still
	 * leaves the attribute bit 0x80 clear.
	 */
	public static final int EAS_CP_CONTACTS_Picture 					= 0x003C;

	/***************************************************************************
	 *	Tags for the Contacts2 code page
	 *  (Refer to the WBXML reference for more information.)
	 **************************************************************************/
   	public static final int EAS_CP_CONTACT2_CustomerId 				= 0x0005;
   	/**
   	 * These tokens are valid only after switching to page EAS_CP_Contact2 (12). The same values on
   	 * the Contacts page (1) name different fields, so a writer that omits the switch produces a
   	 * well-formed body with the wrong elements.
   	 */
   	public static final int EAS_CP_CONTACT2_GovernmentId 			= 0x0006;
   	public static final int EAS_CP_CONTACT2_IMAddress 				= 0x0007;
   	public static final int EAS_CP_CONTACT2_IMAddress2 				= 0x0008;
   	public static final int EAS_CP_CONTACT2_IMAddress3 				= 0x0009;
   	public static final int EAS_CP_CONTACT2_ManagerName 			= 0x000A;
   	public static final int EAS_CP_CONTACT2_CompanyMainPhone 		= 0x000B;
   	public static final int EAS_CP_CONTACT2_AccountName 			= 0x000C;
   	public static final int EAS_CP_CONTACT2_NickName 				= 0x000D;
   	public static final int EAS_CP_CONTACT2_MMS 					= 0x000E;

	/***************************************************************************
	 *	Tags for the Calendar code page
	 *  (Refer to the WBXML reference for more information.)
	 **************************************************************************/
	public static final int EAS_CP_CALENDAR_TimeZone 			            = 0x0005;
	/**
	 * Calendar tags are selected with page EAS_CP_Cal (4) and cover 0x05 to 0x2A with no gaps.
	 */
	public static final int EAS_CP_CALENDAR_AllDayEvent                     = 0x0006;
	public static final int EAS_CP_CALENDAR_Attendees		                = 0x0007;
	public static final int EAS_CP_CALENDAR_Attendee		                = 0x0008;
	public static final int EAS_CP_CALENDAR_Attendee_Email	                = 0x0009;
	public static final int EAS_CP_CALENDAR_Attendee_Name	                = 0x000A;
	public static final int EAS_CP_CALENDAR_Body			                = 0x000B;
	public static final int EAS_CP_CALENDAR_BodyTruncated	                = 0x000C;
	public static final int EAS_CP_CALENDAR_BusyStatus		                = 0x000D;
	public static final int EAS_CP_CALENDAR_Categories		                = 0x000E;
	public static final int EAS_CP_CALENDAR_Category		                = 0x000F;
	public static final int EAS_CP_CALENDAR_Compressed_RTF	                = 0x0010;
	public static final int EAS_CP_CALENDAR_DTStamp			                = 0x0011;
	public static final int EAS_CP_CALENDAR_EndTime			                = 0x0012;
	/**
	 * The singular Exception has the lower value (0x13) and the plural Exceptions the higher
	 * (0x14). This is the reverse of Attendees/Attendee (0x07/0x08) and Categories/Category
	 * (0x0E/0x0F) above, so the order cannot be inferred from the singular and plural names.
	 */
	public static final int EAS_CP_CALENDAR_Exception		                = 0x0013;
	public static final int EAS_CP_CALENDAR_Exceptions		                = 0x0014;
	public static final int EAS_CP_CALENDAR_Exception_IsDeleted             = 0x0015;
	public static final int EAS_CP_CALENDAR_Exception_StartTime	            = 0x0016;
	public static final int EAS_CP_CALENDAR_Location						= 0x0017;
	public static final int EAS_CP_CALENDAR_MeetingStatus					= 0x0018;
	public static final int EAS_CP_CALENDAR_Organizer_Email					= 0x0019;
	public static final int EAS_CP_CALENDAR_Organizer_Name					= 0x001A;
	public static final int EAS_CP_CALENDAR_Recurrence						= 0x001B;
	/**
	 * The Calendar recurrence fields 0x1C to 0x23 share their names with the Email recurrence
	 * fields 0x29 to 0x30 but not their values. Converting code must take the constant from the
	 * page actually in effect; Recurrence_Type, for instance, is 0x1C here and 0x29 on Email.
	 */
	public static final int EAS_CP_CALENDAR_Recurrence_Type					= 0x001C;
	public static final int EAS_CP_CALENDAR_Recurrence_Until				= 0x001D;
	public static final int EAS_CP_CALENDAR_Recurrence_Occurrences			= 0x001E;
	public static final int EAS_CP_CALENDAR_Recurrence_Interval				= 0x001F;
	public static final int EAS_CP_CALENDAR_Recurrence_DayOfWeek			= 0x0020;
	public static final int EAS_CP_CALENDAR_Recurrence_DayOfMonth			= 0x0021;
	public static final int EAS_CP_CALENDAR_Recurrence_WeekOfMonth			= 0x0022;
	public static final int EAS_CP_CALENDAR_Recurrence_MonthOfYear			= 0x0023;
	public static final int EAS_CP_CALENDAR_Reminder_MinsBefore				= 0x0024;
	public static final int EAS_CP_CALENDAR_Sensitivity						= 0x0025;
	public static final int EAS_CP_CALENDAR_Subject							= 0x0026;
	public static final int EAS_CP_CALENDAR_StartTime    					= 0x0027;
	public static final int EAS_CP_CALENDAR_UID				                = 0x0028;
	public static final int EAS_CP_CALENDAR_Attendee_Status	                = 0x0029;
	public static final int EAS_CP_CALENDAR_Attendee_Type					= 0x002A;


	/***************************************************************************
	*	Fixed tag values for the Email code page 
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int EAS_CP_EMAIL_Attachment 	    = 0x0005; 
	/**
	 * Email values run from 0x05 to 0x3E without gaps, the highest tag value in this interface.
	 * Even so, 0x3E | 0x40 = 0x7E still leaves the attribute bit 0x80 clear.
	 */
	public static final int EAS_CP_EMAIL_Attachments        = 0x0006;
	public static final int EAS_CP_EMAIL_AttName 	        = 0x0007; 	
	public static final int EAS_CP_EMAIL_AttSize 	        = 0x0008; 
	public static final int EAS_CP_EMAIL_Att0Id 	        = 0x0009;
	public static final int EAS_CP_EMAIL_AttMethod 	        = 0x000A;
	public static final int EAS_CP_EMAIL_AttRemoved 	    = 0x000B;
	public static final int EAS_CP_EMAIL_Body 		        = 0x000C;
	public static final int EAS_CP_EMAIL_BodySize 	        = 0x000D;
	public static final int EAS_CP_EMAIL_BodyTruncated 	    = 0x000E;
	public static final int EAS_CP_EMAIL_DateReceived 	    = 0x000F;
	public static final int EAS_CP_EMAIL_DisplayName 	    = 0x0010;
	public static final int EAS_CP_EMAIL_DisplayTo 	        = 0x0011;
	public static final int EAS_CP_EMAIL_Importance 	    = 0x0012;
	public static final int EAS_CP_EMAIL_MessageClass 	    = 0x0013;
	public static final int EAS_CP_EMAIL_Subject 	        = 0x0014;
	public static final int EAS_CP_EMAIL_Read 		        = 0x0015;
	public static final int EAS_CP_EMAIL_To 		        = 0x0016;
	public static final int EAS_CP_EMAIL_CC			        = 0x0017;
	public static final int EAS_CP_EMAIL_From 		        = 0x0018;
	public static final int EAS_CP_EMAIL_ReplyTo 	        = 0x0019;
	/**
	 * Email reuses field names from the Calendar page (AllDayEvent, DTStamp, EndTime, Location,
	 * TimeZone, Sensitivity) with different values. For example, AllDayEvent is 0x1A here but 0x06
	 * as EAS_CP_CALENDAR_AllDayEvent, so copying a constant from one block into code for the other
	 * compiles but encodes a different element.
	 */
	public static final int EAS_CP_EMAIL_AllDayEvent	    = 0x001A;
	public static final int EAS_CP_EMAIL_Categories	        = 0x001B;
	public static final int EAS_CP_EMAIL_Category 	        = 0x001C;
	public static final int EAS_CP_EMAIL_DTStamp		    = 0x001D;
	public static final int EAS_CP_EMAIL_EndTime		    = 0x001E;
	public static final int EAS_CP_EMAIL_InstanceType	    = 0x001F;
	public static final int EAS_CP_EMAIL_IntDBusyStatus	    = 0x0020;
	public static final int EAS_CP_EMAIL_Location 	        = 0x0021;
	public static final int EAS_CP_EMAIL_MeetingRequest	    = 0x0022;
	public static final int EAS_CP_EMAIL_Organizer		    = 0x0023;
	public static final int EAS_CP_EMAIL_RecurrenceId	    = 0x0024;
	public static final int EAS_CP_EMAIL_Reminder		    = 0x0025;
	public static final int EAS_CP_EMAIL_ResponseRequested  = 0x0026;
	public static final int EAS_CP_EMAIL_Recurrences	    = 0x0027; 
	/**
	 * Here the plural Recurrences (0x27) comes before the singular Recurrence (0x28), like
	 * Attachment/Attachments at 0x05/0x06 but unlike Categories/Category at 0x1B/0x1C.
	 */
	public static final int EAS_CP_EMAIL_Recurrence		    = 0x0028;

	/* Be careful Recurrence has an underscore, different from Recurrences, without below */
	public static final int EAS_CP_EMAIL_Recurrence_Type		    =	0x0029;
	public static final int EAS_CP_EMAIL_Recurrence_Until			=	0x002A;
	public static final int EAS_CP_EMAIL_Recurrence_Occurrences		=	0x002B;
	public static final int EAS_CP_EMAIL_Recurrence_Interval		=	0x002C;
	/**
	 * DayOfWeek (0x2D) comes before DayOfMonth (0x2E) here, as on the Calendar page (0x20, 0x21).
	 * The Task page instead lists RecurrenceDayOfMonth (0x15) before RecurrenceDayOfWeek (0x16),
	 * so mapping between pages by offset rather than by name would swap these two fields.
	 */
	public static final int EAS_CP_EMAIL_Recurrence_DayOfWeek		=	0x002D;
	public static final int EAS_CP_EMAIL_Recurrence_DayOfMonth		=	0x002E;
	public static final int EAS_CP_EMAIL_Recurrence_WeekOfMonth		=	0x002F;
	public static final int EAS_CP_EMAIL_Recurrence_MonthOfYear		=	0x0030;
	/* Ok, now we are back on track, with underscore */
	public static final int EAS_CP_EMAIL_StartTime    		=	0x0031;
	public static final int EAS_CP_EMAIL_Sensitivity		=	0x0032;
	/**
	 * TimeZone is 0x33 on this page and 0x05 on the Calendar page. A parser that already handles
	 * calendar time zones needs a separate case for this value.
	 */
	public static final int EAS_CP_EMAIL_TimeZone			=	0x0033;
	public static final int EAS_CP_EMAIL_GlobalObjId		=	0x0034;
	public static final int EAS_CP_EMAIL_ThreadTopic		=	0x0035;
	public static final int EAS_CP_EMAIL_MIMEData        	=	0x0036;
	public static final int EAS_CP_EMAIL_MIMETruncated		=	0x0037;
	public static final int EAS_CP_EMAIL_MIMESize			=	0x0038;
	public static final int EAS_CP_EMAIL_InternetCPID		=	0x0039;
	public static final int EAS_CP_EMAIL_Flag				=	0x003A;
	public static final int EAS_CP_EMAIL_FlagStatus			=	0x003B;
	public static final int EAS_CP_EMAIL_ContentClass		=	0x003C;
	public static final int EAS_CP_EMAIL_FlagType			=	0x003D;
	/**
	 * CompleteTime, at 0x3E, is the last Email tag. Only 0x3F remains free on this page below the
	 * content-flag bit.
	 */
	public static final int EAS_CP_EMAIL_CompleteTime		=	0x003E;


	/***************************************************************************
	*	Fixed tag values for the FolderHierarchy code page
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int EAS_CP_FOLDER_Folders 	        = 0x0005;
	/**
	 * FolderHierarchy tokens are read after switching to page 7 and run from 0x05 to 0x18 with no
	 * gaps. Several names repeat AirSync names with different values: ServerId 0x08, SyncKey 0x12
	 * and Status 0x0C here, against 0x0D, 0x0B and 0x0E on AirSync.
	 */
	public static final int EAS_CP_FOLDER_Folder 	        = 0x0006;
	public static final int EAS_CP_FOLDER_DisplayName       = 0x0007;
	public static final int EAS_CP_FOLDER_ServerId 	        = 0x0008;
	public static final int EAS_CP_FOLDER_ParentId 	        = 0x0009;
	public static final int EAS_CP_FOLDER_Type 		        = 0x000A;
	public static final int EAS_CP_FOLDER_Response 	        = 0x000B;
	public static final int EAS_CP_FOLDER_Status 	        = 0x000C;
	public static final int EAS_CP_FOLDER_ContentClass 	    = 0x000D;
	public static final int EAS_CP_FOLDER_Changes 			= 0x000E;
	public static final int EAS_CP_FOLDER_Add 		        = 0x000F;
	public static final int EAS_CP_FOLDER_Delete            = 0x0010;
	public static final int EAS_CP_FOLDER_Update 			= 0x0011;
	public static final int EAS_CP_FOLDER_SyncKey 			= 0x0012;
	/**
	 * CreateCmd, DeleteCmd, UpdateCmd and SyncCmd (0x13 to 0x16) are tokens separate from Add,
	 * Delete and Update (0x0F to 0x11) on this same page. The two groups cannot stand in for one
	 * another.
	 */
	public static final int EAS_CP_FOLDER_CreateCmd 		= 0x0013;
	public static final int EAS_CP_FOLDER_DeleteCmd 		= 0x0014;
	public static final int EAS_CP_FOLDER_UpdateCmd 		= 0x0015;
	public static final int EAS_CP_FOLDER_SyncCmd 			= 0x0016;
	public static final int EAS_CP_FOLDER_Count 		    = 0x0017;
	public static final int EAS_CP_FOLDER_Version 		    = 0x0018;


	/***************************************************************************
	*	Fixed tag values for the MeetingResponse code page
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int 	EAS_CP_MEETING_RESP_MeetingResponse = 0x0007;
	/**
	 * These entries are not in value order. Sorted, they are CalId 0x05, CollectionId 0x06,
	 * MeetingResponse 0x07, ReqId 0x08, Request 0x09, Result 0x0A, Status 0x0B, UserResponse 0x0C
	 * and Version 0x0D, each value used once. A new tag should be checked against the whole block,
	 * not just the last line.
	 */
	public static final int 	EAS_CP_MEETING_RESP_Request			= 0x0009;
	public static final int 	EAS_CP_MEETING_RESP_Result			= 0x000A;
	public static final int 	EAS_CP_MEETING_RESP_CalId			= 0x0005;
	public static final int 	EAS_CP_MEETING_RESP_Status			= 0x000B;
	public static final int 	EAS_CP_MEETING_RESP_UserResponse	= 0x000C;
	public static final int 	EAS_CP_MEETING_RESP_CollectionId	= 0x0006;
	public static final int 	EAS_CP_MEETING_RESP_ReqId			= 0x0008;
	public static final int 	EAS_CP_MEETING_RESP_Version			= 0x000D;


	/***************************************************************************
	*	Fixed tag values for the Tasks code page
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int 	EAS_CP_TASK_Body					= 0x0005;
	/**
	 * Task tokens need page EAS_CP_Task (9) and span 0x05 to 0x21 without gaps. Unlike Email and
	 * Calendar, recurrence fields here are single words such as RecurrenceType rather than names
	 * with an underscore.
	 */
	public static final int 	EAS_CP_TASK_BodySize				= 0x0006;
	public static final int 	EAS_CP_TASK_BodyTruncated			= 0x0007;
	public static final int 	EAS_CP_TASK_Categories				= 0x0008;
	public static final int 	EAS_CP_TASK_Category				= 0x0009;
	public static final int 	EAS_CP_TASK_Complete				= 0x000A;
	public static final int 	EAS_CP_TASK_DateCompleted			= 0x000B;
	public static final int 	EAS_CP_TASK_DueDate					= 0x000C;
	public static final int 	EAS_CP_TASK_UTCDueDate				= 0x000D;
	public static final int 	EAS_CP_TASK_Importance				= 0x000E;
	public static final int 	EAS_CP_TASK_Recurrence				= 0x000F;
	public static final int 	EAS_CP_TASK_RecurrenceType			= 0x0010;
	public static final int 	EAS_CP_TASK_RecurrenceStart			= 0x0011;
	public static final int 	EAS_CP_TASK_RecurrenceUntil			= 0x0012;
	public static final int 	EAS_CP_TASK_RecurrenceOccurrences	= 0x0013;
	public static final int 	EAS_CP_TASK_RecurrenceInterval		= 0x0014;
	public static final int 	EAS_CP_TASK_RecurrenceDayOfMonth	= 0x0015;
	public static final int 	EAS_CP_TASK_RecurrenceDayOfWeek		= 0x0016;
	public static final int 	EAS_CP_TASK_RecurrenceWeekOfMonth	= 0x0017;
	public static final int 	EAS_CP_TASK_RecurrenceMonthOfYear	= 0x0018;
	public static final int 	EAS_CP_TASK_RecurrenceRegenerate	= 0x0019;
	public static final int 	EAS_CP_TASK_RecurrenceDeadOccur		= 0x001A;
	public static final int 	EAS_CP_TASK_ReminderSet				= 0x001B;
	public static final int 	EAS_CP_TASK_ReminderTime			= 0x001C;
	public static final int 	EAS_CP_TASK_Sensitivity				= 0x001D;
	public static final int 	EAS_CP_TASK_StartDate				= 0x001E;
	public static final int 	EAS_CP_TASK_UTCStartDate			= 0x001F;
	public static final int 	EAS_CP_TASK_Subject					= 0x0020;
	public static final int 	EAS_CP_TASK_CompressedRTF			= 0x0021;


	/***************************************************************************
	*	Fixed tag values for the Move code page
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int 	EAS_CP_MOVE_MoveItems				= 0x0005;
	/**
	 * Move tokens (page 5) cover 0x05 to 0x0C. DstMsgId takes 0x0C, after Response and Status,
	 * rather than sitting next to the other id tokens at 0x07 to 0x09.
	 */
	public static final int 	EAS_CP_MOVE_Move					= 0x0006; 	
	public static final int 	EAS_CP_MOVE_SrcMsgId 				= 0x0007;	
	public static final int 	EAS_CP_MOVE_SrcFldId 				= 0x0008;
	public static final int 	EAS_CP_MOVE_DstFldId 				= 0x0009;
	public static final int 	EAS_CP_MOVE_Response 				= 0x000A;
	public static final int 	EAS_CP_MOVE_Status 					= 0x000B;
	public static final int 	EAS_CP_MOVE_DstMsgId 				= 0x000C;


	/***************************************************************************
	*	Fixed tag values for the GAL code page
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int 	EAS_CP_GAL_DisplayName				= 0x0005;
	/**
	 * GAL tokens belong to page EAS_CP_Gal (16) and span 0x05 to 0x0F. DisplayName 0x05 here is
	 * distinct from FolderHierarchy DisplayName 0x07 and Email DisplayName 0x10.
	 */
	public static final int 	EAS_CP_GAL_Phone					= 0x0006; 	
	public static final int 	EAS_CP_GAL_Office 					= 0x0007;	
	public static final int 	EAS_CP_GAL_Title 					= 0x0008;
	public static final int 	EAS_CP_GAL_Company 					= 0x0009;
	public static final int 	EAS_CP_GAL_Alias 					= 0x000A;
	public static final int 	EAS_CP_GAL_FirstName 				= 0x000B;
	public static final int 	EAS_CP_GAL_LastName 				= 0x000C;
	public static final int 	EAS_CP_GAL_HomePhone 				= 0x000D;
	public static final int 	EAS_CP_GAL_MobilePhone 				= 0x000E;
	public static final int 	EAS_CP_GAL_EmailAddress 			= 0x000F;

	
	/***************************************************************************
	*	Fixed tag values for the Sync ItemEstimate code page
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int 	EAS_CP_ITEMESTIMATED_GetItemEstimate	= 0x0005;
	/**
	 * These are selected with page EAS_CP_ItemEstimate (6) even though the prefix is spelled
	 * ITEMESTIMATED. Values run from 0x05 to 0x0E, and Collections/Collection (0x07/0x08) differ
	 * from the AirSync pair (0x1C/0x0F).
	 */
	public static final int 	EAS_CP_ITEMESTIMATED_Version 			= 0x0006;	
	public static final int 	EAS_CP_ITEMESTIMATED_Collections 		= 0x0007;
	public static final int 	EAS_CP_ITEMESTIMATED_Collection 		= 0x0008;
	public static final int 	EAS_CP_ITEMESTIMATED_Class 				= 0x0009;
	public static final int 	EAS_CP_ITEMESTIMATED_CollectionId 		= 0x000A;
	public static final int 	EAS_CP_ITEMESTIMATED_DateTime 			= 0x000B;
	public static final int 	EAS_CP_ITEMESTIMATED_Estimate 			= 0x000C;
	public static final int 	EAS_CP_ITEMESTIMATED_Response 			= 0x000D;
	public static final int 	EAS_CP_ITEMESTIMATED_Status 			= 0x000E;

	/***************************************************************************
	*	Fixed tag values for the ItemOperations code page
	*  (Refer to the WBXML reference for more information.)
	**************************************************************************/
	public static final int 	EAS_CP_ItemOP_ItemOperations 			= 0x0005;
	/**
	 * ItemOperations tokens need page 20. Fetch is 0x06 here but 0x0A on AirSync, so the page
	 * decides which Fetch is meant.
	 */
	public static final int 	EAS_CP_ItemOP_Fetch 					= 0x0006; 	
	public static final int 	EAS_CP_ItemOP_Store 					= 0x0007;	
	public static final int 	EAS_CP_ItemOP_Options 					= 0x0008;
	public static final int 	EAS_CP_ItemOP_Range 					= 0x0009;
	public static final int 	EAS_CP_ItemOP_Total 					= 0x000A;
	public static final int 	EAS_CP_ItemOP_Properties 				= 0x000B;
	public static final int 	EAS_CP_ItemOP_Data 						= 0x000C;
	public static final int 	EAS_CP_ItemOP_Status 					= 0x000D;
	public static final int 	EAS_CP_ItemOP_Response 					= 0x000E;
	public static final int 	EAS_CP_ItemOP_Version 					= 0x000F;
	/**
	 * Schema is 0x10 on this page and 0x1C on the Search page.
	 */
	public static final int 	EAS_CP_ItemOP_Schema 					= 0x0010;
	public static final int 	EAS_CP_ItemOP_Part 						= 0x0011;
	public static final int 	EAS_CP_ItemOP_EmptyFolderContents		= 0x0012;
	public static final int 	EAS_CP_ItemOP_DeleteSubFolders			= 0x0013;


	
	/***************************************************************************
	 * Fixed tag values for the Provision code page
	 * (Refer to the WBXML reference for more information.)
	 **************************************************************************/
	public static final int EAS_CP_PROVISION_Provision 				= 0x0005;
	/**
	 * Provision tokens need page EAS_CP_Provision (14) and reach 0x3A (Hash). Only Contacts (0x3C)
	 * and Email (0x3E) go higher, and every one of them stays below 0x40.
	 */
	public static final int EAS_CP_PROVISION_Policies				= 0x0006;
	public static final int EAS_CP_PROVISION_Policy 				= 0x0007;
	public static final int EAS_CP_PROVISION_PolicyType 			= 0x0008;
	public static final int EAS_CP_PROVISION_PolicyKey 				= 0x0009;
	public static final int EAS_CP_PROVISION_Data 					= 0x000A;
	public static final int EAS_CP_PROVISION_Status 				= 0x000B;
	public static final int EAS_CP_PROVISION_RemoteWipe 			= 0x000C;
	public static final int EAS_CP_PROVISION_EASProvisionDoc 		= 0x000D;
	public static final int EAS_CP_PROVISION_DevicePasswordEnabled 	= 0x000E;
	public static final int EAS_CP_PROVISION_AlphanumericDevicePasswordRequired = 0x000F;
	public static final int EAS_CP_PROVISION_RequireStorageCardEncryption = 0x0010;
	public static final int EAS_CP_PROVISION_DeviceEncryptionEnabled	= 0x0010;
	public static final int EAS_CP_PROVISION_PasswordRecoveryEnabled	= 0x0011;
	public static final int EAS_CP_PROVISION_AttachmentsEnabled 	= 0x0013;
	public static final int EAS_CP_PROVISION_MinDevicePasswordLength= 0x0014;
	public static final int EAS_CP_PROVISION_MaxInactivityTimeDeviceLock = 0x0015;
	public static final int EAS_CP_PROVISION_MaxDevicePasswordFailedAttempts = 0x0016;
	public static final int EAS_CP_PROVISION_MaxAttachmentSize 		= 0x0017;
	public static final int EAS_CP_PROVISION_AllowSimpleDevicePassword = 0x0018;
	public static final int EAS_CP_PROVISION_DevicePasswordExpiration = 0x0019;
	public static final int EAS_CP_PROVISION_DevicePasswordHistory 	= 0x001A;
	public static final int EAS_CP_PROVISION_AllowStorageCard 		= 0x001B;
	public static final int EAS_CP_PROVISION_AllowCamera 			= 0x001C;
	public static final int EAS_CP_PROVISION_RequireDeviceEncryption = 0x001D;
	public static final int EAS_CP_PROVISION_AllowUnsignedApplications = 0x001E;
	public static final int EAS_CP_PROVISION_AllowUnsignedInstallationPackages = 0x001F;
	public static final int EAS_CP_PROVISION_MinDevicePasswordComplexCharacters = 0x0020;
	public static final int EAS_CP_PROVISION_AllowWiFi 				= 0x0021;
	public static final int EAS_CP_PROVISION_AllowTextMessaging 	= 0x0022;
	public static final int EAS_CP_PROVISION_AllowPOPIMAPEmail 		= 0x0023;
	public static final int EAS_CP_PROVISION_AllowBluetooth 		= 0x0024;
	public static final int EAS_CP_PROVISION_AllowIrDA 				= 0x0025;
	public static final int EAS_CP_PROVISION_RequireManualSyncWhenRoaming = 0x0026;
	public static final int EAS_CP_PROVISION_AllowDesktopSync 		= 0x0027;
	public static final int EAS_CP_PROVISION_MaxCalendarAgeFilter 	= 0x0028;
	public static final int EAS_CP_PROVISION_AllowHTMLEmail 		= 0x0029;
	public static final int EAS_CP_PROVISION_MaxEmailAgeFilter 		= 0x002A;
	public static final int EAS_CP_PROVISION_MaxEmailBodyTruncationSize = 0x002B;
	public static final int EAS_CP_PROVISION_MaxEmailHTMLBodyTruncationSize = 0x002C;
	public static final int EAS_CP_PROVISION_RequireSignedSMIMEMessages = 0x002D;
	public static final int EAS_CP_PROVISION_RequireEncryptedSMIMEMessages = 0x002E;
	public static final int EAS_CP_PROVISION_RequireSignedSMIMEAlgorithm = 0x002F;
	public static final int EAS_CP_PROVISION_RequireEncryptionSMIMEAlgorithm = 0x0030;
	public static final int EAS_CP_PROVISION_AllowSMIMEEncryptionAlgorithmNegotiation = 0x0031;
	public static final int EAS_CP_PROVISION_AllowSMIMESoftCerts 	= 0x0032;
	public static final int EAS_CP_PROVISION_AllowBrowser 			= 0x0033;
	public static final int EAS_CP_PROVISION_AllowConsumerEmail 	= 0x0034;
	public static final int EAS_CP_PROVISION_AllowRemoteDesktop 	= 0x0035;
	public static final int EAS_CP_PROVISION_AllowInternetSharing 	= 0x0036;
	public static final int EAS_CP_PROVISION_UnapprovedInROMApplicationList = 0x0037;
	public static final int EAS_CP_PROVISION_ApplicationName 		= 0x0038;
	public static final int EAS_CP_PROVISION_ApprovedApplicationList = 0x0039;
	public static final int EAS_CP_PROVISION_Hash 					= 0x003A;

	/***********************************************************************************
	 * Fixed tag values for the Ping code page 
	 * (Refer to the WBXML reference for more information.)
	 **********************************************************************************/
	public static final int EAS_CP_PING_Ping 			= 0x0005;
	/**
	 * Ping tokens belong to page 13. Worked example of a body: 0x00 0x0D to switch page, 0x45
	 * (Ping 0x05 | 0x40), 0x48 (HBI 0x08 | 0x40), then an inline string as STR_I 0x03, the text
	 * and a 0x00 terminator, then 0x01 to close HBI and 0x01 to close Ping.
	 */
	public static final int EAS_CP_PING_AutdState		= 0x0006;
	public static final int EAS_CP_PING_Status 			= 0x0007;
	public static final int EAS_CP_PING_HBI 			= 0x0008;
	public static final int EAS_CP_PING_Folders 		= 0x0009;
	public static final int EAS_CP_PING_Folder 			= 0x000A;
	public static final int EAS_CP_PING_Id 				= 0x000B;
	public static final int EAS_CP_PING_Class 			= 0x000C;
	public static final int EAS_CP_PING_MaxFolders 		= 0x000D;


	/***********************************************************************************
	 * Fixed tag values for the ResolveRecipients code page 
	 * (Refer to the WBXML reference for more information.)
	 **********************************************************************************/
	public static final int 	EAS_CP_RESOLVE_RECIP_ResolveRecipients		= 0x0005;
	/**
	 * These are selected with page EAS_CP_ResolveRecipient (10), whose name is singular, while the
	 * top tag is ResolveRecipients. Values run from 0x05 to 0x15.
	 */
	public static final int 	EAS_CP_RESOLVE_RECIP_Response				= 0x0006;
	public static final int 	EAS_CP_RESOLVE_RECIP_Status					= 0x0007;
	public static final int 	EAS_CP_RESOLVE_RECIP_Type					= 0x0008;
	public static final int 	EAS_CP_RESOLVE_RECIP_Recipient				= 0x0009;
	public static final int 	EAS_CP_RESOLVE_RECIP_DisplayName			= 0x000A;
	public static final int 	EAS_CP_RESOLVE_RECIP_EmailAddress			= 0x000B;
	public static final int 	EAS_CP_RESOLVE_RECIP_Certificates			= 0x000C;
	public static final int 	EAS_CP_RESOLVE_RECIP_Certificate			= 0x000D;
	public static final int 	EAS_CP_RESOLVE_RECIP_MiniCert				= 0x000E;
	public static final int 	EAS_CP_RESOLVE_RECIP_Options				= 0x000F;
	public static final int 	EAS_CP_RESOLVE_RECIP_To						= 0x0010;
	public static final int 	EAS_CP_RESOLVE_RECIP_CertRertrieval			= 0x0011;
	public static final int 	EAS_CP_RESOLVE_RECIP_RecipientCount			= 0x0012;
	public static final int 	EAS_CP_RESOLVE_RECIP_MaxCertificates		= 0x0013;
	public static final int 	EAS_CP_RESOLVE_RECIP_MaxAmbiguousRecipients	= 0x0014;
	public static final int 	EAS_CP_RESOLVE_RECIP_CertificateCount		= 0x0015;
	


	/***********************************************************************************
	 * Fixed tag values for the Search code page 
	 * (Refer to the WBXML reference for more information.)
	 **********************************************************************************/
	public static final int 	EAS_CP_SEARCH_Search		= 0x0005;
	/**
	 * Search tokens need page 15 and run from 0x05 to 0x1D with no gaps. Status is 0x0C here,
	 * against 0x07 on Ping and 0x0E on AirSync.
	 */
	public static final int 	EAS_CP_SEARCH_Stores		= 0x0006;
	public static final int 	EAS_CP_SEARCH_Store			= 0x0007;
	public static final int 	EAS_CP_SEARCH_Name			= 0x0008;
	public static final int 	EAS_CP_SEARCH_Query			= 0x0009;
	public static final int 	EAS_CP_SEARCH_Options		= 0x000A;
	public static final int 	EAS_CP_SEARCH_Range			= 0x000B;
	public static final int 	EAS_CP_SEARCH_Status		= 0x000C;
	public static final int 	EAS_CP_SEARCH_Response		= 0x000D;
	public static final int 	EAS_CP_SEARCH_Result		= 0x000E;
	public static final int 	EAS_CP_SEARCH_Properties		= 0x000F;
	public static final int 	EAS_CP_SEARCH_Total			= 0x0010;
	public static final int 	EAS_CP_SEARCH_EqualTo		= 0x0011;
	public static final int 	EAS_CP_SEARCH_Value			= 0x0012;
	public static final int 	EAS_CP_SEARCH_And			= 0x0013;
	public static final int 	EAS_CP_SEARCH_Or			= 0x0014;
	public static final int 	EAS_CP_SEARCH_FreeText		= 0x0015;
	public static final int 	EAS_CP_SEARCH_SubstringOp	= 0x0016;
	public static final int 	EAS_CP_SEARCH_DeepTraversal	= 0x0017;
	public static final int 	EAS_CP_SEARCH_LongId		= 0x0018;
	public static final int 	EAS_CP_SEARCH_RebuildResults= 0x0019;
	public static final int 	EAS_CP_SEARCH_LessThan		= 0x001A;
	public static final int 	EAS_CP_SEARCH_GreaterThan	= 0x001B;
	public static final int 	EAS_CP_SEARCH_Schema		= 0x001C;
	public static final int 	EAS_CP_SEARCH_Supported = 0x001D;


	/***************************************************************************
	 * Fixed tag values for the Settings code page 
	 * (Refer to the WBXML reference for more information.)
	 **************************************************************************/
	public static final int EAS_CP_Settings_Settings 						= 0x0005;
	/**
	 * The page constant EAS_CP_Settings (18) and the tag EAS_CP_Settings_Settings (0x05) differ
	 * only by the suffix. One is a page byte and the other a tag token, and because every constant
	 * here is a plain int, passing one where the other is expected compiles without complaint.
	 */
	public static final int EAS_CP_Settings_Status 							= 0x0006;
	public static final int EAS_CP_Settings_Get 							= 0x0007;
	public static final int EAS_CP_Settings_Set 							= 0x0008;
	public static final int EAS_CP_Settings_Oof 							= 0x0009;
	public static final int EAS_CP_Settings_OofState 						= 0x000A;
	public static final int EAS_CP_Settings_StartTime 						= 0x000B;
	public static final int EAS_CP_Settings_EndTime 						= 0x000C;
	public static final int EAS_CP_Settings_OofMessage 						= 0x000D;
	public static final int EAS_CP_Settings_AppliesToInternal 				= 0x000E;
	public static final int EAS_CP_Settings_AppliesToExternalKnown 			= 0x000F;
	public static final int EAS_CP_Settings_AppliesToExternalUnknown 		= 0x0010;
	public static final int EAS_CP_Settings_Enabled 						= 0x0011;
	public static final int EAS_CP_Settings_ReplyMessage 					= 0x0012;
	public static final int EAS_CP_Settings_BodyType 						= 0x0013;
	public static final int EAS_CP_Settings_DevicePassword 					= 0x0014;
	public static final int EAS_CP_Settings_Password 						= 0x0015;
	public static final int EAS_CP_Settings_DeviceInformaton 				= 0x0016;
	public static final int EAS_CP_Settings_Model 							= 0x0017;
	public static final int EAS_CP_Settings_IMEI 							= 0x0018;
	public static final int EAS_CP_Settings_FriendlyName 					= 0x0019;
	public static final int EAS_CP_Settings_OS 								= 0x001A;
	public static final int EAS_CP_Settings_OSLanguage 						= 0x001B;
	public static final int EAS_CP_Settings_PhoneNumber 					= 0x001C;
	public static final int EAS_CP_Settings_UserInformation 				= 0x001D;
	public static final int EAS_CP_Settings_EmailAddresses 					= 0x001E;
	public static final int EAS_CP_Settings_SmtpAddress 					= 0x001F;


	/*************************************************************************************
	* Fixed tag values for the Airsyncbase code page
	* (Refer to the WBXML reference for more information.)
	************************************************************************************/
    public static final int 	EAS_CP_AirSyncBase_BodyPreference 		             = 0x0005; 	
    public static final int 	EAS_CP_AirSyncBase_Type 					         = 0x0006; 	
    public static final int 	EAS_CP_AirSyncBase_TruncationSize 		             = 0x0007;	
    public static final int 	EAS_CP_AirSyncBase_AllOrNone 			             = 0x0008; 	
    /**
     * AirSyncBase Body is 0x0A on page 17. It is not Email Body (0x0C) or Contacts Body (0x09), so
     * the right constant depends on which page the surrounding element switched to.
     */
    public static final int 	EAS_CP_AirSyncBase_Body 				             = 0x000A; 	
    public static final int 	EAS_CP_AirSyncBase_Data 				             = 0x000B; 	
    public static final int 	EAS_CP_AirSyncBase_EstimatedDataSize 	             = 0x000C; 	
    public static final int 	EAS_CP_AirSyncBase_Truncated 			             = 0x000D; 	
    public static final int 	EAS_CP_AirSyncBase_Attachments 			             = 0x000E; 	
    public static final int 	EAS_CP_AirSyncBase_Attachment 			             = 0x000F;	
    public static final int 	EAS_CP_AirSyncBase_DisplayName 			             = 0x0010;	
    public static final int 	EAS_CP_AirSyncBase_FileReference 		             = 0x0011; 	
    public static final int 	EAS_CP_AirSyncBase_Method 				             = 0x0012; 	
    public static final int 	EAS_CP_AirSyncBase_ContentId 			             = 0x0013; 	
    public static final int 	EAS_CP_AirSyncBase_ContentLocation 		             = 0x0014;	
    public static final int 	EAS_CP_AirSyncBase_IsInline 				         = 0x0015;	
    public static final int 	EAS_CP_AirSyncBase_NativeBodyType 		             = 0x0016;	
    public static final int 	EAS_CP_AirSyncBase_ContentType 			             = 0x0017;	


	/*************************************************************************************
	* Fixed tag values for the DocumentLibrary code page
	* (Refer to the WBXML reference for more information.)
	************************************************************************************/
    public static final int 	EAS_CP_DocumentLib_LinkId 				             = 0x0005;
    /**
     * DocumentLibrary tokens need page 19. DisplayName here is 0x06, a fourth value for that name
     * after GAL (0x05), FolderHierarchy (0x07) and Email (0x10).
     */
    public static final int 	EAS_CP_DocumentLib_DisplayName 			             = 0x0006;
    public static final int 	EAS_CP_DocumentLib_IsFolder 			             = 0x0007;
    public static final int 	EAS_CP_DocumentLib_CreationDate 		             = 0x0008;
    public static final int 	EAS_CP_DocumentLib_LastModifiedDate 	             = 0x0009;
    public static final int 	EAS_CP_DocumentLib_IsHidden 			             = 0x000A;
    public static final int 	EAS_CP_DocumentLib_ContentLength 		             = 0x000B;
    public static final int 	EAS_CP_DocumentLib_ContentType 			             = 0x000C;


	/*************************************************************************************
	* Fixed tag values for the ValidateCert code page
	* (Refer to the WBXML reference for more information.)
	************************************************************************************/
    public static final int 	EAS_CP_VALIDATE_CERT_ValidateCert 		             = 0x0005;
    /**
     * ValidateCert tokens need page 11. Certificates 0x06 and Certificate 0x07 here differ from
     * the ResolveRecipients pair (0x0C, 0x0D).
     */
    public static final int 	EAS_CP_VALIDATE_CERT_Certificates 		             = 0x0006;
    public static final int 	EAS_CP_VALIDATE_CERT_Certificate 		             = 0x0007;
    public static final int 	EAS_CP_VALIDATE_CERT_CertificateChain 	             = 0x0008;
    public static final int 	EAS_CP_VALIDATE_CERT_CheckCRL 			             = 0x0009;
    /**
     * Status on this page is 0x0A. Ping uses 0x07 and Search 0x0C, so code that reads status
     * values must key on both the current page and the token.
     */
    public static final int 	EAS_CP_VALIDATE_CERT_Status 			             = 0x000A;



}
