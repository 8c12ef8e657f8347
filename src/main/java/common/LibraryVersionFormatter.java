/*
 * Builds the text that lists library versions. A fixed part is joined once from the constructor's
 * set, and at each call whatever the registry's set holds is appended.
 */
package common;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionFormatter {
    public final String libraryVersions;
    public final CompatWrapper registry;

    public LibraryVersionFormatter(Set libraryVersions, CompatWrapper registry) {
        this.libraryVersions = joinLibraryVersions(libraryVersions);
        this.registry = registry;
    }

    public static String joinLibraryVersions(Set libraryVersions) {
        StringBuilder sb = new StringBuilder();
        Iterator it = libraryVersions.iterator();
        while (true) {
            // Writes name/version pairs separated by single spaces with none trailing: {core 1.0,
            // ui 2.0} gives "core/1.0 ui/2.0" in the set's iteration order, and an empty set gives
            // "".
            if (it.hasNext()) {
                LibraryVersion libraryVersion = (LibraryVersion) it.next();
                sb.append(libraryVersion.libraryName);
                sb.append('/');
                sb.append(libraryVersion.version);
                if (!it.hasNext()) {
                    break;
                }
                sb.append(' ');
            } else {
                break;
            }
        }
        return sb.toString();
    }

    public final String getLibraryVersionsText() {
        Set snapshot = registry.getSnapshot();
        // With an empty registry only the fixed text is returned, so no space is left dangling at
        // the end.
        if (snapshot.isEmpty()) {
            return libraryVersions;
        }
        return libraryVersions + " " + joinLibraryVersions(registry.getSnapshot());
    }
}
