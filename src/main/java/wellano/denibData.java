package wellano;

/** DNB denib object class.
 * This class defines the layout of DNB denibs
 * and can be used to encode/decode DNB packets
 *
 * @see denibHandler */

public class denibData
{
  /** True if request, false if response.*/
  public boolean isREQ;
  /** Has sequence number? */
  public boolean hasSQNR;
  /** Has extra checksum? */
  public boolean hasECHK;
  /** Host port number. */
  public int hpnr;
  /** Destination address mode. */
  public int dmod;
  /** Destination device address. */
  public int dadr;
  /** Source address mode. */
  public int smod;
  /** Source device address. */
  public int sadr;
  /** Object type. */
  public int otyp;
  /** Object number or type qualifier. */
  public int onbr;
  /** Code. */
  public int code;
  /** Sequence number */
  public int sqnr;
  /** Extra checksum, if any. */
  public int echk;
  /** Data in this denib (not raw) */
  public int data[] = new int[RAWDATALEN];
  /** Number of bytes of data in this object. */
  public int datalen = 0;
  /** True if data array contains encoded data, false otherwise. */
  public boolean encoded;
  /** Data converted into raw form.*/
  public int rawdata[] = new int[RAWDATALEN];
  /** Number of bytes of data in the rawdata array. */
  public int rawdatalen = 0;

  /** Result of the last decode_denib/decode_ebyte call. */
  public int []res = new int[2];

  /** Maximum size (bytes) of data field. */
  public final static int DATALEN = 32;
  /** Maximum size (bytes) of rawdata array: header, group prefix,
   * data field and checksum. */
  public final static int RAWDATALEN = 16 + 5 + DATALEN + 1;

  /** Header flags - seq no. */
  public final static int HFLG_SQNR = 1;
  /** Header flags - extra checksum. */
  public final static int HFLG_ECHK = 2;
  /** Header flags - request. */
  public final static int HFLG_REQU = 4;

  /** Address mode - physical. */
  public final static int AMOD_PHYS = 0x00;
  /** Address mode - broadcast. */
  public final static int AMOD_BCST = 0x01;
  /** Address mode - relative, normal. */
  public final static int AMOD_RELP = 0x02;
  /** Address mode - relative, broadcast. */
  public final static int AMOD_RELB = 0x03;

  /** Object type - contr. type.*/
  public final static int OTYP_CONTR  = 0x00;
  /** Object type - non-volatile stream. */
  public final static int OTYP_NVSTR  = 0x01;
  /** Object type - parameter fl. bitmap. */
  public final static int OTYP_EVFLB  = 0x02;
  /** Object type - run-time obj. fl. bitmap. */
  public final static int OTYP_ROFLB  = 0x03;
  /** Object type - 4-stable control. */
  public final static int OTYP_4STCTL = 0x04;
  /** Object type - 8-bit ana. in. */
  public final static int OTYP_8ROSAN = 0x05;
  /** Object type - 8-bit bin. in. */
  public final static int OTYP_8ROSBN = 0x06;
  /** Object type - non-stable control. */
  public final static int OTYP_NSTCTL = 0x07;
  /** Object type - group of objects. */
  public final static int OTYP_GROUP  = 0x08;
  /** Object type - raw output bin ctl. */
  public final static int OTYP_OUTB   = 0x09;

  /** Object type - conf/setup. */
  public final static int OTYP_CONF   = 0x7f;
  /** Object type - info. */
  public final static int OTYP_FINFO1 = 0x80;
  /** Object type - more info. */
  public final static int OTYP_FINFO2 = 0x81;

  /** Object no. - (Host)Identification string. */
  public final static int ONBR_IDSTR = 0x00;

