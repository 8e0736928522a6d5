/*
 * Wraps the "notes" JSON array as NotesModel entries, exposed through a getter and setter.
 */
package com.app.jitya.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotesListModel implements Serializable {
    /**
     * There is no initializer, so the list is null when the key is missing.
     */
    @SerializedName("notes")
    List<NotesModel> notesModelList;

    public List<NotesModel> getNotesModelList() {
        return notesModelList;
    }

    public void setNotesModelList(List<NotesModel> notesModelList) {
        this.notesModelList = notesModelList;
    }
}
