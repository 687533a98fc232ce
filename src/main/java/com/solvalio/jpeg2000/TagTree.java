/*
 * Keeps a quad tree over a width × height grid for coding each leaf's value as 0 bits ended by a
 * 1. All levels live in one nodes array, leaves first in row-major order, and each node points at
 * the parent covering its 2 × 2 block. propagateMin loads values before encode, decode rebuilds
 * them, and state lets calls with a rising _numBits send or read only new bits until resetNodes.
 */
package com.solvalio.jpeg2000;

public class TagTree {
	private static class TagNode {
		TagNode parent;
		int value;
		int state;
		int known;
	}

	private int width;
	private int height;
	private TagNode[] nodes;
	private int nodeCount;

	public TagTree(int _w, int _h) {
		int[] levelWidth = new int[32];
		int[] levelHeight = new int[32];
		int levelIndex, nodeIndex, childIndex, startIndex;

		width = _w;
		height = _h;

		levelIndex = 0;
		levelWidth[levelIndex] = width;
		levelHeight[levelIndex] = height;
		nodeCount = 0;

		// Levels halve, rounding up, until one element remains; 3 × 2 gives 6 + 2 + 1 = 9 nodes in
		// 3 levels, a 0-wide grid 0 nodes.
		do {
			int elements = levelWidth[levelIndex] * levelHeight[levelIndex];

			levelWidth[levelIndex + 1] = (levelWidth[levelIndex] + 1) / 2;
			levelHeight[levelIndex + 1] = (levelHeight[levelIndex] + 1) / 2;
			nodeCount += elements;
			levelIndex++;
		} while (((levelWidth[levelIndex - 1] * levelHeight[levelIndex - 1]) > 1));
		int numLevels = levelIndex;

		nodes = new TagNode[nodeCount];
		for (int i = 0; i < nodeCount; ++i) {
			nodes[i] = new TagNode();
		}

		if (nodeCount == 0) {
			return;
		}

		nodeIndex = 0;
		childIndex = width * height;
		startIndex = childIndex;

		// childIndex advances once per column pair and, after an even row that is not last,
		// returns to the row's first parent so the next row shares it. For 3 × 2, nodes 0, 1, 3, 4
		// get parent 6, nodes 2 and 5 get 7, and 6 and 7 get 8.
		for (levelIndex = 0; levelIndex < numLevels - 1; levelIndex++) {
			for (int rowIndex = 0; rowIndex < levelHeight[levelIndex]; rowIndex++) {
				int colIndex = levelWidth[levelIndex];
				while ((--colIndex) >= 0) {
					nodes[nodeIndex].parent = nodes[childIndex];
					nodeIndex++;
					if ((--colIndex) >= 0) {
						nodes[nodeIndex].parent = nodes[childIndex];
						nodeIndex++;
					}
					childIndex++;
				}

				if (((rowIndex & 1) == 0) && (rowIndex != (levelHeight[levelIndex] - 1))) {
					childIndex = startIndex;
					startIndex = startIndex + levelWidth[levelIndex];
				} else {
					startIndex = childIndex;
				}
			}
		}

		// nodeIndex ends on the root; a 1 × 1 grid's only node is its root.
		nodes[nodeIndex].parent = null;

		resetNodes();
	}

