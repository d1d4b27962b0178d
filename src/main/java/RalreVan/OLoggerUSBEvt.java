package RalreVan;

import Milebex.OSwingUtilities;

import Graphing.ULGHelp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;

/**
 * Base class for USB loggers whose data stream interleaves sample records
 * and event records.
 */
public abstract class OLoggerUSBEvt extends OLoggerUSB {

    /**
     * Only read and written through getStateName and setStateName; neither parser uses it.
     */
    private String stateName;

    public OLoggerUSBEvt() {
    }

    /**
     * Hands both arguments to the OLoggerUSB constructor unchanged.
     */
    public OLoggerUSBEvt(OnsetSystem onsetSystem, ODevice device) {
        super(onsetSystem, device);
    }

    /**
     * Full parse with skipProcessing false, so parsePostProcess runs and appends the closing
     * points to channels 9 and 10.
     */
    public int parseSensorData(ODataSet wData, int endOfDataPtr, OMessenger omData) throws OException {
        return parseSensorData(wData, endOfDataPtr, omData, false);
    }

    /**
     * Decodes the image from byte getStartOfData() until endOfDataPtr, the memory size or a
     * terminating event, and returns the number of samples decoded, or -1 when omData reports that
     * the worker has quit. Each record is either an event (prefix of all ones) or one sample of
     * every real, used channel. Throws OException when an event other than types 2 and 15 carries
     * an offset longer than the logging interval while sample channels exist, or when a channel
     * fails to store a converted value.
     */
    public int parseSensorData(ODataSet wData, int endOfDataPtr,
            OMessenger omData, boolean skipProcessing) throws OException {
        int iCurrentBit = 0;
        int iAnalogBitSize = 0, iEventBitSize = 0;
        int iEventCount = 0, iSampleBitSize = 0, iEventDataBit = 0, iEventFlag = 0,
                iFirstChannelBitSize = 0, iSampleSpaceAllocation = 0,
                iBufferSize = 0, iNumberOfSamplesExpected = 0, iScratchDest = 0,
                iTotalSamples = 0, iEventBitMask = 0;
        // lNumberEventSeconds is the running event time in seconds since the first sample, used
        // for event-channel points; iEventInterval holds the payload of the last event read.
        long lNumberEventSeconds = 0, iEventInterval = 0;
        boolean bKeepParsing = true;
        int bytePosition = 0;
        char maskHolder = 0;
        double[] analogs = {0.0, 0.0, 0.0};

        // collect the channels and mark the enabled, non-event ones for calculation
        OChannel[] chs = new OChannel[wData.getChannels().size()];
        // Only ever sets the flag to true: a disabled channel, or an enabled one with identifier 9
        // or 10, keeps whatever isUsedInCalculation already returned. Identifiers 9 and 10 get
        // event collections below instead of sample arrays.
        for (int xChan = 0; xChan < wData.getChannels().size(); xChan++) {
            OChannel c = (OChannel) wData.getChannels().get(xChan);
            chs[xChan] = c;
            OChannel ch = c;
            if (c.isEnabled()) {
                if ((ch.getChanIdentifier() != 9) && (ch.getChanIdentifier() != 10)) {
                    chs[xChan].setUsedInCalculation(true);
                }
            }
        }

        //Calculate the total bit size per sample
        for (int j = 0; j < chs.length; j++) {
            OChannel ch = chs[j];
            // Only real, used channels occupy space in a sample record, e.g. two used 12-bit
            // channels and one 8-bit channel give a 32-bit record. A total of 0 makes the loop
            // stop at the first record that is not an event.
            if (ch.isReal()) {
                if (ch.isUsedInCalculation()) {
                    iSampleBitSize += ch.getBitSize();
                }
            }
        }

        // Upper bound in bits for any record; a sample that would end past it is not read and the
        // parse closes with a manufactured terminating event.
        int iMemorySizeInBits = getMemorySize() * 8;
        if (iSampleBitSize > 0) {
            iBufferSize = wData.getLoggerImage().getResponseLength();
            // Estimate used only for preallocation; getSampleSize() is treated as bits and divided
            // down to bytes, e.g. a 1024-byte response, data starting at byte 32 and a 24-bit
            // sample size give (1024 - 32) / 3 = 330. Without sample channels it stays 0.
            iNumberOfSamplesExpected = (iBufferSize - (getStartOfData())) / (getSampleSize() / 8);
        }
        getOnsetSystem().writeLoggingMessage("Buffer size=" + iBufferSize
                + ", Samples expected=" + iNumberOfSamplesExpected);
        getOnsetSystem().writeLoggingMessage("Start of data=" + getStartOfData()
                + ", Memory size=" + super.getMemorySize());
        getOnsetSystem().writeLoggingMessage("Bits per sample=" + iSampleBitSize
                + ",  Initial Logging interval=" + getLoggingInterval());
        if (iNumberOfSamplesExpected > 0) {
            //Not allowing preallocation if expected sample count not passed in.
            iSampleSpaceAllocation = (int) (iNumberOfSamplesExpected + ((double) iNumberOfSamplesExpected * .1));
            iSampleSpaceAllocation = Math.max(iSampleSpaceAllocation, iNumberOfSamplesExpected + 5);
        } else {
            iSampleSpaceAllocation = 0;
        }
        //Set up the data arrays for each channel
        for(int j=0;j<chs.length;j++){
            OChannel ch = chs[j];
            switch(ch.getChanIdentifier()){
                case 9:
                case 10:
                    // Channels 9 and 10 collect values and times in fresh OArray collections,
                    // copied into event arrays and emptied after the loop; other used channels get
                    // sample arrays of the computed allocation.
                    ch.setDataOArray(new OArray(100, 100));
                    ch.setEventTimeOArray(new OArray(100,100));
                    break;
                default:
                    if (ch.isUsedInCalculation()) {
                        ch.createDataArray(iSampleSpaceAllocation);
                    }
                break;
            }
        }
        // Byte offset of the data turned into a bit cursor; every position from here on is in
        // bits.
        iCurrentBit = getStartOfData() * 8;

        //Now find the first enabled channel and use it's bit size
        for (int j = 0; j < chs.length; j++) {
            if (!chs[j].isUsedInCalculation()) {
                continue;
            }
            iFirstChannelBitSize = chs[j].getBitSize();
            break;
        }

        //Store the Analog Bit Size
        iAnalogBitSize = iFirstChannelBitSize;
        iEventBitSize = 4;
        iEventBitMask = 0x1;
        // Three shifts turn 0x1 into the four-bit mask 0xF that isolates the event type in the
        // record prefix.
        for (int i = 0; i < iEventBitSize - 1; i++) {
            iEventBitMask = ((iEventBitMask << 1) | 1);
        }
        iEventFlag = 0;
        // All-ones pattern as wide as the first channel, e.g. 12 bits give 0xFFF; any record whose
        // prefix matches it is taken as an event. With width 0 the flag is 0.
        for (int i = 0; i < iAnalogBitSize; i++) {
            iEventFlag = ((iEventFlag << 1) | 1);
        }
        // Two independent clocks: preliminaryTime is the sample clock and eventTime the event
        // clock. Cloning keeps wData's first sample time unchanged until a type-2 event rewrites
        // it.
        Calendar preliminaryTime = (Calendar) wData.getFirstSampleTime().clone();
        Calendar eventTime = (Calendar) wData.getFirstSampleTime().clone();
        // Used only to format log messages, in the first sample's time zone.
        DateFormat timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
        timeFormat.setTimeZone(eventTime.getTimeZone());
        getOnsetSystem().writeLoggingMessage("Baseline first sample or event time in parser= "
                + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat, eventTime.getTime()));
        getOnsetSystem().writeLoggingMessage("Current EOH= " + getEndOfHeader()
                + ", Current SOD= " + getStartOfData());
        getOnsetSystem().writeLoggingMessage("Current EOF=" + getDatafilePtr()
                + ", Initial Interval=" + getLoggingInterval());
        getOnsetSystem().writeLoggingMessage("Current bit=" + iCurrentBit
                + ", Bits per sample=" + iSampleBitSize);
        getOnsetSystem().writeLoggingMessage("Number of expected samples=" + iNumberOfSamplesExpected
            + ", Sample space allocation=" + iSampleSpaceAllocation);
        getOnsetSystem().writeLoggingMessage("First Channel bit size=" + iFirstChannelBitSize
            + ", Event flag=" + Integer.toHexString(iEventFlag));
        int iCurrentLoggingInterval = 0;

