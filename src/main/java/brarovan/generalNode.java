package brarovan;

import wellano.denibData;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Base tree node: the defaults return null or do nothing, so a plain node shows no pane and issues
 * no requests.
 */
public class generalNode extends DefaultMutableTreeNode {
    JPanel			rightPane;	// this is what we do all our
						// output to
	
    tree_parent			app_parent;
    public boolean		showing;	// true if there is a pane for
						// this node in the right side
    public int			alarmLvl;       // alarm level of this node
    String                      name;
    
    
    public generalNode(tree_parent app_p, String name) {
	super(name);
	app_parent = app_p;
	this.name = name;
	showing = false;
	alarmLvl = 0;			// initially no alarm
	}
	
    public JPanel getRightPane() {
	return(rightPane);
	}
	
    public ImageIcon getNodeIcon(boolean sel, boolean exp, boolean leaf) {
	return(null);
	}
	
    /**
     * Null means this node has nothing to send.
     */
    public denibData makeRequest() {
	return(null);
	}
	
    public void handleResponse(denibData resp) {
	}

    /**
     * Reads only the low byte of each int.
     */
    public String conv2str(int[] dat, int len) {
	StringBuffer	buf;
	int		idx;
	
	buf = new StringBuffer();
	// The last entry is never copied; for example, len 5 turns dat[0] to dat[3] into four chars.
	len--;
	for (idx = 0; idx < len; idx++) {
	    buf.append((char)(dat[idx] & 255));
	    }
	return(new String(buf));
	}
	
    
    /**
     * Inserting through the model lets the tree view see the new child.
     */
    public void addDnbNode(generalNode node, boolean vis) {
	    	    
	app_parent.dnbTreeModel.insertNodeInto(node, this, getChildCount());
	if (vis)
	    app_parent.dnbTree.scrollPathToVisible(new TreePath(node.getPath()));
	}
	
    denibData createDnbData() {
	denibData d = new denibData();
	
	d.dmod = app_parent.default_dmod;		// use default mode
	d.hpnr = app_parent.prot_level;			// and DNB protocol
	return(d);
	}
	
    /**
     * Notifies the model so the renderer repaints this node with its new level.
     */
    void setAlarmLvl(int lvl) {
	alarmLvl = lvl;
	app_parent.dnbTreeModel.nodeChanged(this);
	}
    }
