package RalreVan;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * OShuttle class provides attributes common to all shuttle products.
 */
public abstract class OShuttle extends OLoggerUSB {
    /**
     * Base for shuttle devices. The bank list is created in the constructor, so it is never null
     * here.
     */
    protected Calendar m_shuttleClock;

    /**
     * Holds OShuttleBank objects; cleanUpFileCollection casts to that type.
     */
    protected ArrayList m_shuttleBanks;

    protected boolean m_bLowBatteryForKeepAlive;

    protected boolean m_bKeepAliveActive;

    //All types
    protected final double FULL_BATTERY_VOLTAGE = 2.8;
    //All types
    protected final double LOW_BATTERY_VOLTAGE = 2.4;
    //All types, for dead ...
    protected final double DEAD_BATTERY_VOLTAGE = 2.2;

    //Backup battery
    protected final double FULL_BACKUP_BATTERY_VOLTAGE = 3.0;
    //Backup battery
    protected final double LOW_BACKUP_BATTERY_VOLTAGE = 2.66;
    //Backup battery
    protected final double DEAD_BACKUP_BATTERY_VOLTAGE = 2.5;

    //Thresholds for the four displayed battery levels
    protected final double FOUR_LED_BATTERY_VOLTAGE = 2.68;
    /**
     * The displayed levels are 0.12 V apart. For example, 2.5 V shows as level 2.
     */
    protected final double THREE_LED_BATTERY_VOLTAGE = 2.56;
    protected final double TWO_LED_BATTERY_VOLTAGE = 2.44;
    protected final double ONE_LED_BATTERY_VOLTAGE = 2.32;

    //Thresholds for the four displayed backup battery levels
    protected final double FOUR_LED_BACKUP_BATTERY_VOLTAGE = 2.9;
    /**
     * The backup levels are 0.1 V apart.
     */
    protected final double THREE_LED_BACKUP_BATTERY_VOLTAGE = 2.8;
    protected final double TWO_LED_BACKUP_BATTERY_VOLTAGE = 2.7;
    protected final double ONE_LED_BACKUP_BATTERY_VOLTAGE = 2.6;

    public static int HOBO_TYPE = 0;
    public static int DTF_TYPE = 1;

    /**
     * Constructor that initiates everything.
     *
     */
    public OShuttle() {
        m_shuttleBanks = new ArrayList();
    }


    public abstract void initializeShuttle();


    /***
     * Returns the time on the shuttle.
     *
     * @return The time on the shuttle.
     * @see shuttleClock
     */
    abstract public Calendar getShuttleClock();

    /***
     * Determines the time on the shuttle
     *
     * @param shuttleClock The time on the shuttle
     * @see shuttleClock
     */
    abstract public void setShuttleClock(Calendar shuttleClock);

    /***
     * Returns the number of banks that have data on the shuttle.
     *
     * @return The number of banks that have data on the shuttle.
     * @see total_banks
     */
    abstract public int getNumFilesInShuttle();


    /***
     * Returns the TOTAL amount of memory available on the Shuttle in megabytes.
     *
     * @return The TOTAL amount of memory available on the Shuttle in megabytes.
     * @see availableMemory
     */
    abstract public double getAvailableMemoryMB();


    /**
     * Returns the files from the specified bank.
     *
     * @return File to view
     */
    abstract public File readoutBank(OShuttleBank bank, OMessenger messenger);


    /**
     * Collects header information for all banks on the shuttle.
     *
     */
    abstract public boolean readBankHeaders(OMessenger messenger);


    /**
     * Reads out the data in all the banks on the logger.
     *
     * @return Files to view
     */
    abstract public File[] bulkReadout(OMessenger messenger);



    /***
     * Gets the state of the hasBeenReadout flag.
     *
     * @return The state of the hasBeenReadout flag.
     * @see hasBeenReadout
     */
    abstract public boolean hasBeenReadout();

    /***
     * Sets the hasBeenReadOut flag and writes it to the shuttle.
     *
     * @see hasBeenReadout
     */
    abstract public void setBeenReadout();

    /***
     * Returns the number of banks that are on the shuttle that are empty.
     *
     * @return The number of banks that are on the shuttle that are empty.
     * @see total_banks
     */
    abstract public int getNumberOfEmptyBanks();

    /**
     * Deletes the given bank.
     *
     * @param bank Bank to delete.
     */
    abstract public boolean deleteBank(OShuttleBank bank);


