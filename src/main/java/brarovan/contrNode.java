/*
 * Represents one bus controller as a tree node with a detail panel, and drives the polling of that
 * controller and of the registers it reports. Each makeRequest call returns the next message to
 * send: a queued echo first, then a controller Read, then Info requests until an Info reply
 * arrives, and after that a round-robin walk through every register slot. handleResponse consumes
 * the replies. Controller replies fill the text fields or size the register arrays, while register
 * replies either create the child node from a Name reply or are forwarded to the existing child.
 */
package brarovan;

import wellano.denibData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class contrNode extends generalNode implements ActionListener 
{
tree_parent app_parent;
int sctr;			// counter for startup
int rctr;			// counter for normal polling
int adr;                // bus address of my contr, needed for msg addr
int onbr;
final int otyp = denibData.OTYP_CONTR;
denibData echotest;
/**
 * Set by the first Info reply. Until then makeRequest keeps asking for Info, and later Info
 * replies are ignored.
 */
boolean gotInfMsg;
// register nodes
nvstrNode[] nvstrs;
/**
 * Every register array here stays null until the Info reply sizes it. A null element means that
 * slot's Name reply has not arrived yet, so makeRequest polls for it.
 */
evflbNode[] evflbs;
roflbNode[] roflbs;
outbNode[] outbs;
x4stctlNode[] x4stctls;
x8rosanNode[] x8rosans;
x8rosbnNode[] x8rosbns;
nstctlNode[] nstctls;
groupNode[] groups;
generalNode[] finfo1s;
ImageIcon nodeIcon;
JPanel rightPane;
JButton echoButt;
JTextField cType, hRev, oRev, leCod, leSeq, eData;

/**
 * Both counters start at 0, so the first makeRequest call without a queued echo sends a controller
 * Read.
 */
public contrNode(tree_parent parent, String name, int adr, int onbr) 
{
super(parent,name);
app_parent = parent;
this.adr = adr;
this.onbr = onbr;
gotInfMsg = false;
nodeIcon = app_parent.loadImageIcon("brarovan/contr.gif");
rightPane = new JPanel(new BorderLayout());
rightPane.add(new JLabel("adr: "+adr+", CONTR #"+onbr
    +" ,Name: "+name,nodeIcon,JLabel.LEFT), BorderLayout.NORTH);
rightPane.add(buildCenterPane(),BorderLayout.CENTER);
rctr = 0;
sctr = 0;
echotest = null;
}

/**
 * Labels and fields sit in two one-column grids, so the Echo Test button shares a row with eData.
 * eData is the only editable field, and its text becomes the echo payload. The other fields are
 * stored in members that handleResponse fills.
 */
public JPanel buildCenterPane() {
JPanel leftPane = new JPanel(new GridLayout(0,1));
leftPane.add(new JLabel("Controller Type"));
leftPane.add(new JLabel("Highest Revision"));
leftPane.add(new JLabel("Other Revisions"));
leftPane.add(new JLabel("Last Error Code"));
leftPane.add(new JLabel("Last Error Seq. #"));
echoButt = new JButton("Echo Test");
echoButt.addActionListener(this);
leftPane.add(echoButt);
JPanel middlePane = new JPanel(new GridLayout(0,1));
middlePane.add(cType = makeTextField(false));
middlePane.add(hRev = makeTextField(false));
middlePane.add(oRev = makeTextField(false));
middlePane.add(leCod = makeTextField(false));
middlePane.add(leSeq = makeTextField(false));
middlePane.add(eData = makeTextField(true));
JPanel centerPane = new JPanel(new GridLayout(1,0));
centerPane.add(leftPane);
centerPane.add(middlePane);
JPanel pane = new JPanel(new BorderLayout());
pane.add(centerPane,BorderLayout.CENTER);
Dimension d = new Dimension(100,100);
pane.add(app_parent.getDummy(d),BorderLayout.NORTH);
pane.add(app_parent.getDummy(d),BorderLayout.SOUTH);
pane.add(app_parent.getDummy(d),BorderLayout.WEST);
pane.add(app_parent.getDummy(d),BorderLayout.EAST);
return pane;
}

private JTextField makeTextField(boolean editable) {
    JTextField field = new JTextField();
    field.setEditable(editable);
    return field;
}

public ImageIcon getNodeIcon(boolean selected, boolean expanded, boolean leaf)
{
return nodeIcon;
}

public JPanel getRightPane() {
return rightPane;
}

/**
 * A queued echo request takes priority and is handed out exactly once. Otherwise req is addressed
 * to this controller with the current protocol level and default destination mode.
 */
public denibData makeRequest() {    // returns null if no request to send
int slot;
if (echotest != null)
    {
    denibData retval = echotest;
    echotest = null;
    return retval;
    }
denibData req = new denibData();
req.hpnr = app_parent.prot_level;
req.dmod = app_parent.default_dmod;
req.dadr = adr;
// sctr is set back to 0 whenever the register path below runs. Once the Info reply has arrived,
// the calls therefore alternate: controller Read, one register request, Read, the next register,
// and so on.
if (sctr == 0) 
    {
    req.otyp = denibData.OTYP_CONTR;
    req.onbr = onbr;
    req.code = denibData.CODE_Read;
    sctr++;
    return req;
    }
// Repeats on every call without touching sctr, so no register is polled before the arrays exist.
if (!gotInfMsg) 
    {
    req.otyp = denibData.OTYP_CONTR;
    req.onbr = onbr;
    req.code = denibData.CODE_Info;
    return req;
    }
sctr = 0;
// rctr is a flat index across all register arrays in the fixed order below, and roff is the total
// length of the arrays already passed. Example: with 2 nvstrs and 3 evflbs, rctr 0 and 1 give
// NVSTR slots 0 and 1. rctr 2 fails the NVSTR test, so roff becomes 2 and EVFLB slot 0 is chosen.
// rctr 5 passes every array.
int _rctr = rctr++;
int roff = 0;
int len = 0;
// find the register slot addressed by the polling counter
if ((nvstrs != null) 
	&& ((len = nvstrs.length) != 0) 
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_NVSTR;
    req.onbr = slot;
    // A slot with no node yet gets a Name request, and handleResponse builds the node from the
    // reply. Once the node exists it builds its own request, and req is dropped.
    if (nvstrs[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return nvstrs[slot].makeRequest();
} else if (nvstrs != null) roff += len;
if ((evflbs != null)
	&& ((len = evflbs.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_EVFLB;
    req.onbr = slot;
    if (evflbs[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return evflbs[slot].makeRequest();
} else if (evflbs != null) roff += len;
if ((roflbs != null)
	&& ((len = roflbs.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_ROFLB;
    req.onbr = slot;
    if (roflbs[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return roflbs[slot].makeRequest();
} else if (roflbs != null) roff += len;
if ((outbs != null)
	&& ((len = outbs.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_OUTB;
    req.onbr = slot;
    if (outbs[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return outbs[slot].makeRequest();
} else if (outbs != null) roff += len;
if ((x4stctls != null)
	&& ((len = x4stctls.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_4STCTL;
    req.onbr = slot;
    if (x4stctls[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return x4stctls[slot].makeRequest();
} else if (x4stctls != null) roff += len;
if ((x8rosans != null)
	&& ((len = x8rosans.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_8ROSAN;
    req.onbr = slot;
    if (x8rosans[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return x8rosans[slot].makeRequest();
} else if (x8rosans != null) roff += len;
if ((x8rosbns != null)
	&& ((len = x8rosbns.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_8ROSBN;
    req.onbr = slot;
    if (x8rosbns[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return x8rosbns[slot].makeRequest();
} else if (x8rosbns != null) roff += len;
if ((nstctls != null)
	&& ((len = nstctls.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_NSTCTL;
    req.onbr = slot;
    if (nstctls[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return nstctls[slot].makeRequest();
} else if (nstctls != null) roff += len;
if ((groups != null)
	&& ((len = groups.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_GROUP;
    req.onbr = slot;
    if (groups[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return groups[slot].makeRequest();
} else if (groups != null) roff += len;
if ((finfo1s != null)
	&& ((len = finfo1s.length) != 0)
	&& ((slot = _rctr-roff) < len)) {
    req.otyp = denibData.OTYP_FINFO1;
    req.onbr = slot;
    if (finfo1s[slot] == null) 
	{
	req.code = denibData.CODE_Name;
	return req;
	}
    return finfo1s[slot].makeRequest();
} else if (finfo1s != null) roff += len;
// The scan ran past the last slot, so rctr restarts and nothing is sent this call. sctr is already
// 0, so the next call begins with a controller Read.
rctr = 0;
return null;
}

/**
 * Replies from any source other than adr are logged and dropped.
 */
public void handleResponse(denibData resp) {
if (resp.sadr != adr) 
    {
    System.out.println("Wrong address - mine: "+adr+", got msg fm: "+resp.sadr);
    return;
    }
if ((resp.otyp == denibData.OTYP_CONTR) && (resp.onbr == onbr)) // contr. handles ovw. data
    {
    if (resp.code == denibData.CODE_Echo) 
	{// direct copy of data
	eData.setText(conv2str(resp.data,resp.datalen+1));
	return;
	}
    if (resp.code == denibData.CODE_Read)
        {
        // Read reply layout as consumed here: data[0] is the type code, data[1] the revision
        // character, data[2] the fault code and data[3] the error sequence number. getOthProt
        // decodes the remaining revisions.
        cType.setText(resp.getContrType(resp.data[0]));
        hRev.setText(""+(char)resp.data[1]);
        leCod.setText(resp.getFaultText(resp.data[2]));
        leSeq.setText(""+resp.data[3]);
        String othProts = resp.getOthProt(resp.data,resp.datalen);
	oRev.setText(othProts);
        }
    if (resp.code == denibData.CODE_Info){
	// Only the first Info reply counts. Allocating again would replace arrays that already hold
	// created register nodes.
	if (gotInfMsg) return;
	gotInfMsg = true;
	int len = resp.datalen;
	// Reads (count, object type) pairs, stopping at datalen, at the end of data, or at a zero
	// count. Negative counts and unknown types are skipped. Example: 2, OTYP_NVSTR, 3, OTYP_EVFLB,
	// 0 gives nvstrs of length 2 and evflbs of length 3.
	for (int i=0; ((i < len) && (i+1 < resp.data.length) && (resp.data[i] != 0)) ; i+=2) 
	    {
	    if (resp.data[i] < 0) continue;
	    switch (resp.data[i+1]) 
		{
		case denibData.OTYP_NVSTR:
		    nvstrs = new nvstrNode[resp.data[i]];
		    break;
		case denibData.OTYP_EVFLB:
		    evflbs = new evflbNode[resp.data[i]];
		    break;
		case denibData.OTYP_ROFLB:
		    roflbs = new roflbNode[resp.data[i]];
		    break;
		case denibData.OTYP_OUTB:
		    outbs = new outbNode[resp.data[i]];
		    break;
		case denibData.OTYP_4STCTL:
		    x4stctls = new x4stctlNode[resp.data[i]];
		    break;
		case denibData.OTYP_8ROSAN:
		    x8rosans = new x8rosanNode[resp.data[i]];
		    break;
		case denibData.OTYP_8ROSBN:
		    x8rosbns = new x8rosbnNode[resp.data[i]];
		    break;
		case denibData.OTYP_NSTCTL:
		    nstctls = new nstctlNode[resp.data[i]];
		    break;
		case denibData.OTYP_GROUP:
		    groups = new groupNode[resp.data[i]];
		    break;
		case denibData.OTYP_FINFO1:
		    finfo1s = new generalNode[resp.data[i]];
		    break;
		default:
		    break;
		}
	    }
	}
    }
else	// start of main else
{
String errt = null;
if (resp.code == denibData.CODE_Name) 
    errt = conv2str(resp.data,resp.datalen);
switch (resp.otyp) 
    {
    case denibData.OTYP_NVSTR:
	// Every case follows the same rule. Object numbers outside the array, or for an unallocated
	// array, are ignored. Replies go to an existing node, and otherwise a node is created only
	// from a Name reply; other replies for a nameless slot are dropped.
	if (!inRange(nvstrs, resp.onbr)) break;
	if (nvstrs[resp.onbr] != null)
	    {
	    nvstrs[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name){
	    nvstrs[resp.onbr] = new nvstrNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(nvstrs[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_EVFLB:
	if (!inRange(evflbs, resp.onbr)) break;
	if (evflbs[resp.onbr] != null)
	    {
	    evflbs[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name){
	    evflbs[resp.onbr] = new evflbNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(evflbs[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_ROFLB:
	if (!inRange(roflbs, resp.onbr)) break;
	if (roflbs[resp.onbr] != null)
	    {
	    roflbs[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    roflbs[resp.onbr] = new roflbNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(roflbs[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_OUTB:
	if (!inRange(outbs, resp.onbr)) break;
	if (outbs[resp.onbr] != null)
	    {
	    outbs[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    outbs[resp.onbr] = new outbNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(outbs[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_4STCTL:
	if (!inRange(x4stctls, resp.onbr)) break;
	if (x4stctls[resp.onbr] != null)
	    {
	    x4stctls[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    x4stctls[resp.onbr] = new x4stctlNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(x4stctls[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_8ROSAN:
	if (!inRange(x8rosans, resp.onbr)) break;
	if (x8rosans[resp.onbr] != null)
	    {
	    x8rosans[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    x8rosans[resp.onbr] = new x8rosanNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(x8rosans[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_8ROSBN:
	if (!inRange(x8rosbns, resp.onbr)) break;
	if (x8rosbns[resp.onbr] != null)
	    {
	    x8rosbns[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    x8rosbns[resp.onbr] = new x8rosbnNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(x8rosbns[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_NSTCTL:
	if (!inRange(nstctls, resp.onbr)) break;
	if (nstctls[resp.onbr] != null)
	    {
	    nstctls[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    nstctls[resp.onbr] = new nstctlNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(nstctls[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_GROUP:
	if (!inRange(groups, resp.onbr)) break;
	if (groups[resp.onbr] != null)
	    {
	    groups[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    groups[resp.onbr] = new groupNode(app_parent,errt,adr,resp.onbr);
	    addDnbNode(groups[resp.onbr],true);
	    }
	break;
    case denibData.OTYP_FINFO1:
	if (!inRange(finfo1s, resp.onbr)) break;
	if (finfo1s[resp.onbr] != null)
	    {
	    finfo1s[resp.onbr].handleResponse(resp);
	    break;
	    }
	if (resp.code == denibData.CODE_Name)
	    {
	    // FINFO1 entries are plain generalNode objects built from the name alone.
	    finfo1s[resp.onbr] = new generalNode(app_parent,errt);
	    addDnbNode(finfo1s[resp.onbr],true);
	    }
	break;
    default:
	break;
    }
// calc new alarm status
int roC = getHstAlarmLvl(roflbs, 0);
int roevC = getHstAlarmLvl(evflbs, roC);
if (roevC != alarmLvl)
    {
    setAlarmLvl(roevC);
    }
} // big else
}

/**
 * Returns the largest alarmLvl among non-null elements that exceeds h, else h; a null array
 * returns h. Passing the ROFLB result as h chains both arrays: ROFLB levels 1 and 3 with EVFLB
 * level 2 give 3.
 */
int getHstAlarmLvl(generalNode[] arr, int h)
{
if (arr == null) return h;
int len = arr.length;
int tmp = h;
for (int i=0 ; i < len ; i++)
    if ((arr[i] != null)
	    && (arr[i].alarmLvl > tmp))
	tmp = arr[i].alarmLvl;
return tmp;
}

/**
 * Object numbers come from replies, so they may fall outside the array or refer to an array the
 * Info reply never allocated.
 */
private static boolean inRange(Object[] arr, int idx)
{
return (arr != null) && (idx >= 0) && (idx < arr.length);
}


/**
 * Copies the eData text into an Echo request, one character per data element up to DATALEN, clears
 * the field and queues the request for makeRequest's next call. A second click before that call
 * replaces the first request.
 */
public void actionPerformed(ActionEvent ev) {
if (ev.getSource() == echoButt)
    {
    denibData echo = new denibData();
    echo.hpnr = app_parent.prot_level;
    echo.dmod = app_parent.default_dmod;
    echo.dadr = adr;
    echo.otyp = denibData.OTYP_CONTR;
    echo.onbr = onbr;
    echo.code = denibData.CODE_Echo;
    String s = eData.getText();
    eData.setText("");
    int len = s.length();
    for (int i=0 ; i<len && i<denibData.DATALEN ; i++) 
	{
	echo.data[i] = s.charAt(i);
	echo.datalen = i+1;
	}
    echotest = echo;
    return;
    }
}

}
