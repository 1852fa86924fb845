// Stand-in for LitePal (org.litepal), which no registry serves here: real SQLite through android.database.sqlite.
package org.litepal.crud;

/**
 * Base of the stored entities. Each subclass declares a {@code long id} field: 0 means not saved
 * yet, and save() fills it in after the insert.
 */
public class LitePalSupport {

    /**
     * Inserts the row when id is 0 (and sets id), otherwise updates the row with that id.
     */
    public boolean save() {
        return EntityTable.of(getClass()).save(this);
    }

    /**
     * Deletes the row with this id and resets id to 0. Returns the number of rows deleted.
     */
    public int delete() {
        return EntityTable.of(getClass()).delete(this);
    }
}
