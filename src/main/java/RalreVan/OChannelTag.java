/*
 * Holds one channel's enabled flag and selected-instrument number, filled from a list of parsed
 * tag records. getGroupData walks the list in order, counts group tags with ID 34838, and on the
 * one at zero-based position nIndex reads its enable and instrument-selection subtags into this
 * object.
 */
package RalreVan;

import java.util.ArrayList;

public class OChannelTag
{
	private boolean enabled;
	private int instrumentSelected;

	/**
	 * Defaults are disabled and instrument 0; they stay in place when no matching group is found
	 * or a subtag is absent.
	 */
	public OChannelTag()
	{
		setEnabled (false);
		setInstrumentSelected (0);
	}
	
	public boolean isEnabled ()
	{
		return enabled;
	}
	
	public void setEnabled (boolean bEnabled)
	{
		this.enabled = bEnabled;
	}

	public int getInstrumentSelected ()
	{
		return instrumentSelected;
	}
	
	public void setInstrumentSelected (int instrumentSel)
	{
		this.instrumentSelected = instrumentSel;
	}


	/**
	 * Every element must be an OTagData, and a 34838 tag must be an OTagDataGroup. Other tag IDs
	 * are skipped without counting, so nIndex 1 picks the second 34838 tag; returns false when
	 * fewer than nIndex+1 groups exist.
	 */
	public boolean getGroupData (ArrayList Tags, int nIndex)
	{
		int nCount = 0;
		
		for (int i = 0; i < Tags.size(); i++)
		{
			OTagData oTagData = (OTagData) Tags.get (i);
			
			// channel group tag
			if  (oTagData.getTagID() == 34838)
			{
				nCount++;
				
				// nCount was already incremented, so subtracting 1 gives the group's zero-based
				// position.
				if  (nCount - 1 == nIndex)
				{
					OTagDataGroup oTagDataGroupChannel = (OTagDataGroup) oTagData;
					
					// channel enabled tag
					OTagData oTagChannelEnable =
							oTagDataGroupChannel.getTagInGroup  (34827, 0);
					
					if  (oTagChannelEnable != null)
					{
						// A value of 1 means enabled; any other value means disabled.
						setEnabled (OLoggerUtilities.convertToInteger  (oTagChannelEnable.getTagDataBytes(), 0, 
							oTagChannelEnable.getTagDataSize()) == 1);
					}
					
					// selected instrument tag
					OTagData oTagInstrumentSel =
							oTagDataGroupChannel.getTagInGroup (34828, 0);
					
					// When the subtag is absent, the previous instrument value is kept.
					if  (oTagInstrumentSel != null)
					{
						setInstrumentSelected (OLoggerUtilities.convertToInteger  (oTagInstrumentSel.getTagDataBytes(), 0, 
								oTagInstrumentSel.getTagDataSize()));
					}
					
					return true;
				}
			}
		}
		
		return false;
	}
	};
