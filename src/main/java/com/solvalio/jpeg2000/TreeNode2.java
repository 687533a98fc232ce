package com.solvalio.jpeg2000;

/**
 * A binary tree node; init overwrites all four fields at once.
 */
public class TreeNode2
{
	/**
	 * The value associated with this tree node.
	 */
	int value;
	int depth;

	TreeNode2 left;
	TreeNode2 right;

	public void init(int value, int depth, TreeNode2 left, TreeNode2 right)
	{
		this.value = value;
		this.depth = depth;
		this.left = left;
		this.right = right;
	}

}
