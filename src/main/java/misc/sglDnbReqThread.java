/*
 * Sends a single request built from the TermWin fields, then prints every reply that arrives until
 * respTmot idle ticks of 100 ms have accumulated or stoppit is called. The read loop does not stop
 * after expectRespCount replies; rxvcount only counts them.
 */
package misc;

import wellano.frameData;
import wellano.frameSerialHandler;
import wellano.msgData;

import gui.TermWin;

public class sglDnbReqThread extends Thread {

  TermWin app_parent;
  volatile boolean stopped = true;
 
  msgData send, rxvd;
  public int rxvcount;           // received response count
  public boolean done;
  public int expectRespCount;    // how many responses to wait for? default==1
  int timectr;

  public sglDnbReqThread(TermWin the_app) {
    app_parent = the_app;
    expectRespCount = 1;
  } 

  /**
   * Makes run's read loop end at its next check and clears the counters.
   */
  public void stoppit() {
    stopped = true;
    done = false;
    rxvcount = 0;
    timectr = 0;
  }

  public void run() {
    int i, datalen;

    stopped = false;
    send = new msgData();
    send.fd.type = 1;
    send.fd.mebno = 1;
    send.fd.mebs[0] = 1;
    send.dd.isREQ = app_parent.reqFlg.isSelected();
    send.dd.hasSQNR = app_parent.seqFlg.isSelected();
    send.dd.hasECHK = app_parent.chkFlg.isSelected();
    send.dd.hpnr = app_parent.getInt(app_parent.hpnrFld);
    send.dd.dmod = app_parent.getInt(app_parent.dmodFld);
    send.dd.dadr = app_parent.getInt(app_parent.dadrFld);
    send.dd.smod = app_parent.getInt(app_parent.smodFld);
    send.dd.sadr = app_parent.getInt(app_parent.sadrFld);
    send.dd.otyp = app_parent.getInt(app_parent.otypFld);
    send.dd.onbr = app_parent.getInt(app_parent.onbrFld);
    send.dd.code = app_parent.getInt(app_parent.codeFld);
    send.dd.sqnr = app_parent.getInt(app_parent.sqnrFld);
    datalen = app_parent.getInt(app_parent.datalenFld);
    if (datalen > 0) 
      {
	// Data beyond MAX_DATASIZ is dropped, and the field is updated to the shortened length.
	if (datalen > TermWin.MAX_DATASIZ) 
	  {
	    datalen = TermWin.MAX_DATASIZ;
	    app_parent.datalenFld.setText(""+datalen);
	  }
        for (i=0 ; i<datalen ; i++)
          send.dd.data[i] = app_parent.data[i];
        send.dd.datalen = datalen;
      }
    send.dd.encode();
    send.fd.copyData(send.dd.rawdata,send.dd.rawdatalen); 
    send.fd.type = 1;
    send.fd.mebno = 1;
    send.fd.mebs[0] = 1;
    app_parent.writeFrame(send.fd);
    app_parent.textFld.setText("Sent:\n");
    app_parent.printMsg(send);

    frameData rxFrame = new frameData(); // for receiving data
    // timectr advances only when no frame was read and is never reset on receipt. Replies
    // therefore do not use up the timeout, and an interrupted sleep is not counted either.
    while (!stopped && timectr < app_parent.respTmot) 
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
	      { sleep(100); timectr++; } 
	    catch(InterruptedException ex) {}
	  }
      }
  }
}
