// Stand-in for PLog's record tag (unserved library): the name a record is written under.
package org.b.a;

public final class Tag {
    private final String name;

    Tag(String name) {
        this.name = name;
    }

    /** Whether this tag is the one named. */
    public boolean a(String name) {
        return this.name.equals(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