	public void resize(int _width, int _height) {

		int[] levelWidth = new int[32];
		int[] levelHeight = new int[32];
		int levelIndex, nodeIndex, childIndex, startIndex;

		// nodes grows but never shrinks; loops stop at nodeCount, so surplus nodes go unused.
		if (width == _width && height == _height) {
			resetNodes();
			return;
		}

		width = _width;
		height = _height;

		levelIndex = 0;
		levelWidth[levelIndex] = width;
		levelHeight[levelIndex] = height;
		nodeCount = 0;

		do {
			int elements = levelWidth[levelIndex] * levelHeight[levelIndex];

			levelWidth[levelIndex + 1] = (levelWidth[levelIndex] + 1) / 2;
			levelHeight[levelIndex + 1] = (levelHeight[levelIndex] + 1) / 2;
			nodeCount += elements;
			levelIndex++;
		} while (((levelWidth[levelIndex - 1] * levelHeight[levelIndex - 1]) > 1));
		int numLevels = levelIndex;

		if (nodeCount == 0) {
			return;
		}
		if (nodeCount > nodes.length) {
			TagNode[] temp = new TagNode[nodeCount];
			System.arraycopy(nodes, 0, temp, 0, nodes.length);
			for (int i = nodes.length; i < nodeCount; ++i) {
				temp[i] = new TagNode();
			}
			nodes = temp;
		}

		nodeIndex = 0;
		childIndex = width * height;
		startIndex = childIndex;

		for (levelIndex = 0; levelIndex < numLevels - 1; levelIndex++) {
			for (int rowIndex = 0; rowIndex < levelHeight[levelIndex]; rowIndex++) {
				int colIndex = levelWidth[levelIndex];
				while ((--colIndex) >= 0) {
					nodes[nodeIndex].parent = nodes[childIndex];
					nodeIndex++;
					if ((--colIndex) >= 0) {
						nodes[nodeIndex].parent = nodes[childIndex];
						nodeIndex++;
					}
					childIndex++;
				}

				if (((rowIndex & 1) == 0) && (rowIndex != (levelHeight[levelIndex] - 1))) {
					childIndex = startIndex;
					startIndex = startIndex + levelWidth[levelIndex];
				} else {
					startIndex = childIndex;
				}
			}
		}

		nodes[nodeIndex].parent = null;

		resetNodes();
	}

	public void resetNodes() {
		int i;

		for (i = 0; i < nodeCount; i++) {
			// decode keeps reading while low is below 999.
			nodes[i].value = 999;
			nodes[i].state = 0;
			nodes[i].known = 0;
		}
	}

	public void propagateMin(final int _index, final int _value) {
		TagNode node;

		node = nodes[_index];
		// Stops at the first node not above _value; while values change only here, parents never
		// exceed their children.
		while ((node != null) && (node.value > _value)) {
			node.value = _value;
			node = node.parent;
		}
	}

	public void encode(BitStream _bio, int _index, int _numBits) {
		final TagNode[] stack = new TagNode[31];
		int sp, low;
		TagNode node;

		sp = 0;
		node = nodes[_index];

		while (node.parent != null) {
			stack[sp++] = node;
			node = node.parent;
		}

		low = 0;
		while (true) {
			// A node starts from the larger of its state and its parent's low; value 2 with
			// _numBits 4 sends 0, 0, 1, the 1 only once because of known.
			if (low > node.state) {
				node.state = low;
			} else {
				low = node.state;
			}

			while (low < _numBits) {
				if (low < node.value) {
					_bio.writeBits(0, 1);
					low += 1;
				} else {
					if (node.known == 0) {
						_bio.writeBits(1, 1);
						node.known = 1;
					}
					break;
				}
			}

			node.state = low;
			if (sp == 0) {
				return;
			}
			node = stack[--sp];
		}
	}

	public int decode(BitStream _bio, int _index, int _numBits) {
		TagNode[] stack = new TagNode[31];
		int sp, t;
		TagNode node;

		sp = 0;
		node = nodes[_index];
		while (node.parent != null) {
			stack[sp++] = node;
			node = node.parent;
		}

		int low = 0;
		while (true) {
			if (low > node.state) {
				node.state = low;
			} else {
				low = node.state;
			}

			// A 1 bit fixes value at low, a 0 raises low; bits 0, 0, 1 at a leaf with _numBits 3
			// set value 2 and return 1.
			while ((low < _numBits) && (low < node.value)) {
				t = _bio.readBits(1);
				if (t != 0) {
					node.value = low;
				} else {
					low += 1;
				}
			}

			node.state = low;
			if (sp == 0) {
				return node.value < _numBits ? 1 : 0;
			}
			node = stack[--sp];
		}
	}

}
