/*
 * Immutable value holding one language entry's name, display title and description, as built by
 * LanguageAdapter from string arrays.
 */
package app.language;

public final class Language {

    public final String name;
    public final String title;
    public final String description;

    public Language(final String name, final String title, final String description) {
        this.name = name;
        this.title = title;
        this.description = description;
    }

}
