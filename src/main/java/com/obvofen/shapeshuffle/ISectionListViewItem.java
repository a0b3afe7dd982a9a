/*
 * Lets a list item report whether it is a section header rather than an ordinary entry.
 */
package com.obvofen.shapeshuffle;

public interface ISectionListViewItem {
	public boolean isSectionHeader();
}