        //Bit offset of an event's length nibble from the start of the event record.
        int iFirstLoggedSample = iFirstChannelBitSize + iEventBitSize;
        //Subtract log interval to make first sample time accurate (0 offset).
        preliminaryTime.add(Calendar.SECOND, -(int) getLoggingInterval());

        boolean bMultiLog;
        // More than one interval item means the interval can change during the log, so each
        // sample's interval is recorded in a time array sized like the sample arrays.
        if (getLaunchParameters().getIntervalCount() > 1) {
            bMultiLog = true;
            // Both branches begin with the first interval item; a custom event with sub-code 2 can
            // replace it later.
            iCurrentLoggingInterval = (int) getLaunchParameters().getIntervalItem(0).getLogIntervalSeconds();
            createTimeArray(iSampleSpaceAllocation);
            getOnsetSystem().writeLoggingMessage("Set up for multi-interval logging, current interval is "
            + iCurrentLoggingInterval + ", and time array size is "
            + iSampleSpaceAllocation);
        } else {
            bMultiLog = false;
            iCurrentLoggingInterval = (int) getLaunchParameters().getIntervalItem(0).getLogIntervalSeconds();
            getOnsetSystem().writeLoggingMessage("Set up for single-interval logging, current interval is "
            + iCurrentLoggingInterval);
        }
        // Called once before any record is read.
        parsePreProcess(wData);

        // Cumulative sample time in seconds since the first sample; starting one interval below
        // zero puts the first sample at 0, e.g. with 60 s the samples land at 0, 60 and 120.
        long lConsPreliminaryTime = 0 - iCurrentLoggingInterval;

        // At the top of each pass iCurrentBit points at the start of a record; both the event
        // branch and the sample branch move it to the next record before looping.
        while (bKeepParsing) {
            // Cancellation leaves the channel arrays partly filled and skips the terminating
            // event, post-processing and statistics.
            if ((omData != null) && (omData.getWorkerQuit())) {
                omData.setPercentComplete(0);
                omData.setTaskComplete();
                return -1;
            }

            try {
                // Reads only the prefix (first channel width plus four bits) to classify the
                // record; if this read throws, the parse ends with a terminating event.
                iScratchDest = OSample.intGetXBits(wData.getLoggerImage().getLoggerData(), iCurrentBit, (byte) (iAnalogBitSize + iEventBitSize));
            } catch (Exception e) {
                // we may have gone past the memory size,  if so just insert a terminate event and stop parsing
                getOnsetSystem().writeLoggingMessage("Error when checking for EOF data, message = " + e.getMessage());
                // The manufactured terminating event has type 15, zero offset and the later of the
                // two clocks as its time.
                OEvent oe = new OEvent(0);
                oe.setDescription(getEventEntry((byte) 15).getDescription());
                oe.setEventType((byte) 15);
                oe.setTemporalOffset(0);
                oe.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
                wData.addEvent(oe);
                getOnsetSystem().writeLoggingMessage("EOF Event time = "
                        + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat,
                                oe.getDateTime().getTime()));
                break;
            }
            getOnsetSystem().writeLoggingMessage(Level.FINER, "EndCheck data = "
                    + Integer.toHexString(iScratchDest));

            // The bits above the low four must all be ones for an event, e.g. with 12-bit channels
            // a prefix of 0xFFF3 is event type 3 while 0x1234 is a sample.
            int eventFlag = iScratchDest >>> iEventBitSize;
            boolean tempEvent = (eventFlag == iEventFlag) ? true : false;
            int eventCode = -1;
            if (tempEvent) {
                eventCode = (iScratchDest & iEventBitMask) >>> 0;
            }

            bytePosition = iCurrentBit / 8;
            // Checked after classification, so it stops events as well as samples; passing
            // endOfDataPtr or the memory size, or a prefix of -1, leaves the loop without adding a
            // terminating event here, which the code after the loop supplies.
            if ((bytePosition > super.getMemorySize()) || (bytePosition > endOfDataPtr) || (iScratchDest == -1)) {
                break;
            }
            if (tempEvent) {
                iEventCount++;
                byte bEventCode = 0;
                try {
                    // The four bits after the prefix give the payload length in nibbles, e.g. 6
                    // means a 24-bit payload.
                    bEventCode = (byte) OSample.intGetXBits(wData.getLoggerImage().getLoggerData(), iCurrentBit + iFirstLoggedSample, iEventBitSize);
                } catch (Exception e) {
                    getOnsetSystem().writeLoggingMessage(Level.FINER,
                            "Error when extracting event code, message = " + e.getMessage());
                    // Undoes the count because this event is never built.
                    iEventCount--;
                    break;
                }
                // The constructor receives the length nibble, while type and description come from
                // the event type in the prefix.
                OEvent oe = new OEvent(bEventCode);
                //eventCode is the replaced variable for (iScratchDest & iEventBitMask)
                oe.setDescription(getEventEntry((byte) eventCode).getDescription());
                oe.setEventType((byte) eventCode);
                // Payload starts after the prefix and the length nibble: with 12-bit channels and
                // a record at bit 0, the length sits at bit 16 and the payload at bit 20.
                iEventDataBit = iCurrentBit + iFirstLoggedSample + iEventBitSize;
                // A terminating event never reads a payload, whatever its length nibble says, so
                // its offset stays 0.
                if ((byte) eventCode == 15) {
                    bEventCode = 0;
                }
                if (bEventCode > 0) {
                    try {
                        // Payload width is four bits per nibble, at most 60 bits for a length of
                        // 15; for most types the value becomes the event's offset in seconds.
                        iEventInterval =
                                OSample.longGetXBits(wData.getLoggerImage().getLoggerData(), iEventDataBit, (byte) (4 * bEventCode));
                    } catch (Exception e) {
                        getOnsetSystem().writeLoggingMessage(Level.FINER,
                                "Error when extracting event interval, message = " + e.getMessage());
                        // Only adds a log line when the payload would run past the memory size;
                        // the parse stops either way.
                        if ((iEventDataBit + (4 * bEventCode)) > iMemorySizeInBits) {
                            getOnsetSystem().writeLoggingMessage(Level.FINER,
                                    "Last event is in-complete, end of physical file encountered");
                        }
                        break;
                    }
                    // With sample channels present, only types 2 and 15 may carry an offset longer
                    // than the current interval, e.g. 90 s against 60 s; any other type aborts the
                    // whole parse with an OException, and events already added stay in wData.
                    if ((iSampleBitSize > 0) && (iEventInterval > iCurrentLoggingInterval)) {
                        switch (oe.getEventType()) {
                            case 2:
                                oe.setTemporalOffset(iEventInterval);
                                break;
                            case 15:
                                oe.setTemporalOffset(0);
                                break;
                            default:
                                getOnsetSystem().writeLoggingMessage(Level.FINER,
                                        "Event " + oe.getDescription() + " interval offset = " + iEventInterval + " is invalid");
                                throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.INVALID_EVENT_INTERVAL_OFFSET, OMessageLibrary.getMessage(OMessageLibrary.INVALID_EVENT_INTERVAL_OFFSET));
                        }

                    } else {
                        // Within one interval, or when there are no sample channels, the payload
                        // is used as the offset unchanged.
                        oe.setTemporalOffset(iEventInterval);
                    }
                } else {
                    // An event without payload gets the same time as the record before it.
                    oe.setTemporalOffset(0);
                }
                //Without analog channels, the first event before any sample has the launch delay removed.
                if((iTotalSamples==0)&&(iEventCount==1)&&(iAnalogBitSize==0)){
                    // Applies only when no channel is used: for the first event before any sample,
                    // types other than 2 lose the launch delay when it exceeds 1 s, e.g. a 45 s
                    // payload with a 30 s delay gives 15 s.
                    switch((byte) eventCode){
                        case 2:
                            break;
                        default:
                            int iOffsetSeconds = wData.getLogger().getLaunchParameters().getDelay();
                            if(iOffsetSeconds>1){
                                oe.setTemporalOffset(oe.getTemporalOffset()-iOffsetSeconds);
                            }
                        break; 
                    }
                }

