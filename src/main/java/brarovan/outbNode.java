/*
 * Shows an 8-bit output object with three columns per bit: a control checkbox, an active checkbox
 * and a name. makeRequest sends any queued command first; otherwise it mixes Read polls with Name
 * requests for each bit. handleResponse copies the output bits and control mask into the
 * checkboxes and fills in the names. A click on an active checkbox queues a command that toggles
 * that output, but only when its control box is ticked.
 */
package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class outbNode extends generalNode implements ActionListener {
	JPanel rightPane;
	tree_parent app_parent;
	
	public int adr;
	public int onbr;
	public int otyp;
	
	ImageIcon nodeIcon;
	JTable valTable;
	JCheckBox aMasks[], act[];
	int amask, bmask;
	/**
	 * Output bits from the last Read. actionPerformed uses them to choose between Start and Stop.
	 */
	int val;
	JLabel bitNames[];
	int rqctr;
	denibData cmd;
	
	groupNode gNode;
	
	public outbNode(tree_parent app_parent,String theName,int adr,int onbr,groupNode gNode) {
		this(app_parent,theName,adr,onbr);
		this.gNode = gNode;
	}
	public outbNode(tree_parent app_parent,String theName,int adr,int onbr) {
		super(app_parent,theName);
		
		this.app_parent = app_parent;
		this.adr = adr;
		this.onbr = onbr;
		otyp = denibData.OTYP_OUTB;
		
		aMasks = new JCheckBox[8];
		act = new JCheckBox[8];
		bitNames = new JLabel[8];
		
		gNode = null;
		
		nodeIcon = this.app_parent.loadImageIcon("brarovan/outb.gif");
		rightPane = new JPanel(new BorderLayout());
		JLabel lab = new JLabel("adr: "+adr+", OUTB #"+onbr+" ,Name: "+
					theName,nodeIcon,SwingConstants.LEFT);
		rightPane.add(lab, BorderLayout.NORTH);
		rightPane.add(buildCenterPane(), BorderLayout.CENTER);
		
		rqctr = 0;
	}
	
	public JPanel buildCenterPane() {
		int i;
		JPanel rePane0, rePane, anamePan, pan2;
		
		rePane0 = new JPanel(new GridLayout(9,1));
		rePane0.add(new JLabel("Control Outputs"));
		for(i=0; i<8; i++) {
			aMasks[i] = new JCheckBox("", false);
			rePane0.add(aMasks[i]);
		}
		rePane = new JPanel(new GridLayout(9,1));
		rePane.add(new JLabel("Active"));
		for(i=0; i<8; i++) {
			act[i] = new JCheckBox("",false);
			act[i].addActionListener(this);
			rePane.add(act[i]);
		}
		anamePan = new JPanel(new GridLayout(9,1));
		anamePan.add(new JLabel("name"));
		for(i=0; i<8; i++) {
			bitNames[i] = new JLabel("");
			anamePan.add(bitNames[i]);
		}
		
		pan2 = new JPanel(new GridLayout(1, 4));
		pan2.add(rePane0);
		pan2.add(rePane);
		pan2.add(anamePan);
		return(pan2);
	}
	public ImageIcon getNodeIcon(boolean sel,boolean exp,boolean leaf) {
		return(nodeIcon);
	}
	public JPanel getRightPane() {
		return(rightPane);
	}
	
	/**
	 * Counter values 1 to 8 ask for the name of bit rqctr-1 as a one-bit mask; for example, rqctr
	 * 3 sends data[0] = 4. Value 0 and values 9 to 101 send a Read, and the counter restarts after
	 * 101.
	 */
	public denibData makeRequest() {
		denibData rq;
		if (cmd != null) {
			rq = cmd;
			cmd = null;
		}
		else {
			rq = new denibData();
			rq.hpnr = app_parent.prot_level;
			rq.dmod = app_parent.default_dmod;
			rq.dadr = adr;
			rq.otyp = otyp;
			rq.onbr = onbr;
			if ((rqctr != 0) && (rqctr <= 8)) {
				if (rqctr <= 8) {
					rq.data[0] = 1<<(rqctr-1);
					rq.datalen = 1;
					rq.code = denibData.CODE_Name;
				}
			}
			else {
				rq.code = denibData.CODE_Read;
			}
			if (rqctr++ > 100)
				rqctr = 0;
		}
		if (gNode != null)
			gNode.wrapGroupRequest(rq);
		return(rq);
	}
	
	public void handleResponse(denibData rsp) {
		int i, csav, ctr;
		String az;
		
		if (rsp.isREQ || (rsp.sadr != adr) || (rsp.otyp != otyp) ||
									(rsp.onbr != onbr)) {
			System.out.println("OUTB:  bad response");
		}
		else {
			if (rsp.code == denibData.CODE_Read) {
				// data[0] holds the output bits and data[1] the control mask. Bit i maps to row i.
				val = rsp.data[0];
				amask = rsp.data[1];
				i = 0;
				csav = 1<<i;
				while (i < 8) {
					if ((csav & val) != 0)
						act[i].setSelected(true);
					else
						act[i].setSelected(false);
					
					if ((csav & amask) != 0)
						aMasks[i].setSelected(true);
					else
						aMasks[i].setSelected(false);
					
					i++;
					csav <<= 1;
				}
			}
			if ((rsp.code == denibData.CODE_Name) && (rsp.datalen > 1)) {
				ctr = 0;
				csav = 1 << ctr;
				// The name belongs to the lowest set bit of data[0], so 0x0C names bit 2. If no
				// bit from 0 to 7 is set, ctr reaches 8 and the reply is dropped. The first
				// character of the converted text is dropped before display.
				while ((ctr < 8) && ((rsp.data[0] & csav) == 0)) {
					ctr++;
					csav = 1 << ctr;
				}
				if ((ctr >= 0) && (ctr < 8)) {
					az = conv2str(rsp.data,rsp.datalen);
					bitNames[ctr].setText(az.substring(1));
				}
			}
		}
	}
	
	/**
	 * For a click on active checkbox i with its control box ticked, this queues Stop if bit i was
	 * on at the last Read, otherwise Start. The command carries data[0] = 1<<i. Setting i to 8
	 * ends the search. The next Read overwrites the clicked checkbox's state.
	 */
	public void actionPerformed(ActionEvent e) {
		int i, csav;
		Object target = e.getSource();
		
		i = 0;
		csav = 1;
		while (i < 8) {
			if (target == act[i]) {
				if (aMasks[i].isSelected()) {
					denibData da = new denibData();
					da.hpnr = app_parent.prot_level;
					da.dmod = app_parent.default_dmod;
					da.dadr = adr;
					da.otyp = otyp;
					da.onbr = onbr;
					if ((val & csav) != 0)
						da.code = denibData.CODE_Stop;
					else
						da.code = denibData.CODE_Start;
					da.data[0] = 1<<i;
					da.datalen = 1;
					cmd = da;
				}
				i = 8;
			}
			i++;
			csav <<= 1;
		}
	}
}
