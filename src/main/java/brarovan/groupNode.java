/*
 * Represents a GROUP object that bundles other objects behind one address and number, and relays
 * their traffic. Polling first asks for the group's info, whose reply sizes one array per object
 * type. After that, each makeRequest serves the next flat slot across those arrays, asking for a
 * name while the slot is empty and otherwise delegating to the child node. Replies arrive wrapped
 * in a Start message; they are decoded and dispatched to the child in that slot or, for a name
 * reply, create the child and add it to the tree. Requests leaving a child are wrapped once per
 * enclosing group, innermost first, and the group's alarm level follows the highest level among
 * its ROFLB and EVFLB children.
 */
package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
*** GROUP handler object. rctr is used in the Group send/response
***	handling to indicate which object of the group is requested next.
**/
public class groupNode extends generalNode {
    tree_parent			app_parent;
    
    /**
     * Only zeroed in the constructor.
     */
    int				sctr;
    /**
     * Flat index across the child arrays, in makeRequest's order; it is reset to 0 after the last
     * slot.
     */
    int				rctr;
    
    int				adr;        // address of this node
    int				onbr;       // no. of group obj.
    
    final int			otyp = denibData.OTYP_GROUP;   // this is a GROUP object
    /**
     * Once this is set, makeRequest stops asking for info and further Info replies are ignored, so
     * the child arrays are sized only once.
     */
    boolean                     gotInfMsg;  // we got an INF message
    
    /**
     * Each array stays null until the info reply names that type; it then has one slot per object,
     * and each slot stays null until a name reply for it arrives.
     */
    nvstrNode[]                 nvstrs;     // stuff on group - these chns
    evflbNode[]                 evflbs;
    roflbNode[]                 roflbs;
    x4stctlNode[]               x4stctls;
    x8rosanNode[]               x8rosans;
    x8rosbnNode[]               x8rosbns;
    nstctlNode[]                nstctls;
    groupNode[]                 groups;     // pseudorecursive data structure
    generalNode[]		finfo1s;
    
    
    ImageIcon	                nodeIcon;
    groupNode			gNode;      // back ptr to parent GRP node
    JPanel                      rightPane;  // panel for display
 
    JButton                     echoButt;
    JTextField                  cType;
    JTextField                  hRev;

    JTextField                  oRev;
    JTextField                  leCod;
    JTextField                  leSeq;
 
    JTextField                  eData;
        
    public groupNode(tree_parent app_p, String name, int my_adr, int nbr, 
			groupNode g_node) {
	this(app_p, name, my_adr, nbr);
	gNode = g_node;
	}
	
    public groupNode(tree_parent app_p, String name, int my_adr, int nbr) {
	super(app_p, name);
	app_parent = app_p;  adr = my_adr;  onbr = nbr;
	gotInfMsg = false;
	
	nodeIcon = app_parent.loadImageIcon("brarovan/group.gif");
	rightPane = new JPanel(new BorderLayout());
	
	JLabel title = new JLabel("adr: " + my_adr + ", GROUP #" + nbr + 
				    ", Name: " + name,
				    nodeIcon, SwingConstants.LEFT);
	
	rightPane.add(title, BorderLayout.NORTH); 
	rightPane.add(buildCenterPane(), BorderLayout.CENTER);
	rctr = 0;
	sctr = 0;
	}
    
    /**
     * Returns an empty panel, so a group pane shows only its title.
     */
    public JPanel buildCenterPane() {
	JPanel	main = new JPanel(new BorderLayout());

	return(main);
	}
 
    private JTextField makeTextField(boolean ed) {
	JTextField tf = new JTextField();
	tf.setEditable(ed);
	return(tf);
	}
	
    public ImageIcon getNodeIcon(boolean sel, boolean exp, boolean leaf) {
	return(nodeIcon);
	}
	
    public JPanel getRightPane() {
	return(rightPane);
	}
	
    /**
    *** Asks for the group info first; afterwards walks through the
    *** group's objects one per call, asking for the name of objects
    *** not yet known.
    **/
    
