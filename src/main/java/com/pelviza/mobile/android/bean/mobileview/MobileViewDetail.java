/*
 * Holds a calendar-style mobile view: a start and end time, flags, a list of dated schedule
 * entries and a list of dated message blocks. Entries and blocks come either from the payload or
 * from addEntry and addBlock. getEntryOn and getBlocksOn answer per-day lookups. Each builds its
 * day index on its first call and caches it from then on. Calendar days come from millisecond
 * times read in UTC. The detail and its nested ScheduleEntry and MessageBlock types pass between
 * components as Parcelables; the superclass part is written before this class's own array.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class MobileViewDetail extends MobileViewItem {

    public static final Parcelable.Creator<MobileViewDetail> CREATOR = new Creator<MobileViewDetail>() {

        @Override
        public MobileViewDetail createFromParcel(Parcel source) {
            return new MobileViewDetail(source);
        }

        @Override
        public MobileViewDetail[] newArray(int size) {
            return new MobileViewDetail[size];
        }
    };

    // json payload
    public long startMillis;
    public long endMillis;
    public int flags;
    public List<ScheduleEntry> entries;
    public List<MessageBlock> blocks;

    // private
    private Map<LocalDate, ScheduleEntry> entriesByDate;
    private Map<LocalDate, List<MessageBlock>> blocksByDate;
    /**
     * Fixed at UTC, and this class has no setter for it, so day boundaries fall at UTC midnight
     * whatever the device's own zone.
     */
    private DateTimeZone timeZone = DateTimeZone.UTC;

    public MobileViewDetail() {
        super();
    }

    // private helper methods

	private LocalDate toLocalDate(long millis)
	{
		// Maps an instant to the UTC calendar day that contains it; for example, 86,400,000 ms
		// falls on the day after the epoch day.
		return new LocalDate(millis, timeZone);
	}


	/*
     * Public scheduling interface
     */

    public void addEntry(long timeMillis, String label, String detail)
    {
        // Creates the list on first use, since the payload may leave it null.
        if (entries == null) {
            entries = new ArrayList<ScheduleEntry>();
        }

        ScheduleEntry entry = new ScheduleEntry();
        entry.timeMillis = timeMillis;
        entry.label = label;
        entry.detail = detail;
        entries.add(entry);
    }

    public void addBlock(
            long time, String label, boolean flagged,
            List<String> lines)
    {
        if (blocks == null) {

            blocks = new ArrayList<MessageBlock>();
        }

        MessageBlock block = new MessageBlock();
        block.timeMillis = time;
        block.label = label;
        block.flagged = flagged;
        // Stores the caller's list itself, not a copy. Later changes to that list show in the
        // block, and in getText too unless the text has already been cached.
        block.lines = lines;
        blocks.add(block);
    }

    public List<MessageBlock> getBlocksOn(LocalDate queryDate)
    {
        if (blocksByDate == null) {
            // Groups blocks per day, keeping input order within a day, so several blocks on one
            // day come back together. The TreeMap keeps the days sorted.
            blocksByDate = new TreeMap<LocalDate, List<MessageBlock>>();

            if (blocks != null) {

                for (MessageBlock block : blocks) {
                    LocalDate date = toLocalDate(block.timeMillis);
                    List<MessageBlock> blockList = blocksByDate.get(date);
                    if (blockList == null) {
                        blockList = new ArrayList<MessageBlock>();
                    }
                    blockList.add(block);
                    blocksByDate.put(date, blockList);
                }
            }
        }

        // Returns null, not an empty list, for a day with no blocks.
        return blocksByDate.get(queryDate);
    }

    public LocalDate getEndDate()
    {
        return toLocalDate(endMillis);
    }

    public ScheduleEntry getEntryOn(LocalDate queryDate)
    {
        if (entriesByDate == null) {
            entriesByDate = new TreeMap<LocalDate, ScheduleEntry>();

            if (entries != null) {
                for (ScheduleEntry entry : entries) {
                    LocalDate date = toLocalDate(entry.timeMillis);
                    // Keeps one entry per day: when two entries fall on the same day, the later
                    // one in the list replaces the earlier in the index.
                    entriesByDate.put(date, entry);
                }
            }
        }
        // Returns null when no entry falls on that day.
        return entriesByDate.get(queryDate);
    }

    public LocalDate getStartDate()
    {
        return toLocalDate(startMillis);
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // This order must match the reads in the Parcel constructor. this.flags is qualified
        // because the parameter of the same name would otherwise shadow the field.
        dest.writeArray(
            new Object[] {
                startMillis, endMillis,
                this.flags,
                entries, blocks,
            }
        );
    }

    // for Parcelable
    public MobileViewDetail(Parcel in) {
        super(in);

        // super(in) has already consumed the superclass part, so this array starts at startMillis.
        // Each value is cast back in the order written, with the longs and the int unboxed.
        Object[] value = in.readArray(getClass().getClassLoader());
        int index = 0;

        startMillis = (long)value[index++];
        endMillis = (long)value[index++];
        flags = (int) value[index++];
        entries = (List<ScheduleEntry>) value[index++];
        blocks = (List<MessageBlock>) value[index];
    }

    /*
     * ScheduleEntry
     */

    public static class ScheduleEntry extends BaseBean {

        public static final Parcelable.Creator<ScheduleEntry> CREATOR = new Creator<ScheduleEntry>() {

            @Override
            public ScheduleEntry createFromParcel(Parcel source) {
                return new ScheduleEntry(source);
            }

            @Override
            public ScheduleEntry[] newArray(int size) {
                return new ScheduleEntry[size];
            }
        };

        public long timeMillis;
        public String label;
        public String detail;

        public ScheduleEntry() {
            super();
        }

        /*
         * Parcelable
         */

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // Writes only the entry's own three fields, with no superclass data; the Parcel
            // constructor reads them back in the same order.
            dest.writeArray(
                new Object[] {
                    timeMillis, //0
                    label, detail
                }
            );
        }

        // for Parcelable
        public ScheduleEntry(Parcel in) {

            Object[] value = in.readArray(getClass().getClassLoader());
            int index = 0;

            timeMillis = (long) value[index++];
            label = (String) value[index++];
            detail = (String) value[index];
        }
    }

    /*
     * MessageBlock
     */

    public static class MessageBlock extends BaseBean {

        public static final Parcelable.Creator<MessageBlock> CREATOR = new Creator<MessageBlock>() {

            @Override
            public MessageBlock createFromParcel(Parcel source) {
                return new MessageBlock(source);
            }

            @Override
            public MessageBlock[] newArray(int size) {
                return new MessageBlock[size];
            }
        };

        public long timeMillis;
        public String label;
        public boolean flagged;
        public List<String> lines;

        /**
         * Holds the joined text of lines, built once by getText and reused after that.
         */
        private String cachedText;

        public MessageBlock() {
            super();
        }

        /*
         * Parcelable
         */

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeArray(
                new Object[] {
                    timeMillis, label,
                    flagged, lines, //2
                }
            );
        }

        // for Parcelable
        public MessageBlock(Parcel in) {

            Object[] value = in.readArray(getClass().getClassLoader());
            int index = 0;

            // Reads in the order writeToParcel wrote: time, label, flag, then lines.
            timeMillis = (Long)value[index++];
            label = (String) value[index++];
            flagged = (Boolean) value[index++];
            lines = (List<String>) value[index];
        }

        // helper methods

        public String getText()
        {
            // Builds the text only once. Each line gets a trailing newline and the whole is
            // trimmed, so ["a", "b"] becomes "a\nb". trim also strips spaces at the outer ends of
            // the first and last lines. Returns null when lines is null.
            if (cachedText == null && lines != null) {
                StringBuffer buffer = new StringBuffer();
                for (String line : lines) {
                    buffer.append(line).append('\n');
                }
                cachedText = buffer.toString().trim();
            }
            return cachedText;
        }
    }

}
