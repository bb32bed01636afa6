package app.language;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable entry holding a language's name, display title and description.
 */
public final class Language {

    public final String name;
    public final String title;
    public final String description;

    public Language(final String name, final String title, final String description) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        this.name = name;
        this.title = title;
        this.description = description;
    }

}
