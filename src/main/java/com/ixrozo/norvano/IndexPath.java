/*
 * Value object for an item and section pair, with equality and hashing over both fields. The
 * constructor is the only place that sets the fields, so a path's hash never changes after it is
 * built.
 */
package com.ixrozo.norvano;

public final class IndexPath {
    private int item;
    private int section;

    public final int getItem() {
        return this.item;
    }

    public final int getSection() {
        return this.section;
    }

    public IndexPath(int item, int section) {
        this.item = item;
        this.section = section;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IndexPath)) {
            return false;
        } else {
            IndexPath path = (IndexPath)other;
            if(item!=path.item){
                return false;
            }
            return section==path.section;
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals because it uses both fields. Item 2, section 3 gives 2*31+3 = 65.
        // Different paths can collide: item 1, section 34 also gives 65.
        return this.item * 31 + this.section;
    }

    @Override
    public String toString() {
        return "IndexPath(item=" + this.item + ", section=" + this.section + ")";
    }
}