  /** Error - bad header byte. */
  public final static int Err_BadHflg   = 0x00;
  /** Error - bad host port. */
  public final static int Err_BadHpnr   = 0x01;
  /** Error - checksum error. */
  public final static int Err_BadEchk   = 0x03;
  /** Error - invalid object type. */
  public final static int Err_BadObjType= 0x10;
  /** Error - invalid object number. */
  public final static int Err_BadObjNr  = 0x11;
  /** Error - invalid code. */
  public final static int Err_BadCode   = 0x12;
  /** Error - invalid data. */
  public final static int Err_BadData   = 0x20;
  /** Error - invalid response. */
  public final static int Err_BadResp   = 0x21;
  /** Error - bad value (out of range). */
  public final static int Err_BadRange  = 0x30;
  /** Error - request not accepted. */
  public final static int Err_ReqFail   = 0x31;
  /** Error - ressource is blocked. */
  public final static int Err_Blocked   = 0x32;
  /** Error - bad parameter. */
  public final static int Err_Param     = 0x33;

  /** Code - read data. */
  public final static int CODE_Read   = 0x00;
  /** Code - write data. */
  public final static int CODE_Write  = 0x01;
  /** Code - start object. */
  public final static int CODE_Start  = 0x02;
  /** Code - enable object. */
  public final static int CODE_Enable = 0x02;
  /** Code - stop object. */
  public final static int CODE_Stop   = 0x03;
  /** Code - disable object. */
  public final static int CODE_Disable= 0x03;
  /** Code - ask object name. */
  public final static int CODE_Name   = 0x06;
  /** Code - error. */
  public final static int CODE_Err    = 0x07;
  /** Code - echo request. */
  public final static int CODE_Echo   = 0x08;
  /** Code - info. request. */
  public final static int CODE_Info   = 0x09;
  /** Code - clear object state. */
  public final static int CODE_Clear  = 0x0a;
  /** Code - set object state. */
  public final static int CODE_Set    = 0x0b;

  /** Contr. type - Supervisor. */
  public final static int CTYP_SUPERV = 0x00;
  /** Contr. type - Chain controller. */
  public final static int CTYP_CHAINC = 0x01;
  /** Contr. type - Star controller. */
  public final static int CTYP_STARC  = 0x02;
  /** Contr. type - Bus controller. */
  public final static int CTYP_BUSC   = 0x03;

  /** Error - Power on. */
  public final static int EPWRON      = 0x00;
  /** Error - non-power on reset. */
  public final static int EFRESET     = 0x01;

  /** Error - bad heap. */
  public final static int EBADHEAP    = 0x10;
  /** Error - bad free. */
  public final static int EBADFREE    = 0x11;
  /** Error - no heap. */
  public final static int ENOHEAP     = 0x12;

  /** Error - output overflow. */
  public final static int EOSIGOVF    = 0x20;

  /** Error - Noise on Si-line A. */
  public final static int EINOISE_A   = 0x30;
  /** Error - Frame err on Si-line A. */
  public final static int EIFRAME_A   = 0x31;
  /** Error - RSR fulll on Si-line A. */
  public final static int EIRFFULL_A  = 0x32;
  /** Error - Noise on Si-line B. */
  public final static int EINOISE_B   = 0x33;
  /** Error - Frame err on Si-line B. */
  public final static int EIFRAME_B   = 0x34;
  /** Error - RSR fulll on Si-line B. */
  public final static int EIRFFULL_B  = 0x35;

  /** Error - Si-line A overflow. */
  public final static int EISIGOVF_A  = 0x40;
  /** Error - Si-line B overflow. */
  public final static int EISIGOVF_B  = 0x41;


  /** Constructs new empty denib object. */
  public denibData()
  { isREQ = true; hasSQNR = false; hasECHK = false;
    // Defaults are a request on host port 1 from physical source address 0; dmod and dadr stay 0
    // from field initialisation.
    hpnr  = 1;
    sadr  = 0;
    smod  = AMOD_PHYS;
    encoded = false;
  }

  /** Copy data into object. */
  public void copyRawData(int []R, int n)
  { rawdatalen = 0;
    // Copies at most RAWDATALEN bytes and ignores the rest; an n of zero or less leaves rawdatalen
    // at 0.
    for (int i = 0; (i < RAWDATALEN) && (i < n); i++)
    { rawdata[i] = R[i]; rawdatalen = i + 1; }
  }

