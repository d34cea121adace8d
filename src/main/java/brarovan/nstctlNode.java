/*
 * Shows one multi-state control object in a panel and keeps it in step with the device by polling.
 * Each poll calls makeRequest and each reply goes to handleResponse. The first usable reply fixes
 * the number of states and builds one radio button and one name label per state. Later replies
 * select the current state and fill in the state names. A button click queues a Write command in
 * cmd, which the next makeRequest sends instead of a poll.
 */
package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class nstctlNode extends generalNode implements ActionListener {
	JPanel rightPane;
	tree_parent app_parent;
	
	public int adr;
	public int onbr;
	public int otyp;
	
	ImageIcon nodeIcon;
	JTable valTable;
	
	/**
	 * Stays -1 until a reply with datalen 2 supplies the count. Until then no buttons exist, so
	 * setState and actionPerformed loop zero times.
	 */
	public int nstates;
	
	JRadioButton act[];
	JLabel statNames[];
	JPanel actPanel, namePanel;
	/**
	 * Poll counter running from 0 to 101. Values from 1 to nstates ask for the name of state
	 * rqctr-1; every other value asks for a Read.
	 */
	int rqctr;
	/**
	 * Write command queued by actionPerformed, sent once by makeRequest and then cleared. A second
	 * click before the next poll replaces the first.
	 */
	denibData cmd;
	
	groupNode gNode;
	
	public nstctlNode(tree_parent app_parent,String theName,int adr,int onbr,groupNode gNode) {
		this(app_parent,theName,adr,onbr);
		this.gNode = gNode;
	}
	public nstctlNode(tree_parent app_parent,String theName,int adr,int onbr) {
		super(app_parent,theName);
		
		this.app_parent = app_parent;
		this.adr = adr;
		this.onbr = onbr;
		otyp = denibData.OTYP_NSTCTL;
		
		gNode = null;
		
		nstates = -1;
		cmd = null;
		nodeIcon = this.app_parent.loadImageIcon("brarovan/nstctl.gif");
		
		rightPane = new JPanel(new BorderLayout());
		JLabel lab = new JLabel("adr: "+adr+", NSTCTL #"+onbr+", Name: "+
					theName,nodeIcon,SwingConstants.LEFT);
		rightPane.add(lab, BorderLayout.NORTH);
		rightPane.add(buildCenterPane(), BorderLayout.CENTER);
		
		rqctr = 0;
	}
	
	public JPanel buildCenterPane() {
		JPanel pan;
		actPanel = new JPanel(new GridLayout(5, 1));
		actPanel.add(new JLabel("State"));
		namePanel = new JPanel(new GridLayout(5, 1));
		namePanel.add(new JLabel("Name"));
		pan = new JPanel(new GridLayout(1, 2));
		pan.add(actPanel);
		pan.add(namePanel);
		return(pan);
	}
	public ImageIcon getNodeIcon(boolean sel,boolean exp,boolean leaf) {
		return(nodeIcon);
	}
	public JPanel getRightPane() {
		return(rightPane);
	}
	
	/**
	 * With nstates 3, rqctr 1, 2 and 3 send Name requests for states 0, 1 and 2, while 0 and 4 to
	 * 101 send Reads. Before nstates is known, every poll is a Read.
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
			if ((rqctr != 0) && (rqctr <= nstates)) {
				if (rqctr <= nstates) {
					rq.data[0] = rqctr-1;
					rq.datalen = 1;
					rq.code = denibData.CODE_Name;
				}
			}
			else {
				rq.code = denibData.CODE_Read;
			}
			// The test uses the old value, so the counter reaches 101 before it restarts at 0.
			if (rqctr++ > 100)
				rqctr = 0;
		}
		if (gNode != null)
			gNode.wrapGroupRequest(rq);
		return(rq);
	}
	
	public void handleResponse(denibData rsp) {
		int i;
		String az;
		
		if (rsp.isREQ || (rsp.sadr != adr) || (rsp.otyp != otyp) ||
									(rsp.onbr != onbr)) {
			System.out.println("NSTCTL:  bad response");
		}
		else if (nstates != -1) {
			// Read replies carry the state in data[1] and Write acknowledgements carry it in
			// data[0]. Indices outside 0 to nstates-1 are ignored.
			if ((rsp.code == denibData.CODE_Read) && (rsp.data[1] >= 0) && (rsp.data[1] < nstates))
				setState(rsp.data[1]);
			if ((rsp.code == denibData.CODE_Write) && (rsp.data[0] >= 0) && (rsp.data[0] < nstates))
				setState(rsp.data[0]);
			if ((rsp.code == denibData.CODE_Name) && (rsp.datalen > 1) && (rsp.data[0] >= 0) && 
												(rsp.data[0] < nstates)) {
				az = conv2str(rsp.data,rsp.datalen);
				// data[0] is the state index. The first character of the converted text is
				// dropped.
				statNames[rsp.data[0]].setText(az.substring(1));
			}
		}
		else if ((rsp.datalen == 2) && (rsp.data[0] >= 0)) {
			nstates = rsp.data[0];
			act = new JRadioButton[nstates];
			statNames = new JLabel[nstates];
			for (i=0; i<nstates; i++) {
				act[i] = new JRadioButton("",false);
				act[i].addActionListener(this);
				actPanel.add(act[i]);
				statNames[i] = new JLabel("");
				namePanel.add(statNames[i]);
			}
			setState(rsp.data[1]);
		}
	}
	
	/**
	 * The buttons share no ButtonGroup, so this alone keeps at most one selected. An st out of
	 * range clears them all.
	 */
	public void setState(int st) {
		int i;
		for(i=0; i<nstates; i++)
			act[i].setSelected(i == st);
	}
	
	/**
	 * A click on button i queues a Write of state i. The other buttons stay selected until a reply
	 * calls setState.
	 */
	public void actionPerformed(ActionEvent e) {
		int i;
		Object target = e.getSource();
		
		for(i=0; i<nstates; i++)
			if (target == act[i]) {
				denibData da = new denibData();
				da.hpnr = app_parent.prot_level;
				da.dmod = app_parent.default_dmod;
				da.dadr = adr;
				da.otyp = otyp;
				da.onbr = onbr;
				da.code = denibData.CODE_Write;
				da.data[0] = i;
				da.datalen = 1;
				cmd = da;
			}
	}
}
