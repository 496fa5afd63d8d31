package com.ralsavik.domainmodule.model;

/**
 * Basic class of hash tag.
 * Has simple property - name, isDummy and overrides regarding functionality.
 */
public class HashTag {
    private final String name;
    private final boolean dummy;

    /**
     * Constructor of the HashTag using its name.
     *
     * @param name Name of this HashTag.
     */
    public HashTag(String name) {
        this.name = name;
        this.dummy = false;
    }

    /**
     * A dummy tag comes only from this constructor or createDummy.
     */
    public HashTag(String name, boolean isDummy) {
        this.name = name;
        this.dummy = isDummy;
    }

    /**
     * Create a dummy HashTag.
     *
     * @return A new dummy instance.
     */
    public static HashTag createDummy() {
        // A dummy's name is empty, but equals also compares the dummy flag. So a dummy never
        // equals a non-dummy tag with the same name.
        return new HashTag("", true);
    }

    /**
     * Get name of this HashTag.
     *
     * @return A String of name.
     */
    public String getName() {
        return name;
    }

    /**
     * Check if this HashTag is a dummy.
     *
     * @return True if this HashTag is a dummy.
     */
    public boolean isDummy() {
        return dummy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This is an exact class match, so a subclass instance is never equal to a HashTag.
        if (o == null || HashTag.class != o.getClass()) return false;

        HashTag hashTag = (HashTag) o;

        if (dummy != hashTag.dummy) return false;
        return name != null ? name.equals(hashTag.name) : hashTag.name == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal tags always hash alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (dummy ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HashTag{" +
                "name='" + name + '\'' +
                ", isDummy=" + dummy +
                '}';
    }
}