    /**
     * Marks the given bank as read out.
     *
     * @param bank Bank to mark
     */
    abstract public boolean setBankReadOut(OShuttleBank bank);

    /**
     * Wipes the shuttle header.
     *
     */
    abstract public boolean wipeShuttleHeader();


    /***
     * Returns the number of banks associated with the shuttle.
     *
     * @see shuttleBanks
     */
    public int getNumberOfBanks() {
        return m_shuttleBanks.size();
    }

    /***
     * The shuttleBanks arraylist contains all the banks associated with the shuttle
     *
     * @see shuttleBanks
     */

    public ArrayList getShuttleBanks() {
        // Returns the live list. Changes made by callers alter getNumberOfBanks.
        return m_shuttleBanks;
    }

    /***
     * Returns the size of the protected shuttle header area on the shuttle.
     *
     * @return The size of the protected shuttle header area on the shuttle.
     * @see headerSize
     */
    public int getSizeOfHeader() {
        // Fixed value for every subclass unless overridden.
        return 65536;
    }

    /**
     * @return The number of seconds we can adjust the logger time without passing the absolute time in the banks info
     */
    public int getMaxClockSyncSeconds() {
        // 3599 seconds is one second short of an hour.
        return 3599;
    }


    public void cleanUpFileCollection() {
        // Walks backwards so that removing by index does not skip the element that shifts into the
        // freed slot.
        for (int x = m_shuttleBanks.size() - 1; x > -1; x--) {
            if (((OShuttleBank) m_shuttleBanks.get(x)).isBankEmpty()) {
                m_shuttleBanks.remove(x);
            }
        }
    }


    /**
     * Base shuttles report no backup battery. With the 0 V level from
     * getBackupBatteryVoltageLevel, getBackupBatteryState then returns 4.
     */
    public boolean hasBackupBattery() {
        return false;
    }

    public double getBackupBatteryVoltageLevel() {
        return 0;
    }

    public boolean updateFirmware(OMessenger statusListener, byte[] fileBytes) {
        return false;
    }


    public double getDeadBatteryVoltage() {
        return this.DEAD_BATTERY_VOLTAGE;
    }

    public double getLowBatteryVoltage() {
        return this.LOW_BATTERY_VOLTAGE;
    }

    public double getFullBatteryVoltage() {
        return this.FULL_BATTERY_VOLTAGE;
    }

    /**
     * Returns the battery state of the shuttle
     *
     * @return 1 for good, 2 for low, 4 for empty
     */
    public int getBatteryState(double dPowerLevel) {
        // Return values are 1, 2 or 4; 3 is never returned.
        try {
            double voltage;

            // NaN asks for a fresh reading from the device; any other value is used as given.
            if (Double.isNaN(dPowerLevel))
                voltage = getBatteryVoltageLevel();
            else
                voltage = dPowerLevel;

            // Exactly 0 V counts as empty. Values from 2.4 V up are good, values from 2.2 V up to
            // 2.4 V are low, and anything lower, or any exception, is empty.
            if (voltage == 0) {
                return 4;
            } else if (voltage >= LOW_BATTERY_VOLTAGE) {
                return 1;
            } else if (voltage >= DEAD_BATTERY_VOLTAGE) {
                return 2;
            }
        } catch (Exception e) {
        }
        return 4;
    }

    public int getDisplayableBatteryLevel(double displayed_value) {
        // Checked from the highest threshold down, so the first match is the level.
        if (displayed_value >= FOUR_LED_BATTERY_VOLTAGE) {
            return 4;
        } else if (displayed_value >= THREE_LED_BATTERY_VOLTAGE) {
            return 3;
        } else if (displayed_value >= TWO_LED_BATTERY_VOLTAGE) {
            return 2;
        } else if (displayed_value >= ONE_LED_BATTERY_VOLTAGE) {
            return 1;
        } else
            return 0;
    }

    /**
     * Returns the battery state of the backup battery
     *
     * @return 1 for good, 2 for low, 4 for empty
     */
    public int getBackupBatteryState() {
        try {
            double voltage;

            // Same bands as getBatteryState, using the backup thresholds of 2.66 V and 2.5 V.
            voltage = this.getBackupBatteryVoltageLevel();
            if (voltage == 0) {
                return 4;
            } else if (voltage >= LOW_BACKUP_BATTERY_VOLTAGE) {
                return 1;
            } else if (voltage >= DEAD_BACKUP_BATTERY_VOLTAGE) {
                return 2;
            }
        } catch (Exception e) {
        }
        return 4;
    }

