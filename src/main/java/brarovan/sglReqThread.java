/*
 * Sends one message built from the TermWin form fields through the serial frame handler, then
 * prints each reply until enough have arrived, the wait runs out or stoppit is called. The frame
 * carries one member, and its payload is the encoded message.
 */
package brarovan;

import wellano.frameData;
import wellano.frameSerialHandler;
import wellano.msgData;

import gui.TermWin;

public class sglReqThread extends Thread {
    TermWin app_parent;
    /**
     * Stays true until run starts; stoppit sets it back to end the receive loop.
     */
    volatile boolean stopped = true;
    msgData send, rxvd;
    public int rxvcount;
    public boolean done;
    public int expectRespCount;
    int timectr;

    public sglReqThread(TermWin parent)
	{
	    app_parent = parent;
	    expectRespCount = 1;
	}
    public void stoppit()
	{
	    stopped = true;
	    rxvcount = 0;
	    done = false;
	    timectr = 0;
	}

    public void run()
	{
	    stopped = false;
		/* send request */
		send = new msgData();
		send.fd.type = 1;
		send.fd.mebno = 1;
		send.fd.mebs[0] = 1;//one member
		send.dd.isREQ =    app_parent.reqFlg.isSelected();
		send.dd.hasSQNR =  app_parent.seqFlg.isSelected();
		send.dd.hasECHK =  app_parent.chkFlg.isSelected();
		send.dd.hpnr =     app_parent.getInt(app_parent.hpnrFld);
		send.dd.dmod =     app_parent.getInt(app_parent.dmodFld);
		send.dd.dadr =     app_parent.getInt(app_parent.dadrFld);
		send.dd.smod =     app_parent.getInt(app_parent.smodFld);
		send.dd.sadr =     app_parent.getInt(app_parent.sadrFld);
		send.dd.otyp =     app_parent.getInt(app_parent.otypFld);
		send.dd.onbr =     app_parent.getInt(app_parent.onbrFld);
		send.dd.code =     app_parent.getInt(app_parent.codeFld);
		send.dd.sqnr =     app_parent.getInt(app_parent.sqnrFld);

		int dll = app_parent.getInt(app_parent.datalenFld);
		if (dll > 0) {
		    // The length is capped at TermWin.MAX_DATASIZ and the capped value is written back to
		    // the field; a zero or negative length sends no data.
		    if (dll > TermWin.MAX_DATASIZ) {
			dll = TermWin.MAX_DATASIZ;
			app_parent.datalenFld.setText(""+dll);
		    }
		
		    for (int i=0; i<dll; i++)
			send.dd.data[i] = app_parent.data[i];
		    send.dd.datalen = dll;
		}
	
		/* encode & write frame */
		send.dd.encode();
		send.fd.copyData(send.dd.rawdata, send.dd.rawdatalen);
		send.fd.type = 1;
		send.fd.mebno = 1;
		send.fd.mebs[0] = 1;
		frameSerialHandler.writeFrame(send.fd, app_parent.sch);

		app_parent.textFld.setText("Sent:\n");

		app_parent.printMsg(send);

		frameData data = new frameData();
	
		// timectr counts only the 100 ms sleeps after empty reads. A respTmot of 20 therefore
		// gives up after about two seconds without frames, and received frames do not use up the
		// wait.
		while ((!stopped) && rxvcount < expectRespCount && timectr < app_parent.respTmot)
		    {
			if (frameSerialHandler.readFrame(data, app_parent.sch))
			    {
				rxvd = new msgData(data);
				// A new frameData is used for the next read, so the one just passed to msgData is
				// not overwritten.
				data = new frameData();
			    
				rxvd.dd.copyRawData(rxvd.fd.data, rxvd.fd.rawdatano);
				rxvd.dd.decode();
			    
				app_parent.textFld.append("Received:\n");
				app_parent.printMsg(rxvd);
				rxvcount++;
			    }
			else
			    {
				try {sleep(100);
				    timectr++;}
				catch (InterruptedException e) {;}
			    }
		    }
	
	}
}