  /**
   * Encode raw data into encoded form.
   * Note that this method only encodes into the rawdata array.
   */
  public void encode()
  {
    // Wire order, read back in the same sequence by decode: header denib (flags, hpnr),
    // destination denib, source denib, otyp as one plain byte, denib (onbr, code), optional sqnr
    // ebyte, data bytes, optional checksum. Before the data this takes at most 16 bytes, the 16 in
    // RAWDATALEN.
    int i,hflg = 0; int ptr = 0;
    int csum = 0;
    // The flag bits total at most 7, so they always fit the 3-bit field of the header denib and
    // never need an extension byte.
    if (isREQ) hflg |= HFLG_REQU;
    if (hasSQNR) hflg |= HFLG_SQNR;
    if (hasECHK) hflg |= HFLG_ECHK;

    ptr = encode_denib(hflg, hpnr, rawdata, ptr);
    ptr = encode_denib(dmod, dadr, rawdata, ptr);
    ptr = encode_denib(smod, sadr, rawdata, ptr);

    // otyp is stored as one byte as it stands; it is not split into 7-bit groups the way sqnr is.
    rawdata[ptr++] = otyp;
    ptr = encode_denib(onbr, code, rawdata, ptr);

    if (hasSQNR) ptr = encode_ebyte(sqnr, rawdata, ptr);
    for (i = 0; i < datalen; i++)
    { rawdata[ptr++] = data[i]; }

    if (hasECHK)
    { 
      // The checksum is the plain sum of every byte written so far, masked to 8 bits and not
      // complemented, unlike the frame checksum; e.g. bytes 0x10 and 0xF5 give 0x05.
      for (i = 0; i < ptr; i++)
      { csum += rawdata[i]; }
      csum &= 0xff;
      rawdata[ptr++] = csum;
      echk = csum;
    }

    rawdatalen = ptr;

    encoded = true;
  }

  /**
   * Decode data.
   * Note that this only decodes from the rawdata array!
   */
  public void decode()
  { 
    int i; int ptr = 0;

    // Each decode_denib or decode_ebyte call overwrites res, so its values are copied out before
    // the next call.
    ptr = decode_denib(rawdata,ptr);
    if ((res[0] & HFLG_REQU) != 0) isREQ = true;
      else isREQ = false;
    if ((res[0] & HFLG_SQNR) != 0) hasSQNR = true;
      else hasSQNR = false;
    if ((res[0] & HFLG_ECHK) != 0) hasECHK = true;
      else hasECHK = false;
    hpnr = res[1];

    ptr = decode_denib(rawdata,ptr);
    dmod = res[0];
    dadr = res[1];

    ptr = decode_denib(rawdata,ptr);
    smod = res[0];
    sadr = res[1];

    otyp = rawdata[ptr++];

    ptr = decode_denib(rawdata,ptr);
    onbr = res[0];
    code = res[1];

    if (hasSQNR) {ptr = decode_ebyte(rawdata,ptr); sqnr = res[0];}

    // Everything after the header up to rawdatalen counts as data; with an extra checksum, the
    // last byte moves to echk and is removed from datalen.
    datalen = 0;
    for (i = ptr; i < rawdatalen; i++)
    { data[datalen++] = rawdata[i]; }

    if (hasECHK)
    { datalen--; echk = data[datalen]; }

    // Relative address modes shift the decoded address by one, the destination down and the source
    // up; e.g. dmod RELP with 5 on the wire gives dadr 4. encode writes dadr and sadr unchanged.
    if ((dmod == AMOD_RELP) || (dmod == AMOD_RELB))
    { dadr--; }
    if ((smod == AMOD_RELP) || (smod == AMOD_RELB))
    { sadr++; }
  }

