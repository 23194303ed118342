/*
 * Decodes tag-length-value bytes in the ASN.1 BER style into a tree of elements and prints that
 * tree as indented text. Parsing starts in parseElement or parse(byte[]), which read the tag at
 * offset 0 through ASN1Tag and then call parse(data, position) on the bytes after it. That method
 * reads the length with parseLength, which fills the length fields, then either walks nested
 * elements with parseIncludeElements or copies primitive content into dataValue. Each element
 * stores its sizes, so getElementWithHead and the parent's loop can work out where it ends.
 */
package com.brisarex.dortara.crypto.asn1;

import com.brisarex.dortara.exceptions.InvalidASN1Exception;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASN1Element
{
	private static final Logger log = LoggerFactory.getLogger(ASN1Element.class);
	
	/**
	 * Header of this element; getElementWithHead reads the source bytes back through it.
	 */
	ASN1Tag tag;
	/**
	 * Children of a composite element, created by parseIncludeElements; stays null for a primitive
	 * element, which is how toString knows to skip the child block.
	 */
	LinkedList<ASN1Element> childs;
	/**
	 * Count of length octets including the first one: 1 for the short and indefinite forms, and 1
	 * plus the byte count for the long form.
	 */
	long useSize;
	/**
	 * Number of content bytes; for the indefinite form it is the distance to the first pair of
	 * zero bytes. parseLength ORs the long form into it, so it must start at 0, as it does in a
	 * new element.
	 */
	long length;
	/**
	 * False only for the indefinite form (length byte 0x80), where two end-of-contents bytes
	 * follow the content.
	 */
	boolean sizeExplicit;
	/**
	 * Total encoded size: tag bytes, length octets, content and, for the indefinite form, the two
	 * closing zero bytes.
	 */
	long allSize;
	/**
	 * Content of a primitive element; stays null for composite elements and for a zero length.
	 */
	byte[] dataValue;
	
	public ASN1Element(ASN1Tag tag)
	{
		this.tag=tag;
	}
	public ASN1Tag getTag() {
		return tag;
	}
	public LinkedList<ASN1Element> getElements() {
		return childs;
	}
	public boolean isComposite() {
		return tag.isComposite();
	}
	public byte[] getDataValue() {
		return dataValue;
	}
	
	/**
	 * Returns a copy of the whole encoding, header included, taken from the tag's source array
	 * starting at the tag's start position; it is only meaningful after parse has set allSize.
	 */
	public byte[] getElementWithHead()
	{
		byte[] tmp=tag.getAsn1Array();
		int position=tag.getPositionStart();
		byte[] ret=new byte[(int) allSize];
		for(int i=0;i<allSize;i++)
		{
			ret[i]=tmp[position+i];
		}
		return ret;
	}
	
	/**
	 * Reads the length octets at position, which must point just past the tag, and sets useSize,
	 * length and sizeExplicit; throws InvalidASN1Exception when position is outside the array or
	 * the length cannot be read.
	 */
	private void parseLength(byte[] p,int position) throws InvalidASN1Exception
	{
		if (position<0 || position>=p.length) throw new InvalidASN1Exception();
		// Turns the signed byte into 0..255; masking with the complement of 0xFFFFFF00 keeps the
		// same low 8 bits, so a byte 0x82 gives 130 rather than -126.
		long pom=p[position];
		pom=0xff&pom;
		long pom2=0xFFFFFF00|0;
		pom=pom&~pom2;

		// Indefinite form: no length is stored, so the content runs up to the first two
		// consecutive zero bytes.
		if (pom==0x80)
		{
			sizeExplicit=false;
			useSize=1;
			boolean endFound=false;
			int offset=1;
			// Scans pairs from position+1. With content bytes A B followed by 00 00, the pair is
			// found at offset 3 and length becomes 2. The scan stops before reading past the
			// array, and the method fails if no pair is found.
			while ((endFound==false) && (position+offset+1<p.length))
			{
				if ((p[position+offset]==0) && (p[position+offset+1]==0))
				{
					endFound=true;
					length=offset-1;
				}
				offset++;
			}
			if (endFound==false) throw new InvalidASN1Exception();
			return;
		}
		
		
		// Long form: the low 7 bits give how many length bytes follow, at most 4, so the value
		// fits in the low 32 bits of the long.
		if (pom>0x80)
		{
			pom=0x7f&pom;
			useSize=pom+1;
			if (pom>4) throw new InvalidASN1Exception();
			
			if (position+useSize>p.length) throw new InvalidASN1Exception(); 
			
			// Copies the length bytes in reverse so pB[0] holds the least significant byte, and
			// unused slots stay zero. For 0x82 0x01 0x2C, pB becomes {0x2C, 0x01, 0, 0}, and the
			// shifts below give 0x012C, which is 300.
			byte[] pB=new byte[]{0,0,0,0};
			for (int i=0;i<pom;i++)
			{
				pB[i]=p[(int)(position+pom-i)];
			}
			
			long pom3;
			pom3=pB[0];
			pom3=0xff&pom3;
			pom2=0xFFFFFF00|0;
			pom3=pom3&~pom2;
			length|=pom3;
			
			pom3=pB[1];
			pom3=0xff&pom3;
			pom2=0xFFFFFF00|0;
			pom3=pom3&~pom2;
			pom3=pom3<<8;
			length|=pom3;
			
			pom3=pB[2];
			pom3=0xff&pom3;
			pom2=0xFFFFFF00|0;
			pom3=pom3&~pom2;
			pom3=pom3<<16;
			length|=pom3;
			
			pom3=pB[3];
			pom3=0xff&pom3;
			pom2=0xFFFFFF00|0;
			pom3=pom3&~pom2;
			pom3=pom3<<24;
			length|=pom3;
			
			sizeExplicit=true;
		}
		else
		{
			// Short form: the byte itself is the content length, 0..127.
			if (pom<=0x7f)
			{
				useSize=1;
				sizeExplicit=true;
				length=pom;
				return;
			}						
			else
			{
				throw new InvalidASN1Exception();
			}
		}		
	}
	
	/**
	 * Parses the children of a composite element from position, the first content byte, until the
	 * bytes consumed reach length; each child adds its tag size plus whatever its own parse
	 * returns.
	 */
	private void parseIncludeElements(byte[] data,int position) throws InvalidASN1Exception
	{
		int sunSize=0;
		childs=new LinkedList<ASN1Element>();
		boolean err=false;
		int contentLength=(int)length;
		int consumed=0;
		int tmpSize;
		while ((err==false) && (sunSize!=length))
		{
			ASN1Tag tagNew=new ASN1Tag();
			tmpSize=tagNew.parse(data, position+consumed);
			consumed+=tagNew.getCodeSize();
			ASN1Element newElement=new ASN1Element(tagNew);			
			childs.add(newElement);
			// A child header that already uses up all remaining content leaves no room for its
			// length octets, so the input is rejected before the child's length is read.
			if (consumed>=contentLength) throw new InvalidASN1Exception();
			tmpSize=newElement.parse(data, position+consumed);
			consumed+=tmpSize;
			sunSize = consumed;
		}
	}

	/**
	 * Parses an element whose tag starts at offset 0; the tag's code size is the offset where the
	 * length octets begin.
	 */
	public static ASN1Element parseElement(byte[] data) throws InvalidASN1Exception
	{
		ASN1Element ret=new ASN1Element(null);
		ASN1Tag tagNew=new ASN1Tag();
		tagNew.parse(data, 0);
		ret.tag=tagNew;
		ret.parse(data, (int) ret.tag.getCodeSize());
		return ret;
	}

	/**
	 * Works like parseElement but fills this instance and replaces its tag; toString uses it to
	 * decode content that itself holds ASN.1.
	 */
	public void parse(byte[] data) throws InvalidASN1Exception
	{
		ASN1Tag tagNew=new ASN1Tag();
		tagNew.parse(data, 0);
		tag=tagNew;
		parse(data, (int) tag.getCodeSize());
	}

	/**
	 * Renders bytes as upper-case hex, two characters each, high nibble first; {0x0A, 0xFF} gives
	 * "0AFF".
	 */
	static String bytesToHex(byte[] bytes) 
	{
	    char[] hexArray = "0123456789ABCDEF".toCharArray();
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}

	/**
	 * Builds an indented text dump of this element and its children. format is the prefix added to
	 * each line and grows by two spaces per level. When parseInludeAsn is true, primitive content
	 * is first tried as nested ASN.1.
	 */
	public String toString(String format,boolean parseInludeAsn)
	{
		String s=format+"Type: ";
		String type="";
		// Application class: the tag number is mapped to a name from a fixed table, and numbers
		// not in the table leave the name empty.
		if (this.tag.getTagClass()==0x40)
		{
			switch ((int)this.tag.getTag())
			{
				case 1:type="eAppRegisterReq";break;
				case 2:type="eAppRegisterCnf";break;
				case 4:type="eAppClientInviteCnf";break;
				case 5:type="eAppServerInviteReq";break;
				case 6:type="eAppServerInviteCnf";break;
				case 7:type="eAppUserJoinedInd";break;
				case 8:type="eAppLeaveSessionInd";break;
				case 9:type="eAppUserLeavedInd";break;
				case 10:type="eAppGetContactsReq";break;
				case 11:type="eAppGetContactsCnf";break;
				case 12:type="eAppStatusChangedIndStM";break;
				case 13:type="eAppTbReq";break;
				case 14:type="eAppTbCnf";break;
				case 15:type="eAppTbReleaseInd";break;
				case 16:type="eAppTbAssignedInd";break;
				case 17:type="eAppTbReleasedInd";break;
				case 18:type="eAppSendDataIndMtS";break;
				case 19:type="eAppSendDataIndStM";break;
				case 100:type="eAppFrom";break;
				case 101:type="eAppPassword";break;
				case 102:type="eAppTimeToRequest";break;
				case 103:type="eAppStatus";break;
				case 104:type="eAppLanguage";break;
				case 105:type="eAppServiceResult";break;
				case 106:type="eAppResultText";break;
				case 107:type="eAppClientId";break;
				case 108:type="eAppSessionId";break;
				case 109:type="eAppInvitedListC";break;
				case 110:type="eAppRtpAddress";break;
				case 111:type="eAppRtpPort";break;
				case 112:type="eAppInvitedListS";break;
				case 113:type="eAppUser";break;
				case 114:type="eAppGroup";break;
				case 115:type="eAppUserRtpPort";break;
				case 116:type="eAppIndicationText";break;
				case 117:type="eAppContactList";break;
				case 118:type="eAppContact";break;
				case 119:type="eAppConnectionStatus";break;
				case 120:type="eAppPriority";break;
				case 121:type="eAppSubject";break;
				case 122:type="eAppMimeType";break;
				case 123:type="eAppCoding";break;
				case 124:type="eAppIv";break;
				case 125:type="eAppName";break;
				case 126:type="eAppData";break;
				case 127:type="eAppTimestamp";break;
				case 128:type="eAppDefaultGroup";break;
				case 129:type="eAppTempVK";break;
				case 130:type="eAppCounter";break;
				case 131:type="eAppClientCertificate";break;
				case 132:type="eAppHash";break;
				case 133:type="eAppUserList";break;
				case 134:type="eAppGroupList";break;
				case 135:type="eAppSessionName";break;
				case 136:type="eAppAnsweringMode";break;
				case 137:type="eAppSessionStatus";break;
				case 138:type="eAppGetSessionsReq";break;
				case 139:type="eAppGetSessionsRequestType";break;
				case 141:type="eAppPrimarySessions";break;
				case 142:type="eAppSessionKey";break;
				case 143:type="eAppTalkBurstAssignedUser";break;
				case 144:type="eAppSecondarySessionList";break;
				case 145:type="eAppSecondarySession";break;
				case 146:type="eAppServerCertificateHash";break;
				case 147:type="eAppServerCertificate";break;
				case 148:type="eAppEncodedKey";break;
				case 149:type="eAppEncodedHash";break;
				case 150:type="eAppSymKey";break;
				case 151:type="eAppEncodedIv";break;
				case 152:type="eAppEncodedSymKey";break;
				case 153:type="eAppNick";break;
				case 154:type="eAppSessionIv";break;
				case 155:type="eSessionObjectType";break;
				case 156:type="eClientVersion";break;
				case 157:type="eAppChangePasswordReq";break;
				case 158:type="eAppChangePasswordCnf";break;
				case 159:type="eAppOldPasswordHash";break;
				case 160:type="eAppNewPasswordHash";break;
				case 161:type="eAppSetActiveSessionReq";break;
				case 162:type="eAppSetActiveSessionCnf";break;
				case 163:type="eAppSessionStatusChangedInd";break;
				case 164:type="eAppSessionStatusEx";break;
				case 165:type="eAppGroupType";break;
				case 166:type="eAppGroupContact";break;
				case 167:type="eAppSessionRequestTypes";break;
				case 168:type="eAppActivateSession";break;
				case 169:type="eAppPresenceStatus";break;
				case 170:type="eAppStatusChangedIndMtS";break;
				case 171:type="eAppSessionOrigin";break;
				case 172:type="eAppExtendedUserDataTypes";break;
				case 173:type="eAppExtendedValue";break;
				case 174:type="eAppServiceCausality";break;
				case 175:type="eAppTextData";break;
				case 176:type="eAppIntData";break;
				case 177:type="eAppSendDataReqStM";break;
				case 178:type="eAppSendDataCnfStM";break;
				case 179:type="eAppSendDataReqMtS";break;
				case 180:type="eAppSendDataCnfMtS";break;
				case 181:type="eAppSendDataCnfMtSResult";break;
				case 182:type="eAppSendDataCnfMtSCausality";break;
				case 183:type="eAppRegisterInd";break;
				case 184:type="eAppClientInviteReqSecurityData";break;
				case 185:type="eAppClientInviteReqMyID";break;
				case 186:type="eAppServerInviteReqSessionData";break;
				case 187:type="eAppServerInviteCnfSessionReqData";break;
				case 188:type="eAppUserJoinedClientIDForSession";break;
				case 189:type="eAppUserJoinedSessionReqData";break;
				case 190:type="eAppServerInviteCnfClientIDForSession";break;
				case 191:type="eAppPttUserLoginType";break;
				case 192:type="eAppNewPassword";break;
				case 193:type="eAppReconnectReqId";break;
				case 194:type="eAppReconnectId";break;
				case 195:type="eAppReconnectCnfId";break;
				case 196:type="eAppReconnectCnfResultId";break;
				case 197:type="eAppReconnectCnfCausallityId";break;
				case 198:type="eAppCreateSynchonisingReq";break;
				case 199:type="eAppCreateSynchonisingCnf";break;
				case 200:type="eAppSessionReconnectInd";break;
				case 201:type="eAppSessionReconnectFinishedInd";break;
				case 202:type="eAppStartSessionsReconnectInd";break;
				case 203:type="eAppSendOffMsgMtSReq";break;
				case 204:type="eAppSendOffMsgMtSCnf";break;
				case 205:type="eAppDeleteOffMsgMtSReq";break;
				case 206:type="eAppDeleteOffMsgMtSCnf";break;
				case 207:type="eAppDeliverOffMsgStMInd";break;
				case 208:type="eAppStatusReportOffMsgMtSInd";break;
				case 209:type="eAppStatusReportOffMsgStMInd";break;
				case 210:type="eAppOffMsgVersion";break;
				case 211:type="eAppOffMsgTempMsgId";break;
				case 212:type="eAppTo";break;
				case 213:type="eAppOffMsgStatusMask";break;
				case 214:type="eAppOffMsgText";break;
				case 215:type="eAppOffMsgMsgId";break;
				case 216:type="eAppOffMsgTime";break;
				case 217:type="eAppSendOffMsgMtSCnfResult";break;
				case 218:type="eAppSendOffMsgMtSCnfCausality";break;
				case 219:type="eAppDeleteOffMsgMtSCnfResult";break;
				case 220:type="eAppDeleteOffMsgMtSCnfCausality";break;
				case 221:type="eAppGetOffMsgInd";break;
				case 222:type="eAppGetOffMsgRsp";break;
				case 223:type="eAppOffMsgMsgIdAck";break;
				case 224:type="eAppRemainOffMsg";break;
				case 225:type="eAppTotalOffMsg";break;
				case 226:type="eAppOffMsgType";break;
				case 227:type="eAppServerReceivedTimeStamp";break;
				case 228:type="eAppDeliveryTimeStamp";break;
				case 229:type="eAppReadTimeStamp";break;
				case 230:type="eAppOffMsgOriginator";break;
				case 231:type="eAppSendDataIndResult";break;
				case 232:type="eAppSendDataIndCause";break;
				case 233:type="eAppOffMsgMsgIdList";break;
				case 234:type="eAppOffMsgSynchType";break;
				case 235:type="eAppOffMsgMsgChangeId";break;
				case 236:type="eAppConnectionStatusCausality";break;
				case 237:type="eSipContactsChangedInd";break;
				case 238:type="eSessionCreatedTime";break;
				case 239:type="eTbAssignedTime";break;
				case 240:type="eAppSessionLeaveCausality";break;
				case 241:type="eAppIsTempDeliveryTimeStamp";break;
				case 242:type="eAppSipUploadFileReq";break;
				case 243:type="eAppTempFileId";break;
				case 244:type="eAppFileSize";break;
				case 245:type="eAppFileName";break;
				case 246:type="eAppSipUploadFileCnf";break;
				case 247:type="eAppFileId";break;
				case 248:type="eAppUploadFileBlockInd";break;
				case 249:type="eAppBlockIndex";break;
				case 250:type="eAppFinalBlockIndex";break;
				case 251:type="eAppSipUploadFileBlockRsp";break;
				case 252:type="eAppSipDownloadFileReq";break;
				case 253:type="eAppBlockSize";break;
				case 254:type="eAppSipDownloadFileCnf";break;
				case 255:type="eAppBlockIndexAck";break;
				case 256:type="eAppSipDownloadFileBlockInd";break;
				case 257:type="eAppSipDownloadFileBlockRsp";break;
				case 258:type="eAppSipDeleteFileReq";break;
				case 259:type="eAppSipDeleteFileCnf";break;
				case 260:type="eAppAttachmentList";break;
				case 261:type="eAppAttachment";break;
				case 262:type="eAppAttachmentEnvelopeData";break;				
			}
			s+= type;
		}
		// The universal, private and context-specific classes print only the raw tag number next
		// to the class label.
		if (this.tag.getTagClass()==0x00)
		{
			s+=" Univerzal "+this.tag.getTag();
		}
		if (this.tag.getTagClass()==(byte)0xC0)
		{
			s+=" Private "+this.tag.getTag();
		}
		if (this.tag.getTagClass()==(byte)0x80)
		{
			s+=" ContentSpecific "+this.tag.getTag();
		}
		s+="\n"+format+"Size:"+this.length;
		s+="\n"+format+"{\n";
		if (this.dataValue!=null)
		{
			try
			{

				// Elements named as text types are decoded as UTF-8; the test uses the name found
				// above, so it only applies to application-class tags.
				if ((type.equalsIgnoreCase("eAppMimeType")==true)
						|| (type.equalsIgnoreCase("eAppTextData")==true)
						|| (type.equalsIgnoreCase("eAppName")==true)
						|| (type.equalsIgnoreCase("eAppNick")==true)
						|| (type.equalsIgnoreCase("eAppFrom")==true)
					)
				{

						String tst=new String(dataValue,"UTF-8");
						s+=format+tst;

				}
				else
				{
					try
					{
						// Nested content is parsed into a temporary element and printed with
						// false, so content inside that nested element is shown as hex and not
						// parsed again.
						if (parseInludeAsn==true)
						{
							ASN1Element tmp=new ASN1Element(null);
							tmp.parse(dataValue);
							s+="\n"+format+"Include Asn1:\n";
							s+=tmp.toString(format+"  ",false);
						}
						else
						{
							s+=format+ASN1Element.bytesToHex(dataValue);
						}
					}
					catch (Throwable e)
					{
						// Any failure while parsing the content as ASN.1 is logged, and the raw
						// bytes are shown as hex instead.
						log.error("ERROR", e);
						s+=format+ASN1Element.bytesToHex(dataValue);
					}
					

				}
			}
			catch (UnsupportedEncodingException ex)
			{
				// Reached only if the UTF-8 charset is unavailable; the content falls back to hex.
				s+=format+ASN1Element.bytesToHex(dataValue);
	
			}
		}
		// Children keep the caller's parseInludeAsn setting and are indented two more spaces.
		if (this.childs!=null)
		{
			Iterator<ASN1Element> iter=this.childs.iterator();
			ASN1Element el;
			while(iter.hasNext())
			{
				el=iter.next();
				s+="\n";
				s+=el.toString(format+"  ", parseInludeAsn);
			}
		}
		s+=format+"\n"+format+"}";
		return s;
	}

	/**
	 * Parses the length and body of an element whose tag is already set, with position at the
	 * first length octet. Returns the bytes used from position onward: length octets plus content
	 * plus any closing zero bytes.
	 */
	public int parse(byte[] data, int position) throws InvalidASN1Exception
	{
		parseLength(data,position);
		// Rejects a negative length or a body that would run past the end of the whole array; the
		// bound is the array, not the parent's content.
		if (length<0 || (long)position+useSize+length>data.length) throw new InvalidASN1Exception();
		// For a one-byte tag, length byte 0x03 and three content bytes, allSize is 1+1+3 = 5 and
		// the method returns 4; an indefinite form adds 2 for the closing 00 00.
		allSize=tag.getCodeSize()+useSize+length+(sizeExplicit==true ? 0 : 2);
		if (tag.isComposite()==true)
		{
			// Children start right after the length octets.
			parseIncludeElements(data, (int)(position+useSize));
		}
		else
		{
			// A zero length leaves dataValue null, so toString prints no content for it.
			if (length>0)
			{
				dataValue=new byte[(int)(length)];
				for(int i=0;i<length;i++)
				{
					dataValue[i]=data[position+(int)useSize+i];
				}
			}
		}
		
		// The parent adds this to its consumed count after the tag size it already added itself.
		return (int)allSize-(int)tag.getCodeSize();
	}
}
