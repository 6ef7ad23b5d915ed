package com.sylatix.incmobile.common.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public final class XmlUtils {

    public static List<Node> selectNodes( Node node, String ... path ) {
        List<Node> nodes = new ArrayList<Node>();
        collectNodes( node, path, 0, nodes );
        return nodes;
    }

    private static void collectNodes(
            Node node, String[] path, int pos, List<Node> nodes ) {
        String step = path[pos];
        // An attribute step ends the walk; any steps after it are ignored.
        if ( step.startsWith( "@" ) ) {
            String attrName = step.substring( 1 );
            Node attrNode = node.getAttributes().getNamedItem( attrName );
            if ( attrNode != null ) {
                nodes.add( attrNode );
            }
        } else {
            // Every child whose node name matches exactly is followed, so several branches can
            // each add results.
            for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) {
                if ( step.equals( child.getNodeName() ) ) {
                    if ( pos >= ( path.length - 1 ) ) {
                        nodes.add( child );
                    } else {
                        collectNodes( child, path, pos + 1, nodes );
                    }
                }
            }
        }
    }

}