  /** Decode the response from a group request. */
  public void decodeGroupResponse()
  { if ((code == CODE_Start) && (otyp == OTYP_GROUP))
    { if (datalen < 2) return;
      int i,ptr;
      // This undoes encodeGroupRequest. The first data bytes hold the inner otyp (ebyte) and the
      // inner onbr and code (denib); they replace the group header and the rest of the data shifts
      // to index 0. At least 2 bytes are required because the prefix is never shorter.
      ptr = decode_ebyte(data, 0);
      otyp = res[0];
      ptr = decode_denib(data,ptr);
      onbr = res[0];
      code = res[1];
      i = 0;
      // The in-place forward copy works because ptr starts at least 2 ahead of i.
      while (ptr < datalen)
      { data[i++] = data[ptr++]; }
      datalen = i;
    }
    else return;
  }

  /** Encode group request. */
  public void encodeGroupRequest(int groupnr)
  { int ptr = 0;
    int []newdata = new int[RAWDATALEN];
    // The prefix is built from the current otyp, onbr and code before they are replaced by the
    // group header. It takes at most 5 bytes for an otyp up to 0xff (ebyte 2, denib 3), the 5 in
    // RAWDATALEN, and datalen plus the prefix must fit RAWDATALEN. E.g. otyp 0x05, onbr 2, code 1
    // and data {7} give data 0x05, 0x21, 0x07 with datalen 3.
    ptr = encode_ebyte(otyp, newdata, ptr);
    ptr = encode_denib(onbr, code, newdata, ptr);
    otyp = OTYP_GROUP;
    onbr = groupnr;
    code = CODE_Start;
    int i = 0;
    while (i < datalen)
    { newdata[ptr] = data[i];
      i++; ptr++;
    }
    // data now refers to a new array, so references to the old array held elsewhere no longer see
    // this object's data.
    data = newdata;
    datalen = ptr;
  }

  /** 
   * Tell wether checksum is ok.
   * Returns true only when the object has no extra checksum.
   */
  public boolean chksumIsOK()
  { if (!hasECHK)
    { return true; }
    else return false;
  }

  /**
   * Special denib encoder for two-byte dnib numbers.
   */
  public int encode_denib(int n1, int n2, int []b,int ptr)
  { int start = ptr;
    // First byte: bit 7 flags an extension byte for n1, bits 6-4 hold n1's low 3 bits, bit 3 flags
    // one for n2, bits 2-0 hold n2's low 3 bits. A value above 7 adds a byte carrying bits 3-9, so
    // each number ranges 0..0x3ff, and n1's extension byte precedes n2's. E.g. n1 2 with n2 20
    // gives 0x2C, 0x02. Returns the index after the last byte.
    b[start] = 0x00;
    ptr++;
    if (n1 > 0x07)
    { b[ptr] = (n1 & 0x03f8) >> 3; ptr++;
      b[start] |= 0x80;
    }
    b[start] |= (n1 & 0x07) << 4;
    if (n2 > 0x07)
    { b[ptr] = (n2 & 0x03f8) >> 3; ptr++;
      b[start] |= 0x08;
    }
    b[start] |= n2 & 0x07;
    return ptr;
  }
  
  /**
   * Special encoder for extended-byte numbers.
   */
  public int encode_ebyte(int n1, int []b, int ptr)
  {
    // Little-endian 7-bit groups where bit 7 means another byte follows; at most 3 bytes, so bits
    // above 0x1fffff are lost. E.g. 300 gives 0xAC, 0x02. Returns the index after the last byte.
    int start = ptr;
    b[ptr] = 0x00; 
    if (n1 > 0x7f)
    {
      System.out.println("X: "+ n1 +" is big");
      ptr++;
      b[ptr-1] |= 0x80;
      b[ptr] = (n1 & 0x3f80) >> 7;
      System.out.println("new pos: "+ b[ptr] +" is what");
      if (n1 > 0x3fff)
      {
	ptr++;
	b[ptr-1] |= 0x80;
	b[ptr] = (n1 & 0x1fc000) >> 14;
      }
    }
    b[start] |= (n1 & 0x7f);
    return ptr+1;
  } 

