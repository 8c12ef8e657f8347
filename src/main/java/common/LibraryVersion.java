/*
 * Value object pairing a library name with a version string, where equality, hashing and toString
 * all use both fields.
 */
package common;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // A null version is refused with NullPointerException "Null version"; libraryName is
        // stored as given.
        if (version != null) {
            this.version = version;
            return;
        }
        throw new NullPointerException("Null version");
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion libraryVersion = (LibraryVersion) other;
        return this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.libraryName.hashCode();
        // Mixes both hashes so that equal pairs hash equal: the name hash is XORed with 1000003
        // and multiplied by 1000003, and the result is XORed with the version hash.
        return this.version.hashCode() ^ (((hashCode ^ 1000003) * 1000003) ^ 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return s.a_2.c(sb, this.version, "}");
    }
}
