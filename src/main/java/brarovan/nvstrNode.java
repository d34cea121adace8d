/*
 * Edits a block of values stored on a device as text, moving at most 8 values per request.
 * makeRequest reads the block until rdctr reaches the size, then writes txData until wrctr does.
 * The first Read reply gives the size and allocates rxData and txData. handleResponse stores read
 * values and redraws the text through updateTdata. Send parses the text into txData with
 * getSendData and restarts writing at 0. After the last write chunk, the block is read again.
 */
package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class nvstrNode extends generalNode implements ActionListener {
	JPanel rightPane;
	tree_parent app_parent;
	
	public int adr;
	public int onbr;
	public int otyp;
	
	ImageIcon nodeIcon;
	/**
	 * Read and write positions in values. Writing is idle while wrctr equals totsiz.
	 */
	int rdctr, wrctr;
	JTextArea tdata;
	int rxData[], txData[];
	/**
	 * Block size, -1 until the first Read reply.
	 */
	int totsiz;
	JButton sendButton, readButton;
	JTextField statusField, sizeField;
	boolean reading, writing;
	
	groupNode gNode;
	
	denibData cmd;
	
	public nvstrNode(tree_parent app_parent,String theName,int adr,int onbr,groupNode gNode) {
		this(app_parent,theName,adr,onbr);
		this.gNode = gNode;
	}
	public nvstrNode(tree_parent app_parent,String theName,int adr,int onbr) {
		super(app_parent,theName);
		
		this.app_parent = app_parent;
		this.adr = adr;
		this.onbr = onbr;
		otyp = denibData.OTYP_NVSTR;
		
		reading = true;
		writing = false;
		
		gNode = null;
		
		nodeIcon = this.app_parent.loadImageIcon("brarovan/nvstr.gif");
		rightPane = new JPanel(new BorderLayout());
		JLabel lab = new JLabel("adr: "+adr+", NVSTR #"+onbr+", Name: "+
					theName,nodeIcon,SwingConstants.LEFT);
		rightPane.add(lab, BorderLayout.NORTH);
		
		rightPane.add(buildCenterPane(), BorderLayout.CENTER);
		
		wrctr = 0;
		rdctr = 0;
		totsiz = -1;
	}
	
	public JPanel buildCenterPane() {
		JPanel pan, pan2;
		pan = new JPanel(new BorderLayout());
		
		tdata = new JTextArea();
		tdata.setLineWrap(true);
		pan2 = new JPanel(new FlowLayout());
		statusField = new JTextField("Reading",15);
		statusField.setEditable(false);
		pan2.add(statusField);
		pan2.add(new JLabel(" Total size: "));
		sizeField = new JTextField("0",5);
		sizeField.setEditable(false);
		pan2.add(sizeField);
		sendButton = new JButton("Send");
		sendButton.addActionListener(this);
		pan2.add(sendButton);
		readButton = new JButton("Read");
		readButton.addActionListener(this);
		pan2.add(readButton);
		
		pan.add(tdata, BorderLayout.CENTER);
		pan.add(pan2, BorderLayout.SOUTH);
		
		return(pan);
	}
	public ImageIcon getNodeIcon(boolean sel,boolean exp,boolean leaf) {
		return(nodeIcon);
	}
	public JPanel getRightPane() {
		return(rightPane);
	}
	
	public denibData makeRequest() {
		denibData rq;
		int chunksz, ctr, tot;
		rq = null;
		
		// While the size is unknown, one value is requested so that the reply can report the size.
		tot = (totsiz < 0) ? 1 : totsiz;    // don't send 0-data message at start
		if (rdctr < tot) {
			rq = new denibData();
			rq.hpnr = app_parent.prot_level;
			rq.dmod = app_parent.default_dmod;
			rq.dadr = adr;
			rq.otyp = otyp;
			rq.onbr = onbr;
			rq.code = denibData.CODE_Read;
			
			// For example, totsiz 20 and rdctr 16 give a chunk of 4 starting at offset 16.
			chunksz = tot - rdctr;
			if (chunksz > 8)
				chunksz = 8;
			
			rq.data[0] = rdctr;
			rq.data[1] = chunksz;
			rq.datalen = 2;
			
			reading = true;
		}
		else
			reading = false;
		
		// Reads take priority, so a write chunk is built only once rdctr has reached the size.
		if ((!reading) && (wrctr < totsiz)) {
			rq = new denibData();
			rq.hpnr = app_parent.prot_level;
			rq.dmod = app_parent.default_dmod;
			rq.dadr = adr;
			rq.otyp = otyp;
			rq.onbr = onbr;
			rq.code = denibData.CODE_Write;
			
			chunksz = totsiz - wrctr;
			if (chunksz > 8)
				chunksz = 8;
			
			rq.data[0] = wrctr;
			rq.data[1] = chunksz;
			// With totsiz 10 and wrctr 8, the chunk holds txData[8] and txData[9] after the offset
			// and count, so datalen is 4.
			rq.datalen = 2+chunksz;
			
			ctr = 2;
			while (chunksz > 0) {
				rq.data[ctr] = txData[wrctr++];
				chunksz--;
				ctr++;
			}
			
			// Resetting rdctr after the last chunk makes the next polls read the whole block back.
			if (wrctr < totsiz)
				writing = true;
			else {
				writing = false;
				rdctr = 0;
			}
		}
		
		// When neither reading nor writing, rq stays null and the status text is cleared.
		String stat = "";
		if (reading)
			stat += "Reading (pos="+rdctr+")";
		else if (writing)
			stat += "Writing (pos="+wrctr+")";
			
		statusField.setText(stat);
		
		if (gNode != null)
			gNode.wrapGroupRequest(rq);
		
		return(rq);
	}
	public void handleResponse(denibData rsp) {
		int i, ctr, pos;
		
		if (rsp.isREQ || (rsp.sadr != adr) || (rsp.otyp != otyp) ||
									(rsp.onbr != onbr)) {
			System.out.println("NVSTR:  bad response");
		}
		else if (rsp.code == denibData.CODE_Read) { // response to READ request
			// In a Read reply, data[0] is the total size, data[1] the start offset, data[2] the
			// count, and values start at data[3]. The size is taken only once. wrctr is set to the
			// size, so nothing is written until Send.
			if ((totsiz < 0) && (rsp.data[0] >= 0)) {
				totsiz = rsp.data[0];
				rxData = new int[totsiz];
				txData = new int[totsiz];
				wrctr = totsiz;
				sizeField.setText(""+totsiz);
			}
			// Only a reply that starts at the current read position is stored, so a repeated chunk
			// is ignored. Copying stops at the count, the block end, datalen or the array end.
			if (rsp.data[1] == rdctr) {
				ctr = rsp.data[1];
				i = rsp.data[2];
				pos = 3;
				while ((i > 0) && (ctr < totsiz) && (pos < rsp.datalen) &&
									(pos < rsp.data.length)) {
					rxData[ctr] = rsp.data[pos];
					rdctr++;
					i--;
					ctr++;
					pos++;
				}
			}
			updateTdata();
		}
		else if (rsp.code == denibData.CODE_Write) { // ack of WRITE request
		}
	}
	
	/**
	 * Printable ASCII other than '$' is kept as is. Any other value becomes '$' plus two
	 * upper-case hex digits of its low byte, so 10 shows as $0A and '$' as $24.
	 */
	public void updateTdata() {
		int i;
		String mydata = "";
		char hiDigit, loDigit, ch;
		StringBuffer az;
		
		for (i=0; i<totsiz; i++) {
			az = new StringBuffer();
			ch = (char)rxData[i];
			
			if ((ch > 31) && (ch < 127) && (ch != '$'))
				az.append(ch);
			else {
				az.append('$');
				hiDigit = (char)((ch & 0xf0) >> 4);
				if (hiDigit > 9)
					hiDigit += 'A' - 10;
				else
					hiDigit += '0';
				az.append(hiDigit);
				loDigit = (char)(ch & 0xf);
				if (loDigit > 9)
					loDigit += 'A' - 10;
				else
					loDigit += '0';
				az.append(loDigit);
			}
			
			mydata += az;
		}
		tdata.setText(mydata);
	}
	
	/**
	 * Reverses updateTdata. The text must give exactly totsiz values and be read to its end. On
	 * failure it returns a nonzero value, moves the caret near the fault and shows a dialog, and
	 * txData may already hold some of the new values.
	 */
	public int getSendData() {
		int i, ctr, val, curpos;
		char sign1, sign2, ch;
		String az, wholetxt;
		
		i = 0;
		wholetxt = tdata.getText();
		val = wholetxt.length();
		for (curpos = 0, ctr = 0; (curpos<val) && (ctr<totsiz) && (i==0); curpos++, ctr++) {
			ch = wholetxt.charAt(curpos);
			if ((ch < 32) || (ch > 126) || (ch == '$')) {
				// curpos + 2 < val means both hex digits after '$' exist. A '$' too near the end
				// counts as an error.
				if ((ch == '$') && (curpos + 2 < val)) {
					sign2 = 0;

					curpos++;
					ch = Character.toUpperCase(wholetxt.charAt(curpos));
					if ((ch >= 'A') && (ch <= 'F'))
						ch -= 'A' - 10;
					else if ((ch >= '0') && (ch <= '9'))
						ch -= '0';
					else
						i++;
					sign1 = ch;
					
					if (i == 0) {
						curpos++;
						ch = Character.toUpperCase(
												wholetxt.charAt(curpos));
						if ((ch >= 'A') && (ch <= 'F'))
							ch -= 'A' - 10;
						else if ((ch >= '0') && (ch <= '9'))
							ch -= '0';
						else
							i++;
						sign2 = ch;
					}
					
					if (i == 0)
						txData[ctr] = ((sign1 << 4) + sign2) & 0xff;
				}
				else
					i++;
			}
			else
				txData[ctr] = ch;
		}
		
		// Too few values, or text left over, also count as a failure.
		if ((ctr != totsiz) || (curpos != val))
			i++;
		
		if (i != 0) { 		// abort entire conversion
			tdata.setCaretPosition(curpos);
			az = "Error at pos: "+curpos;
			JOptionPane.showMessageDialog(
					app_parent.mwin,
					az,
					"Conversion Aborted",
					JOptionPane.ERROR_MESSAGE);
		}
		
		return(i);
	}
	
	/**
	 * Both buttons are refused while a transfer runs. Send sets wrctr to 0 only after a clean
	 * parse, which starts writing on the next polls. Read sets rdctr to 0 so the block is read
	 * again.
	 */
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == sendButton) {
			if (reading || writing)
				JOptionPane.showMessageDialog(
					app_parent.mwin,
					"You can't send while reading or writing",
					"Send Aborted",
					JOptionPane.ERROR_MESSAGE);
			else if (getSendData() == 0)
				wrctr = 0;
		}
		if (target == readButton) {
			if (reading || writing)
				JOptionPane.showMessageDialog(
					app_parent.mwin,
					"You can't send while reading or writing",
					"Read Aborted",
					JOptionPane.ERROR_MESSAGE);
			else
				rdctr = 0;
		}
	}
}