  /**
   * Special denib decoder for two-byte dnib numbers.
   * @param b byte array to decode from, actual beginning
   *   is at [ptr]
   * @param ptr index
   * @return next free index
   */
  public int decode_denib(int []b, int ptr)
  { int start = ptr;
    // Mirror of encode_denib: res[0] gets n1 and res[1] gets n2, with extension bytes read in the
    // same order, n1's first.
    ptr++;
    res[0] = 0x00;
    if ((b[start] & 0x80) != 0) res[0] |= b[ptr++] << 3;
    res[0] |= (b[start] & 0x70) >> 4;
    res[1] = 0x00;
    if ((b[start] & 0x08) != 0) res[1] |= b[ptr++] << 3;
    res[1] |= b[start] & 0x07;
    return ptr;
  }
  
  /**
   * Special decoder for extended-byte numbers.
   * @param b byte array to decode from, actual beginning
   *   is at [ptr]
   * @param ptr index
   * @return next free index
   */
  public int decode_ebyte(int []b, int ptr)
  { int start = ptr;
    // Reads at most 3 bytes; bit 7 of the third byte is not examined.
    res[0] = b[start] & 0x7f;
    if ((b[start] & 0x80) != 0)
    { res[0] |= (b[++ptr] & 0x7f) << 7;
      if ((b[ptr] & 0x80) != 0)
      { res[0] |= (b[++ptr] & 0x7f) << 14; }
    }
    return ptr + 1;
  }

  /**
   * Get type name for controller type code.
   * @param type controller type code
   * @return controller type name
   */
  public String getContrType(int type)
  { if (type == CTYP_SUPERV) return "Supervisor";
    else
    { if (type == CTYP_CHAINC) return "Chain Controller";
      else
      { if (type == CTYP_STARC) return "Star Controller";
	else
	{ if (type == CTYP_BUSC) return "Bus Controller";
	  else
	  { return "(Unknown type"+type+")"; }
	}
      }
    }
  }

  /**
   * Get text for fault type.
   * @param fault fault type
   * @return symbolic name of fault
   */
  public String getFaultText(int fault)
  { if (fault == EPWRON) return "OK Power up";
    else
    { if (fault == EFRESET) return "False reset";
      else
      { if (fault == EBADHEAP) return "Bad heap";
	else
	{ if (fault == EBADFREE) return "Bad free";
	  else
	  { if (fault == ENOHEAP) return "No heap";
	    else
	    { if (fault == EOSIGOVF) return "Output overflow";
	      else
	      { if (fault == EINOISE_A) 
                { return "EINOISE_A?"; }
		else
		{ if (fault == EIFRAME_A)
                  { return "EIFRAME_A?"; }
		  else
		  { if (fault == EIRFFULL_A)
		    { return "EIRFFULL_A?"; }
		    else
		    { if (fault == EINOISE_B) 
                      { return "EINOISE_B?"; }
		      else
		      { if (fault == EIFRAME_B)
			{ return "EIFRAME_B?"; }
			else
			{ if (fault == EIRFFULL_B)
			  { return "EIRFFULL_B?"; }
			  else
			  { if (fault == EISIGOVF_A)
			    { return "EISIGOVF_A?"; }
			    else
			    { if (fault == EISIGOVF_B)
			      { return "EISIGOVF_B?"; }
			      else
			      { return "(Unknown fault "+fault+
                                       ")"; }
			    }
			  }
			}
	              }
		    }
		  }
		}
              }
	    }
	  }
	}
      }
    }
  }

  /**
   * Generate text for other protocol message.
   * @param s byte array containing other protocol message
   *   ready to be displayed
   */
  public String getOthProt(int []s, int len)
  { int i; String result = "";
    // Starts at index 4 and takes bytes in pairs, the first printed as a number and the second as
    // a character; e.g. 1, 65 gives "1A".
    for (i = 4; i < len; )
    { result += s[i++]; result += (char)s[i++];
      if (i < len) { result += ", "; }
    }
    return result;
  }