                // Offsets are relative: each sample resets eventTime to its own time, so an event
                // counts from whichever sample or event came just before it in the stream; the
                // offset is truncated to int seconds.
                eventTime.add(Calendar.SECOND, (int) oe.getTemporalOffset());
                oe.setDateTime(eventTime);
                getOnsetSystem().writeLoggingMessage(Level.FINER, "Event "
                        + oe.getDescription() + " time  "
                        + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat,
                        eventTime.getTime()));

                switch ((byte) eventCode) {
                    case 2:
                        // new start time for the samples
                        preliminaryTime.setTime(eventTime.getTime());
                        		// Milliseconds are cleared so samples after a type-2 event fall on
                        		// whole seconds; the next sample is stamped one interval after the
                        		// event.
                        		preliminaryTime.clear(Calendar.MILLISECOND);
                        getOnsetSystem().writeLoggingMessage("New starting time = "
                                + (timeFormat.format(preliminaryTime.getTime())));
                        // Rewrites the first sample time of the data set and of every channel, so
                        // parsePostProcess and later sample times are measured from this event.
                        wData.getFirstSampleTime().setTime(preliminaryTime.getTime());
                        for (int xChan = 0; xChan < chs.length; xChan++) {
                            OChannel ch = chs[xChan];
                            ch.getFirstSampleTime().setTime(preliminaryTime.getTime());
                        }                                                
                        // Stores the type-2 offset in seconds as the launch delay.
                        getLaunchParameters().setDelay((int) oe.getTemporalOffset());
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // event channel events
                        lNumberEventSeconds = Math.max(lConsPreliminaryTime, lNumberEventSeconds) + oe.getTemporalOffset();
                        // Event-channel time starts from the later of the sample timeline and the
                        // last event time, e.g. samples up to 120 s and a previous event at 90 s
                        // with a 5 s offset give 125 s, passed on as 125000 ms.
                        processEventChannelData(wData, (byte) eventCode, (lNumberEventSeconds * 1000));
                        break;
                    case 14:
                        // custom event, the sub-code is in the top byte of the event data
                        byte iCustomEvent = (byte) ((iEventInterval >> (bEventCode * 4 - 8)) & 0xFF);
                        // The top byte of the payload is the sub-code, e.g. a length of 6 gives 24
                        // bits shifted right by 16. The offset is then zeroed, so the timeline
                        // update after the inner switch adds nothing.
                        oe.setEventSubcode(iCustomEvent);
                        oe.setTemporalOffset(0);
                        switch (iCustomEvent) {
                            case 2:
                                oe.setDescription(getEventEntryCustom((byte) 2).getDescription());
                                // The low 16 bits of the payload carry the new interval in
                                // seconds.
                                int iNewLoggingInterval = (int) (iEventInterval & 0xFFFF);
                                // Shifts the sample clock by the difference, e.g. going from 60 s
                                // to 300 s adds 240 s now, and the next sample then adds the full
                                // 300 s.
                                preliminaryTime.add(Calendar.SECOND, iNewLoggingInterval - iCurrentLoggingInterval);
                                getOnsetSystem().writeLoggingMessage(Level.FINER, "Next sample timestamp will be "
                                        + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat,
                                                preliminaryTime.getTime()));
                                // Later samples advance by this interval and, in multi-interval
                                // mode, record it through setTimeValue.
                                iCurrentLoggingInterval = iNewLoggingInterval;
                                getOnsetSystem().writeLoggingMessage(Level.FINER,
                                        "New multi-interval logging interval is " + iCurrentLoggingInterval
                                        + ", samples processed so far = " + iTotalSamples);
                                break;
                            default:
                                getOnsetSystem().writeLoggingMessage("Unknown custom event sub-code encountered, = " + iCustomEvent);
                                break;
                        }
                        // Only the baseline moves here, since the offset was set to 0.
                        lNumberEventSeconds = Math.max(lConsPreliminaryTime, lNumberEventSeconds) + oe.getTemporalOffset();
                        break;
                    case 15:
                        // end of file
                        oe.setTemporalOffset(0);
                        // The terminating event takes the later of the two clocks, so it never
                        // precedes the last decoded sample.
                        oe.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
                        getOnsetSystem().writeLoggingMessage("EOF Event time = "
                                + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat,
                                        eventTime.getTime()));
                        // Ends the loop once this event is added and the cursor moved.
                        bKeepParsing = false;

                        break;
                    default:
                        // Other types only advance the event-channel baseline by their offset.
                        lNumberEventSeconds = Math.max(lConsPreliminaryTime, lNumberEventSeconds) + oe.getTemporalOffset();
                        break;

                }
                // Types 7 to 13 were already handed to processEventChannelData and are kept out of
                // the event list; every other type is added.
                switch ((byte) eventCode) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        break;
                    default:
                        wData.addEvent(oe);
                        break;
                }

                // The next record starts right after the payload, e.g. a payload at bit 20 with
                // length 6 puts the next record at bit 44.
                iCurrentBit = iEventDataBit + (iEventBitSize * bEventCode);
                continue;
            }
            // insert a terminate event and finish processing
            if (iMemorySizeInBits < (iCurrentBit + iSampleBitSize)) {
                // A sample that would run past the memory size is not read; a terminating event at
                // the later clock closes the log instead.
                OEvent oe = new OEvent();
                oe.setDescription(getEventEntry((byte) 15).getDescription());
                oe.setEventType((byte) 15);
                oe.setTemporalOffset(0);
                oe.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
                wData.addEvent(oe);
                getOnsetSystem().writeLoggingMessage("Manufactured an EOF Event at time = "
                        + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat, eventTime.getTime()));
                bKeepParsing = false;
                continue;
            }
            // Only keep parsing samples if we know there are samples to parse...
            if (iSampleBitSize <= 0) {
                // Without sample channels a record that is not an event ends the parse; the
                // terminating event is added after the loop.
                bKeepParsing = false;
                continue;
            }

            if (bMultiLog) {
                // Records the interval at index iTotalSamples before the count moves, so
                // time-array indexes start at 0.
                setTimeValue(iTotalSamples, iCurrentLoggingInterval);
            }
            iTotalSamples++;
            // Both sample clocks move by the current interval, and the event clock is pulled to
            // the sample time so following event offsets count from this sample.
            lConsPreliminaryTime += iCurrentLoggingInterval;
            preliminaryTime.add(Calendar.SECOND, iCurrentLoggingInterval);
            eventTime.setTime(preliminaryTime.getTime());
            getOnsetSystem().writeLoggingMessage(Level.FINER, "Sample "
                    + iTotalSamples + " time = "
                    + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat,
                            preliminaryTime.getTime()));

            //Process Data
            long iTempScratchDest = 0;
            try {
                // The whole sample record is read as one long of iSampleBitSize bits; if the read
                // throws, the loop stops and the terminating event comes after it.
                iTempScratchDest =
                        OSample.longGetXBits(wData.getLoggerImage().getLoggerData(), iCurrentBit, (byte) iSampleBitSize);
            } catch (Exception e) {
                getOnsetSystem().writeLoggingMessage(Level.FINER,
                        "Error when extracting sample data, message = " + e.getMessage());
                break;
            }
            int[] intAnalogs = {0, 0, 0};
            // Walks channels from last to first, each taking the lowest bits and shifting them
            // off, e.g. for 12-bit channels A then B in a 24-bit value, B gets the low 12 bits and
            // A the next 12.
            for (int j = chs.length; j > 0; j--) {
                OChannel measureChannel = chs[j - 1];
                if (measureChannel.isReal()) {
                    if (measureChannel.isUsedInCalculation()) {
                        //Get bit size for channel
                        int measureBitSize = measureChannel.getBitSize();
                        //Constructs bit mask for the size
                        maskHolder = 0x000;
                        // Builds a mask of measureBitSize ones, e.g. 0xFFF for 12 bits; being a
                        // char it holds at most 16 bits.
                        for (int z = 0; z < measureBitSize; z++) {
                            maskHolder = (char) ((maskHolder << 1) | 1);
                        }
                        //Collects first value from sample in return buffer
                        intAnalogs[0] = (int) (iTempScratchDest & maskHolder);
                        // The raw value is kept on the channel so composite channels can read it
                        // in the next pass.
                        measureChannel.setTempRawValue(intAnalogs[0]);
                        // A channel with secondary channels is not converted here; its value is
                        // computed from the raw values of its secondaries in the next loop.
                        if(measureChannel.getSecondaryChannelCount()>0){
                            //Right shift buffer to remaining bits
                            iTempScratchDest = iTempScratchDest >>> measureBitSize;
                        }else{
                            //Transfer value deriving from raw value
                            OMeasurement measure = measureChannel.getObjMeasurement();
                            // Xfer converts the raw count held in slot 0 into a measured value.
                            analogs[0] = measure.Xfer(intAnalogs);
                            try {
                                measureChannel.addSensorDataValue(analogs[0]);

                            } catch (Exception e) {
                                // Any failure to store the value aborts the parse with a
                                // parsing-error warning.
                                throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.PARSING_ERROR,
                                        OMessageLibrary.getMessage(OMessageLibrary.PARSING_ERROR));
                            }       
                            //Right shift buffer to remaining bits
                            iTempScratchDest = iTempScratchDest >>> measureBitSize;
                        }
                    }
                }
            }
            //Channels built from secondary channels use their raw values
            for(int j=0;j<chs.length;j++){
                OChannel measureChannel = chs[j];
                // Runs after the unpacking loop because it needs the raw values of every channel
                // in this same sample.
                if(measureChannel.getSecondaryChannelCount()>0 && measureChannel.isUsedInCalculation()){
                    boolean iBadValueFound = false;
                    double[] valueHolder = {0.0, 0.0, 0.0};
                    if(measureChannel.getSecondaryChannelCount()>0){
                        for(int k=0;k<measureChannel.getSecondaryChannelCount();k++){
                            // Secondary indexes point into chs, and their raw values fill
                            // intAnalogs from slot 0 in order.
                            OChannel repChannel=chs[measureChannel.getSecondaryChannelIndex(k)];
                            if(!repChannel.isEnabled() && !repChannel.isUseAsSingle()){
                                // A secondary channel that is disabled and not usable on its own
                                // spoils the composite value.
                                iBadValueFound = true;
                            }else{
                                intAnalogs[k] = repChannel.getTempRawValue();
                            }
                        }
                        if(iBadValueFound){
                            // Sentinel stored in place of a value when a secondary channel is
                            // missing.
                            valueHolder[0]=-888.888;

                        } else{
                            OMeasurement measure = measureChannel.getObjMeasurement();
                            valueHolder[0] = measure.Xfer(intAnalogs);          
                        }
                        try {
                            measureChannel.addSensorDataValue(valueHolder[0]);

                        } catch (Exception e) {
                            throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.PARSING_ERROR,
                                    OMessageLibrary.getMessage(OMessageLibrary.PARSING_ERROR));
                        }       
                    }
                }
            }
            // Moves past exactly one sample record.
            iCurrentBit += iSampleBitSize;
            
        }
        // Makes sure the event list ends with a type-15 event, adding one at the later clock when
        // the list is empty or ends with another type.
        OEvent lastEvent = null;
        if (wData.getEvents().size() > 0) {
            lastEvent = (OEvent) wData.getEvents().get(wData.getEvents().size() - 1);
        } else {
            lastEvent = new OEvent();
            lastEvent.setEventType((byte) 15);
            lastEvent.setDescription(getEventEntry((byte) 15).getDescription());
            lastEvent.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
            wData.addEvent(lastEvent);
        }
        // e.g. a loop that stopped at endOfDataPtr right after a sample leaves some other event
        // last, so a terminating event is appended.
        if (lastEvent.getEventType() != 15) {
            lastEvent = new OEvent();
            lastEvent.setEventType((byte) 15);
            lastEvent.setDescription(getEventEntry((byte) 15).getDescription());
            lastEvent.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
            wData.addEvent(lastEvent);
        }
        getOnsetSystem().writeLoggingMessage("EOF event time = "
                + ULGHelp.formatSpecial((SimpleDateFormat) timeFormat,
                        lastEvent.getDateTime().getTime()));

        if (!skipProcessing) {
            // Must run before the collections of channels 9 and 10 are converted and emptied
            // below, since it appends their closing points.
            parsePostProcess(wData, (OEvent) wData.getEvents().get(wData.getEvents().size() - 1));
        }

        //Calculate the statistics of the sampled channels
        for (int k = 0; k < chs.length; k++) {
            OChannel c = chs[k];
            if (!c.isUsedInCalculation()) {
                continue;
            }
            double[] iTempMinMaxAvg;
            switch (c.getChanIdentifier()) {
                case 9:
                case 10:
                    break;
                default:                    //Calculate and set the channel statistics
                    // getStatistics returns min, max, average and standard deviation in slots 0 to
                    // 3, over the channel's sample count.
                    iTempMinMaxAvg = OSwingUtilities.getStatistics(c.getSensorData(), c.getSampleCount());
                    c.setChannelMin(iTempMinMaxAvg[0]);
                    c.setChannelMax(iTempMinMaxAvg[1]);
                    c.setAverage(iTempMinMaxAvg[2]);
                    c.setStdDev(iTempMinMaxAvg[3]);
            }
        }

        if (bMultiLog) {
            for (int k = 0; k < chs.length; k++) {
                // Every channel gets the same time array reference.
                chs[k].setTimeArray(getTimeArrayReference());
            }
        }

        for (int k = 0; k < chs.length; k++) {
            OChannel c = chs[k];
            switch (c.getChanIdentifier()) {
                case 9:
                case 10:
                    // Copies the collected values and times into the channel's event arrays, then
                    // empties the collections.
                    c.createEventDataArray(c.getDataOArray());
                    c.createEventTimeArray(c.getEventTimeOArray());
                    c.getDataOArray().emptyCollection();
                    c.getEventTimeOArray().emptyCollection();
                    break;
            }
        }
        
        getOnsetSystem().writeLoggingMessage("Parsing complete - Ending sample time = "
                + (ULGHelp.formatSpecial((SimpleDateFormat) timeFormat, preliminaryTime.getTime())));
        getOnsetSystem().writeLoggingMessage("Ending event time = "
                + (ULGHelp.formatSpecial((SimpleDateFormat) timeFormat, eventTime.getTime())));
        getOnsetSystem().writeLoggingMessage("Final sample count=" + iTotalSamples
                + ", final event count=" + iEventCount);
        // Counts samples only; events are delivered through wData.
        return iTotalSamples;
    }

    /**
     * Runs the partial parse with skipProcessing false; recordOffset becomes the starting bit
     * offset and endOfData the number of data bytes.
     */
    public int parsePartialData(ODataSet wData, long sampleDate, long eventSeconds,
            int recordOffset, int endOfData, OMessenger omData) throws OException {
        return parsePartialData(wData, sampleDate, eventSeconds,
            recordOffset, endOfData, omData, false);
    }
        
    /**
     * Decodes one downloaded packet: parsing starts at bit bytesDownloadedBeforeThisPacket of the
     * image and stops past numberOfDataBytes, and times come from sampleDate and eventSeconds
     * instead of the data set. Returns the sample count, or -1 on cancellation. With
     * skipProcessing true, parsePreProcess and parsePostProcess are not called and a first
     * event-channel event in an image without used channels keeps its offset.
     */
    public int parsePartialData(ODataSet wData, long sampleDate, long eventSeconds,
            int bytesDownloadedBeforeThisPacket, int numberOfDataBytes,
            OMessenger omData, boolean skipProcessing) throws OException {
        int iCurrentBit = 0;
        int iEventCount = 0, iSampleBitSize = 0, iEventDataBit = 0, iEventFlag = 0,
                iFirstChannelBitSize = 0, iSampleSpaceAllocation = 0,
                iNumberOfSamplesExpected = 0, iScratchDest = 0,
                iTotalSamples = 0, iEventBitMask = 0, iEventBitSize = 0,
                bytePosition;
        char maskHolder;
        long lNumberEventSeconds = 0, iEventInterval = 0;
        boolean bKeepParsing = true;
        double[] analogs = {0.0, 0.0, 0.0};

        // collect the channels and mark the enabled, non-event ones for calculation
        OChannel[] chs = new OChannel[wData.getChannels().size()];
        for (int xChan = 0; xChan < wData.getChannels().size(); xChan++) {
            OChannel c = (OChannel) wData.getChannels().get(xChan);
            chs[xChan] = c;
            OChannel ch = c;
            if (c.isEnabled()) {
                if ((ch.getChanIdentifier() != 9) && (ch.getChanIdentifier() != 10)) {
                    chs[xChan].setUsedInCalculation(true);
                }
            }
        }

        //Calculate the total bit size per sample
        for (int k = 0; k < chs.length; k++) {
            OChannel ch = chs[k];
            if (ch.isReal()) {
                if (ch.isUsedInCalculation()) {
                    iSampleBitSize += ch.getBitSize();
                }
            }
        }

        int iMemorySizeInBits = getMemorySize() * 8;
        if (iSampleBitSize > 0) {
            // Estimate taken from the packet size, e.g. 300 bytes with 24-bit samples give 100
            // samples.
            iNumberOfSamplesExpected = (numberOfDataBytes*8) / iSampleBitSize;
        }

        getOnsetSystem().writeLoggingMessage("Bytes read=" + numberOfDataBytes
                + ", Samples expected=" + iNumberOfSamplesExpected);
        getOnsetSystem().writeLoggingMessage("Data bit-offset in first byte=" + bytesDownloadedBeforeThisPacket
                + ", Memory size=" + super.getMemorySize());
        getOnsetSystem().writeLoggingMessage("Bits per sample=" + iSampleBitSize
                + ", Initial Logging interval=" + getLoggingInterval());
        // At log levels above 3 the packet's data bytes are written to the log before parsing.
        if (getOnsetSystem().getIntegerLogLevel() > 3) {
            String byteData = OSwingUtilities.byteArrayToString(wData.getLoggerImage().getLoggerData(), numberOfDataBytes, 16);
            getOnsetSystem().writeLoggingMessage("Data bytes to be processed:\n" + byteData);
        }
        if ((iNumberOfSamplesExpected > 0)) {
            //Not allowing preallocation if expected sample count not passed in.
            iSampleSpaceAllocation = (int) (iNumberOfSamplesExpected + ((double) iNumberOfSamplesExpected * .1));
            iSampleSpaceAllocation = Math.max(iSampleSpaceAllocation, iNumberOfSamplesExpected + 5);
        } else {
            iSampleSpaceAllocation = 0;
        }
        //Set up the data arrays for each channel
        for(int k=0;k<chs.length;k++){
            OChannel ch = chs[k];
            switch(ch.getChanIdentifier()){
                case 9:
                case 10:
                    ch.setDataOArray(new OArray(100, 100));
                    ch.setEventTimeOArray(new OArray(100, 100));
                    break;
                default:
                    if (ch.isUsedInCalculation()) {
                        ch.createDataArray(iSampleSpaceAllocation);
                    }
                break;
            }
        }
        
        // Used directly as a bit position into the image, not multiplied by 8.
        iCurrentBit = bytesDownloadedBeforeThisPacket;

        //Now find the first enabled channel and use it's bit size
        for (int j = 0; j < chs.length; j++) {
            if (!chs[j].isUsedInCalculation()) {
                continue;
            }
            iFirstChannelBitSize = chs[j].getBitSize();
            break;
        }

        //Store the Analog Bit Size
        int iAnalogBitSize = iFirstChannelBitSize;

        iEventBitMask = 0x1;
        iEventBitSize = 4;
        for (int i = 0; i < iEventBitSize - 1; i++) {
            iEventBitMask = ((iEventBitMask << 1) | 1);
        }
        iEventFlag = 0;
        for (int i = 0; i < iAnalogBitSize; i++) {
            iEventFlag = ((iEventFlag << 1) | 1);
        }

        java.text.DateFormat preliminaryTimeFormat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.FULL);
        preliminaryTimeFormat.setTimeZone(wData.getFirstSampleTime().getTimeZone());
        // sampleDate plus one data-set interval becomes the first sample time; after
        // preliminaryTime is moved back by getLoggingInterval, the packet's first sample is
        // stamped at sampleDate plus one interval when both intervals are 60 s.
        wData.getFirstSampleTime().setTimeInMillis((long) (sampleDate + (wData.getInterval() * 1000.0)));

        Calendar preliminaryTime =
                (Calendar) wData.getFirstSampleTime().clone();
        Calendar eventTime =
                (Calendar) wData.getFirstSampleTime().clone();
        // eventSeconds is used as milliseconds since the epoch for the event clock.
        eventTime.setTimeInMillis(eventSeconds);

        getOnsetSystem().writeLoggingMessage("First possible timestamp for sample = "
                + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat, preliminaryTime.getTime())));
        getOnsetSystem().writeLoggingMessage("First possible timestamp for event = "
                + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat, eventTime.getTime())));

        getOnsetSystem().writeLoggingMessage("Current EOH= " + getEndOfHeader()
                + ", Current SOD= " + getStartOfData());
        getOnsetSystem().writeLoggingMessage("Current EOF=" + getDatafilePtr()
                + ", Initial Interval=" + getLoggingInterval());
        getOnsetSystem().writeLoggingMessage("Current bit=" + iCurrentBit
                + ", Bits per sample=" + iSampleBitSize);
        getOnsetSystem().writeLoggingMessage("Number of expected samples=" + iNumberOfSamplesExpected
                + ", Sample space allocation=" + iSampleSpaceAllocation);
        getOnsetSystem().writeLoggingMessage("First Channel bit size=" + iFirstChannelBitSize
                + ", Event flag=" + Integer.toHexString(iEventFlag));
        
        int iCurrentLoggingInterval;
        boolean bMultiLog;
        
        //Bit offset of an event's length nibble from the start of the event record.
        int iFirstLoggedSample = iFirstChannelBitSize;
        // e.g. a 12-bit first channel puts the length nibble at bit 16 of the record.
        iFirstLoggedSample += iEventBitSize;

        //Subtract log interval to make first sample time accurate (0 offset).
        preliminaryTime.add(Calendar.SECOND, -(int) getLoggingInterval());
        // As in the full parse, more than one interval item turns on the per-sample time array.
        if (getLaunchParameters().getIntervalCount() > 1) {
            bMultiLog = true;
            iCurrentLoggingInterval = (int) getLaunchParameters().getIntervalItem(0).getLogIntervalSeconds();
            createTimeArray(iSampleSpaceAllocation);
            getOnsetSystem().writeLoggingMessage("Set up for multi-interval logging, current interval is "
                    + iCurrentLoggingInterval + ", and time array size is "
                    + iSampleSpaceAllocation);
        } else {
            bMultiLog = false;
            iCurrentLoggingInterval = (int) getLaunchParameters().getIntervalItem(0).getLogIntervalSeconds();
            getOnsetSystem().writeLoggingMessage("Set up for single-interval logging, current interval is "
                    + iCurrentLoggingInterval);
        }
        // Skipped with skipProcessing, while the full parse always calls it.
        if (!skipProcessing) {
            parsePreProcess(wData);
        }
        // Cumulative sample seconds, starting one interval below zero so the packet's first sample
        // sits at 0.
        long lConsPreliminaryTime = 0 - iCurrentLoggingInterval;
        while (bKeepParsing) {
            // Cancellation returns -1 with the arrays partly filled and no terminating event
            // added.
            if ((omData != null) && (omData.getWorkerQuit())) {
                omData.setPercentComplete(0);
                omData.setTaskComplete();
                return -1;
            }
            try {
                // Reads the record prefix; if the read throws, a terminating event closes the
                // packet.
                iScratchDest = OSample.intGetXBits(wData.getLoggerImage().getLoggerData(), iCurrentBit, (byte) (iAnalogBitSize + iEventBitSize));
            } catch (Exception e) {
                // we may have gone past the memory size,if so just insert a terminate event and stop parsing
                getOnsetSystem().writeLoggingMessage("Error when checking for EOF data, message = " + e.getMessage());
                OEvent oe = new OEvent(0);
                oe.setDescription(getEventEntry((byte) 15).getDescription());
                oe.setEventType((byte) 15);
                oe.setTemporalOffset(0);
                // Picks the later clock, as the other terminating events do; on a tie it uses
                // preliminaryTime.
                oe.setDateTime(eventTime.after(preliminaryTime) ? eventTime : preliminaryTime);
                wData.addEvent(oe);
                getOnsetSystem().writeLoggingMessage("EOF Event time = "
                        + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat,
                                oe.getDateTime().getTime())));
                break;
            }

            getOnsetSystem().writeLoggingMessage(Level.FINEST, "Bit offset=" + iCurrentBit
                    + ", EndCheck data=" + Integer.toHexString(iScratchDest));

            int eventFlag = iScratchDest >>> iEventBitSize;
            boolean tempEvent = (eventFlag == iEventFlag) ? true : false;
            int eventCode = -1;
            if (tempEvent) {
                eventCode = (iScratchDest & iEventBitMask) >>> 0;
            }
            bytePosition = iCurrentBit / 8;
            // The byte position counts from the start of the image, while the bound is the
            // packet's byte count.
            if ((bytePosition > super.getMemorySize()) || (bytePosition > numberOfDataBytes)
                    || (iScratchDest == -1)) {
                break;
            }

            if (tempEvent) {
                iEventCount++;
                byte bEventCode = 0;
                try {
                    // The length nibble follows the prefix; if it cannot be read, the loop stops.
                    bEventCode = (byte) OSample.intGetXBits(wData.getLoggerImage().getLoggerData(), iCurrentBit + iFirstLoggedSample, iEventBitSize);
                } catch (Exception e) {
                    getOnsetSystem().writeLoggingMessage(Level.FINER,
                            "Error when extracting event code, message = " + e.getMessage());
                    break;
                }
                OEvent oe = new OEvent(bEventCode);
                //eventCode is the replaced variable for (iScratchDest & iEventBitMask)
                oe.setDescription(getEventEntry((byte) eventCode).getDescription());
                oe.setEventType((byte) eventCode);
                iEventDataBit = iCurrentBit + iFirstLoggedSample + iEventBitSize;
                if ((byte) eventCode == 15) {
                    bEventCode = 0;
                }
                if (bEventCode > 0) {
                    try {
                        iEventInterval =
                                OSample.longGetXBits(wData.getLoggerImage().getLoggerData(), iEventDataBit, (byte) (4 * bEventCode));
                    } catch (Exception e) {
                        getOnsetSystem().writeLoggingMessage(Level.FINER,
                                "Error when extracting event interval, message = " + e.getMessage());
                        if ((iEventDataBit + (4 * bEventCode)) > iMemorySizeInBits) {
                            getOnsetSystem().writeLoggingMessage(Level.FINER,
                                    "Last event is in-complete, end of physical file encountered");
                        }
                        break;
                    }
                    // With sample channels present, an offset longer than the current interval is
                    // allowed only for types 2 and 15; any other type aborts the parse.
                    if ((iSampleBitSize > 0) && (iEventInterval > iCurrentLoggingInterval)) {
                        switch (oe.getEventType()) {
                            case 2:
                                oe.setTemporalOffset(iEventInterval);
                                break;
                            case 15:
                                oe.setTemporalOffset(0);
                                break;
                            default:
                                getOnsetSystem().writeLoggingMessage(Level.FINER,
                                        "Event " + oe.getDescription() + " interval offset = " + iEventInterval + " is invalid");
                                throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.INVALID_EVENT_INTERVAL_OFFSET, OMessageLibrary.getMessage(OMessageLibrary.INVALID_EVENT_INTERVAL_OFFSET));
                        }

                    } else {
                        oe.setTemporalOffset(iEventInterval);
                    }
                } else {
                    // An event without payload shares the time of the previous record.
                    oe.setTemporalOffset(0);
                }
                //Without analog channels, the first event before any sample is corrected:
                //event channel events lose their offset, other events the launch delay.
                if((iTotalSamples==0)&&(iEventCount==1)&&(iAnalogBitSize==0)){
                    switch((byte) eventCode){
                        case 2:
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            // With skipProcessing the first event-channel event keeps its payload
                            // offset; otherwise it is placed at the packet's starting event time
                            // with offset 0.
                            if(skipProcessing){
                                break;
                            }else{
                                oe.setTemporalOffset(0);
                                break;
                            }
                        default:
                            // Other types lose the launch delay when it exceeds 1 s, e.g. a 45 s
                            // payload with a 30 s delay gives 15 s.
                            int iOffsetSeconds = wData.getLogger().getLaunchParameters().getDelay();
                            if(iOffsetSeconds>1){
                                oe.setTemporalOffset(oe.getTemporalOffset()-iOffsetSeconds);
                            }
                        break; 
                    }
                }
                // The offset counts from the last sample or event before it, truncated to int
                // seconds.
                eventTime.add(Calendar.SECOND, (int) oe.getTemporalOffset());
                oe.setDateTime(eventTime);
                getOnsetSystem().writeLoggingMessage(Level.FINER, "Event " + oe.getDescription() + " time  "
                            + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat,
                            eventTime.getTime())));

                switch ((byte) eventCode) {
                    case 2:
                        // new start time for the samples
                        preliminaryTime.setTime(eventTime.getTime());
                        // Cleared milliseconds keep the following samples on whole seconds.
                        preliminaryTime.clear(Calendar.MILLISECOND);
                        getOnsetSystem().writeLoggingMessage("New starting time = "
                                + (preliminaryTimeFormat.format(preliminaryTime.getTime())));
                        wData.getFirstSampleTime().setTime(preliminaryTime.getTime());
                        for(int k=0;k<chs.length;k++){
                            OChannel c = chs[k];
                            c.getFirstSampleTime().setTime(preliminaryTime.getTime());
                        }
                        // The type-2 offset is stored as the launch delay.
                        getLaunchParameters().setDelay((int) oe.getTemporalOffset());
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // event channel events
                        lNumberEventSeconds = Math.max(lConsPreliminaryTime, lNumberEventSeconds) + oe.getTemporalOffset();
                        // Event-channel points are placed in milliseconds from the later of the
                        // sample timeline and the previous event time.
                        processEventChannelData(wData, (byte) eventCode, (lNumberEventSeconds * 1000));
                        break;
                    case 14:
                        // custom event, the sub-code is in the top byte of the event data
                        byte iCustomEvent = (byte) ((iEventInterval >> (bEventCode * 4 - 8)) & 0xFF);
                        // Sub-code from the payload's top byte; the offset is zeroed right after.
                        oe.setEventSubcode(iCustomEvent);
                        oe.setTemporalOffset(0);

                        switch (iCustomEvent) {
                            case 2:
                                oe.setDescription(getEventEntryCustom((byte) 2).getDescription());
                                int iNewLoggingInterval = (int) (iEventInterval & 0xFFFF);
                                preliminaryTime.add(Calendar.SECOND, iNewLoggingInterval - iCurrentLoggingInterval); //adjust so samples processed from here on are displayed at new count
                                getOnsetSystem().writeLoggingMessage(Level.FINER, "Next sample timestamp will be "
                                        + ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat,
                                                preliminaryTime.getTime()));
                                iCurrentLoggingInterval = iNewLoggingInterval;
                                getOnsetSystem().writeLoggingMessage(Level.FINER,
                                        "New multi-interval logging interval is " + iCurrentLoggingInterval
                                        + ", samples processed so far = " + iTotalSamples);
                                break;
                            default:
                                getOnsetSystem().writeLoggingMessage("Unknown custom event sub-code encountered, = " + iCustomEvent);
                                break;
                        }
                        lNumberEventSeconds = Math.max(lConsPreliminaryTime, lNumberEventSeconds) + oe.getTemporalOffset();
                        break;
                    case 15:
                        // end of file
                        oe.setTemporalOffset(0);
                        // The terminating event takes the later clock, so it is never before the
                        // last sample.
                        oe.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
                        getOnsetSystem().writeLoggingMessage("EOF Event time = "
                                + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat,
                                        eventTime.getTime())));
                        bKeepParsing = false;
                        break;
                    default:
                        lNumberEventSeconds = Math.max(lConsPreliminaryTime, lNumberEventSeconds) + oe.getTemporalOffset();
                        break;
                }
                // Event-channel types 7 to 13 stay out of the event list.
                switch ((byte) eventCode) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        break;
                    default:
                        wData.addEvent(oe);
                        break;
                }
                // The next record begins after the payload, four bits per length nibble.
                iCurrentBit = iEventDataBit + (iEventBitSize * bEventCode);
                continue;
            }

            // A sample that fits within the memory size is decoded and the loop continues; one
            // that does not falls through to the terminating event below.
            if (iMemorySizeInBits >= (iCurrentBit + iSampleBitSize)) {
                // Without sample channels a record that is not an event ends the loop; the
                // terminating event is added after it.
                if (iSampleBitSize <= 0) {
                    break;
                }
                if (bMultiLog) {
                    // Records this sample's interval at a 0-based index before the count moves.
                    setTimeValue(iTotalSamples, iCurrentLoggingInterval);
                }
                iTotalSamples++;
                lConsPreliminaryTime += iCurrentLoggingInterval;
                preliminaryTime.add(Calendar.SECOND, iCurrentLoggingInterval);
                // The event clock follows the sample clock so the next event counts from this
                // sample.
                eventTime.setTime(preliminaryTime.getTime());
                getOnsetSystem().writeLoggingMessage(Level.FINER, "Sample "
                        + iTotalSamples + " time = "
                        + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat,
                                preliminaryTime.getTime())));
                //Process Data
                long iTempScratchDest = 0;
                try {
                    // Reads the whole sample as one long; on failure the loop stops.
                    iTempScratchDest =
                            OSample.longGetXBits(wData.getLoggerImage().getLoggerData(), iCurrentBit, (byte) iSampleBitSize);
                } catch (Exception e) {
                    getOnsetSystem().writeLoggingMessage(Level.FINER,
                            "Error when extracting sample data, message = " + e.getMessage());
                    break;
                }
                int[] intAnalogs = {0, 0, 0};
                // Last channel first, each taking the lowest bits of the remaining value.
                for (int k = chs.length; k > 0; k--) {
                    OChannel measureChannel = chs[k - 1];
                    if (measureChannel.isReal()) {
                        if (measureChannel.isUsedInCalculation()) {
                            //Get bit size for channel
                            int measureBitSize = measureChannel.getBitSize();
                            //Constructs bit mask for the size
                            maskHolder = 0x000;
                            for (int z = 0; z < measureBitSize; z++) {
                                maskHolder = (char) ((maskHolder << 1) | 1);
                            }
                            //Collects first value from sample in return buffer
                            intAnalogs[0] = (int) (iTempScratchDest & maskHolder);
                            // Kept so composite channels can read this raw value in the next pass.
                            measureChannel.setTempRawValue(intAnalogs[0]);
                            if(measureChannel.getSecondaryChannelCount()>0){
                                //Right shift buffer to remaining bits
                                iTempScratchDest = iTempScratchDest >>> measureBitSize;
                            }else{
                                //Transfer value deriving from raw value
                                OMeasurement measure = measureChannel.getObjMeasurement();
                                analogs[0] = measure.Xfer(intAnalogs);
                                try {
                                    measureChannel.addSensorDataValue(analogs[0]);
                                } catch (Exception e) {
                                    throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.PARSING_ERROR,
                                            OMessageLibrary.getMessage(OMessageLibrary.PARSING_ERROR));
                                }       
                                //Right shift buffer to remaining bits
                                iTempScratchDest = iTempScratchDest >>> measureBitSize;
                            }
                        }
                    }
                }
                //Channels built from secondary channels use their raw values
                for(int k=0;k<chs.length;k++){
                    OChannel c = chs[k];
                    // Composite channels are converted only after all raw values of this sample
                    // are stored.
                    if(c.getSecondaryChannelCount()>0){
                        if(c.isUsedInCalculation()){
                            boolean iBadValueFound = false;
                            double[] valueHolder = {0.0, 0.0, 0.0};
                            if(c.getSecondaryChannelCount()>0){
                                for(int j=0;j<c.getSecondaryChannelCount();j++){
                                    OChannel repChannel=chs[c.getSecondaryChannelIndex(j)];
                                    if(!repChannel.isEnabled() && !repChannel.isUseAsSingle()){
                                        iBadValueFound = true;
                                    }else{
                                        intAnalogs[j] = repChannel.getTempRawValue();
                                    }
                                }
                                if(iBadValueFound){
                                    // Sentinel written when a secondary channel is disabled and
                                    // not usable on its own.
                                    valueHolder[0]=-888.888;

                                } else{
                                    OMeasurement measure = c.getObjMeasurement();
                                    valueHolder[0] = measure.Xfer(intAnalogs);          
                                }
                                try {
                                    c.addSensorDataValue(valueHolder[0]);
                                } catch (Exception e) {
                                    throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.PARSING_ERROR,
                                            OMessageLibrary.getMessage(OMessageLibrary.PARSING_ERROR));
                                }       
                            }
                        }   
                    }
                }
                // Advances by exactly one sample record.
                iCurrentBit += iSampleBitSize;
                continue;
            }
            // insert a terminate event and finish processing
            OEvent oe = new OEvent();
            // Reached only when the next sample would run past the memory size.
            oe.setDescription(getEventEntry((byte) 15).getDescription());
            oe.setEventType((byte) 15);
            oe.setTemporalOffset(0);
            oe.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
            wData.addEvent(oe);
            getOnsetSystem().writeLoggingMessage("Manufactured an EOF Event at time = "
                    + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat, eventTime.getTime())));
            // Ends the loop after the manufactured terminating event.
            break;

        }
        // Ensures the list ends with a type-15 event, creating one when the list is empty.
        OEvent lastEvent = null;
        if (wData.getEvents().size() > 0) {
            lastEvent = (OEvent) wData.getEvents().get(wData.getEvents().size() - 1);
        } else {
            lastEvent = new OEvent();
            lastEvent.setEventType((byte) 15);
            lastEvent.setDescription(getEventEntry((byte) 15).getDescription());
            lastEvent.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
            wData.addEvent(lastEvent);
        }
        // lastEvent keeps pointing at the old last event; parsePostProcess reads the new last
        // entry straight from the list.
        if (lastEvent.getEventType() != 15) {
            OEvent oe = new OEvent();
            oe.setEventType((byte) 15);
            oe.setDescription(getEventEntry((byte) 15).getDescription());
            oe.setDateTime(preliminaryTime.after(eventTime) ? preliminaryTime : eventTime);
            wData.addEvent(oe);
        }

        if (!skipProcessing) {
            // Must precede the conversion of channels 9 and 10, since it appends to their
            // collections.
            parsePostProcess(wData, (OEvent) wData.getEvents().get(wData.getEvents().size() - 1));
        }
        
        //Calculate the statistics of the sampled channels
        for(int k=0;k<chs.length;k++){
            OChannel c = chs[k];
            if (!c.isUsedInCalculation()) {
                continue;
            }
            double[] iTempMinMaxAvg;
            switch (c.getChanIdentifier()) {
                case 9:
                case 10:
                    break;
                default:                    //Calculate and set the channel statistics
                    // Slots 0 to 3 hold min, max, average and standard deviation.
                    iTempMinMaxAvg = OSwingUtilities.getStatistics(c.getSensorData(), c.getSampleCount());
                    c.setChannelMin(iTempMinMaxAvg[0]);
                    c.setChannelMax(iTempMinMaxAvg[1]);
                    c.setAverage(iTempMinMaxAvg[2]);
                    c.setStdDev(iTempMinMaxAvg[3]);
            }
        }
        //Hand the multi-interval time array to every channel
        if (bMultiLog) {
            for(int k=0;k<chs.length;k++){
                chs[k].setTimeArray(getTimeArrayReference());
            }
        }
        //Pull and save the event data from recorded events to store in sensor data array
        for (int k = 0; k < chs.length; k++) {
            OChannel c = chs[k];
            switch (c.getChanIdentifier()) {
                case 9:
                case 10:
                    // Copies the collections into event arrays and empties them.
                    c.createEventDataArray(c.getDataOArray());
                    c.createEventTimeArray(c.getEventTimeOArray());
                    c.getDataOArray().emptyCollection();
                    c.getEventTimeOArray().emptyCollection();
                    break;
            }
        }

        getOnsetSystem().writeLoggingMessage("Parsing complete - Ending sample time = "
                + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat, preliminaryTime.getTime())));
        getOnsetSystem().writeLoggingMessage("Ending event time = "
                + (ULGHelp.formatSpecial((SimpleDateFormat) preliminaryTimeFormat, eventTime.getTime())));
        getOnsetSystem().writeLoggingMessage("Final sample count=" + iTotalSamples
                + ", final event count=" + iEventCount);
        // Returns the number of samples decoded in this packet.
        return iTotalSamples;

    }

    /**
     * Extends each channel with identifier 9 or 10 to the end of the log by repeating its last
     * value at the time of lastEvent. Both parsers call it with the terminating event, before the
     * collections are converted.
     */
    protected int parsePostProcess(ODataSet measureData, OEvent lastEvent) {
        // Milliseconds from the first sample to the last event, e.g. 3600000 for an event one hour
        // after the first sample.
        long lastTimeInMillis = lastEvent.getDateTime().getTimeInMillis() - measureData.getFirstSampleTime().getTimeInMillis();
        for (int i = 0; i < measureData.getChannels().size(); i++) {
            OChannel c = (OChannel) measureData.getChannels().get(i);
            // Null entries in the channel list are skipped.
            if(c==null){
                continue;
            }
            if ((c.getChanIdentifier() == 9) || (c.getChanIdentifier() == 10)) {
                // Takes what getTopItem returns from the value and time collections as the current
                // end point.
                double lastValue = c.getDataOArray().getTopItem();
                double lastEventTime = c.getEventTimeOArray().getTopItem();
                if (lastEventTime != lastTimeInMillis) { //prevents adding a duplicate end point
                    c.getEventTimeOArray().addItem(lastTimeInMillis);
                    c.getDataOArray().addItem(lastValue);
                }
            }
        }

        // Always returns 0.
        return 0;
    }

    /**
     * Asks the logger for its event status and returns two strings, one per status word, listing
     * the descriptions of the event channels whose bits are set. Both strings are empty when the
     * command reports failure.
     */
    public String[] getCurrentEvents() throws OException {
        boolean bEventChannelGroupAdded = false;
        String[] eventStatus = {"", ""};
        String chOneEventStatus = "";
        String chTwoEventStatus = "";
        int iOne = 0, iTwo = 0;
        try {
            boolean success = executeEVENTSTCommand();
            if (success) {
                // The two status words are taken from positions 2 and 6 of the response buffer.
                iOne = OLoggerUtilities.convertToInteger(m_byResponse, 2, 2);
                iTwo = OLoggerUtilities.convertToInteger(m_byResponse, 6, 2);
                // Bits 7 to 13 are never reported; only bits 0 to 6, 14 and 15 are checked.
                for (int xCount = 0; xCount < 16; xCount++) {
                    if ((xCount > 6) && (xCount < 14)) {
                        continue;
                    }
                    // e.g. iOne = 0x4005 sets bits 0, 2 and 14, giving the descriptions of
                    // channels 0, 2 and 14 joined by commas.
                    if (((iOne >> xCount) & 1) == 1) {
                        if (bEventChannelGroupAdded) {
                            chOneEventStatus = chOneEventStatus + ", " + getLaunchParameters().getEventChannels().getChannelDescription(xCount);
                        } else {
                            chOneEventStatus = chOneEventStatus + getLaunchParameters().getEventChannels().getChannelDescription(xCount);
                            bEventChannelGroupAdded = true;
                        }
                    }
                }
                // Reset so the second list starts without a leading separator.
                bEventChannelGroupAdded = false;
                for (int yCount = 0; yCount < 16; yCount++) {
                    if ((yCount > 6) && (yCount < 14)) {
                        continue;
                    }
                    if (((iTwo >> yCount) & 1) == 1) {
                        if (bEventChannelGroupAdded) {
                            chTwoEventStatus = chTwoEventStatus + ", " + getLaunchParameters().getEventChannels().getChannelDescription(yCount);
                        } else {
                            chTwoEventStatus = chTwoEventStatus + getLaunchParameters().getEventChannels().getChannelDescription(yCount);
                            bEventChannelGroupAdded = true;
                        }
                    }
                }
            }
        } catch (OException e) {
            // OExceptions are wrapped in a new OException.
            throw new OException(e);
        } catch (Exception e) {
            // Any other failure becomes a could-not-communicate warning.
            throw new OException(OMessageLibrary.SEVERITY_WARNING, OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER, OMessageLibrary.getMessage(OMessageLibrary.COULD_NOT_COMMUNICATE_WITH_LOGGER));
        }
        // Slot 0 holds the first status word's list, slot 1 the second's.
        eventStatus[0] = chOneEventStatus;
        eventStatus[1] = chTwoEventStatus;
        return eventStatus;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
