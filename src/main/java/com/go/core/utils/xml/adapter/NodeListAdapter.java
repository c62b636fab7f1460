/*
 * An indexed NodeList backed directly by the given list, which it keeps by reference, so later
 * changes to that list show through.
 */
package com.go.core.utils.xml.adapter;

import com.go.core.utils.xml.Node;
import com.go.core.utils.xml.NodeList;

import java.util.List;

public class NodeListAdapter implements NodeList {

	private List<Node> nodes = null;

	public NodeListAdapter(List<Node> nodes) {
		this.nodes = nodes;
	}

	@Override
	public int getLength() {

		return nodes == null ? 0 : nodes.size();
	}

	@Override
	public Node item(int index) {
		return nodes == null ? null : nodes.get(index);
	}

}
