package RalreVan;

import java.util.ArrayList;

/**
 * OTagDataGroup is a parsed tag group: the heading tag (its ID and data) plus every tag read
 * inside the group, in order, including the 0x8888 / 0x8811 nesting markers. A nested group is
 * one child, itself an OTagDataGroup.
 */
public class OTagDataGroup extends OTagData {

	private ArrayList groupTags;

	/** Takes ID, size and data of the heading tag. */
	OTagDataGroup(OTagData heading) {
		super(heading.getTagID(), heading.getTagDataSize(), heading.getTagDataBytes());
		setTagAddress(heading.getTagAddress());
		setTagDataAddress(heading.getTagDataAddress());
		groupTags = new ArrayList();
	}

	public void addTagToGroup(OTagData tag) {
		groupTags.add(tag);
	}

	/**
	 * Returns the occurrence-th (from 0) child with the given ID, searching this group's own
	 * child list (not inside nested groups), or null when there is none.
	 */
	public OTagData getTagInGroup(int tagID, int occurrence) {
		int count = 0;
		for (int i = 0; i < groupTags.size(); i++) {
			OTagData tag = (OTagData) groupTags.get(i);
			if (tag.getTagID() == tagID) {
				if (count == occurrence)
					return tag;
				count++;
			}
		}
		return null;
	}

	public void deleteCollections() {
		super.deleteCollections();
		for (int i = 0; i < groupTags.size(); i++)
			((OTagData) groupTags.get(i)).deleteCollections();
		groupTags.clear();
	}
}
