/*
 * Draws tree rows for the nodes, using each node's own icon and a row background picked from its
 * alarm level.
 */
package brarovan;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class nodeRenderer extends DefaultTreeCellRenderer {
     
    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {
        // The default renderer sets text and colours first; the icon and background are then
        // overridden for generalNode values.
        super.getTreeCellRendererComponent(tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);

	if (value instanceof generalNode) {
	    generalNode	node;
	    ImageIcon	ic;
	    int		pri;
	    
	    node = (generalNode)value;
	    pri = node.alarmLvl;
	    ic = node.getNodeIcon(sel, expanded, leaf);
	    if (ic != null)
		setIcon(ic);
	    // Level 2 paints pink, level 1 yellow, and any other value white; only the unselected
	    // background changes.
	    if (pri == 2)
		setBackgroundNonSelectionColor(Color.pink);
	    else if (pri == 1)
		setBackgroundNonSelectionColor(Color.yellow);
	    else
		setBackgroundNonSelectionColor(Color.white);
	    }
	
	return(this);
	}
    }