    public int getDisplayableBackupBatteryLevel(double displayed_value) {
        if (displayed_value >= FOUR_LED_BACKUP_BATTERY_VOLTAGE) {
            return 4;
        } else if (displayed_value >= THREE_LED_BACKUP_BATTERY_VOLTAGE) {
            return 3;
        } else if (displayed_value >= TWO_LED_BACKUP_BATTERY_VOLTAGE) {
            return 2;
        } else if (displayed_value >= ONE_LED_BACKUP_BATTERY_VOLTAGE) {
            return 1;
        } else
            return 0;
    }

    /**
     * Returns the logger status for shuttles.
     *
     * @param device the ODevice associated to the logger
     * @return the status of the logger
     */
    public static int getLoggerStatus(ODevice device, OnsetSystem onsetSystem) {
        // Always 5, whatever the arguments.
        return 5;
    }

    public boolean isKeepAliveActive() {
        return m_bKeepAliveActive;
    }

    public void setKeepAliveActive(boolean m_bKeepAliveActive) {
        this.m_bKeepAliveActive = m_bKeepAliveActive;
    }

    /**
     * @return Whether this shuttle supports a triggered start
     */
    public boolean supportsTriggeredStart() {
        return false;
    }

    /**
     * @return Whether this shuttle has a button
     */
    public boolean hasButton() {
        return false;
    }

    /**
     * @return Whether this shuttle has a coupler
     */
    public boolean hasCoupler() {
        return false;
    }

    /**
     * The array holds one null entry.
     */
    public String[] getExternalSensors() {
        String[] foo = new String[1];
        return foo;
    }

    public boolean realtimeRead(OMessenger messageAgent, int readoutType) {
        // The messenger is told the task is complete with 0 percent and error code 3002, and false
        // is returned.
        messageAgent.setTaskComplete();
        messageAgent.setPercentComplete(0);
        messageAgent.setErrorCode(3002);
        return false;
    }

    public boolean partialReadoutLogger(OMessenger messageAgent, OLogger.OPartialReadoutInfo oPartialReadoutSettings) {
        return false;
    }

    /**
     * OShuttleBank is one bank of the shuttle's memory: the file it holds (logger type, device
     * name, serial number, launch description, launch time, end of file) and its readout and
     * error marks.
     */
    public static class OShuttleBank {
        private int loggerType;
        private String deviceName;
        private String serialNumber;
        private String launchDescription;
        private Calendar calLastLaunchTime;
        private int endOfFile;
        private boolean beenReadout;
        private boolean bankError;
        private int bankNumber;

        public OShuttleBank(int loggerType, String deviceName, String serialNumber,
                String launchDescription, Calendar calLastLaunchTime, int endOfFile, boolean beenReadout) {
            this.loggerType = loggerType;
            this.deviceName = deviceName;
            this.serialNumber = serialNumber;
            this.launchDescription = launchDescription;
            this.calLastLaunchTime = calLastLaunchTime;
            this.endOfFile = endOfFile;
            this.beenReadout = beenReadout;
        }

        /** HOBO_TYPE or DTF_TYPE. */
        public int getLoggerType() { return loggerType; }
        public String getDeviceName() { return deviceName; }
        public String getSerialNumber() { return serialNumber; }
        public String getLaunchDescription() { return launchDescription; }
        public Calendar getCalLastLaunchTime() { return calLastLaunchTime; }
        /** Size of the bank's file in bytes; 0 for an empty bank. */
        public int getEndOfFile() { return endOfFile; }
        public boolean isBankEmpty() { return endOfFile <= 0; }
        public boolean hasBeenReadout() { return beenReadout; }
        public boolean hasBankError() { return bankError; }
        public void markHasError(boolean error) { bankError = error; }
        /** The bank's place on the shuttle, 0 for the first. */
        public int getBankNumber() { return bankNumber; }
        public void setBankNumber(int bankNumber) { this.bankNumber = bankNumber; }
        public void setEndOfFile(int endOfFile) { this.endOfFile = endOfFile; }
        public void setBeenReadout(boolean beenReadout) { this.beenReadout = beenReadout; }
    }
}