  /**
   * Generate text for 8BIT_RO_ANALOG_UNIT object.
   * @param unit unit number
   */
  public String get8ROSANUnit(int unit)
  { if (unit == 0x01) return "Volts";
    else
    { if (unit == 0x02) return "Amperes";
      else
      { if (unit == 0x03) return "Centigrades";
        else
        { return "(Unknown unit "+unit+")"; }
      }
    }
  }

  /**
     * Generate text for DNB address mode.
     * @param mod address mode number
     */
    public String getAdrModeStr(int mod)
    { String result  = "NoName"; 
      // Array positions equal the AMOD_ values 0 to 3.
      String[] moSTR = {"PHYS", "BCST", "RELP", "RELB"};

      if (mod == AMOD_PHYS) {return moSTR[0];}
      else         
	{if(mod == AMOD_BCST) {return moSTR[1];}
	else              
	  {if(mod == AMOD_RELP) {return moSTR[2];}
	  else 
	    { if (mod == AMOD_RELB) {return moSTR[3];}
	      else
		{ result = "??";}
	    }
	    return result;
	  }
	}	
    }

  /** 
   * Generate text for DNB Object Type.
   * @param ot Object type number
   */
  public String getOtypStr(int ot)
  {
    String result = "NoName";

    // Positions match the OTYP_ values only up to OUTB (9); FINFO1, FINFO2 and CONF (0x7f) sit at
    // 10, 11 and 12.
    String [] otSTR = { "CONTR", "NVSTR", "EVFLB", "ROFLB", "4STCTL", "8ROSAN",
			"8ROSBN", "NSTCTL", "GROUP", "OUTB", "FINFO1", "FINFO2",
			"CONF" };

    if (ot == OTYP_CONTR) {return otSTR[0];}
    else 
      { if (ot == OTYP_NVSTR){return otSTR[1];}
      else
	{ if(ot == OTYP_EVFLB) {return otSTR[2];}
	else
	  { if(ot == OTYP_ROFLB){return otSTR[3];}
	  else
	    { if(ot == OTYP_4STCTL){return otSTR[4];}
	    else
	      { if(ot == OTYP_8ROSAN) {return otSTR[5];}
	      else
		{ if(ot == OTYP_8ROSBN) {return otSTR[6];}
		else
		  { if(ot == OTYP_NSTCTL){ return otSTR[7];}
		  else
		    { if(ot == OTYP_GROUP){return otSTR[8];}
		    else
		      { if( ot == OTYP_OUTB ) {return otSTR[9];}
		      else
			{ if(ot == OTYP_FINFO1){ return otSTR[10];}
			else
			  { if(ot == OTYP_FINFO2){return otSTR[11];}
			  else
			    { if(ot == OTYP_CONF) {return otSTR[12];}
			    else
			      { result = "OTYP??"; } }
			  }
			}
		      }
		    }
		  }
		}
	      }
	    }
	  }
	}
      }
    return result;
  }

  /**
   * Generate text for DNB Error Type.
   * @param err Error type number
   */
    public String getErrStr(int err)
    {
      String result = "NoName";
      
      // Positions do not equal the Err_ values (Err_BadObjType 0x10 is at 3), so a new error needs
      // both an entry here and its own branch below.
      String [] errSTR = { "BadHflg", "BadHpnr", "BadEchk", "BadObjType",
			   "BadObjNr", "BadCode", "BadData", "BadResp",
			   "BadRange", "ReqFail", "Blocked", "BadParam" };

  if(err == Err_BadHflg){return errSTR[0];} else if(err == Err_BadHpnr){return errSTR[1];} 
  else if(err == Err_BadEchk){return errSTR[2];} else if(err == Err_BadObjType){return errSTR[3];} 
  else if(err == Err_BadObjNr){return errSTR[4];} else if(err == Err_BadCode){return errSTR[5];}
  else if(err == Err_BadData){return errSTR[6];} else if(err == Err_BadResp){return errSTR[7];} 
  else if(err == Err_BadRange){return errSTR[8];} else if(err == Err_ReqFail){return errSTR[9];} 
  else if(err == Err_Blocked){return errSTR[10];}else if(err == Err_Param){return errSTR[11];} 
  else {result = "What??";}
    return result;
    }

