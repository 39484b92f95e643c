/*
 * Base for stored records, identified by a long _id. Equality and hashing use only that id, so two
 * records with the same id are equal whatever their other fields hold.
 */
package io.casper.android.database.base;

public class DatabaseRecord {

    private long _id;

    public long getId() {
        return _id;
    }
    
    public void setId(long id) {
        _id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DatabaseRecord)) {
            return false;
        }

        DatabaseRecord that = (DatabaseRecord) o;
        if (_id != that._id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low 32 before truncating, so the upper half of the id
        // still affects the hash.
        return (int) (_id ^ (_id >>> 32));
    }
}
