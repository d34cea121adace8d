/*
 * Repeatedly sends one request built from the TermWin fields over the serial link and measures how
 * many rounds go unanswered. run snapshots all header fields and data once. Each round then
 * encodes and writes the frame, waits for expectRespCount replies within respTmot ticks of 100 ms,
 * updates the sent count and loss percentage, and waits out the rest of reqIntrv. stoppit ends the
 * loop from another thread through the volatile stopped flag.
 */
package misc;

import wellano.denibData;
import wellano.frameData;
import wellano.frameSerialHandler;
import wellano.msgData;

import gui.TermWin;

public class multiDnbReqThread extends Thread {

  TermWin app_parent;
  volatile boolean stopped = true;
 
  msgData send, rxvd;
  public int rxvcount;           // received response count
  public boolean done;
  public int expectRespCount;    // how many responses to wait for? default==1
  int totalsent, totalerrs;

  public multiDnbReqThread(TermWin the_app) {
    app_parent = the_app;
    expectRespCount = 1;
  } 

  public void stoppit() {
    stopped = true;
    done = false;
    rxvcount = 0;
    totalsent = 0;
  }

  public void run() {
    denibData dd;
    int i, datalen;
	
    dd = new denibData();
    totalerrs = 0;
    totalsent = 0;
    // Fields are read once here, so edits made while the thread runs do not change the repeated
    // request.
    expectRespCount = app_parent.getInt(app_parent.rrFld);
    dd.isREQ = app_parent.reqFlg.isSelected();
    dd.hasSQNR = app_parent.seqFlg.isSelected();
    dd.hasECHK = app_parent.chkFlg.isSelected();
    dd.hpnr = app_parent.getInt(app_parent.hpnrFld);
    dd.dmod = app_parent.getInt(app_parent.dmodFld);
    dd.dadr = app_parent.getInt(app_parent.dadrFld);
    dd.smod = app_parent.getInt(app_parent.smodFld);
    dd.sadr = app_parent.getInt(app_parent.sadrFld);
    dd.otyp = app_parent.getInt(app_parent.otypFld);
    dd.onbr = app_parent.getInt(app_parent.onbrFld);
    dd.code = app_parent.getInt(app_parent.codeFld);
    dd.sqnr = app_parent.getInt(app_parent.sqnrFld);
    datalen = app_parent.getInt(app_parent.datalenFld);
    if (datalen > 0) 
      {
	// Data beyond MAX_DATASIZ is cut off, and the shortened length is written back to the field.
	if (datalen > TermWin.MAX_DATASIZ) 
	  {
	    datalen = TermWin.MAX_DATASIZ;
	    app_parent.datalenFld.setText(""+datalen);
	  }
        for (i=0 ; i<datalen ; i++)
          dd.data[i] = app_parent.data[i];
        dd.datalen = datalen;
      }

    stopped = false;
    frameData rxFrame = new frameData(); // for receiving data
    while (!stopped) 
      {
        i = 0;
        rxvcount = 0;
        send = new msgData(dd);
        send.fd.type = 1;
        send.fd.mebno = 1;
        send.fd.mebs[0] = 1;
        send.dd.encode();
        send.fd.copyData(send.dd.rawdata,send.dd.rawdatalen); 
        send.fd.type = 1;
        send.fd.mebno = 1;
        send.fd.mebs[0] = 1;
        app_parent.writeFrame(send.fd); // send frame via serial interface
        totalsent++;
        app_parent.textFld.setText("Sent:\n");
        app_parent.printMsg(send);
        // i counts 100 ms ticks and is not reset before the interval wait below, so reqIntrv is
        // measured from the send, including response time. Example: with respTmot 10, reqIntrv 20
        // and a reply after 3 ticks, the wait resumes at i=3 and sleeps 17 more ticks. An
        // interrupted sleep is not counted.
        while (!stopped && rxvcount < expectRespCount
            && i < app_parent.respTmot) 
	  {
            if (frameSerialHandler.readFrame(rxFrame, app_parent.sch)) 
	      {
		rxvd = new msgData(rxFrame);
		rxFrame = new frameData();
		rxvd.dd.copyRawData(rxvd.fd.data,rxvd.fd.datano);
		rxvd.dd.decode();
		app_parent.textFld.append("Received:\n");
		app_parent.printMsg(rxvd);
		rxvcount++;
              }
	    else
	      {
		// sleep a little, increment ctr
		try 
		  { sleep(100); i++; } 
		catch(InterruptedException ex) {}
	      }
          } // while !stopped && time_remains
        // have we got the requested resp count or is timeout reached?
        if (rxvcount < expectRespCount) totalerrs++;
        app_parent.repcntFld.setText(""+totalsent);
        // totalsent was incremented earlier in this round, so the divisor is never zero. One
        // failed round out of 4 gives 25.0.
        app_parent.loss = (double)totalerrs/(double)totalsent * 100.0;
        app_parent.lossFld.setText(""+app_parent.loss);
        while (!stopped && i < app_parent.reqIntrv) // wait until the request interval is over or stop
	  {
            try { sleep(100); i++; } catch(InterruptedException ex) {}
          }
      } // while !stopped
  }
}
