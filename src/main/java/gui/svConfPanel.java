/*
 * Reads and writes one configuration item (an OTYP_CONF object, picked by destination address and
 * object number) over the bus. Entering the tab or pressing Read starts a read request. Write
 * first parses the values field into hex bytes and refuses the whole request on any bad token.
 * Each request runs on its own confReqThread, which sends one framed message through the parent
 * window and then polls for the matching response. crt holds at most one running exchange, because
 * startReq always calls leave before starting a new one.
 */
package gui;

import wellano.denibData;
import wellano.frameData;
import wellano.msgData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class svConfPanel extends JPanel
{
	/**
	 * Supplies the field helpers, default address mode, response timeout and the frame read and
	 * write calls used below.
	 */
	TermWin app_parent;
	
	/**
	 * dadrFld and onbrFld are read only when a request starts; valFld is both the source for Write
	 * and where received data is shown.
	 */
	JTextField dadrFld, onbrFld, valFld;
	JButton readB, writeB;
	JTextArea textFld;
	/**
	 * The exchange started last, or null after leave; a finished thread stays here until the next
	 * start or leave.
	 */
	confReqThread crt;

	///// Methods ////////////////////////////////////////////////////////////////

	// create GUI
	public svConfPanel(TermWin the_app)
	{
		app_parent = the_app;
		setLayout(new BorderLayout());
		
		// item panel: composite of panel with textfields and panel with labels
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		JPanel tfPanel = new JPanel(new GridLayout(0,1));
		JPanel lblPanel = new JPanel(new GridLayout(0,1));
		// Defaults select address 1, object 0, the first configuration item of that controller.
		dadrFld = new JTextField(""+1, 5);
		app_parent.addFldAndLabel(tfPanel, lblPanel, "DADR", dadrFld);
		onbrFld = new JTextField(""+0, 5);
		app_parent.addFldAndLabel(tfPanel, lblPanel, "ONBR", onbrFld);
		JPanel itemPanel = new JPanel(new GridLayout(1,0));
		itemPanel.setBorder(BorderFactory.createTitledBorder("Configuration Item"));
		itemPanel.add(tfPanel);
		itemPanel.add(lblPanel);
		leftPanel.add(itemPanel);
		
		// values panel: the item's data bytes in hex
		JPanel valPanel = new JPanel(new GridLayout(0,1));
		valPanel.setBorder(BorderFactory.createTitledBorder("Values (hex)"));
		valFld = new JTextField(15);
		valPanel.add(valFld);
		readB = new JButton("Read");
		// Both buttons report to the parent window rather than to this panel.
		readB.addActionListener(app_parent);
		valPanel.add(readB);
		writeB = new JButton("Write");
		writeB.addActionListener(app_parent);
		valPanel.add(writeB);
		leftPanel.add(valPanel);
		
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.add(leftPanel, BorderLayout.NORTH);
		add(westPanel, BorderLayout.WEST);
		textFld = new JTextArea();
		add(textFld, BorderLayout.CENTER);
	}

	// tab entered: read the item once
	public void enter()
	{
		startReq(denibData.CODE_Read, new int[0]);
	}

	// tab left: stop an exchange still running
	public void leave()
	{
		// Stopping only sets a flag, so the old thread ends at its next poll check, not at once.
		if(crt != null)
		{
			crt.stoppit();
			crt = null;
		}
	}

	// forwarded action events of the configurator tab
	public void handleActionEvent(ActionEvent e)
	{
		Object src = e.getSource();
		
		if(src == readB)
			startReq(denibData.CODE_Read, new int[0]);
		
		if(src == writeB)
		{
			// An empty field splits to one empty token, which fails parsing and is refused; "a b
			// ff" gives three tokens.
			String[] vals = valFld.getText().trim().split("\\s+");
			int[] data = new int[vals.length];
			
			// The count is checked before any parsing, so nine tokens against the limit of 8 are
			// refused without a byte message.
			if(vals.length > TermWin.MAX_DATASIZ)
			{
				textFld.setText("More than " + TermWin.MAX_DATASIZ + " values, nothing sent\n");
				return;
			}
			for(int i = 0; i < vals.length; i++)
			{
				try
				{
					data[i] = Integer.parseInt(vals[i], 16);
				}
				catch (NumberFormatException nfe)
				{
					// A token that doesn't parse becomes -1 so the one range check below refuses
					// it, just as "100" (256) is refused.
					data[i] = -1;
				}
				if(data[i] < 0 || data[i] > 0xff)
				{
					textFld.setText("Not a hex byte: " + vals[i] + ", nothing sent\n");
					return;
				}
			}
			// Reached only when every token is a byte from 0 to ff.
			startReq(denibData.CODE_Write, data);
		}
	}

	// start a request for the item in the fields
	void startReq(int code, int[] data)
	{
		// Stops a running exchange first so that only one thread polls the port for responses.
		leave();
		denibData dd = new denibData();
		dd.hpnr = 1;
		dd.dmod = app_parent.default_dmod;
		// Fields are read now; editing them later does not change the running request.
		dd.dadr = app_parent.getInt(dadrFld);
		dd.otyp = denibData.OTYP_CONF;
		dd.onbr = app_parent.getInt(onbrFld);
		dd.code = code;
		for(int i = 0; i < data.length; i++)
			dd.data[i] = data[i];
		dd.datalen = data.length;
		// A new thread each time, because a Thread can be started only once.
		crt = new confReqThread(dd);
		crt.start();
	}

	// one request / response exchange, off the Swing thread
	class confReqThread extends Thread
	{
		/**
		 * volatile because stoppit runs on the Swing thread while run reads the flag in its loop.
		 */
		volatile boolean stopped = false;
		msgData send;

		confReqThread(denibData dd)
		{
			send = new msgData(dd);
		}

		public void stoppit()
		{
			stopped = true;
		}

		public void run()
		{
			// encode must run before copyData, since the frame payload is the raw message it
			// builds; the frame uses type 1 with one MEB of 1.
			send.dd.encode();
			send.fd.copyData(send.dd.rawdata, send.dd.rawdatalen);
			send.fd.type = 1;
			send.fd.mebno = 1;
			send.fd.mebs[0] = 1;
			app_parent.writeFrame(send.fd);
			// setText clears the last exchange's output; response lines are appended after it.
			textFld.setText("Sent:\n" + send.dd.getMsgStr() + "\n");
			
			frameData fd;
			// timectr counts only completed sleeps, so respTmot counts 100 ms polls; with respTmot
			// 30, about 3 s pass without a matching frame before giving up.
			for(int timectr = 0; !stopped && timectr < app_parent.respTmot; )
			{
				if((fd = app_parent.readFrame(null)) != null)
				{
					// A skipped frame goes straight to the next read without sleeping or counting
					// toward the timeout.
					msgData rxvd = new msgData(fd);
					rxvd.dd.copyRawData(fd.data, fd.datano);
					rxvd.dd.decode();
					// answers to other requests are not ours
					if(rxvd.dd.isREQ || rxvd.dd.otyp != denibData.OTYP_CONF)
						continue;
					textFld.append("Received:\n" + rxvd.dd.getMsgStr() + "\n");
					// On an error response valFld is left unchanged, so the typed values survive.
					if(rxvd.dd.code == denibData.CODE_Err)
						textFld.append(rxvd.dd.getErrStr() + "\n");
					else
						valFld.setText(app_parent.printHexDataStr(rxvd.dd.data, rxvd.dd.datalen).trim());
					// The first matching response ends the exchange.
					return;
				}
				try
				{
					sleep(100);
					timectr++;
				}
				catch(InterruptedException ex) {}
			}
			// A stopped thread prints nothing, so leaving the tab or starting another request adds
			// no "No answer".
			if(!stopped)
				textFld.append("No answer\n");
		}
	}
}
