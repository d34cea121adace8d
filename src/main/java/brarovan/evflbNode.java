/*
 * Shows and drives one EVFLB object of eight event bits in a tree-pane view. makeRequest is polled
 * repeatedly: a command queued by a checkbox click goes out first, otherwise it cycles through a
 * name request for each of the eight bits and then a run of status reads. handleResponse fills the
 * five columns from read and name replies. actionPerformed turns clicks on the Enabled and
 * Occurred boxes into Enable, Disable or Clear commands, which are held in cmd until the next
 * poll. When the object sits inside a group, outgoing polls are wrapped through that group.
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

public class evflbNode extends generalNode implements ActionListener {
    JPanel		rightPane;
    tree_parent		app_parent;
    public int		adr;
    public int		onbr;
    public int		otyp;
    	
    ImageIcon		nodeIcon;
    
    JTable		valTable;
    
    /**
     * Index n in each of these arrays is bit n of the object, with bit 0 in the top row; only stat
     * and evts get listeners, so the mask boxes just display what a read returns.
     */
    JCheckBox[]		aMasks;
    JCheckBox[]		bMasks;
    JCheckBox[]		stat;
    JCheckBox[]		evts;
    JLabel[]		bitNames;
	
    int			rqctr;			// bit whose name is requested;
						// above 7 the status is requested
    denibData		cmd;			// for send to DeniB
    /**
     * Enclosing group, or null when the object is addressed directly.
     */
    groupNode		gNode;
    
    public evflbNode(tree_parent app_p, String name, int my_adr, int nbr, 
			groupNode g_node) {
	this(app_p, name, my_adr, nbr);
	gNode = g_node;
	}
	
    public evflbNode(tree_parent app_p, String name, int my_adr, int nbr) {
	super(app_p, name);
	app_parent = app_p;
	adr = my_adr;
	onbr = nbr;
	otyp = denibData.OTYP_EVFLB;
	aMasks = new JCheckBox[8];
	bMasks = new JCheckBox[8];
	stat = new JCheckBox[8];
	evts = new JCheckBox[8];
	bitNames = new JLabel[8];
	gNode = null;
	
	nodeIcon = app_parent.loadImageIcon("brarovan/evflb.gif");
	rightPane = new JPanel(new BorderLayout());
	JLabel title = new JLabel("adr: " + my_adr + ", EVFLB #" + nbr + 
				  " ,Name: " + name,
			nodeIcon, SwingConstants.LEFT);
	rightPane.add(title, BorderLayout.NORTH); 
	rightPane.add(buildCenterPane(), BorderLayout.CENTER);
	
	rqctr = 0;
	}
	
    public JPanel buildCenterPane() {
	int n;
	
	JPanel aMaskPane = new JPanel(new GridLayout(9,1));
	aMaskPane.add(new JLabel("A alarm mask"));
	for (n = 0; n < 8; n++) {
	    aMasks[n] = new JCheckBox("", false);
	    aMaskPane.add(aMasks[n]);
	    }
	
	JPanel bMaskPane = new JPanel(new GridLayout(9,1));
	bMaskPane.add(new JLabel("B alarm mask"));
	for (n = 0; n < 8; n++) {
	    bMasks[n] = new JCheckBox("", false);
	    bMaskPane.add(bMasks[n]);
	    }
	
	JPanel statPane = new JPanel(new GridLayout(9,1));
	statPane.add(new JLabel("Enabled"));
	for (n = 0; n < 8; n++) {
	    stat[n] = new JCheckBox("", false);
	    stat[n].addActionListener(this);
	    statPane.add(stat[n]);
	    }
	
	JPanel evtPane = new JPanel(new GridLayout(9,1));
	evtPane.add(new JLabel("Occurred"));
	for (n = 0; n < 8; n++) {
	    evts[n] = new JCheckBox("", false);
	    evts[n].addActionListener(this);
	    evtPane.add(evts[n]);
	    }
	
	JPanel namePane = new JPanel(new GridLayout(9,1));
	namePane.add(new JLabel("name"));
	for (n = 0; n < 8; n++) {
	    bitNames[n] = new JLabel("");
	    namePane.add(bitNames[n]);
	    }
	
	JPanel top = new JPanel(new GridLayout(1,5));
	top.add(aMaskPane);
	top.add(bMaskPane);
	top.add(statPane);
	top.add(evtPane);
	top.add(namePane);
	return top;
	}
	
    public ImageIcon getNodeIcon(boolean selected, boolean expanded, 
    				boolean leaf) {
	return nodeIcon;
	}
	
    public JPanel getRightPane() {
	return rightPane;
	}
	
    public denibData makeRequest() {
	denibData request;
	
	// A queued command takes priority, is returned as actionPerformed built it, and leaves rqctr
	// untouched, so the poll sequence resumes where it was.
	if (cmd != null) {
	    request = cmd;
	    cmd = null;
	    return(request);
	    }
	
	request = new denibData();
	request.hpnr     = app_parent.prot_level;
	request.dmod     = app_parent.default_dmod;
	request.dadr     = adr;
	request.otyp     = otyp;
	request.onbr     = onbr;
	    
	// rqctr 0 to 7 asks for the name of bit rqctr, e.g. rqctr 3 sends data[0] = 8; values 8 up to
	// 101 each send a status read.
	if (rqctr > 7) {
	    request.code = denibData.CODE_Read;
	    }
	else {
	    request.data[0] = 1 << rqctr;
	    request.datalen = 1;
	    request.code = denibData.CODE_Name;
	    }
	// The post-increment compares the old value: at 100 it becomes 101, and at 101 it is reset to
	// 0, so one cycle is 8 name requests followed by 94 reads.
	if (rqctr++ > 100)
	    rqctr = 0;
	if (gNode != null)
	    gNode.wrapGroupRequest(request);
	    
	return(request);
	}
	
    public void  handleResponse(denibData resp) {
	int		bitno;
	int		bitmask;
	String		text;
	
	// Drops requests, and replies meant for another address, type or number.
	if (resp.isREQ || (resp.sadr != adr) || (resp.otyp !=otyp) || 
	   (resp.onbr != onbr)) {
	    System.out.println("EVFLB:  bad response");
	    return;
	    }
	
	// A read reply carries four bitmaps: data[0] enabled, data[1] occurred, data[2] A mask,
	// data[3] B mask; bit n sets row n.
	if (resp.code == denibData.CODE_Read) {
	    bitmask = 1;
	    for (bitno = 0; bitno < 8; bitno++) {
		if ((resp.data[0] & bitmask) != 0)
		    stat[bitno].setSelected(true);
		else
		    stat[bitno].setSelected(false);
		if ((resp.data[1] & bitmask) != 0)
		    evts[bitno].setSelected(true);
		else
		    evts[bitno].setSelected(false);
		if ((resp.data[2] & bitmask) != 0)
		    aMasks[bitno].setSelected(true);
		else
		    aMasks[bitno].setSelected(false);
		if ((resp.data[3] & bitmask) != 0)
		    bMasks[bitno].setSelected(true);
		else
		    bMasks[bitno].setSelected(false);
		
 		bitmask = bitmask << 1;
		}
	    }
	// A name reply needs more than one data word: data[0] is the mask of the bit being named and
	// the following words are characters.
	if (resp.code == denibData.CODE_Name && resp.datalen > 1) {
	    bitno = 0;
	    bitmask = 1;
	    // Finds the lowest set bit; e.g. data[0] = 0x04 gives bitno 2, while a mask with none of
	    // the low eight bits set ends at 8 and the reply is ignored.
	    while (bitno < 8 && (resp.data[0] & bitmask) == 0) {
		bitmask = bitmask << 1;
		bitno++;
		}
	    if (bitno >= 0 && bitno < 8) {
		// conv2str takes the first datalen-1 words as characters, so with datalen 5 it returns
		// data[0..3]; substring(1) then drops the mask word, leaving data[1..3] as the name.
		text = conv2str(resp.data, resp.datalen);
		bitNames[bitno].setText(text.substring(1));
		}
	    }
	}
	
    public void actionPerformed(ActionEvent e) {
	Object src;
	denibData request;
	int bitmask;
	int bitno;
	
	src = e.getSource();
	bitmask = 1;
	// bitmask moves in step with bitno, so it equals 1 << bitno when a matching box is found.
	for (bitno = 0; bitno < 8; bitno++) {
    	    if (src == stat[bitno]) {
		request = new denibData();
		request.hpnr     = app_parent.prot_level;
		request.dmod     = app_parent.default_dmod;
		request.dadr     = adr;
		request.otyp     = otyp;
		request.onbr     = onbr;
		// The box already shows its new state, so a checked box sends Enable and an unchecked one
		// sends Disable, for that one bit only.
		if (stat[bitno].isSelected())
		    request.code = denibData.CODE_Enable;
		else
		    request.code = denibData.CODE_Disable;
		request.data[0] = bitmask;
		request.datalen = 1;
		cmd = request;
		return;
		}
	    if (src == evts[bitno]) {
		// Checking an Occurred box sends nothing; only unchecking it queues a Clear for that bit.
		if (evts[bitno].isSelected())
		    return;
		request = new denibData();
		request.hpnr     = app_parent.prot_level;
		request.dmod     = app_parent.default_dmod;
		request.dadr     = adr;
		request.otyp     = otyp;
		request.onbr     = onbr;
		request.code     = denibData.CODE_Clear;
		request.data[0] = bitmask;
		request.datalen = 1;
		cmd = request;
		return;
		}
	    bitmask = bitmask << 1;
	    }
	}
    }
