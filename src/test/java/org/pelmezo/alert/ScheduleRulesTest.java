/*
 * Checks schedule rules directly, without an activity: finding the next entry, removing entries,
 * weekday bit masks, reading properties and JSON schedules, the built-in schedules and raw song
 * lists, reading a time from a button, and mapping intents to schedule types. The schedule helper
 * builds a USER_DEF schedule from the given hours. Each entry is at minute 0, plays e_flute and is
 * named s followed by its hour.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.pelmezo.alert.controller.TimeClickListener;
import org.pelmezo.alert.model.RawResourceContainer;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.RawResourceContainerFactory;
import org.pelmezo.alert.model.factory.ScheduleIteratorFactory;
import org.pelmezo.alert.model.serializer.JsonScheduleSerializer;
import org.pelmezo.alert.model.serializer.PropertiesScheduleDeserializer;
import org.pelmezo.alert.service.MaskServiceImpl;

public class ScheduleRulesTest extends AppTestSupport {

    private static Schedule schedule(int... hours) {
        Schedule schedule = new Schedule(ScheduleType.USER_DEF);
        for (int hour : hours) {
            schedule.add(ScheduleIteratorFactory.createDefaultScheduleEntry("s" + hour, R.raw.e_flute, hour, 0));
        }
        return schedule;
    }

    @Test
    public void nextEntryIsTheFirstLaterToday() {
        // Entries are added out of order as 18, 8 and 14; position 1 holding the 14:00 entry shows
        // they are kept in time order 8, 14, 18.
        Schedule schedule = schedule(18, 8, 14);
        ScheduleEntry next = schedule.getNextEntry(false);
        assertEquals(14, next.getHour());
        assertEquals(1, schedule.getPosition());
        assertFalse(next.isUseNextDay());

        // With the 14:00 entry inactive, the next entry becomes 18:00.
        next.setActive(false);
        assertEquals(18, schedule.getNextEntry(true).getHour());
    }

    @Test
    public void pastTheLastEntryTheNextIsTomorrowsFirstActive() {
        Schedule schedule = schedule(8, 9, 10);
        // All three hours are expected to be already past, so the next entry wraps to tomorrow's
        // 8:00, is flagged useNextDay, and calculateTime falls on tomorrow's day of year.
        ScheduleEntry next = schedule.getNextEntry(false);
        assertEquals(8, next.getHour());
        assertTrue(next.isUseNextDay());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.calculateTime().get(Calendar.DAY_OF_YEAR));

        // When tomorrow's first entry is inactive, 9:00 is chosen; an empty schedule yields null.
        schedule.getScheduleEntries()[0].setActive(false);
        assertEquals(9, schedule.getNextEntry(true).getHour());
        assertNull(new Schedule(ScheduleType.USER_DEF).getNextEntry(true));
    }

    @Test
    public void aRandomEntryIsRemovedByItsTime() {
        // Fifty songs with resource ids 1 to 50 form one RANDOM entry.
        Song[] songs = new Song[50];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = new Song("s" + i, i + 1);
        }
        Schedule schedule = new Schedule(ScheduleType.USER_DEF);
        ScheduleEntry entry = new ScheduleEntry(songs, 8, 0);
        schedule.add(entry);
        // A copy made with the copy constructor still removes the original, so removal matches
        // entries by time rather than identity.
        schedule.remove(new ScheduleEntry(entry));
        assertTrue(schedule.isEmpty());
        // After the removal the schedule is empty, yet getSongs still reports three songs,
        // unrelated to the fifty in the removed entry.
        assertEquals(3, schedule.getSongs().length);
    }

    @Test
    public void weekdayMasksHoldTodayOnlyWhenItsBitIsSet() {
        MaskServiceImpl masks = new MaskServiceImpl();
        // Day bits are 1 shifted by DAY_OF_WEEK minus one, so Sunday (1) is bit 0 and Saturday (7)
        // is bit 6; for example, Tuesday (3) gives 1<<2 = 4.
        int today = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        assertTrue(masks.containsToday(today));
        // Removing today's bit from the default week mask leaves a mask that no longer holds
        // today.
        assertFalse(masks.containsToday(masks.remove(MaskServiceImpl.DEFAULT_WEEK_MASK, today)));
        assertEquals(MaskServiceImpl.MONDAY | MaskServiceImpl.FRIDAY,
                masks.combine(MaskServiceImpl.MONDAY, MaskServiceImpl.FRIDAY));
        // Monday alone does not contain the combined Monday and Friday mask.
        assertFalse(masks.contains(MaskServiceImpl.MONDAY, MaskServiceImpl.MONDAY | MaskServiceImpl.FRIDAY));

        ScheduleEntry entry = new ScheduleEntry(8, 0);
        entry.setWeekDayMask(0);
        // A mask of 0 is not kept: the entry reports 0xFF instead.
        assertEquals(0xFF, entry.getWeekDayMask());
    }

    @Test
    public void propertiesScheduleIsReadInTimeOrderWithRandomEntriesAndImages() throws Exception {
        // Keys of the form hour_minute become entries. A value is split at the first " - " into
        // resource name and display name, so "Evening - Peace" keeps its inner dash. A "random:"
        // value lists comma-separated songs. Keys such as note are ignored.
        String text = "scheduleType = EN\nimages = sunrise, shivbaba\n9_5 = s_evening_peace - Evening - Peace\n"
                + "7_30 = random: s_morning_light - Morning, e_flute - Flute\nnote = ignored\n";
        Schedule schedule = new PropertiesScheduleDeserializer().deserialize(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), app);

        assertEquals(ScheduleType.EN, schedule.getScheduleType());
        assertArrayEquals(new int[] {R.drawable.sunrise, R.drawable.shivbaba}, schedule.getImageArray());
        ScheduleEntry[] entries = schedule.getScheduleEntries();
        // 7_30 sorts before 9_5, which means 9:05, so the random entry comes first although it was
        // written second.
        assertEquals(2, entries.length);
        assertEquals(ScheduleEntryType.RANDOM, entries[0].getType());
        assertEquals(R.raw.e_flute, entries[0].getSongs()[1].getResId());
        assertEquals("Flute", entries[0].getSongs()[1].getName());
        assertEquals(9, entries[1].getHour());
        assertEquals(5, entries[1].getMinute());
        assertEquals("Evening - Peace", entries[1].getSong().getName());
        assertEquals(R.raw.s_evening_peace, entries[1].getSong().getResId());
    }

    /**
     * A file without a scheduleType key is refused with IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void propertiesScheduleWithoutTypeIsRefused() throws Exception {
        new PropertiesScheduleDeserializer().deserialize(
                new ByteArrayInputStream("8_0 = e_flute - Flute".getBytes(StandardCharsets.ISO_8859_1)), app);
    }

    @Test
    public void builtInSchedulesLoadAndTheRawSongsAreSorted() {
        assertEquals(ScheduleType.HINDI, ScheduleType.HINDI.createIterator(app).getSchedule().getScheduleType());
        assertEquals(ScheduleType.EN, ScheduleType.EN.createIterator(app).getSchedule().getScheduleType());
        assertEquals(5, ScheduleType.MUSIC.createIterator(app).getSchedule().getScheduleEntries().length);

        // The raw resources split into Hindi, English and instrumental lists of two songs each.
        RawResourceContainer raw = RawResourceContainerFactory.createInstance(app.getResources());
        assertEquals(2, raw.getHindiList().length);
        assertEquals(2, raw.getEnglishList().length);
        assertEquals(2, raw.getInstrumentalList().length);
        // For example, s_morning_light normalizes to "morning light".
        assertEquals("morning light", RawResourceContainerFactory.normalize("s_morning_light"));
    }

    @Test
    public void jsonKeepsEntriesTheirIdsAndFlags() throws Exception {
        Schedule schedule = schedule(8, 14);
        ScheduleEntry entry = schedule.getScheduleEntries()[1];
        // The flag and mask are changed before writing, so the round trip shows the changed values
        // survive rather than the defaults.
        entry.setActive(false);
        entry.setWeekDayMask(MaskServiceImpl.MONDAY);
        StringWriter out = new StringWriter();
        new JsonScheduleSerializer().serialize(out, schedule);

        Schedule read = new JsonScheduleSerializer().deserialize(new StringReader(out.toString()));
        // The entry is found by its uuid, so ids survive serialization.
        ScheduleEntry back = read.findByUuid(entry.getUuid());
        assertEquals(14, back.getHour());
        assertFalse(back.isActive());
        assertEquals(MaskServiceImpl.MONDAY, back.getWeekDayMask());
        assertEquals(ScheduleType.USER_DEF, read.getScheduleType());
        assertEquals(R.raw.e_flute, back.getSong().getResId());
    }

    @Test
    public void timeIsReadFromAButtonOnlyAsTwoDigitPairs() {
        Button button = new Button(app);
        button.setText("07:05");
        // Two-digit hour and minute parse to 7 and 5; a one-digit hour yields MIN_VALUE in both
        // slots instead.
        assertArrayEquals(new int[] {7, 5}, TimeClickListener.extractTime(button));
        button.setText("7:05");
        assertArrayEquals(new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE}, TimeClickListener.extractTime(button));
    }

    @Test
    public void scheduleTypeOfAnIntentIsItsAction() {
        // A null intent or an intent with no action maps to null, and a known action maps to the
        // type of that name. An unknown action throws IllegalArgumentException, as enum valueOf
        // does.
        assertNull(ScheduleType.valueOf((Intent) null));
        assertNull(ScheduleType.valueOf(new Intent()));
        assertEquals(ScheduleType.MUSIC, ScheduleType.valueOf(new Intent("MUSIC")));
        try {
            ScheduleType.valueOf(new Intent("OTHER"));
            throw new AssertionError("an unknown action has no type");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