    public denibData makeRequest() {
	denibData	request;
	int		offs;
	int		len;
				        
	request = new denibData();
	request.hpnr = app_parent.prot_level;
	request.dmod = app_parent.default_dmod;
	request.dadr = adr;
	
	// The info request targets this group itself, so it is wrapped only by the enclosing groups,
	// not by this one.
	if (!gotInfMsg) {
	    request.otyp = denibData.OTYP_GROUP;
	    request.onbr = onbr;
	    request.code = denibData.CODE_Info;
	    if (gNode != null)
	        gNode.wrapGroupRequest(request);
	    return(request);
	    }
	
	// offs is reduced by each array's length in turn; e.g. with 2 NVSTRs and 3 EVFLBs, rctr 3
	// skips the NVSTRs and lands on evflbs[1].
	offs = rctr++;
	
	if (nvstrs != null) {
	    len = nvstrs.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_NVSTR;
	    	request.onbr = offs;
		// An empty slot gets a Name request wrapped for this group. The reply creates the child
		// node, and later polls of the slot go through the child, which wraps its own requests.
		if (nvstrs[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(nvstrs[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (evflbs != null) {
	    len = evflbs.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_EVFLB;
	    	request.onbr = offs;
		if (evflbs[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(evflbs[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (roflbs != null) {
	    len = roflbs.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_ROFLB;
	    	request.onbr = offs;
		if (roflbs[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(roflbs[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (x4stctls != null) {
	    len = x4stctls.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_4STCTL;
	    	request.onbr = offs;
		if (x4stctls[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(x4stctls[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (x8rosans != null) {
	    len = x8rosans.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_8ROSAN;
	    	request.onbr = offs;
		if (x8rosans[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(x8rosans[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (x8rosbns != null) {
	    len = x8rosbns.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_8ROSBN;
	    	request.onbr = offs;
		if (x8rosbns[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(x8rosbns[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (nstctls != null) {
	    len = nstctls.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_NSTCTL;
	    	request.onbr = offs;
		if (nstctls[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(nstctls[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (groups != null) {
	    len = groups.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_GROUP;
	    	request.onbr = offs;
		if (groups[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		return(groups[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	
	if (finfo1s != null) {
	    len = finfo1s.length;
	    if (len != 0 && offs < len) {
	    	request.otyp = denibData.OTYP_FINFO1;
	    	request.onbr = offs;
		if (finfo1s[offs] == null) {
		    request.code = denibData.CODE_Name;
		    wrapGroupRequest(request);
		    return(request);
		    }
		// Slots here hold plain generalNode objects, whose makeRequest returns null, so polling
		// one yields no request.
		return(finfo1s[offs].makeRequest());
		}
	    offs = offs - len;
	    }
	    
	// Past the last slot the walk starts over, and this call returns null once per full cycle.
	rctr = 0;
	return(null);
	}
	
    public void  handleResponse(denibData resp) {
	int		n;
	
	// Only replies from this group's address and for this group's own type and number are
	// accepted; child replies reach here wrapped in a Start message.
	if (resp.sadr != adr) {
	    System.out.println("Wrong address - mine: " +
	    	adr + ", got msg fm: " + resp.sadr);
	    return;
	    }
	
	if (resp.otyp != denibData.OTYP_GROUP || resp.onbr != onbr)
	    return;
	
	// decodeGroupResponse turns the message into the inner reply, whose otyp and onbr then name
	// the child.
	if (resp.code == denibData.CODE_Start) {
	    resp.decodeGroupResponse();
	    handleGroupResponse(resp);
	    }
	
	if (resp.code == denibData.CODE_Info) {
	    if (gotInfMsg)
		return;
	    gotInfMsg = true;
	    // The data is a list of (count, type) pairs that ends at a zero count or at datalen; e.g.
	    // 3, OTYP_EVFLB, 2, OTYP_ROFLB, 0 gives 3 EVFLB and 2 ROFLB slots. Types not listed in the
	    // switch are skipped.
	    for (n = 0; (n < resp.datalen) && (resp.data[n] != 0); n += 2) {
	    	switch(resp.data[n + 1]) {
		    case denibData.OTYP_NVSTR:
		    	nvstrs = new nvstrNode[resp.data[n]];
			break;
		    case denibData.OTYP_EVFLB:
		    	evflbs = new evflbNode[resp.data[n]];
			break;
		    case denibData.OTYP_ROFLB:
		    	roflbs = new roflbNode[resp.data[n]];
			break;
		    case denibData.OTYP_4STCTL:
		    	x4stctls = new x4stctlNode[resp.data[n]];
			break;
		    case denibData.OTYP_8ROSAN:
		    	x8rosans = new x8rosanNode[resp.data[n]];
			break;
		    case denibData.OTYP_8ROSBN:
		    	x8rosbns = new x8rosbnNode[resp.data[n]];
			break;
		    case denibData.OTYP_NSTCTL:
		    	nstctls = new nstctlNode[resp.data[n]];
			break;
		    case denibData.OTYP_GROUP:
		    	groups = new groupNode[resp.data[n]];
			break;
		    case denibData.OTYP_FINFO1:
		    	finfo1s = new generalNode[resp.data[n]];
			break;
		    }
		}
	
	    }
		
	}
	
    /**
     * Recurses through the parent chain, so a request in a group nested two deep is encoded with
     * the inner group's number first and the outer group's number last.
     */
    void wrapGroupRequest(denibData request) {
	request.encodeGroupRequest(onbr);
	if (gNode != null)
	    gNode.wrapGroupRequest(request);
	}
	
    void handleGroupResponse(denibData request) {
	int		offs;
	int		alm;
	String		text;
	
	text = null;
	// The name is converted once, before the switch, and is used only when a slot is still empty.
	if (request.code == denibData.CODE_Name)
	    text = conv2str(request.data, request.datalen);

	switch(request.otyp) {
	    case denibData.OTYP_NVSTR:
	    	// An existing child receives every reply for its slot. A missing child is created only
	    	// from a Name reply, other codes are dropped, and the new node is added to the tree
	    	// without scrolling to it.
	    	if (nvstrs[request.onbr] != null)
		    nvstrs[request.onbr].handleResponse(request);
		else if (request.code == denibData.CODE_Name) {
		    nvstrs[request.onbr] = new nvstrNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(nvstrs[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_EVFLB:
	    	if (evflbs[request.onbr] != null)
		    evflbs[request.onbr].handleResponse(request);
		else if (request.code == denibData.CODE_Name) {
		    evflbs[request.onbr] = new evflbNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(evflbs[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_ROFLB:
	    	if (roflbs[request.onbr] != null) {
		    roflbs[request.onbr].handleResponse(request);
		    alm = roflbs[request.onbr].alarmLvl;
		    }
		else if (request.code == denibData.CODE_Name) {
		    roflbs[request.onbr] = new roflbNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(roflbs[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_4STCTL:
	    	if (x4stctls[request.onbr] != null) {
		    x4stctls[request.onbr].handleResponse(request);
		    alm = x4stctls[request.onbr].alarmLvl;
		    }
		else if (request.code == denibData.CODE_Name) {
		    x4stctls[request.onbr] = new x4stctlNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(x4stctls[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_8ROSAN:
	    	if (x8rosans[request.onbr] != null)
		    x8rosans[request.onbr].handleResponse(request);
		else if (request.code == denibData.CODE_Name) {
		    x8rosans[request.onbr] = new x8rosanNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(x8rosans[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_8ROSBN:
	    	if (x8rosbns[request.onbr] != null)
		    x8rosbns[request.onbr].handleResponse(request);
		else if (request.code == denibData.CODE_Name) {
		    x8rosbns[request.onbr] = new x8rosbnNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(x8rosbns[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_NSTCTL:
	    	if (nstctls[request.onbr] != null)
		    nstctls[request.onbr].handleResponse(request);
		else if (request.code == denibData.CODE_Name) {
		    nstctls[request.onbr] = new nstctlNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(nstctls[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_GROUP:
	    	if (groups[request.onbr] != null)
		    groups[request.onbr].handleResponse(request);
		else if (request.code == denibData.CODE_Name) {
		    groups[request.onbr] = new groupNode(app_parent, text, 
				adr, request.onbr, this);
		    addDnbNode(groups[request.onbr], false);
		    }
		break;
	    case denibData.OTYP_FINFO1:
	    	if (finfo1s[request.onbr] != null)
		    finfo1s[request.onbr].handleResponse(request);
		else if (request.code == denibData.CODE_Name) {
		    finfo1s[request.onbr] = new generalNode(app_parent, text);
		    addDnbNode(finfo1s[request.onbr], false);
		    }
		break;
	    }
	
	// calculate alarmLvl
	
	offs = 0;
	// Starting at 0, the level becomes the maximum over the ROFLB children and then the EVFLB
	// children; e.g. ROFLB levels 0 and 2 with EVFLB level 1 give 2. Only a change calls
	// setAlarmLvl, which also refreshes the tree row.
	offs = getHstAlarmLvl(roflbs, offs);
	offs = getHstAlarmLvl(evflbs, offs);
	if (offs != alarmLvl)
	    setAlarmLvl(offs);
	}
    
    /**
     * Returns the larger of offs and the alarmLvl of any non-null node; a null array returns offs
     * unchanged.
     */
    int getHstAlarmLvl(generalNode[] nodes, int offs) {
	int		len;
	int		n;
	
	if (nodes == null)
	    return(offs);
	len = nodes.length;
	for (n = 0; n < len; n++)
	    if (nodes[n] != null && nodes[n].alarmLvl > offs)
		offs = nodes[n].alarmLvl;
	return(offs);
	}
    }