    /** 
    * Generate text for DNB Code Type.
    * @param code Code type number
    */
    public String getCodeStr(int code)
    {
      String result = "NoName";
      
      // CODE_Start equals CODE_Enable and CODE_Stop equals CODE_Disable, so each pair shares one
      // label; from Name on, positions do not equal the code values (CODE_Name 0x06 is at 4).
      String [] codeSTR = { "Read", "Write", "Start/Enable", "Stop/Disble",
			    "Name", "Error", "Echo", "Info", "Clear",
			    "Set" };

  if(code == CODE_Read){return codeSTR[0];} else if(code == CODE_Write){return codeSTR[1];} 
  else if (code == CODE_Start){return codeSTR[2];} else if(code == CODE_Stop){return codeSTR[3];}
  else if (code == CODE_Name){return codeSTR[4];} else if(code == CODE_Err){return codeSTR[5];}
  else if (code == CODE_Echo){return codeSTR[6];} else if(code == CODE_Info){return codeSTR[7];} 
  else if (code == CODE_Clear){return codeSTR[8];} else if(code == CODE_Set){return codeSTR[9];} 
  else { result = "CODE??"; }
    return result;
    }

    /**
     * Generate text for message
     */
    public String getMsgStr()
    {
      int ebptr = 0;
      String result = "";

      if (isREQ){ result += "Req  "; }
      else      { result += "Resp "; }

      result += "HP(" + hpnr + ") ";
      result += "S:" +getAdrModeStr(smod) + "(" + sadr + ") ";
      result += "D:" + getAdrModeStr(dmod) +"(" + dadr + ") ";
      result += "O:" + getOtypStr(otyp) + " ";
      result += "C:" + getCodeStr(code) + " ";
      
      if (hasSQNR) { result += "SEQ=" + sqnr + " "; }
      if ((otyp == OTYP_GROUP) && (code == CODE_Start)
         && (datalen >= 2))
      { result += "[O:";
	// For a group start the inner otyp, object number and code are shown, and ebptr moves past
	// that prefix so the error and data parts below begin after it. This also overwrites res.
	ebptr = decode_ebyte(data, ebptr);
	result += getOtypStr(res[0]);
	ebptr = decode_denib(data, ebptr);
	result += "("+res[0]+") ";
	result += getCodeStr(res[1]);
	result += "]";
      }
      
      // An error payload is the code that failed followed by an Err_ value; e.g. data 0x01, 0x30
      // reads "Write caused BadRange".
      if (code == CODE_Err)
      { if (datalen >= 2)
	{ result += getCodeStr(data[ebptr++]);
	  result += " caused ";
	  result += getErrStr(data[ebptr++]);
	}
	else
	{ result += "**Bad format**"; }
      }
      
      if (hasECHK) { result += "ECHK=" + echk +" "; }
      
      // Remaining bytes are printed in hex without leading zeros.
      if (ebptr < datalen)
      { result += "DATA: ";
	while (ebptr < datalen)
	{ result += Integer.toHexString(data[ebptr++]) + " "; }
      }
      return result;
    }

    /** Try to get error string. */
    public String getErrStr()
    { int ebptr = 0;
      String result = "";
      // Same payload rule as getMsgStr: the first data byte is the failing code and the second the
      // Err_ value.
      if (code != CODE_Err)
      { result += "No error"; }
      else
      { if (datalen >= 2)
	{ result += getCodeStr(data[ebptr++]);
	  result += " caused ";
	  result += getErrStr(data[ebptr++]);
	}
	else
	{ result += "**Bad format**"; }
      }
      return result;
    }
}

/* End wellano/denibData.java */
