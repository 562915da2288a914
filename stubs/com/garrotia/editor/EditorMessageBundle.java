// Stand-in for the engine's EditorMessageBundle, written from this project's callers.
package com.garrotia.editor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EditorMessageBundle
{
    String value ();
}
