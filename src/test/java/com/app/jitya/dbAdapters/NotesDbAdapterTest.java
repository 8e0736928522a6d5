/*
 * Checks the notes adapter against the database behind DatabaseManager, under Robolectric. Notes
 * are keyed by their notes id and filed under a patient id. They are listed newest first in pages
 * of five, from an offset, or unpaged in a chosen direction. A bulk write files every note under
 * the patient id it is given, whatever the model says, and replaces rows by id. Single and full
 * deletes close the file.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.NotesModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesDbAdapterTest {

    private final NotesDbAdapter adapter = new NotesDbAdapter();

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static NotesModel note(int id, String pid) {
        NotesModel n = new NotesModel();
        n.setNotesId("" + id);
        n.setPatientId(pid);
        n.setChiefComp("pain");
        n.setFinidings("caries");
        n.setDiagnosis("first");
        // The day of the month equals the id, so a higher id is always the newer note and the ids
        // double as the expected order.
        n.setDate(String.format("2024-01-%02d 10:00:00", id));
        return n;
    }

    private static List<String> ids(List<NotesModel> list) {
        List<String> ids = new ArrayList<>();
        for (NotesModel n : list) {
            ids.add(n.getNotesId());
        }
        return ids;
    }

    @Test
    public void upsertsByIdAndListsNewestFirstPagedOrSorted() {
        for (int id = 1; id <= 7; id++) {
            adapter.insertOrUpdate(note(id, "p1"));
        }
        // A note for another patient, which none of the p1 reads may return.
        adapter.insertOrUpdate(note(9, "p2"));
        NotesModel edited = note(3, "p1");
        edited.setDiagnosis("second");
        // Note 3 is written again with only its diagnosis changed; the checks at index 2 show it
        // replaced the row rather than adding an eighth.
        adapter.insertOrUpdate(edited);

        // Default read: the five newest for p1, ids 7 down to 3.
        assertEquals(Arrays.asList("7", "6", "5", "4", "3"), ids(adapter.getNotesModels("p1")));
        // Offset 5 of seven, newest first, leaves ids 2 and 1.
        assertEquals(Arrays.asList("2", "1"), ids(adapter.getNotesModels("p1", 5, "DESC")));
        List<NotesModel> all = adapter.getNotesModelsShortBy("p1", "ASC");
        // The unpaged ASC read holds all seven p1 notes, oldest first, so index 2 is note 3.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), ids(all));
        assertEquals("second", all.get(2).getDiagnosis());
        // The findings from the first write survive the update, as the replacing model also
        // carries them.
        assertEquals("caries", all.get(2).getFinidings());
    }

    @Test
    public void bulkWriteFilesEveryNoteUnderThePatientAndReplacesById() {
        NotesModel first = note(1, "other");
        // The models say patient "other", but the bulk write files both under p1; the application
        // is passed as the context argument.
        adapter.insertOrUpdate(Arrays.asList(first, note(2, "other")), "p1", RuntimeEnvironment.getApplication());
        first.setDiagnosis("second");
        // The same model object, with its diagnosis changed, goes in again and must replace note 1
        // rather than add a third.
        adapter.insertOrUpdate(Arrays.asList(first), "p1", RuntimeEnvironment.getApplication());

        assertTrue(adapter.getNotesModels("other").isEmpty());
        List<NotesModel> all = adapter.getNotesModelsShortBy("p1", "ASC");
        assertEquals(Arrays.asList("1", "2"), ids(all));
        assertEquals("second", all.get(0).getDiagnosis());
    }

    @Test
    public void deletesOneByIdAndAll() {
        adapter.insertOrUpdate(note(1, "p1"));
        adapter.insertOrUpdate(note(2, "p1"));

        adapter.deleteNote("2");
        // Only note 2 is removed by the single delete.
        assertEquals(Arrays.asList("1"), ids(adapter.getNotesModels("p1")));
        adapter.deleteNotes();
        assertTrue(adapter.getNotesModels("p1").isEmpty());
    }
}
