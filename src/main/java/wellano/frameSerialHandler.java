package wellano;

import java.io.IOException;

/** DNB frameData I/O handler class.
 *
 * This class provides methods to perform
 * nonblocking serial I/O of frames
 * to serial devices. Uses the SerialConnHandler class
 */
public class frameSerialHandler
{
  /** Writes frame. */
  public static void writeFrame(frameData fd, SerialConnHandler sch) {
    
    // Encodes first so rawdata reflects the current fields; a write error is only printed and the
    // caller is not told.
    fd.encode();
    try {
      sch.write(fd.rawdata,fd.rawdatano);
    }
    catch(IOException E) {
      System.out.println("Write error: "+E.getMessage());
    }
  }

  /** Reads a frame if one is available; returns null otherwise. */
  public static frameData readFrame(SerialConnHandler sch)
  { frameData fd = new frameData();
    if (readFrame(fd, sch))
    { return fd; }
    else return null;
  }

  /** Reads and decodes a frame into fd if one is available. */
  public static boolean readFrame(frameData fd, SerialConnHandler sch)
  { if (frameAvail(fd,sch))
    { fd.decode(); return true; }
    else return false;
  }

  /** Use this to check whether a frame is available (non-blocking). */
      /* ! Assumes that if number of input-> 0 means either wrong byte
	   read or reception not complete */
  public static boolean frameAvail(frameData fd, SerialConnHandler sch)
  { int lv,csum,i;
      
    // Bytes stay buffered until a whole frame passes; each rejection takes one byte with getByte
    // and scans again from the next.
    if (sch.getInNum() == 0) return false;
    
    lv = sch.lookAtInbuf(0);
    if ((lv & frameData.HFB_HIBIT) != 0)      
      {
	lv = lv & frameData.HFB_LENMSK;
	// With a length nibble of 0 the length sits in the second byte, which needs more than 2 bytes
	// buffered; if input has drained with fewer, the start byte is dropped.
	if (lv == 0) 
	  {
	    if (sch.getInNum() > 2) 
	      {
		lv = sch.lookAtInbuf(1);
	      }
	    else 
	      {
		/* See if reception is complete or not */
		if (sch.inputDrained()) 
		  {
		    lv= sch.getByte();
		    System.out.println("Drop 2: "+lv); 
		    return frameAvail(fd, sch);
		  }
		else return false;
	      }
	  }
	// Stored length is total bytes minus one, so nibble 4 means 5 bytes.
	lv++;
      }
    else 
      {
	lv = sch.getByte();      
	System.out.println("Drop 1: "+lv);
	return frameAvail(fd, sch);
      }
    if ((lv < frameData.MINFRAME_LEN) || (lv > frameData.MAXFRAME_LEN))  
      {
	lv = sch.getByte();
	System.out.println("Drop 3: "+lv);
	return frameAvail(fd, sch); 
      } 
    if (lv <= sch.getInNum()) 
      {
	;  /* Got one potential msg. */
      }
    else 
      {
	/* See if reception is complete or not. */
	if (!sch.inputDrained())
	  return false;
	
	/* Input complete and still no good??*/
	try 
	  {
	    // After the input drains, waits 10 ms once and checks again before dropping the start
	    // byte.
	    Thread.sleep(10);
	  }
	catch (InterruptedException E) {}

	if (lv <= sch.getInNum())
	  {
	    /* got one!*/
	  }
	else 
	  {
	    /* should have gotten one! */  
	    if (!sch.inputDrained()) return false;
	    lv = sch.getByte(); 
	    System.out.println("Drop 4: "+lv);
	    return frameAvail(fd,sch);
	  }
      }

    //check checksum
    lv--;
    // lv now indexes the checksum byte; the complemented sum of the bytes before it must match it,
    // as frameData.encode writes it.
    csum = 0;
    for (i = 0; i < lv; i++) csum += sch.lookAtInbuf(i);
    csum = (~csum) & 0xff;
    
    if (csum == sch.lookAtInbuf(lv))
      {
	lv++;
	for (i = 0; i < lv; i++) fd.rawdata[i] = sch.getByte();
	fd.rawdatano = lv;
	return true;
      }
    else 
      {
	lv = sch.getByte();
	System.out.println("Drop 5: "+lv);
	return frameAvail(fd, sch);
      }
  }
} 
/* End wellano/frameSerialHandler.java */
