package RalreVan;

import java.io.File;
import java.util.Calendar;

/**
 * OLoggerUF516 is the data shuttle (product 516): it holds files offloaded from other loggers in
 * memory banks and keeps a clock. The shuttle protocol is SKELETON, filled by the device issues.
 */
public class OLoggerUF516 extends OShuttle {

	public OLoggerUF516() {
	}

	public OLoggerUF516(OnsetSystem onsetSystem, ODevice device) {
		initObject(onsetSystem, device);
	}

	public void initObject(OnsetSystem onsetSystem, ODevice device) {
		super.initObject(onsetSystem, device);
		setProductID((short) 516);
	}

	public void initializeShuttle() {
		/* SKELETON */
	}

	public Calendar getShuttleClock() {
		/* SKELETON */
		return m_shuttleClock;
	}

	public void setShuttleClock(Calendar shuttleClock) {
		/* SKELETON */
		m_shuttleClock = shuttleClock;
	}

	public int getNumFilesInShuttle() {
		int count = 0;
		for (int i = 0; i < m_shuttleBanks.size(); i++)
			if (!((OShuttleBank) m_shuttleBanks.get(i)).isBankEmpty())
				count++;
		return count;
	}

	public double getAvailableMemoryMB() {
		/* SKELETON */
		return 0;
	}

	public File readoutBank(OShuttleBank bank, OMessenger messenger) {
		/* SKELETON */
		return null;
	}

	public boolean readBankHeaders(OMessenger messenger) {
		/* SKELETON */
		return false;
	}

	public File[] bulkReadout(OMessenger messenger) {
		/* SKELETON */
		return new File[0];
	}

	public boolean hasBeenReadout() {
		/* SKELETON */
		return false;
	}

	public void setBeenReadout() {
		/* SKELETON */
	}

	public int getNumberOfEmptyBanks() {
		return getNumberOfBanks() - getNumFilesInShuttle();
	}

	public boolean deleteBank(OShuttleBank bank) {
		/* SKELETON */
		return false;
	}

	public boolean setBankReadOut(OShuttleBank bank) {
		/* SKELETON */
		return false;
	}

	public boolean wipeShuttleHeader() {
		/* SKELETON */
		return false;
	}
}
