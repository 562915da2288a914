// Stand-in for the engine's g, written from this project's callers: the file constraints of an
// editable resource path (the preference key of its directory, a description of the files and
// their extensions).
package com.garrotia.editor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface g
{
    /** The message key describing the files. */
    String description () default "";

    /** The preference key of the directory the chooser opens in. */
    String jm () default "";

    /** The file extensions accepted. */
    String[] jl () default {};
}
