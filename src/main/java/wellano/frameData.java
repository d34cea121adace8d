package wellano;

import java.io.Serializable;

/** Frame data class.
 * This class defines the layout of DNB frames
 * and can be used to encode/decode DNB frames.
 * No validity checks are performed.
 *
 * @see frameSerialHandler
 */
public class frameData implements Serializable
{
  /** Frame length. */
  public int len;
  /** Packet type. */
  public int type;
  /** Number of MEBs. */
  public int mebno;
  /** MEBs. */
  public int mebs[] = new int[EBMAXSIZ];
  /** Number of SCEBs. */
  public int scebno;
  /** SCEBs. */
  public int scebs[] = new int[EBMAXSIZ];
  /** Number of data bytes. */
  public int datano;
  /** Number of raw data bytes. */
  public int rawdatano;

  /** Header byte - always set. */
  public static final int HFB_HIBIT = 0x80;
  /** Header byte - message type bit. */
  public static final int HFB_MTBIT = 0x40;
  /** Header byte - MEBs present. */
  public static final int HFB_MEBIT = 0x20;
  /** Header byte - SCEBs present. */
  public static final int HFB_SCEBIT = 0x10;
  /** Header byte - length mask. */
  public static final int HFB_LENMSK = 0x0f;
  /** Extension byte - more extension bytes follow. */
  public static final int EB_EIBIT = 0x80;
  /** Minimum frame length. */
  public static final int MINFRAME_LEN = 3;
  /** Maximum frame length. */
  public static final int MAXFRAME_LEN = 72;
  /** Maximum number of extension bytes. */
  public static final int EBMAXSIZ = 10;
  
  /** Constructs an empty frame. */  
  public frameData(){
    rawdatano = 0;
    datano = 0;
    scebno = 0;
    mebno = 0;
  }

  public int data[] = new int[MAXFRAME_LEN];
  /**
   * Leaves room beyond MAXFRAME_LEN for the header, length byte, checksum and both extension byte
   * lists.
   */
  public int rawdata[] = new int[MAXFRAME_LEN + 2*EBMAXSIZ + 3];


  /**
   * copy data into frame
   */
  public void copyData (int [] R, int n){
    datano = 0;
    for (int i = 0; 
         (i < n && i < MAXFRAME_LEN); 
         i++) { 
      data[i] = R[i]; 

      datano = i + 1; 
    }
  }

  /**
   * Encode raw data into encoded form.
   * Note that this method only encodes into the rawdata array.
   */
  public void encode()
  {
    int ptr = 0;

    //type (0 = normal)
    rawdata[ptr] = HFB_HIBIT;
    if (type != 0) rawdata[ptr] |= HFB_MTBIT;

    //MEBS? SCEBS?
    if (mebno != 0) rawdata[ptr] |= HFB_MEBIT;
    if (scebno != 0) rawdata[ptr] |= HFB_SCEBIT;

    //frame length; long frames store it in an extra byte
    int fl = datano + mebno + scebno + 1;
    // Stored length is total frame bytes minus one. Above 15 a length byte is added and counted: 3
    // data bytes give header 0x84 in a 5-byte frame, while 20 give 22 in the second byte and a
    // 23-byte frame.
    if (fl > 0x0f) 
    {
      fl++;
      rawdata[++ptr] = fl;
    }
    else rawdata[ptr] |= fl;
    ptr++;

    //mebs
    for (int i = 0; i < mebno; i++) 
    {
      rawdata[ptr] = mebs[i];
      // The continuation bit is forced here, so the top bit of each supplied value is overwritten.
      if (i < (mebno-1))
	rawdata[ptr] |= EB_EIBIT;
      else
	rawdata[ptr] &= ~EB_EIBIT;
      ptr++;
    }

    //scebs
    for (int i = 0; i < scebno; i++) {
      rawdata[ptr] = scebs[i];
      if (i < (scebno -1)) 
	rawdata[ptr] |= EB_EIBIT;
      else 
	rawdata[ptr] &= ~EB_EIBIT;
      ptr++;
    }

    //data
    for (int i = 0; i < datano; i++) 
      rawdata[ptr++] = data[i];

    //checksum
    rawdata[ptr] = 0;
    // The checksum is the complemented low byte of the sum of all preceding bytes, the same rule
    // frameSerialHandler.frameAvail checks.
    for (int i = 0; i < ptr; i++)
      rawdata[ptr] += rawdata[i];
    rawdata[ptr] = (~rawdata[ptr]) & 0xff;
    ptr++;
    rawdatano = ptr;
  }



  /**
   * Decode data.
   * Note that this only decodes from the rawdata array!
   */
  public void decode()
  {
    int ptr;
    // The header is at 0; when its length nibble is 0, the length byte at 1 is skipped as well,
    // not read.
    ptr = 1;  //skip first header

    scebno = 0;
    //type
    if ((rawdata[0] & HFB_MTBIT) != 0) 
      type = 1;
    else
      type = 0;

    //framelen
    if ((rawdata[0] & HFB_LENMSK) == 0)
      ptr++;

    //mebs
    mebno = 0;
    int ti = 0;
    // Extension bytes are read until one lacks EB_EIBIT, and are stored with that bit still set.
    if ((rawdata[0] & HFB_MEBIT) != 0) 
      {
	do
	  {
	    mebs[ti] = rawdata[ptr++];
	    mebno++;
	  }
	while ((mebs[ti++] & EB_EIBIT) != 0);
      }
    //scebs
    scebno = 0;
    ti = 0;
    if ((rawdata[0] & HFB_SCEBIT) != 0) 
      {
	do 
	  {
	    scebs[ti] = rawdata[ptr++];
	    scebno++;
	  }
	while ((scebs[ti++] & EB_EIBIT) != 0);
      }
    //data
    datano = 0;
    // Data stops before the last byte, which is the checksum, so rawdatano must be set before
    // decoding.
    while (ptr < rawdatano-1) 
      data[datano++] = rawdata[ptr++];
      } 
}

/* End wellano/frameData.java */
